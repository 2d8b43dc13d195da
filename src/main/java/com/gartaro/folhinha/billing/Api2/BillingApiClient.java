/*
 * Wraps the Play Billing client for one activity: it connects, loads subscription and yearly
 * in-app product details, restores owned purchases, launches purchase flows and keeps a shared
 * list of MarketItems that reflects what the user owns. After run() connects, control moves
 * through a chain of async callbacks: listAll queries subscription details, then listInApp queries
 * in-app details, then restoreAll restores subscription purchases and then in-app purchases.
 * Product details land in the static productDetailsHashMap and owned purchases in the static
 * marketItems list, and listAll clears both before the chain rebuilds them. New purchases arrive
 * through purchasesUpdatedListener and pass through handlePurchase, which acknowledges them and
 * updates the list. Registered listeners receive each product detail and purchase, and onNotificar
 * is fired with null once a batch has been processed.
 */
package com.gartaro.folhinha.billing.Api2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsParams.Product;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;
import com.gartaro.folhinha.IEventListener;
import com.gartaro.folhinha.Util;
import com.gartaro.folhinha.billing.IEventBillingListener;
import com.gartaro.folhinha.billing.MarketItem;
import com.gartaro.folhinha.billing.util.Security;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.EventListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingApiClient {
    /**
     * Null until run() builds it, so every other method that touches the client must be called
     * after run().
     */
    private BillingClient billingClient;
    private Activity activity;
    private IEventBillingListener iEventBillingListener;

    public interface IProductEventListener extends EventListener{
        void onExecute(ProductDetails productDetails);
    }
    public interface IPurchaseEventListener extends EventListener{
        void onExecute(Purchase purchase);
    }
    private IProductEventListener onProductsDetails;
    private IPurchaseEventListener onPurchases;

    /**
     * Static, so every instance shares it; keyed by product id and read by updateMarket to attach
     * details to new MarketItems.
     */
    public static Map<String, ProductDetails> productDetailsHashMap = new HashMap<>();
    /**
     * Static list of owned items, with subscription items inserted at the front and in-app items
     * appended at the end.
     */
    public static List<MarketItem> marketItems = new ArrayList<>();


    private IEventListener onNotificar;

    private String TAG = "BILLING";

    private AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener= new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

        }
    };

    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            // Invoked by the BillingClient after a flow started by purchase() ends; only a
            // successful result with a non-null list is processed, while cancellation and other
            // codes change nothing.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                // Handle an error caused by a user cancelling the purchase flow.
            } else {
                // Handle any other error codes.
            }
        }
    };


    /**
     * Launches the Play purchase sheet for one product and returns at once; the outcome is
     * delivered later to purchasesUpdatedListener. Subscriptions need an offer token and this
     * takes the first offer, so a subscription product must carry at least one offer; in-app
     * products need no token.
     */
    public void purchase(ProductDetails productDetails){

        ImmutableList productDetailsParamsList ;
        if(productDetails.getProductType().equals(BillingClient.ProductType.SUBS)){
            String offerToken = productDetails.getSubscriptionOfferDetails().get(0).getOfferToken();
            productDetailsParamsList = ImmutableList.of(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            // to get an offer token, call ProductDetails.getSubscriptionOfferDetails()
                            // for a list of offers that are available to the user
                            .setOfferToken(offerToken)
                            .build()
            );
        }else {
            productDetailsParamsList = ImmutableList.of(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .build()
            );
        }
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();
        // Needs the activity and the connected client that run() stored.
        billingClient.launchBillingFlow(activity, billingFlowParams);
        Log.d(TAG,"teste");
    }

    /**
     * Opens the Play Store subscription management page: the general page when skuId is null,
     * otherwise the page for that subscription inside this app's package.
     */
    public void purchaseShow(String skuId) {
        Log.i(TAG, "Viewing subscriptions on the Google Play Store");
        String url;
        if (skuId == null) {
            url = "https://play.google.com/store/account/subscriptions";
        } else {
            url =
                    String.format(
                            "https://play.google.com/store/account/subscriptions?sku=%s&package=%s",
                            skuId, activity.getApplicationContext().getPackageName());
        }
        Intent browseIntent = new Intent(Intent.ACTION_VIEW);
        browseIntent.setData(Uri.parse(url));
        // Any result comes back to the activity's onActivityResult with this request code.
        activity.startActivityForResult(browseIntent, 250);
    }

    private void handlePurchase(Purchase purchase) {
        // Only PURCHASED purchases change state; pending ones are left until a later update
        // reports them as purchased.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // Grant entitlement to the user.

            // Acknowledge the purchase if it hasn't already been acknowledged.
            if (!purchase.isAcknowledged()) {
                // Play refunds purchases that are not acknowledged within three days, so this runs
                // for every newly purchased item; the result goes to the listener field, which
                // does nothing with it.
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
            }


            // Each product id is classified by membership in Util.getAssinaturas(): listed ids are
            // treated as subscriptions and all others as in-app. updateMarket runs once per
            // product id.
            for (String productId : purchase.getProducts()) {
                updateMarket(purchase, Util.getAssinaturas().contains(productId) ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP);
            }

            if(onPurchases != null){
                if(purchase!= null )
                    onPurchases.onExecute(purchase);
            }

            // onNotificar receives null; it only signals that marketItems changed.
            if(onNotificar!=null){
                onNotificar.onExecute(null);
            }

        }else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            // Pending purchases are not handled here.
        }
    }

    public void setOnProductsDetails(IProductEventListener onProductsDetails) {
        this.onProductsDetails = onProductsDetails;
    }

    public void setOnPurchases(IPurchaseEventListener onPurchases) {
        this.onPurchases = onPurchases;
    }

    /**
     * Builds one in-app product per year from 2019 through next year, each id being the fixed
     * prefix followed by the year. For example, in 2024 the loop covers 2019 to 2025 and yields
     * seven products.
     */
    public List<QueryProductDetailsParams.Product> getProdutosINAPP(){
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();

        int ano = Calendar.getInstance().get(Calendar.YEAR)+1;
        for (int i = 2019;i<=ano;i++){
            Product product = Product.newBuilder()
                    .setProductId("br.com.gartaro.folhinhascj."+i)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build();
            products.add(product);
        }
        return products;
    }

    /**
     * One subscription product per id returned by Util.getAssinatura(); the result depends
     * entirely on that list.
     */
    public List<Product> getProdutosSUBS(){
        List<Product> products = new ArrayList<>();
        int ano = Calendar.getInstance().get(Calendar.YEAR);

        for (String assinatura : Util.getAssinatura()){
            Product product = Product.newBuilder()
                    .setProductId(assinatura)
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build();
            products.add(product);
        }
        return products;
    }


    /**
     * Second step of the load chain, called from listAll. Restoring starts from this callback
     * whether or not the query succeeded, so purchases are restored even when in-app details fail
     * to load.
     */
    public void listInApp() {
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(
                                ImmutableList.copyOf(getProdutosINAPP())
                        )
                        .build();

        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    public void onProductDetailsResponse(BillingResult billingResult,
                                                         List<ProductDetails> productDetailsList) {
                        // check billingResult
                        // process returned productDetailsList
                        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                            // Details enter the map only when a product listener is set, so
                            // setOnProductsDetails must be called before run() for MarketItems to
                            // receive their ProductDetails.
                            if (onProductsDetails != null) {
                                for (ProductDetails productDetails : productDetailsList) {
                                    productDetailsHashMap.put(productDetails.getProductId(), productDetails);
                                    onProductsDetails.onExecute(productDetails);
                                }
                            }
                        }else  {
                            Log.e(TAG, billingResult.getDebugMessage());
                        }
                        restoreAll();
                    }
                }
        );
    }

    /**
     * First step of the load chain: it empties the shared map and list so the later steps rebuild
     * them from scratch. Unlike listInApp, a failed subscription query ends the chain here, and
     * neither in-app details nor purchases are loaded.
     */
    public void listAll() {

        marketItems.clear();
        productDetailsHashMap.clear();

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(
                                ImmutableList.copyOf(getProdutosSUBS())
                        )
                        .build();

        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    public void onProductDetailsResponse(BillingResult billingResult,
                                                         List<ProductDetails> productDetailsList) {
                        // check billingResult
                        // process returned productDetailsList
                        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                            // Same rule as in listInApp: without a product listener, nothing is
                            // stored in the map.
                            if (onProductsDetails != null) {
                                for (ProductDetails productDetails : productDetailsList) {
                                    productDetailsHashMap.put(productDetails.getProductId(), productDetails);
                                    onProductsDetails.onExecute(productDetails);
                                }
                            }
                            listInApp();
                        }else  {
                            Log.e(TAG, billingResult.getDebugMessage());
                        }
                    }
                }
        );
    }

    public void restoreAll(){
        restoreSubsPurchases();
    }

    /**
     * Replays purchases already held in marketItems to onPurchases and then fires onNotificar,
     * without querying Play; items with no purchase are skipped.
     */
    public void updateMarket(){
        for (MarketItem marketItem : marketItems){
            if(onPurchases != null && marketItem.getPurchase() != null)
                onPurchases.onExecute(marketItem.getPurchase());
        }
        if(onNotificar!=null){
            onNotificar.onExecute(null);
        }
    }

    /**
     * Merges one purchase into marketItems. It first attaches the purchase to existing items whose
     * sku matches one of its products or equals the first subscription id. It then adds new items
     * for the purchase: subscriptions at the front and in-app items at the end.
     */
    public void updateMarket(Purchase purchase, String type){
        boolean assina = type.equals(BillingClient.ProductType.SUBS);

        for (String productId :purchase.getProducts()) {
            for (MarketItem marketItem : marketItems) {
                if (marketItem.getSku().equals(productId) || marketItem.getSku().equals(Util.getAssinatura().get(0))) {
                    marketItem.setPurchase(purchase);
                }
            }
        }

        // Because the loop above gives a purchase to any item carrying the first subscription sku,
        // this flag is true whenever such an item is already in the list.
        boolean jaTemAssinatura = false;
        for (MarketItem marketItem : marketItems) {
            if (marketItem.getSku().equals(Util.getAssinatura().get(0)) && marketItem.getPurchase() != null) {
                jaTemAssinatura = true;
            }
        }

        if (assina) {
            for (String productId :purchase.getProducts()) {
                marketItems.add(0, new MarketItem( true, productId, purchase, productDetailsHashMap.get(productId)));
            }

            // Marks the user as subscribed; this class only ever sets it to true.
            Util.setAssinar(true);
        } else {
            for (String productId :purchase.getProducts()) {
                marketItems.add(new MarketItem( false, productId, purchase, productDetailsHashMap.get(productId)));
            }
        }

        // Once the first subscription is present, the list is cut down to its head item. Example:
        // the list holds [subscription] and an in-app purchase is appended, giving two items; the
        // flag is true, so index 1 is removed and only the subscription remains. A second
        // subscription call inserts at index 0 instead, so the older item is the one dropped.
        if (jaTemAssinatura) {
            Util.setAssinar(true);

            // se comprar uma assinatura e depois comprar separado, só mantem a assinatura;
            while (marketItems.size() > 1) {
                marketItems.remove(1);
            }
        }
    }

    /**
     * Last step of the restore chain. A purchase is applied only when it is PURCHASED and
     * Util.getAno returns a positive value for one of its product ids. updateMarket and
     * onPurchases run once per such id, and onNotificar fires once after the whole list has been
     * processed.
     */
    private void restoreInAppPurchases() {
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult result, List<Purchase> list) {
                        for (Purchase purchase : list ) {
                            for (String prodID : purchase.getProducts()){
                                if(Util.getAno(prodID) > 0 && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
                                    updateMarket(purchase, BillingClient.ProductType.INAPP);

                                    if(onPurchases!=null){
                                        onPurchases.onExecute(purchase);
                                    }

                                }
                            }
                        }
                        if(onNotificar!=null){
                            onNotificar.onExecute(null);
                        }
                    }
                }
        );
    }

    /**
     * Among PURCHASED subscriptions, only the last one in the returned list is applied, so at most
     * one subscription purchase is merged per restore. The in-app restore follows even when this
     * query fails, so subscriptions are always merged before in-app items.
     */
    private void restoreSubsPurchases() {

        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
                        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {

                            Purchase subsEntraRestore = null;

                            for (Purchase purchase : purchases) {
                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    subsEntraRestore = purchase;
                                }
                            }

                            if (subsEntraRestore != null) {
                                updateMarket(subsEntraRestore, BillingClient.ProductType.SUBS);

                                if (onPurchases != null) {
                                    onPurchases.onExecute(subsEntraRestore);
                                }
                            }

                        }
                        restoreInAppPurchases();
                    }
                });
    }

    /**
     * Must be called first. It stores the activity used for purchase flows and builds a client
     * whose purchase updates go to purchasesUpdatedListener; the library requires pending
     * purchases to be enabled for the build to succeed. The load chain starts only when setup
     * reports OK.
     */
    public void run(Activity activity){
        this.activity =activity;
        this.billingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases()
                .setListener(purchasesUpdatedListener)
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    listAll();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    public void setOnNotificar(IEventListener onNotificar) {
        this.onNotificar = onNotificar;
    }

    public void setiEventBillingListener(IEventBillingListener iEventBillingListener){
        this.iEventBillingListener =iEventBillingListener;
    }


    /**
     * Asks the connected client whether subscriptions are available on this device; any non-OK
     * code counts as unsupported and is logged as a warning.
     */
    public boolean areSubscriptionsSupported() {

        BillingResult billingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Log.w(TAG, "areSubscriptionsSupported() got an error response: " + billingResult);
        }
        return billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;

    }

    /**
     * Passes the signed purchase data, its signature and the key string held in this method to
     * Security.verifyPurchase and returns its verdict.
     */
    private boolean verifyValidSignature(String signedData, String signature) {
        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

        return Security.verifyPurchase(base64EncodedPublicKey, signedData, signature);
    }
}
