// Stand-in for com.google.android.gms.location.LocationServices of Google Play services'
// location library (play-services-location), whose fused client needs the Play services app.
// Only the member the app calls is here.
package com.google.android.gms.location;

import android.content.Context;

/**
 * Entry point to the location stand-in.
 */
public class LocationServices {

    /**
     * A client for the last known location; an Activity may be passed, as any Context.
     */
    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
