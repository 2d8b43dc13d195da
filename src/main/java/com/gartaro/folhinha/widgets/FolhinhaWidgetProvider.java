package com.gartaro.folhinha.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * The home-screen widget. Drawing is done by ServiceWidget, which this provider keeps running; the
 * widget's buttons broadcast here (BTN_REFRESH, BTN_LEMBRETE) and are passed on to the receiver
 * the service registers.
 */
public class FolhinhaWidgetProvider extends AppWidgetProvider {

    /**
     * Makes ServiceWidget open today's reminders.
     */
    public static final String ABRIR_LEMBRETE = "com.gartaro.folhinha.widgets.ABRIR_LEMBRETE";

    private static final String BTN_REFRESH = "BTN_REFRESH";
    private static final String BTN_LEMBRETE = "BTN_LEMBRETE";

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        iniciarServico(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // ServiceWidget desenha o widget ao iniciar (onStartCommand)
        iniciarServico(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        String action = intent.getAction();
        if (BTN_REFRESH.equals(action)) {
            // The service's receiver redraws on this action
            enviarAoServico(context, BTN_REFRESH);
        } else if (BTN_LEMBRETE.equals(action)) {
            enviarAoServico(context, ABRIR_LEMBRETE);
        }
    }

    private void iniciarServico(Context context) {
        context.startService(new Intent(context, ServiceWidget.class));
    }

    /**
     * Broadcast limited to this app, received by the receiver ServiceWidget registers while it
     * runs.
     */
    private void enviarAoServico(Context context, String action) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
