/*
 * Drives public app calls under Robolectric the way a caller would and checks what they leave
 * behind: cached files, dialog text, drawn pixels, broadcast extras and computed moon instants.
 * LocalHosts.start() points the app's hosts at a local stub server, and one test moves that
 * server's port through a system property and restores it afterwards. For DownloadAll, the main
 * thread keeps pumping the looper while a helper thread plays the user who closes the dialog.
 * PageController's test seeds DrawableController's static bitmaps before building the controller,
 * because missing pages are filled from them.
 */
package com.gartaro.folhinha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.gartaro.folhinha.PageFlipView.DownloadAll;
import com.gartaro.folhinha.apitempo.JSONAgenciaIdeiasParser;
import com.gartaro.folhinha.apitempo.Moon;
import com.gartaro.folhinha.apitempo.MoonCalc;
import com.gartaro.folhinha.apitempo.WeatherHttpClient;
import com.gartaro.folhinha.apitempo.model.Tempo;
import com.gartaro.folhinha.badge.Badge;
import com.gartaro.folhinha.badge.BadgeDrawable;
import com.gartaro.folhinha.pagecurl.BitmapData;
import com.gartaro.folhinha.pagecurl.DrawableController;
import com.gartaro.folhinha.pagecurl.PageController;
import com.gartaro.folhinha.testsupport.LocalHosts;
import com.gartaro.folhinha.widgets.SimpleService;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import dmax.dialog.SpotsDialog;
import layout.AbreviaturaFragment;

