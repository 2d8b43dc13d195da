/*
 * Runs the home-screen widget under Robolectric, with the AppWidgetManager shadowed so that
 * updates sent for the provider reach the widget. addWidget finds the provider and its initial
 * layout through the manifest, creates one widget, and runs the ServiceWidget that the provider
 * started. The view helpers then read what the manager holds for that widget. Tests set the local
 * hour by switching the default time zone, go offline by marking both network types disconnected,
 * and fill today's agenda through the shared AgendaDAO. tearDown undoes all of this shared state,
 * because the DAO, ServiceWidget's static weather fields and GlobalData outlive a single test.
 */
package com.gartaro.folhinha;

import static com.gartaro.folhinha.AgendaScreens.idle;
import static com.gartaro.folhinha.AgendaScreens.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.gartaro.folhinha.apitempo.MoonPhase;
import com.gartaro.folhinha.database.Agenda;
import com.gartaro.folhinha.database.AgendaDAO;
import com.gartaro.folhinha.testsupport.LocalHosts;
import com.gartaro.folhinha.testsupport.MainScreen;
import com.gartaro.folhinha.widgets.FolhinhaWidgetProvider;
import com.gartaro.folhinha.widgets.GlobalData;
import com.gartaro.folhinha.widgets.ServiceWidget;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.xmlpull.v1.XmlPullParser;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import layout.LembretesFragment;

