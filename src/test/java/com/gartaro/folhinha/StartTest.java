/*
 * Follows the launcher intent from SplashActivity into MainActivity and checks the main screen's
 * frame. Robolectric's shadow records the intent the splash starts, and that same intent builds
 * MainActivity, while the splash itself must be finishing. The main screen must show the drawer,
 * the action bar, the floating button, a nine-entry navigation menu and a PageFlipView inside the
 * fragment container.
 */
package com.gartaro.folhinha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.drawerlayout.widget.DrawerLayout;
import org.robolectric.RuntimeEnvironment;

import com.gartaro.folhinha.PageFlipView.PageFlipView;
import com.gartaro.folhinha.testsupport.LocalHosts;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The launcher intent opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensMainScreen() {
        LocalHosts.start();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.gartaro.folhinha");
        assertNotNull(launch);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();

        // getNextStartedActivity returns the intent the splash passed to startActivity, reused
        // below so MainActivity receives the same extras.
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(main.findViewById(R.id.drawer_layout) instanceof DrawerLayout);
        assertNotNull(main.getSupportActionBar());
        assertTrue(main.findViewById(R.id.fab) instanceof FloatingActionButton);
        NavigationView nav = main.findViewById(R.id.nav_view);
        assertEquals(9, nav.getMenu().size());
        assertTrue(main.findViewById(R.id.fragment_container).findViewById(R.id.curl) instanceof PageFlipView);
    }
}
