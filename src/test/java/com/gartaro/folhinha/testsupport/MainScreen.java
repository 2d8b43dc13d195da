/*
 * Test support: starts the app as the launcher does and plays the GL thread's part for the page
 * view (surface, frames), plus the finger, a tap and the date picker as a user gives them.
 */
package com.gartaro.folhinha.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.gartaro.folhinha.MainActivity;
import com.gartaro.folhinha.MainFragment;
import com.gartaro.folhinha.PageFlipView.LoadBitmapTask;
import com.gartaro.folhinha.PageFlipView.PageFlipView;
import com.gartaro.folhinha.R;
import com.gartaro.folhinha.SplashActivity;
import com.gartaro.folhinha.Util;
import com.gartaro.folhinha.billing.Api2.BillingApiClient;
import com.gartaro.folhinha.database.AgendaDAO;
import com.gartaro.folhinha.database.ConfigDAO;
import com.gartaro.folhinha.database.HistoricoDAO;
import com.gartaro.folhinha.database.PersistenceHelper;
import com.gartaro.folhinha.widgets.GlobalData;
import com.gartaro.folhinha.wordfind.WordFindGlobal;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

public final class MainScreen {
    public final MainActivity activity;
    public PageFlipView page;

    private MainScreen(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Robolectric gives every test a new application (files, databases) in the same class loader:
     * the app's process-wide singletons and flags from an earlier test are dropped here.
     */
    public static void newProcess() {
        try {
            Field helper = PersistenceHelper.class.getDeclaredField("instance");
            helper.setAccessible(true);
            if (helper.get(null) != null) // the earlier test's database
                ((PersistenceHelper) helper.get(null)).close();
            for (Class<?> c : new Class<?>[]{LoadBitmapTask.class, HistoricoDAO.class, AgendaDAO.class,
                    ConfigDAO.class, PersistenceHelper.class})
                setStatic(c, "instance", null);
            setStatic(MainFragment.class, "calendarSetting", null);
            setStatic(Util.class, "calendarAtivo", null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Util.setAssinar(false);
        BillingApiClient.marketItems.clear();
        Util.calendarSearch = null;
        GlobalData.setFraseMesList(null);
        WordFindGlobal.pointsWordFind.clear();
    }

    public static void setStatic(Class<?> c, String name, Object value) throws ReflectiveOperationException {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** The launcher intent into SplashActivity, then the MainActivity it starts, set up. */
    public static ActivityController<MainActivity> fromLauncher() {
        LocalHosts.start();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.gartaro.folhinha");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        return Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
    }

    /** Launcher intent, splash, main screen; then the surface and frames until the first page is drawn. */
    public static MainScreen launch() {
        newProcess();
        MainScreen m = new MainScreen(fromLauncher().get());
        while (shadowOf(m.activity).getNextStartedActivity() != null) ; // the start's permission request
        m.page = m.activity.findViewById(R.id.curl);
        m.page.onSurfaceCreated(null, null);
        m.page.onSurfaceChanged(null, m.page.getWidth(), m.page.getHeight());
        m.frames();
        await("first page", () -> m.page.getCurrentBitmap() != null);
        return m;
    }

    public MainFragment fragment() {
        Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return f instanceof MainFragment ? (MainFragment) f : null;
    }

    /** The GL thread's frames, each followed by the UI thread's turn, once the pages fetched ahead are written. */
    public void frames() {
        awaitTasks();
        for (int i = 0; i < 20; i++) {
            page.onDrawFrame(null);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A finger swipe over the main screen: right to left turns forward, left to right back. */
    public void flip(boolean forward) {
        flip(forward, 0.8f);
    }

    /** A swipe over that part of the width, once the pages fetched ahead are written; a short one (under a fifth) is given back. */
    public void flip(boolean forward, float part) {
        awaitTasks();
        View v = fragment().getView();
        float w = v.getWidth(), y = v.getHeight() / 2f, from = forward ? w * 0.9f : w * 0.1f, to = forward ? from - w * part : from + w * part;
        long t = SystemClock.uptimeMillis();
        touch(v, MotionEvent.ACTION_DOWN, t, t, from, y);
        for (int i = 1; i <= 4; i++) {
            touch(v, MotionEvent.ACTION_MOVE, t, t + 20 * i, from + (to - from) * i / 4, y);
            page.onDrawFrame(null);
            shadowOf(Looper.getMainLooper()).idle();
        }
        touch(v, MotionEvent.ACTION_UP, t, t + 100, to, y);
        frames();
    }

    public static void touch(View v, int action, long down, long time, float x, float y) {
        MotionEvent e = MotionEvent.obtain(down, time, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    public void tap(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pesquisa: the tab opens the date dialog, where the day is picked and confirmed. */
    public void search(int year, int month, int day) {
        tap(R.id.ivAbaPesquisa);
        DatePickerDialog picker = (DatePickerDialog) activity.getSupportFragmentManager()
                .findFragmentByTag("Datepickerdialog");
        picker.onDayOfMonthSelected(year, month, day);
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pixel of the page shown, at parts of its width and height. */
    public int pixel(float x, float y) {
        Bitmap b = page.getCurrentBitmap();
        return b.getPixel((int) (b.getWidth() * x), (int) (b.getHeight() * y));
    }

    /** Waits for the AsyncTasks started so far (page downloads, weather): execute runs them one after another. */
    public static void awaitTasks() {
        AtomicBoolean done = new AtomicBoolean();
        new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... none) {
                done.set(true);
                return null;
            }
        }.execute();
        await("tasks started before", done::get);
    }

    /** Waits for work on other threads (downloads, AsyncTasks), letting the UI thread run meanwhile. */
    public static void await(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