/** The home-screen widget. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.Launcher.class)
public class WidgetTest {

    /** The home screen's part: an update sent for the provider reaches each of its widgets. */
    @Implements(AppWidgetManager.class)
    public static class Launcher extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Sends the provider-wide update to each widget id the provider has, through the
            // id-array overload, so getViewFor(widget) returns what the service last built.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The default zone is captured when the test object is built, before localHour changes it, so
     * tearDown can restore it.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * home, widget and service are set by addWidget; service stays null in any test that never
     * adds the widget.
     */
    private ShadowAppWidgetManager home;
    private int widget;
    private ServiceController<ServiceWidget> service;

    @After
    public void tearDown() throws Exception {
        if (service != null)
            service.destroy();
        for (String weather : new String[]{"textTempo", "city", "iconTempo"}) // the process ends: its weather goes
            MainScreen.setStatic(ServiceWidget.class, weather, null);
        AgendaDAO agenda = AgendaDAO.getInstance(app);   // one DAO for the whole run: leave today empty
        for (Agenda a : agenda.recuperarDia(new Date()))
            agenda.deletar(a);
        TimeZone.setDefault(zone);
        // 0,0 is the value noWeatherBeforeTheWeatherScreenHasALocation depends on as "no location
        // yet".
        GlobalData.setLatitude(0);
        GlobalData.setLongitude(0);
    }

    /** Neither Wi-Fi nor mobile data: the widget draws without fetching the weather. */
    private void offline() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both connection types are marked DISCONNECTED and not available.
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI})
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, false, NetworkInfo.State.DISCONNECTED));
    }

    /** Puts the device in a time zone where it is now hour h (0-23). */
    private static void localHour(int h) {
        // The current UTC hour, read once to work out the offset needed.
        int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The double modulo keeps the offset in 0 to 23 even when h - utc is negative; for
        // example, UTC hour 20 and h = 10 give -10, then 14.
        int offset = ((h - utc) % 24 + 24) % 24;
        // Offsets over 12 become negative, so the zone is between GMT-11 and GMT+12. Example: an
        // offset of 14 becomes -10, and "%+03d" writes "-10", giving "GMT-10:00".
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset > 12 ? offset - 24 : offset)));
    }

    /** Adds the widget, as the manifest offers it, to the home screen and runs the service its provider starts. */
    private ServiceWidget addWidget() throws Exception {
        // Takes the first update receiver in the app's package together with its meta-data; the
        // next assertion requires it to be FolhinhaWidgetProvider.
        ResolveInfo receiver = app.getPackageManager().queryBroadcastReceivers(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setPackage(app.getPackageName()), PackageManager.GET_META_DATA).get(0);
        assertEquals(FolhinhaWidgetProvider.class.getName(), receiver.activityInfo.name);
        // The provider meta-data holds the id of the widget-info XML.
        XmlResourceParser info = app.getResources().getXml(
                receiver.activityInfo.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
        while (info.next() != XmlPullParser.START_TAG) ;
        // Skipping to the first start tag reaches the root element, whose android:initialLayout is
        // read; a missing attribute gives 0 and fails the next assertion.
        int layout = info.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0);
        assertEquals(R.layout.new_app_widget, layout);

        home = shadowOf(AppWidgetManager.getInstance(app));
        // Creating the widget runs the provider, which starts the service that is picked up on the
        // next line.
        widget = home.createWidget(FolhinhaWidgetProvider.class, layout);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(ServiceWidget.class.getName(), start.getComponent().getClassName());
        // Robolectric does not run started services by itself, so the service is created and given
        // a start command (flags 0, start id 1) with the provider's intent.
        service = Robolectric.buildService(ServiceWidget.class, start).create().startCommand(0, 1);
        return service.get();
    }

    private View view(int id) {
        // Reads the views the shadow manager currently holds for the widget, so each call sees the
        // latest update.
        return home.getViewFor(widget).findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private int image(int id) {
        // The resource id the ImageView's drawable was created from, compared against R.drawable
        // ids.
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void widgetShowsTodayWeatherAndReminders_andItsButtonsWork() throws Exception {
        LocalHosts.start();
        // Hour 10 falls in the day range of dayAfternoonAndNightArt, hence the folhinha01
        // background checked below.
        localHour(10);
        GlobalData.setLatitude(-23.55);   // where the weather screen found the device
        GlobalData.setLongitude(-46.63);
        AgendaDAO agenda = AgendaDAO.getInstance(app);
        // Type 3 with a last argument of 0, like the unread "Novo" reminder in the reminder test;
        // the type selects icon_agenda_3 below.
        agenda.inserir(new Agenda(new Date(), 3, "Missa", 0, 0, 0));
        agenda.inserir(new Agenda(new Date(), 3, "Terço", 0, 0, 0));
        addWidget();

        Date now = new Date();
        // Texts are formatted with the default locale; weekday and month are compared with their
        // first letter in upper case, and "LLLL" is the standalone month name.
        assertEquals(new SimpleDateFormat("dd").format(now), text(R.id.tvNDay));
        String weekday = new SimpleDateFormat("EEEE").format(now);
        assertEquals(Character.toUpperCase(weekday.charAt(0)) + weekday.substring(1), text(R.id.tvWeek));
        String month = new SimpleDateFormat("LLLL").format(now);
        assertEquals(Character.toUpperCase(month.charAt(0)) + month.substring(1), text(R.id.tvMonth));
        assertEquals(new SimpleDateFormat("yyyy").format(now), text(R.id.tvYear));
        assertEquals(new MoonPhase(Calendar.getInstance()).getPhaseName(), text(R.id.tvFaseLua));
        assertNotNull(((ImageView) view(R.id.ivLua)).getDrawable());
        assertEquals(R.drawable.folhinha01, image(R.id.imageView01));

        // the first build of the hour fetches the weather; the next minute's tick shows it
        for (int i = 0; i < 200 && text(R.id.tvTemperature).isEmpty(); i++) {
            // At most 200 rounds of 50 ms, about 10 s: each round lets the background fetch
            // finish, then a time tick redraws the widget, and the loop stops as soon as a
            // temperature shows.
            Thread.sleep(50);
            idle();
            app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
            idle();
        }
        // A whole number of degrees, possibly negative, followed by "°C".
        assertTrue(text(R.id.tvTemperature).matches("-?\\d+°C"));
        assertEquals("Lagoa Azul", text(R.id.tvCity));
        assertEquals(View.VISIBLE, view(R.id.ivBorderTempo).getVisibility());
        assertTrue(image(R.id.ivTempo) != 0);
        assertEquals(View.VISIBLE, view(R.id.ivLembreteIcon).getVisibility());
        // Two unread reminders today.
        assertEquals("2", text(R.id.tvLembreteTotal));
        assertEquals(app.getResources().getIdentifier("icon_agenda_3", "drawable", app.getPackageName()),
                image(R.id.ivLembreteIcon));

        // refresh button: the widget is drawn again (its count follows a third reminder)
        agenda.inserir(new Agenda(new Date(), 3, "Novena", 0, 0, 0));
        // The click fires the button's pending intent; idle lets the resulting broadcast and
        // redraw run.
        view(R.id.ivAtualizar).performClick();
        idle();
        assertEquals("3", text(R.id.tvLembreteTotal));

        // reminder button: the app opens on today's reminders
        view(R.id.ivLembreteIcon).performClick();
        idle();
        // The reminder button opens MainActivity; building that activity from the same intent must
        // show the reminders fragment.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        assertTrue(screen(main) instanceof LembretesFragment);

        // a tap anywhere else opens the app
        view(R.id.layWidget).performClick();
        idle();
        // The rest of the widget starts the splash screen, not MainActivity.
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noWeatherBeforeTheWeatherScreenHasALocation() throws Exception {
        LocalHosts.start();
        localHour(10);
        addWidget();   // online, at the hour's first build, with GlobalData still at 0,0
        // Waits for the background work started by the first build, so the tick below redraws with
        // whatever that work produced.
        MainScreen.awaitTasks();
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle();
        // With the location still 0,0, the temperature and city stay empty and the weather frame
        // stays hidden.
        assertEquals("", text(R.id.tvTemperature));
        assertEquals("", text(R.id.tvCity));
        assertEquals(View.INVISIBLE, view(R.id.ivBorderTempo).getVisibility());
    }

    private int color(int id) {
        return ((TextView) view(id)).getCurrentTextColor();
    }

    @Test
    public void dayAfternoonAndNightArt() throws Exception {
        // Offline, so no build starts a weather fetch and only the art changes between cases.
        offline();
        ServiceWidget service = addWidget();
        // hour, background, logo, month text, moon text
        int[][] cases = {
                {6, R.drawable.folhinha01, R.drawable.logo, Color.BLACK, Color.BLACK},
                {16, R.drawable.folhinha01, R.drawable.logo, Color.BLACK, Color.BLACK},
                {17, R.drawable.folhinha01_tarde, R.drawable.logo_white, Color.BLACK, Color.WHITE},
                {18, R.drawable.folhinha01_noite, R.drawable.logo_white, Color.WHITE, Color.WHITE},
                {5, R.drawable.folhinha01_noite, R.drawable.logo_white, Color.WHITE, Color.WHITE}};
        for (int[] c : cases) {
            localHour(c[0]);
            // Each hour is drawn by calling buildUpdate directly on the one service, with no
            // broadcast.
            service.buildUpdate();
            String hour = "hour " + c[0];
            assertEquals(hour, c[1], image(R.id.imageView01));
            assertEquals(hour, c[2], image(R.id.ivLogo));
            assertEquals(hour, c[3], color(R.id.tvMonth));
            assertEquals(hour, c[4], color(R.id.tvFaseLua));
        }
    }

    @Test
    public void reminderIconShowsForAnyReminderAndCountsUnreadOnly() throws Exception {
        offline();
        localHour(10);
        AgendaDAO agenda = AgendaDAO.getInstance(app);
        // A type-7 reminder whose last argument is 1, which the assertions below treat as already
        // read.
        agenda.inserir(new Agenda(new Date(), 7, "Já lido", 0, 0, 1));
        ServiceWidget service = addWidget();
        assertEquals(View.VISIBLE, view(R.id.ivLembreteBase).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.ivLembreteIcon).getVisibility());
        // A read reminder still shows the base and the icon, but not the count.
        assertEquals(View.INVISIBLE, view(R.id.tvLembreteTotal).getVisibility());

        agenda.inserir(new Agenda(new Date(), 7, "Novo", 0, 0, 0));
        service.buildUpdate();
        assertEquals(View.VISIBLE, view(R.id.tvLembreteTotal).getVisibility());
        // Two reminders exist, and only the unread one is counted.
        assertEquals("1", text(R.id.tvLembreteTotal));

        for (Agenda a : agenda.recuperarDia(new Date()))
            agenda.deletar(a);
        // With no reminder today, the base, icon and count are all hidden again.
        service.buildUpdate();
        assertEquals(View.INVISIBLE, view(R.id.ivLembreteBase).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.ivLembreteIcon).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.tvLembreteTotal).getVisibility());
    }
}
