/*
 * Exercises the store screen and the purchase rules behind it: Util.getAssinado, how
 * BillingApiClient.marketItems are merged and ordered into the list, and how
 * AdapterBillingRecyclerView renders each item. Purchases are built from JSON so tests can fill
 * the static marketItems list directly; with no Play Store the billing client reports the service
 * unavailable, and the list shows only what the test adds. Both the subscription flag and
 * marketItems are static, so unpaid resets them before and after each test.
 */
package com.gartaro.folhinha;

import static com.gartaro.folhinha.AgendaScreens.drawer;
import static com.gartaro.folhinha.AgendaScreens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.Purchase;
import com.gartaro.folhinha.billing.AdapterBillingRecyclerView;
import com.gartaro.folhinha.billing.Api2.BillingApiClient;
import com.gartaro.folhinha.billing.MarketItem;
import com.gartaro.folhinha.testsupport.LocalHosts;
import com.gartaro.folhinha.testsupport.MainScreen;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import layout.MarketFragment;

/** The store screen, and the rules it rests on (Util.getAssinado, the list's merge and order, the rows). */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    /**
     * Edition products are this prefix plus a year; the id without the trailing dot is the
     * subscription, shown below as "ASSINATURA".
     */
    private static final String EDICAO = "br.com.gartaro.folhinhascj.";

    @Before
    @After
    public void unpaid() { // subscription state is static: start and leave every test unpaid
        Util.setAssinar(false);
        BillingApiClient.marketItems.clear();
    }

    /** A purchase as the billing library hands it on, built from its JSON (test code only). */
    private static Purchase purchase(String token, boolean pending, String... products) throws JSONException {
        // pending selects purchaseState 4, which the row for purchase "d" shows as "Pendente", and
        // 0 otherwise; the second constructor argument is the signature string.
        return new Purchase("{\"orderId\":\"GPA." + token + "\",\"packageName\":\"com.gartaro.folhinha\","
                + "\"productIds\":[\"" + String.join("\",\"", products) + "\"],\"purchaseTime\":1700000000000,"
                + "\"purchaseState\":" + (pending ? 4 : 0) + ",\"purchaseToken\":\"" + token + "\","
                + "\"autoRenewing\":true,\"acknowledged\":true}", "assinatura");
    }

    private static RecyclerView list(Activity main) {
        RecyclerView list = main.findViewById(R.id.listViewMarket);
        // A RecyclerView makes row views only after measure and layout; a 4000-pixel height leaves
        // room for every row, so findViewByPosition finds each one.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void storeConnectsBillingAndListsPurchases() throws Exception {
        // Makes the billing client's verbose log lines visible so the unavailable-service message
        // can be checked.
        ShadowLog.setLoggable("BillingClient", Log.VERBOSE);
        ActivityController<MainActivity> app = MainScreen.fromLauncher();
        MainActivity main = app.get();
        idle();
        // an unsubscribed user tapping a gated item lands on the store
        MarketFragment store = (MarketFragment) drawer(main, R.id.nav_calendar);

        // no Play Store here: the billing client reports the service unavailable, the list stays empty
        assertTrue(ShadowLog.getLogsForTag("BillingClient").stream()
                .anyMatch(l -> l.msg.contains("Billing service unavailable")));
        assertEquals(0, list(main).getAdapter().getItemCount());
        assertFalse(Util.getAssinado());

        // back from the Play Store page (request 250) the store restores on the unavailable client
        store.setBilling(250, Activity.RESULT_OK, null);
        idle();
        assertFalse(Util.getAssinado());
        assertEquals(0, list(main).getAdapter().getItemCount());

        // purchases known to the billing client fill the list when the store comes back to the front
        Purchase two = purchase("a", false, EDICAO + "2024", EDICAO + "2025");
        BillingApiClient.marketItems.add(new MarketItem(false, EDICAO + "2024", two, null));
        BillingApiClient.marketItems.add(new MarketItem(false, EDICAO + "2025", two, null));
        BillingApiClient.marketItems.add(new MarketItem(false, EDICAO + "2026", purchase("b", false, EDICAO + "2026"), null));
        // Pausing and resuming runs the store's resume path again, which rebuilds the list from
        // marketItems.
        app.pause().resume();
        idle();
        RecyclerView rows = list(main);
        assertEquals(3, rows.getAdapter().getItemCount()); // the shared purchase merged into its two items
        // Editions are listed newest year first, each shown as paid with its buy button hidden.
        String[] anos = {"EDIÇÃO 2026", "EDIÇÃO 2025", "EDIÇÃO 2024"};
        for (int i = 0; i < 3; i++) {
            View row = rows.getLayoutManager().findViewByPosition(i);
            assertEquals(anos[i], text(row, R.id.tvAno));
            assertEquals("Pago", text(row, R.id.tvPreco));
            assertEquals(View.GONE, row.findViewById(R.id.ibComprar).getVisibility());
        }
    }

    @Test
    public void rowsShowProductsAndPurchasesWithTheirButtons() throws Exception {
        LocalHosts.start(); // rows download the edition's cover
        // A plain Activity is enough to host the adapter on its own, without the app's screens.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<MarketItem> items = new ArrayList<>(Arrays.asList(
                new MarketItem(true, "br.com.gartaro.folhinhascj", null, null),
                new MarketItem(false, EDICAO + "2026", null, null),
                new MarketItem(true, "br.com.gartaro.folhinhascj", purchase("c", false, "br.com.gartaro.folhinhascj"), null),
                new MarketItem(true, "br.com.gartaro.folhinhascj", purchase("d", true, "br.com.gartaro.folhinhascj"), null)));
        AdapterBillingRecyclerView adapter = new AdapterBillingRecyclerView(activity, items);
        List<String> clicks = new ArrayList<>();
        // Each callback records its action and product id, so the order of clicks can be checked
        // at the end.
        adapter.setComprar(m -> clicks.add("comprar " + m.getSku()));
        adapter.setDetalhar(m -> clicks.add("detalhar " + m.getSku()));
        adapter.setRestore(m -> clicks.add("restaurar " + m.getSku()));
        RecyclerView parent = new RecyclerView(activity);
        parent.setLayoutManager(new LinearLayoutManager(activity));
        // Per row: title, status, detail text and button label; an item with no purchase offers
        // "Comprar", a purchased or pending one "Detalhar".
        String[][] shown = {
                {"ASSINATURA", "", "Auto-renovável", "Comprar"},
                {"EDIÇÃO 2026", "", "Compra única", "Comprar"},
                {"ASSINATURA", "Ativa", "Renovação automática", "Detalhar"},
                {"ASSINATURA", "Pendente", "Veja em detalhar", "Detalhar"}};
        for (int i = 0; i < items.size(); i++) {
            // Each position gets its own holder bound directly, without scrolling the parent.
            AdapterBillingRecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
            adapter.onBindViewHolder(holder, i);
            View row = holder.itemView;
            assertEquals(shown[i][0], text(row, R.id.tvAno));
            assertEquals(shown[i][1], text(row, R.id.tvPreco));
            assertEquals(shown[i][2], text(row, R.id.tvInformeDetail));
            assertEquals(shown[i][3], text(row, R.id.ibComprar));
            // The main button calls comprar or detalhar depending on the purchase, while
            // ibRestaurar calls restore on every row.
            row.findViewById(R.id.ibComprar).performClick();
            row.findViewById(R.id.ibRestaurar).performClick();
        }
        assertEquals(Arrays.asList("comprar br.com.gartaro.folhinhascj", "restaurar br.com.gartaro.folhinhascj",
                "comprar " + EDICAO + "2026", "restaurar " + EDICAO + "2026",
                "detalhar br.com.gartaro.folhinhascj", "restaurar br.com.gartaro.folhinhascj",
                "detalhar br.com.gartaro.folhinhascj", "restaurar br.com.gartaro.folhinhascj"), clicks);
    }

    @Test
    public void assinadoFollowsTheBillingItems() throws Exception {
        // The years are relative to Util.getAno(), so the checks keep their meaning in any year.
        int ano = Util.getAno();
        assertFalse(Util.getAssinado());
        BillingApiClient.marketItems.add(new MarketItem(false, EDICAO + ano, null, null)); // not bought
        BillingApiClient.marketItems.add(new MarketItem(false, EDICAO + (ano - 1), purchase("e", false, EDICAO + (ano - 1)), null));
        // A paid edition for last year does not make the user subscribed now, only for that year.
        assertFalse(Util.getAssinado());
        assertTrue(Util.getAssinado(ano - 1));
        assertFalse(Util.getAssinado(ano));

        BillingApiClient.marketItems.add(new MarketItem(false, EDICAO + (ano + 1), purchase("f", false, EDICAO + (ano + 1)), null));
        assertTrue(Util.getAssinado()); // next year's edition counts this year too
        assertFalse(Util.getAssinado(ano));

        BillingApiClient.marketItems.clear();
        BillingApiClient.marketItems.add(new MarketItem(true, "br.com.gartaro.folhinhascj", purchase("g", false, "br.com.gartaro.folhinhascj"), null));
        assertTrue(Util.getAssinado());
        assertTrue(Util.getAssinado(2019)); // the subscription opens every year

        BillingApiClient.marketItems.clear();
        // With marketItems empty, the setAssinar flag alone opens every year.
        Util.setAssinar(true);
        assertTrue(Util.getAssinado(2019));
    }
}
