// Stand-in for com.google.android.gms.location.LocationRequest of Google Play services' location
// library (play-services-location), whose fused client needs the Play services app.
// The app only declares a field of this type (ServiceWidget.mLocationRequest) and calls none of
// its members, so the type alone is here.
package com.google.android.gms.location;

/**
 * Settings of a request for location updates; the app never builds one.
 */
public class LocationRequest {
}
