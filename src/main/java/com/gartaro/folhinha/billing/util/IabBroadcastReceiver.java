package com.gartaro.folhinha.billing.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the Play Store's notice that the user's purchases changed outside the app and passes it
 * on to the listener.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {

    /**
     * Action the Play Store broadcasts when purchases change.
     */
    public static final String ACTION = "com.android.vending.billing.PURCHASES_UPDATED";

    public interface IabBroadcastListener {
        void receivedBroadcast();
    }

    private final IabBroadcastListener listener;

    public IabBroadcastReceiver(IabBroadcastListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        listener.receivedBroadcast();
    }
}
