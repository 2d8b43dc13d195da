/*
 * Holds one store entry for the billing list: its SKU, a subscription flag, the Play Billing
 * product details and the purchase. The adapter treats a null purchase as not owned.
 */
package com.gartaro.folhinha.billing;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

public class MarketItem {

    private String sku;
    private Purchase purchase;
    private ProductDetails productDetails;
    private boolean assinatura;

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public Purchase getPurchase() {
        return purchase;
    }

    /**
     * Follows the first subscription offer to its first pricing phase. Any failure along that
     * chain, such as a null details object, null offer list or empty list, is swallowed and yields
     * an empty string.
     */
    public String getPreco(){

        try {

            // preço formatado da primeira fase da primeira oferta de assinatura
            return this.productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();

        }catch( Exception ex){

         }

        return "";
    }

    public void setPurchase(Purchase purchase) {
        this.purchase = purchase;
    }

    public ProductDetails getProductDetails() {
        return productDetails;
    }

    public void setProductDetails(ProductDetails productDetails) {
        this.productDetails = productDetails;
    }

    public boolean isAssinatura() {
        return assinatura;
    }

    public void setAssinatura(boolean assinatura) {
        this.assinatura = assinatura;
    }

    /**
     * Any of the object arguments may be null; callers branch on a null purchase to decide between
     * owned and for-sale rendering.
     */
    public MarketItem(boolean assinatura, String sku, Purchase purchase, ProductDetails productDetails) {

        this.sku = sku;
        this.purchase = purchase;
        this.productDetails = productDetails;
        this.assinatura = assinatura;

    }


}
