/*
 * Writes a count into the badge layer of a layered icon. It reuses the BadgeDrawable already in
 * that layer, or creates one when the layer holds anything else or nothing.
 */
package com.gartaro.folhinha.badge;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import com.gartaro.folhinha.R;

public class Badge {

    public static void setBadgeCount(Context context, LayerDrawable icon, int count) {

        Drawable drawable = icon.findDrawableByLayerId(R.id.ic_badge);
        BadgeDrawable badge;
        if (  drawable!=null &&  drawable instanceof  BadgeDrawable )
            badge = (BadgeDrawable) drawable ;
        else
            badge = new BadgeDrawable(context);

        badge.setCount(count);

        // Mutating first stops the layer swap from affecting other drawables that share this
        // icon's constant state.
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_badge, badge);

    }
}
