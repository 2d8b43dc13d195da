/*
 * Checks navigation in an activity launched as from the launcher. The drawer opens each screen, or
 * the store for the gated ones while the static subscription flag is off; link items start a
 * browser or toast when none is installed. The options menu shows the About and Abreviaturas
 * dialogs, and the back key pops screens, closes an open drawer first, and finally finishes the
 * activity. Each test starts unsubscribed, with the store's item list emptied.
 */
package com.gartaro.folhinha;

import static com.gartaro.folhinha.AgendaScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.gartaro.folhinha.billing.Api2.BillingApiClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import layout.AgendaFragment;
import layout.CalendarFragment;
import layout.HistoricFragment;
import layout.LembretesFragment;
import layout.MarketFragment;
import layout.OracaoFragment;
import layout.TempoFragment;

/** The options menu (About, Abreviaturas), the drawer and the back key, each started as the launcher starts the app. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    private MainActivity main;

    @Before
    public void launch() {
        // The flag and the static market items are reset before launch, so the activity starts
        // from neither an earlier test's subscription nor its items.
        Util.setAssinar(false);
        BillingApiClient.marketItems.clear();
        main = AgendaScreens.launch();
    }

    @After
    public void unpaid() { // the subscription is static: leave it as the next test expects
        Util.setAssinar(false);
    }

    private Fragment back() {
        // A full press, down then up, is sent as a hardware key would send it, and idle runs the
        // queued fragment change before screen reads it.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        return screen(main);
    }

    @Test
    public void drawerGatesScreensOnTheSubscription() {
        // While unsubscribed, each of these four items must land on the store.
        int[] gated = {R.id.nav_prevision, R.id.nav_historic, R.id.nav_calendar, R.id.nav_agenda};
        for (int id : gated)
            assertTrue(drawer(main, id) instanceof MarketFragment);
        assertTrue(drawer(main, R.id.nav_main) instanceof MainFragment);
        assertTrue(drawer(main, R.id.nav_market) instanceof MarketFragment);

        // The prayer screen is not gated, and its WebView loads the oracao string as its data.
        Fragment oracao = drawer(main, R.id.nav_oracao);
        assertTrue(oracao instanceof OracaoFragment);
        WebView text = oracao.getView().findViewById(R.id.webView);
        assertEquals(main.getString(R.string.oracao), shadowOf(text).getLastLoadData().data);

        Util.setAssinar(true);
        assertTrue(drawer(main, R.id.nav_historic) instanceof HistoricFragment);
        assertTrue(drawer(main, R.id.nav_calendar) instanceof CalendarFragment);
        assertTrue(drawer(main, R.id.nav_agenda) instanceof AgendaFragment);
        // no location permission yet: the forecast asks first (the agenda stays behind the question),
        // "Permitir" opens it
        assertTrue(drawer(main, R.id.nav_prevision) instanceof AgendaFragment);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        answerYes();
        assertTrue(screen(main) instanceof TempoFragment);

        // With coarse location granted, the forecast opens with no question; going to the main
        // screen first means the forecast is opened again from another screen.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        drawer(main, R.id.nav_main);
        assertTrue(drawer(main, R.id.nav_prevision) instanceof TempoFragment);
    }

    @Test
    public void linksOpenTheBrowserOrTellThereIsNone() {
        // With checkActivities on, starting an intent that no activity resolves fails, which is
        // the path that shows the no-browser toast.
        shadowOf(main.getApplication()).checkActivities(true);
        drawer(main, R.id.nav_pv);
        assertEquals("Nenhum aplicativo pode atender a esta solicitação. Por favor instale pelo menos um Browser",
                ShadowToast.getTextOfLatestToast());
        assertTrue(screen(main) instanceof MainFragment);

        // Registers one activity answering VIEW intents for https, so the same link items now
        // start it.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(browser, web);
        drawer(main, R.id.nav_pv);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertTrue(opened.getDataString().endsWith("/politica-privacidade"));
        drawer(main, R.id.nav_pu);
        // The terms page URL is built on Util.getDomainFolhinha, so it follows whatever domain
        // that method returns.
        assertEquals(Util.getDomainFolhinha() + "/publisher/web/view/app/folhinha_pu.html",
                shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void optionsMenuShowsAboutAndAbreviaturas() {
        shadowOf(main).clickMenuItem(R.id.action_about);
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        // The About dialog is an AppCompat alert, and its title view shows the app name.
        TextView title = about.findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals(main.getString(R.string.app_name), title.getText().toString());

        menu(main, R.id.action_abrev);
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        WebView text = help.findViewById(R.id.webView);
        assertEquals(main.getString(R.string.abreviatura), shadowOf(text).getLastLoadData().data);
        help.findViewById(R.id.btnReturn).performClick();
        assertFalse(help.isShowing());
    }

    @Test
    public void backKeyWalksTheScreenStack() {
        drawer(main, R.id.nav_oracao);
        assertTrue(back() instanceof MainFragment);

        Util.setAssinar(true);
        // Tapping the March view on the calendar opens the reminder list with the STMONTH argument
        // set to true.
        drawer(main, R.id.nav_calendar).getView().findViewById(R.id.calendarioM2).performClick();
        idle();
        LembretesFragment month = (LembretesFragment) screen(main);
        assertTrue(month.getArguments().getBoolean("STMONTH"));
        assertTrue(back() instanceof CalendarFragment);
        // with the drawer open, back only closes the drawer
        DrawerLayout layout = main.findViewById(R.id.drawer_layout);
        // false opens the drawer without animation, so it is open before back is pressed.
        layout.openDrawer(GravityCompat.START, false);
        assertTrue(back() instanceof CalendarFragment);
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the drawer slides shut as it is drawn
        MainScreenTest.draw(main.getWindow());
        idle();
        assertFalse(layout.isDrawerOpen(GravityCompat.START));
        // Once the drawer is shut, back leaves the calendar for the main screen.
        assertTrue(back() instanceof MainFragment);

        View days = drawer(main, R.id.nav_historic).getView().findViewById(R.id.calendarioHistoric);
        tap(days, days.getWidth() / 2f, days.getHeight() * 5.5f / 8); // a day of the third week
        // A day tapped on the history screen opens the main page, and back then returns to the
        // history screen before reaching the main screen.
        assertTrue(screen(main) instanceof MainFragment);
        assertTrue(back() instanceof HistoricFragment);
        assertTrue(back() instanceof MainFragment);
        assertFalse(main.isFinishing());
        back(); // the stack is empty now: the key's default handling closes the app
        assertTrue(main.isFinishing());
    }
}
