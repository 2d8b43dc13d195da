/*
 * Shows a store list of billing products and purchases in a RecyclerView and passes user taps to a
 * BillingApiClient. The client reports product details and purchases through callbacks. Each one
 * goes to addMarketItem, which merges it into itensCatalogo by SKU and sorts the list; when the
 * top item is a purchased subscription, every other item is dropped. notificar then refreshes the
 * adapter on the UI thread, waiting for the activity if needed. onCreateView must run before
 * onResume, which clears the list and either starts the client on the first resume or asks it to
 * refresh the market afterwards.
 */
package layout;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.gartaro.folhinha.IEventListener;
import com.gartaro.folhinha.R;
import com.gartaro.folhinha.Util;
import com.gartaro.folhinha.billing.AdapterBillingRecyclerView;
import com.gartaro.folhinha.billing.Api2.BillingApiClient;
import com.gartaro.folhinha.billing.MarketItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class MarketFragment extends Fragment {

    AdapterBillingRecyclerView adapter;
    RecyclerView recyclerView;
    BillingApiClient billingApi2;

    /**
     * Set on the first onResume so the billing client is started only once per fragment instance;
     * later resumes only refresh it.
     */
    private AtomicBoolean atomicBoolean = new AtomicBoolean();
    private IEventListener onFinish;
    private boolean isRestored = false;
    /**
     * Items given to the adapter; replaced in onCreateView, cleared on each resume, then refilled
     * from billing callbacks.
     */
    private ArrayList<MarketItem> itensCatalogo = new ArrayList<>();
    private View view;

    /**
     * Refreshes the adapter on the UI thread. Billing callbacks may arrive before the fragment is
     * attached, so without an activity a background thread checks every 500 ms, at most 10 times
     * (about five seconds), and posts the refresh once an activity appears. Exceptions are
     * swallowed.
     */
    private void notificar (){
        try {
            if(getActivity() != null){

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }else{

                // Activity not attached yet: retry for a few seconds until it is
                AtomicBoolean keepRunning = new AtomicBoolean(true);
                AtomicInteger contRunning = new AtomicInteger(0);
                Thread t = new Thread(){
                    public void run(){
                        // getAndIncrement counts attempts 0 to 9, so the loop ends after ten tries
                        // even if no activity was found; keepRunning is cleared by the posted
                        // refresh.
                        while(keepRunning.get() && contRunning.getAndIncrement()< 10){
                            try{ Thread.sleep(500); }catch(InterruptedException ignored){}
                            if(getActivity() == null)
                                continue;

                            getActivity().runOnUiThread(new Runnable(){
                                public void run(){
                                    keepRunning.set(false);
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                };
                t.start();
            }
        } catch (Exception ignored) {}
    }

    /**
     * Orders the catalog by SKU in descending order, so "b" comes before "a", but the comparator
     * returns 0 whenever the right-hand item is a subscription and treats that pair as equal.
     */
    private void ordenar(){

        Collections.sort(itensCatalogo, new Comparator<MarketItem>() {
            @Override
            public int compare(MarketItem lhs, MarketItem rhs) {

                if(rhs.isAssinatura())
                    return 0;

                return rhs.getSku().compareTo(lhs.getSku());
            }
        });

        // An active subscription hides the other items
        while(itensCatalogo.size() > 1 && itensCatalogo.get(0).isAssinatura() && itensCatalogo.get(0).getPurchase() != null) {
            if(itensCatalogo.size() > 1)
                itensCatalogo.remove(1);
        }
    }

    /**
     * Looks for the cached ProductDetails whose product id equals any product of the purchase,
     * with the last match winning, and passes it along with the purchase. The details stay null
     * when nothing in BillingApiClient.productDetailsHashMap matches.
     */
    private void addMarketItem(final Purchase p){

        ProductDetails productDetails = null;
        for(ProductDetails pd : BillingApiClient.productDetailsHashMap.values()){
            for(String sku : p.getProducts()){
                if(pd.getProductId().equals(sku))
                    productDetails = pd;
            }
        }
        addMarketItem(productDetails, p);
    }

    private void addMarketItem(final ProductDetails s){

        addMarketItem(s, null);
    }

    /**
     * Merges details, a purchase or both into the catalog. Items whose SKU matches get the
     * purchase or the details attached, index records the last match, and the list is then
     * re-sorted. With no match, a new entry is added unless the first item is a purchased
     * subscription. Any exception is logged with its message under the MARKET-FSCJ tag.
     */
    private void addMarketItem(final ProductDetails s, final Purchase purchase){


        int index = -1;
        try{

            for(int i = 0; i < itensCatalogo.size(); i++){

                if(purchase != null){

                    for(String sku : purchase.getSkus()){
                        if(itensCatalogo.get(i).getSku().equals(sku)){
                            itensCatalogo.get(i).setPurchase(purchase);
                            index = i;
                        }
                    }

                    // Attaching a purchase can make the first item an owned subscription, so the
                    // other items are removed at once; the loop bound reads the new size.
                    while(itensCatalogo.size() > 1 && itensCatalogo.get(0).isAssinatura() && itensCatalogo.get(0).getPurchase() != null) {
                        if(itensCatalogo.size() > 1)
                            itensCatalogo.remove(1);
                    }
                }

                if(s != null){
                    if(itensCatalogo.get(i).getSku().equals(s.getProductId())){
                        itensCatalogo.get(i).setProductDetails(s);
                        index = i;
                    }
                }

            }

            if (index >= 0){
                ordenar();
            } else {

                if(itensCatalogo.size() > 0) {
                    if(itensCatalogo.get(0).isAssinatura() && itensCatalogo.get(0).getPurchase() != null)
                        return;
                }

                // The subscription flag comes only from the details, so items created from a
                // purchase without details are never marked as subscriptions.
                boolean assinatura = s != null && Util.getAssinaturas().contains(s.getProductId());

                // Without a purchase, one item is built from the details; with a purchase, one
                // item is built per product id, holding the purchase and no details.
                if (purchase == null) {
                    itensCatalogo.add(new MarketItem(assinatura, s.getProductId(), null, s));
                } else if (purchase != null) {
                    for(String sky : purchase.getProducts()){
                        itensCatalogo.add(new MarketItem(assinatura, sky, purchase, null));
                    }
                }

                ordenar();
            }


        } catch (Exception e) {
            android.util.Log.d("MARKET-FSCJ", e.getMessage());
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_market, container, false);
        this.view = view;

        String[] msgs = {
                "<html><body bgcolor=\"#ffcc00\"> <p align=\"justify\">&nbsp;&nbsp;&nbsp;Não perca tempo. Instale a Folhinha até dezembro e ganhe 30% de desconto de lançamento.</p></body></html>",
                "<html><body bgcolor=\"#99cc99\"><p align=\"justify\">&nbsp;&nbsp;&nbsp;Compre a folhinha 2016 para ter acesso às suas leituras e textos.</p></body></html>"
        };

        WebView webView = (WebView)view.findViewById(R.id.webView);
        // The market text is a string resource rendered as UTF-8 HTML.
        webView.loadData(getString(R.string.marketSCJ), "text/html; charset=UTF-8", null);

        recyclerView =  (RecyclerView) this.view.findViewById(R.id.listViewMarket);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // A fresh list is created each time the view is created and handed to the new adapter;
        // onResume and addMarketItem then modify this list before notificar refreshes the adapter.
        itensCatalogo = new ArrayList<>();
        adapter = new AdapterBillingRecyclerView(getContext(), itensCatalogo);
        recyclerView.setAdapter(adapter);

        // The client is created here, so onResume depends on onCreateView having run first.
        billingApi2 = new BillingApiClient();

        // Buying uses the item's ProductDetails, which is null for items created only from a
        // purchase.
        adapter.setComprar(new AdapterBillingRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(MarketItem item) {

                billingApi2.purchase(item.getProductDetails());
            }
        });

        adapter.setDetalhar(new AdapterBillingRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(MarketItem item) {

                billingApi2.purchaseShow(item.getSku());
            }
        });

        adapter.setRestore(new AdapterBillingRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(MarketItem item) {

                billingApi2.restoreAll();
            }
        });

        // Notifications from the client refresh the list, while product details and purchases go
        // through the matching addMarketItem overload.
        billingApi2.setOnNotificar(new IEventListener() {
            @Override
            public void onExecute(final Object valor) {
                notificar();
            }
        });

        billingApi2.setOnProductsDetails(new BillingApiClient.IProductEventListener() {
            @Override
            public void onExecute(final ProductDetails valor) {
                addMarketItem(valor);
            }
        });

        billingApi2.setOnPurchases(new BillingApiClient.IPurchaseEventListener() {
            @Override
            public void onExecute(final Purchase valor) {
                addMarketItem(valor);
            }
        });

        return this.view;
    }

    /**
     * Only request code 250 acts, by asking the client to restore all purchases; the result code
     * and data are not read.
     */
    public void setBilling (int requestCode, int resultCode, Intent data){

        if (requestCode == 250) {
            billingApi2.restoreAll();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The catalog is rebuilt from scratch each time the fragment resumes.
        itensCatalogo.clear();
        isRestored = false;

        // getAndSet returns false only on the first resume, so run(getActivity()) starts the
        // client once and later resumes call updateMarket instead.
        if(!atomicBoolean.getAndSet(true)) {

            billingApi2.run(getActivity());
        }else{

            billingApi2.updateMarket();
        }
    }


    /**
     * Formats the calendar's instant as two-digit day, two-digit month and four-digit year,
     * separated by slashes, in the device's default time zone.
     */
    public static String getCurrentDate(Calendar hoje){

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        simpleDateFormat.setTimeZone(TimeZone.getDefault());
        return simpleDateFormat.format(hoje.getTimeInMillis());
    }


    public void setOnFinish(IEventListener onFinish) {
        this.onFinish = onFinish;
    }

    /**
     * Sets the height of the ListView so that all of its items fit.
     */
    public void expandListViewHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
            return;

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // measure(0, 0) passes unspecified specs, and the resulting measured height is multiplied
        // by the item count, with one divider added between each pair of items. For example, 40
        // px, 3 items and 2 px dividers give 40*3 + 2*2 = 124 px.
        listView.measure(0,0);
        params.height = listView.getMeasuredHeight() * listAdapter.getCount()
                + (listView.getDividerHeight() * (listAdapter.getCount() -1));
        listView.setLayoutParams(params);
    }
}
