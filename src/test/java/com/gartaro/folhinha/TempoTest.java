/*
 * Opens the weather screen from the drawer as a subscriber and checks what it shows for one device
 * location: once through the location dialog and permission grant, once with the weather server
 * marked down. fix sets the last known GPS location through Robolectric's LocationManager shadow,
 * and openForecastFromDrawer enables the subscription before opening the screen. waitLoaded sleeps
 * and idles the main looper in turns until the loading panel is gone. tearDown clears the
 * server-down property, the subscription flag and the stored coordinates, all of which outlive a
 * single test.
 */
package com.gartaro.folhinha;

import static com.gartaro.folhinha.AgendaScreens.answerYes;
import static com.gartaro.folhinha.AgendaScreens.drawer;
import static com.gartaro.folhinha.AgendaScreens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.gartaro.folhinha.apitempo.JSONWeatherListParser;
import com.gartaro.folhinha.apitempo.MoonPhase;
import com.gartaro.folhinha.apitempo.WeatherListHttpClient;
import com.gartaro.folhinha.apitempo.model.Prevision;
import com.gartaro.folhinha.stubserver.StubServer;
import com.gartaro.folhinha.testsupport.LocalHosts;
import com.gartaro.folhinha.widgets.GlobalData;
import com.google.android.material.snackbar.Snackbar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The weather screen, opened from the drawer by a subscriber. */
@RunWith(RobolectricTestRunner.class)
public class TempoTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @After
    public void tearDown() {
        // A system property and static setters are process-wide, so they would carry into the next
        // test if not reset here.
        System.clearProperty(StubServer.WEATHER_DOWN);
        Util.setAssinar(false);
        GlobalData.setLatitude(0);
        GlobalData.setLongitude(0);
    }

    /** The device's fix, as its location provider would have it. */
    private void fix(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    private View openForecastFromDrawer() {
        LocalHosts.start();
        // Subscribed first, since otherwise the drawer entry leads to the store.
        Util.setAssinar(true);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        drawer(main, R.id.nav_prevision);
        return main.findViewById(R.id.fragment_container);
    }

    /** Idles the main looper while the screen's requests run, until the loading panel goes. */
    private void waitLoaded(View screen) throws InterruptedException {
        // At most 400 rounds of 50 ms, about 20 seconds, before the assertion below fails.
        for (int i = 0; i < 400 && screen.findViewById(R.id.loadingPanel).getVisibility() != View.GONE; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(View.GONE, screen.findViewById(R.id.loadingPanel).getVisibility());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void locationDialogThenPermissionThenWeatherAndFiveDays() throws Exception {
        fix(-23.55, -46.63);
        View screen = openForecastFromDrawer();

        // location not yet allowed: the app asks first, "Permitir" opens the screen
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The app's own explanation dialog comes before the system request; answering yes leads to
        // the permission request.
        assertEquals("Uso da Localização", ((TextView) ask.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        answerYes();

        // the system's permission dialog: the user grants both
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        // Granting in the shadow application does not notify the activity, so
        // onRequestPermissionsResult is called by hand with every requested permission granted.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        waitLoaded(screen);

        assertEquals(View.VISIBLE, screen.findViewById(R.id.svTempo).getVisibility());
        TempoToday today = screen.findViewById(R.id.tempoToday);
        assertEquals("Lagoa Azul", text(today, R.id.tvCity));       // the stand-in's name for these coordinates
        assertEquals("1011.0", text(today, R.id.tvAltitude));       // its pressure there, hPa
        assertEquals("7.8km/h", text(screen, R.id.tvWin));         // 2.18 m/s from the API
        // The wind rose is turned to 55 degrees for this response.
        assertEquals(55f, screen.findViewById(R.id.ivRosaVento).getRotation(), 0.01f);
        assertTrue(text(screen, R.id.tvWeather).matches("-?\\d+\\.\\d°"));
        assertTrue(text(screen, R.id.tvHumidity).matches("\\d+\\.0"));
        assertTrue(text(today, R.id.tvNascenteSol).matches("\\d\\d:\\d\\d"));
        assertTrue(((ImageView) screen.findViewById(R.id.ivWeather)).getDrawable() != null);
        Calendar now = Calendar.getInstance();
        assertEquals(String.valueOf(now.get(Calendar.DAY_OF_MONTH)), text(today, R.id.tvDay));

        // Moon fields are compared with a MoonPhase for the same moment; the percent sign is
        // stripped before parsing, and the value may differ by up to 0.5.
        MoonPhase moon = new MoonPhase(now);
        assertEquals(moon.getPhaseName(), text(today, R.id.tvFaseLua));
        assertEquals(moon.getMoonAgeAsDays(), text(today, R.id.tvIdadeLua));
        String percent = text(today, R.id.tvPercentagemLua);
        assertEquals(moon.getPhase(), Double.parseDouble(percent.substring(0, percent.length() - 1)), 0.5);

        // one forecast a day: each day's first forecast at or after noon, the next five days
        List<Prevision> list = JSONWeatherListParser.getWeather(
                new WeatherListHttpClient().getWeatherData("lat=-23.55&lon=-46.63"));
        // Keyed by day of year in insertion order, putIfAbsent keeps each day's first forecast at
        // or after 12:00; of entries at 09:00, 12:00 and 15:00 it keeps the 12:00 one.
        Map<Integer, Prevision> noon = new LinkedHashMap<>();
        for (Prevision p : list)
            if (p.getCalendar().get(Calendar.HOUR_OF_DAY) >= 12)
                noon.putIfAbsent(p.getCalendar().get(Calendar.DAY_OF_YEAR), p);
        // The five slots must show the first five of these days, in order.
        List<Prevision> expected = new ArrayList<>(noon.values());
        int[] slots = {R.id.tempoPrevision01, R.id.tempoPrevision02, R.id.tempoPrevision03,
                R.id.tempoPrevision04, R.id.tempoPrevision05};
        for (int i = 0; i < slots.length; i++) {
            View slot = screen.findViewById(slots[i]);
            Prevision p = expected.get(i);
            assertEquals(String.format("%02d", p.getCalendar().get(Calendar.DAY_OF_MONTH)), text(slot, R.id.tvDay));
            assertEquals(String.format("%.1f°", p.getTemperatura_max()), text(slot, R.id.tvTemperaturaMaxima));
            assertEquals(p.getWeather().currentCondition.getDescr(), text(slot, R.id.tvDescricaoTempo));
            assertEquals("NE", text(slot, R.id.tvVentoDirecao));
            assertEquals("7.8km/h", text(slot, R.id.tvVentoVelocidade));
        }
    }

    @Test
    public void serverDownShowsSnackbarAndOfflineImage() throws Exception {
        fix(-23.55, -46.63);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Set before the screen opens, so its first request already finds the server down.
        System.setProperty(StubServer.WEATHER_DOWN, "true");
        View screen = openForecastFromDrawer();   // location allowed: no dialog, straight to the screen
        waitLoaded(screen);

        // Offline, the top image is the no-internet drawable, identified by the resource it was
        // created from, and the weather panel is hidden.
        assertEquals(R.drawable.sem_internet,
                shadowOf(((ImageView) screen.findViewById(R.id.ivTop)).getDrawable()).getCreatedFromResId());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.svTempo).getVisibility());
        assertTrue(findSnackbar(main.getWindow().getDecorView()));
    }

    /**
     * Searches the view tree depth first from the decor view; a match is a SnackbarLayout whose
     * text starts with the weather server error.
     */
    private static boolean findSnackbar(View v) {
        if (v instanceof Snackbar.SnackbarLayout)
            return text(v, com.google.android.material.R.id.snackbar_text).startsWith("Não foi possível acessar o servidor de tempo");
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (findSnackbar(((ViewGroup) v).getChildAt(i)))
                    return true;
        return false;
    }
}
