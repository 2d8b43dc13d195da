/*
 * Callback for billing results, delivered as two subscription status flags.
 */
package com.gartaro.folhinha.billing;

import java.util.EventListener;

public interface IEventBillingListener extends EventListener {

    void onBilling(boolean isAssinaturaAtiva, boolean isAssinaturaFolhinhaAtual);
}
