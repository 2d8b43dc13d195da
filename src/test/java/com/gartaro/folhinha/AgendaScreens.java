package com.gartaro.folhinha;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.gartaro.folhinha.testsupport.LocalHosts;
import com.gartaro.folhinha.testsupport.MainScreen;
import com.google.android.material.navigation.NavigationView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Test support of the screen tests in this package: the launch as the launcher does it, and the
 * user's taps on the drawer, the toolbar menu, dialogs and views.
 */
final class AgendaScreens {

    private AgendaScreens() {
    }

    /** Launcher intent, SplashActivity, then the MainActivity it starts. */
    static MainActivity launch() {
        MainActivity main = MainScreen.fromLauncher().get();
        idle();
        return main;
    }

    static MainActivity open(Intent intent) {
        LocalHosts.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return main;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a drawer item as NavigationView hands it to its listener; returns the screen then shown. */
    static Fragment drawer(MainActivity main, int itemId) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(itemId, 0);
        idle();
        return screen(main);
    }

    /** Picks a toolbar menu item; fails when the screen did not put it in the menu. */
    static void menu(MainActivity main, int itemId) {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertNotNull("menu item on screen", toolbar.getMenu().findItem(itemId));
        toolbar.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    static Fragment screen(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Presses a button of the alert dialog on top. */
    static void answer(int which) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("dialog shown", d);
        ((AlertDialog) d).getButton(which).performClick();
        idle();
    }

    static void answerYes() {
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    /** A finger tap at (x, y) of the view. */
    static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        v.dispatchTouchEvent(down);
        v.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        idle();
    }

    static Date date(int year, int month, int day) {
        return new GregorianCalendar(year, month, day).getTime();
    }

    static Calendar cal(Date d) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        return c;
    }
}