/** The public calls nothing in the app uses yet, each used as a caller would use it. */
@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {
    /**
     * The application Robolectric builds for each test; tests that need an activity build
     * AbreviaturaFragment on top of it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    @Config(qualifiers = "pt-rBR")
    public void downloadAllCachesThePagesFromJanuaryFirstUntilTheDialogCloses() {
        // Sends the app's hosts to the local stub server, so the pages come from it rather than
        // the network.
        LocalHosts.start();
        AbreviaturaFragment activity = Robolectric.buildActivity(AbreviaturaFragment.class).setup().get();
        SpotsDialog dialog = new SpotsDialog(activity);
        dialog.show();
        // Page files are named by year, so the expected names are built from the current year and
        // not fixed.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        File dir = new File(activity.getFilesDir(), "Share_folhinha");
        // Building DownloadAll is enough to start the walk over the year; the test calls nothing
        // else on it.
        new DownloadAll(activity, dialog);
        // the user closes the dialog once the back of 2 January is cached
        assertFalse(runUntilClosed(dialog, () -> new File(dir, year + "_01_02_V.png").exists()));
        // Keeps running main-looper tasks for about a second after closing, so a download already
        // in flight can finish before the folder is listed.
        idleFor(1000);

        // A TreeSet compares the names whatever order File.list returns them in.
        Set<String> cached = new TreeSet<>(Arrays.asList(dir.list()));
        // a page already on its way when the dialog closed may still land; nothing after it
        cached.remove(year + "_01_03_F.png");
        // Seven files: the cover (cached under a name ending ".png.png"), then the month pages 00
        // and days 01 and 02, front and back each.
        assertEquals(new TreeSet<>(Arrays.asList("folhinha" + year + ".png.png", year + "_01_00_F.png",
                year + "_01_00_V.png", year + "_01_01_F.png", year + "_01_01_V.png", year + "_01_02_F.png",
                year + "_01_02_V.png")), cached);
        // The dialog title names the day being processed; under the pt-rBR qualifier it reads in
        // Portuguese, and 2 January is the last day reached.
        TextView message = dialog.findViewById(dmax.dialog.R.id.dmax_spots_title);
        assertEquals("Processando 02 de janeiro", message.getText().toString());
    }

    @Test
    @Config(qualifiers = "pt-rBR")
    public void downloadAllClosesTheDialogAtTheEndOfTheYear() throws Exception {
        LocalHosts.start();
        AbreviaturaFragment activity = Robolectric.buildActivity(AbreviaturaFragment.class).setup().get();
        SpotsDialog dialog = new SpotsDialog(activity);
        dialog.show();
        // With the server unreachable every page fails at once, so the whole year is walked
        // quickly (LocalHosts sends the app's hosts to the port kept in this property).
        String port = System.getProperty("folhinha.stubserver.port");
        // Port 0 lets the system pick a free port; once the socket closes, nothing listens there
        // and connections are refused at once.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("folhinha.stubserver.port", String.valueOf(closed.getLocalPort()));
        }
        try {
            new DownloadAll(activity, dialog);
            // The condition never holds, so only DownloadAll itself can close the dialog in time;
            // true would mean the helper closed it after 90 s.
            assertFalse("still running after the year", runUntilClosed(dialog, () -> false));
        } finally {
            System.setProperty("folhinha.stubserver.port", port);
        }
        TextView message = dialog.findViewById(dmax.dialog.R.id.dmax_spots_title);
        // The title stops on the last day of the year, showing the walk went through every day.
        assertEquals("Processando 31 de dezembro", message.getText().toString());
        // With every download failing, the cache folder is never even created.
        assertFalse(new File(activity.getFilesDir(), "Share_folhinha").exists());
    }

    /**
     * Runs the main looper while the dialog shows (its spinning dots keep the looper busy, so
     * idle() returns only once it closes). Another thread closes it, as the user would, once
     * closeWhen holds, or after 90 s; returns whether it had to close it for want of time.
     */
    private static boolean runUntilClosed(SpotsDialog dialog, BooleanSupplier closeWhen) {
        // Set only by the helper thread, when 90 s pass without the dialog closing or the
        // condition holding.
        AtomicBoolean late = new AtomicBoolean();
        Thread user = new Thread(() -> {
            // waited grows by 2 per 2 ms sleep, so 90_000 is roughly 90 s; whichever way the loop
            // ends, dismiss runs next.
            for (int waited = 0; dialog.isShowing() && !closeWhen.getAsBoolean(); waited += 2) {
                if (waited > 90_000) {
                    late.set(true);
                    break;
                }
                sleep(2);
            }
            dialog.dismiss();
        });
        user.start();
        // idle() runs the tasks queued on the main looper, so DownloadAll's updates to the dialog
        // are handled; the loop ends once the dismiss takes effect.
        while (dialog.isShowing()) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(2);
        }
        return late.get();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void badgeCountIsDrawnOnTheReminderIcon() {
        LayerDrawable icon = (LayerDrawable) app.getDrawable(R.drawable.ic_lembrete_badge);
        // Gives the layers a 48 by 48 size so drawing them into the 48 by 48 bitmap in colours
        // covers every pixel.
        icon.setBounds(0, 0, 48, 48);
        Badge.setBadgeCount(app, icon, 3);
        Drawable badge = icon.findDrawableByLayerId(R.id.ic_badge);
        assertTrue(badge instanceof BadgeDrawable);
        int[] redWhite = colours(badge);
        // Over 20 red pixels means the circle was drawn, over 3 near-white ones that the digit
        // was.
        assertTrue(redWhite[0] > 20);
        assertTrue(redWhite[1] > 3);

        // a second call reuses the layer; no count, no badge
        Badge.setBadgeCount(app, icon, 0);
        assertSame(badge, icon.findDrawableByLayerId(R.id.ic_badge));
        redWhite = colours(badge);
        // With a count of 0 neither the circle nor any digit is drawn.
        assertEquals(0, redWhite[0] + redWhite[1]);
    }

    /** Pixels of the red circle and of the white digits when the layer is drawn. */
    private static int[] colours(Drawable layer) {
        Bitmap b = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        layer.draw(new Canvas(b));
        int[] n = new int[2];
        for (int x = 0; x < 48; x++)
            for (int y = 0; y < 48; y++) {
                int p = b.getPixel(x, y);
                // The mask keeps alpha and the top four bits of each channel, so any opaque pixel
                // with every channel at 0xF0 or more counts as white; 0xFFF5F2FA masks to
                // 0xFFF0F0F0 and is counted.
                if (p == 0xFFE53935) n[0]++;
                else if ((p & 0xFFF0F0F0) == 0xFFF0F0F0) n[1]++;
            }
        return n;
    }

    @Test
    public void moonCalcAtTheFullMoonOfJanuary2024() throws Exception {
        // Full moon 2024-01-25 17:54 UT, after the new moon of 11 Jan 11:57 and the first quarter
        // of 18 Jan 03:53; last quarter 2 Feb 23:18, new moon 9 Feb 22:59 (all UT).
        MoonCalc moon = new MoonCalc(at(2024, 0, 25, 20));
        // 20:00 UT is about two hours after the full moon; from the new moon of 11 Jan 11:57 that
        // is 14 days 8 hours 3 minutes, hence the age prefix.
        assertEquals("Cheia", moon.getPhaseName());
        assertEquals("99%", moon.getPhase());
        assertTrue(moon.getAge(), moon.getAge().startsWith("14 dia(s), 08 h(s)"));
        near(at(2024, 0, 11, 11, 57), moon.getNewMoon(), moon.getCalNewMoon());
        near(at(2024, 0, 18, 3, 53), moon.getFirstQuarter(), moon.getCalFirstQuarter());
        near(at(2024, 0, 25, 17, 54), moon.getFullMoon(), moon.getCalFullMoon());
        near(at(2024, 1, 2, 23, 18), moon.getThirdQuarter(), moon.getCalThirdQuarter());
        near(at(2024, 1, 9, 22, 59), moon.getNextNewMoon(), moon.getCalNextNewMoon());
    }

    @Test
    public void moonCalcNamesEachQuarterOfTheLunation() {
        assertEquals("Nova", new MoonCalc(at(2024, 0, 14, 12)).getPhaseName());
        assertEquals("Quarto crescente", new MoonCalc(at(2024, 0, 20, 12)).getPhaseName());
        // a quarter lit and waning, three days after the last quarter
        MoonCalc waning = new MoonCalc(at(2024, 1, 5, 12));
        // Only index 3 for the waning quarter is checked here.
        assertEquals(3, waning.getIndex());
        assertEquals("Quarto minguante", waning.getPhaseName());
        // by the age: 17 days is past the full moon, 25 past the last quarter
        assertEquals("Cheia", new MoonCalc(at(2024, 0, 28, 12)).getAgeDayName());
        assertEquals("Minguante", waning.getAgeDayName());
    }

    @Test
    public void moonTestarEndsOnTheLastQuarterOfFebruary2021() throws Exception {
        // lunations 1 to 13 after the new moon before 2020 begins: the last event is the last
        // quarter of 4 February 2021, 17:37 UT
        Moon.testar();
        java.lang.reflect.Field event = Moon.class.getDeclaredField("eventBegin");
        event.setAccessible(true);
        long last = ((Date) event.get(null)).getTime();
        // 120_000 ms is the two-minute tolerance; the failure message shows the instant actually
        // found.
        assertTrue(new Date(last).toString(), Math.abs(last - at(2021, 1, 4, 17, 37).getTimeInMillis()) <= 120_000);
    }

    private static Calendar at(int... utc) {
        // Arguments are year, zero-based month, day, hour and an optional minute, all UT; clear()
        // zeroes seconds and milliseconds so the instant is exact.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(utc[0], utc[1], utc[2], utc[3], utc.length > 4 ? utc[4] : 0);
        // The same instant in the default zone, as the app's own Calendars are made.
        Calendar local = Calendar.getInstance();
        local.setTimeInMillis(c.getTimeInMillis());
        return local;
    }

    /** The phase instant, as text (UT) and as a Calendar, within two minutes of the known one. */
    private static void near(Calendar known, String text, Calendar instant) throws Exception {
        // The text getters are parsed in UTC, to the minute, and both they and the Calendar must
        // fall within two minutes.
        SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        assertTrue(text, Math.abs(f.parse(text).getTime() - known.getTimeInMillis()) <= 120_000);
        assertTrue(Math.abs(instant.getTimeInMillis() - known.getTimeInMillis()) <= 120_000);
    }

    @Test
    public void agenciaIdeiasJsonGivesNowAndForecastsAndNeedsEveryKey() throws Exception {
        String json = "{\"agora\":{\"data_hora\":\"17/12 09:00\",\"descricao\":\"Nublado\",\"temperatura\":\"24\","
                + "\"umidade\":\"70\",\"visibilidade\":\"10\",\"vento_velocidade\":\"12\",\"vento_direcao\":\"NE\","
                + "\"pressao\":\"1012\",\"pressao_status\":\"estável\",\"nascer_do_sol\":\"05:10\","
                + "\"por_do_sol\":\"18:40\",\"imagem\":\"nublado.png\"},\"previsoes\":["
                + "{\"data\":\"18/12\",\"imagem\":\"sol.png\",\"descricao\":\"Sol\",\"temperatura_max\":\"31\",\"temperatura_min\":\"19\"},"
                + "{\"data\":\"19/12\",\"imagem\":\"chuva.png\",\"descricao\":\"Chuva\",\"temperatura_max\":\"26\",\"temperatura_min\":\"18\"}]}";
        Tempo tempo = JSONAgenciaIdeiasParser.getWeather(json);
        // Values come back as the strings in the JSON, not as numbers.
        assertEquals("24", tempo.getAgora().getTemperatura());
        assertEquals("estável", tempo.getAgora().getPressao_status());
        assertEquals("nublado.png", tempo.getAgora().getImagem());
        assertEquals(2, tempo.getPrevisao().size());
        assertEquals("18/12", tempo.getPrevisao().get(0).getData());
        assertEquals("18", tempo.getPrevisao().get(1).getTemperatura_min());
        try {
            // Renaming one forecast key must make the parser throw JSONException; if it returned
            // instead, fail() stops the test.
            JSONAgenciaIdeiasParser.getWeather(json.replace("\"temperatura_min\":\"18\"", "\"min\":\"18\""));
            fail();
        } catch (JSONException expected) {
        }
    }

    @Test
    public void weatherIconComesFromTheServerOrNull() throws Exception {
        LocalHosts.start();
        byte[] icon = new WeatherHttpClient().getImage("10d");
        // The stub serves an icon for "10d" that ImageIO decodes 50 pixels wide.
        assertEquals(50, javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(icon)).getWidth());
        // An unknown icon code gives null rather than an exception.
        assertNull(new WeatherHttpClient().getImage("99x"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pageControllerKeepsPagesAndFillsMissingOnes() {
        Bitmap capa = decode("folhinha_internet"), semInternet = decode("sem_internet"), vazia = decode("sem_calendar");
        // as the main screen sets them up
        DrawableController.setBitmaps(0, capa);
        DrawableController.setBitmaps(1, semInternet);
        PageController pages = new PageController(app);
        Date day = new Date();
        Bitmap frente = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        // A page put with its bitmap keeps that very object, as the assertSame below shows.
        pages.Put(0, new BitmapData("2026_03_05_F", frente, 0, day));
        pages.Put(1, new BitmapData("folhinha2026.png", null, 1, day));
        pages.Put(2, new BitmapData("2026_03_05_V", null, 2, day));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both network types are removed, so the put of id 3 finds no connection and is filled
        // with the offline page.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        // A cover put without a bitmap gets the cover image, a day page without one gets the empty
        // page, and with no network the offline page.
        pages.Put(3, new BitmapData("2026_04_00_F", null, 3, day), true);

        assertSame(frente, pages.Get(0).getBitmap());
        assertTrue(pages.Get(1).getBitmap().sameAs(capa));
        assertTrue(pages.getCristoBitMap().sameAs(capa));
        assertTrue(pages.Get(2).getBitmap().sameAs(vazia));
        assertTrue(pages.Get(3).getBitmap().sameAs(semInternet));
        assertEquals(3, pages.GetPagela(0));
        assertEquals(5, pages.GetPagela(1));
        assertEquals(4, pages.GetPagela(2));
        assertEquals(1, pages.GetPagela(3));
        assertEquals(2, pages.GetPagela("2026_04_00_V"));
        // An id never put gives -1.
        assertEquals(-1, pages.GetPagela(9));

        // walking right drops the run of pages four or more behind; walking left, ahead
        for (int id = 4; id <= 6; id++) pages.Put(id, new BitmapData("2026_03_0" + id + "_F", frente, id, day), true);
        assertNull(pages.Get(0));
        assertNull(pages.Get(2));
        assertNotNull(pages.Get(3));
        // Walking left to 1: 5 and 6 are four or more ahead and go, 4 is three ahead and stays.
        pages.Put(1, new BitmapData("2026_03_01_F", frente, 1, day), false);
        assertNull(pages.Get(5));
        assertNull(pages.Get(6));
        assertNotNull(pages.Get(4));
        // stops at the first gap
        pages.DeleteLow(4);
        assertNull(pages.Get(3));
        assertNotNull(pages.Get(1));

        // covers put one after another keep the earlier cover and the placeholder
        Bitmap capa2027 = semInternet.copy(Bitmap.Config.ARGB_8888, false); // immutable, as decoded pages are
        pages.Put(7, new BitmapData("folhinha2027.png", capa2027, 7, day));
        pages.Put(8, new BitmapData("folhinha2028.png", null, 8, day));
        assertFalse(capa2027.isRecycled());
        // The second cover, put without a bitmap, gets the cover image from DrawableController
        // rather than the previous cover's.
        assertTrue(pages.Get(8).getBitmap().sameAs(capa));
    }

    private Bitmap decode(String drawable) {
        // Looks up each drawable by its name in the app's own package.
        return BitmapFactory.decodeResource(app.getResources(), app.getResources().getIdentifier(drawable, "drawable", app.getPackageName()));
    }

    @Test
    public void simpleServiceBroadcastsRollAndPitch() throws Exception {
        // Throws if SimpleService is not declared in the manifest, so this checks the declaration.
        app.getPackageManager().getServiceInfo(new ComponentName(app, SimpleService.class), 0);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnet = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        // Registering both sensors lets the service find them when it is created.
        shadowOf(sensors).addSensor(accel);
        shadowOf(sensors).addSensor(magnet);
        ServiceController<SimpleService> controller = Robolectric.buildService(SimpleService.class,
                new Intent(app, SimpleService.class)).create().startCommand(0, 1);

        // gravity (-3, -4, 5): rolled atan2(3, 5) = 30.96° and pitched asin(4/√50) = 34.45°
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, new float[]{-3, -4, 5}).build(), accel);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnet, new float[]{0, 20, -40}).build(), magnet);
        // Only the last broadcast, sent after both readings, is checked.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals("com.gartaro.folhinha.MY_ACTION", last.getAction());
        float roll = last.getFloatExtra("x", 0), pitch = last.getFloatExtra("y", 0);
        assertEquals(30.96f, roll, 0.01f);
        assertEquals(34.45f, pitch, 0.01f);
        // The measurement extra is the two floats as Java prints them, joined by a comma.
        assertEquals(roll + "," + pitch, last.getStringExtra("measurement"));

        controller.destroy();
        // Destroying the service must unregister it from the sensor manager.
        assertFalse(shadowOf(sensors).hasListener(controller.get()));
    }

    @Test
    public void abreviaturaScreenOpensWithItsLayoutAndButton() throws Exception {
        // Throws if AbreviaturaFragment is not declared in the manifest.
        app.getPackageManager().getActivityInfo(new ComponentName(app, AbreviaturaFragment.class), 0);
        AbreviaturaFragment activity = Robolectric.buildActivity(AbreviaturaFragment.class,
                new Intent(app, AbreviaturaFragment.class)).setup().get();
        assertTrue(activity.findViewById(R.id.webView) instanceof WebView);
        Button back = activity.findViewById(R.id.btnReturn);
        // isShown holds only when the button and all its ancestors are visible and attached.
        assertTrue(back.isShown());
        assertTrue(back.hasOnClickListeners());
    }

    private static void idleFor(long ms) {
        // About ms milliseconds in 5 ms steps, each step first running the main-looper tasks that
        // are due.
        for (long waited = 0; waited < ms; waited += 5) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(5);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Rethrown unchecked so the lambda in runUntilClosed and the looper loops need not
            // declare it.
            throw new RuntimeException(e);
        }
    }
}
