/*
 * Keeps the home-screen calendar widget current: a receiver registered when the service is created
 * listens for minute ticks and the widget's button actions, and each start command or received
 * broadcast other than the reminder one rebuilds the whole RemoteViews layout and pushes it to the
 * widgets of FolhinhaWidgetProvider. A rebuild picks day, dusk or night artwork by the hour,
 * writes the date and moon phase, draws the moon bitmap and shows today's reminder count from the
 * agenda store. Weather comes from an AsyncTask started only on hour changes while the network is
 * up, and its result lands in static fields that a later rebuild displays. Fields such as hourOld,
 * yearOld and contHour carry state from one rebuild to the next within the same service instance.
 */
package com.gartaro.folhinha.widgets;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.google.android.gms.location.LocationRequest;
import com.gartaro.folhinha.MainActivity;
import com.gartaro.folhinha.R;
import com.gartaro.folhinha.SplashActivity;
import com.gartaro.folhinha.Util;
import com.gartaro.folhinha.apitempo.JSONWeatherParser;
import com.gartaro.folhinha.apitempo.MoonPhase;
import com.gartaro.folhinha.apitempo.WeatherHttpClient;
import com.gartaro.folhinha.apitempo.model.Weather;
import com.gartaro.folhinha.database.Agenda;
import com.gartaro.folhinha.database.AgendaDAO;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class ServiceWidget extends Service {

    private AlarmManager alarmManager;
    /**
     * Set by each rebuild to true only for hours 6 to 16, then passed to the moon drawing to
     * choose the day or the night base image.
     */
    boolean stDia = true;
    /**
     * Shared by all instances and filled once by the static block below; onCreate registers the
     * receiver with it, so the receiver gets the minute tick, the reminder action and the two
     * button actions.
     */
    static final IntentFilter intentFilter = new IntentFilter();
    /**
     * The three weather statics are written only by the weather task's onPostExecute and read by
     * later rebuilds; they stay null until the first usable result, which keeps the weather views
     * hidden.
     */
    private static String textTempo;
    private static String city;
    private static String iconTempo;
    /**
     * Counts hour changes seen while the network is up. Starting at 0, the first change sends a
     * request and leaves it at 1, the next raises it to 2 without a request, and the one after
     * sends again and resets it to 1, so requests go out on every second qualifying change.
     */
    private int contHour = 0;
    /**
     * Starts at 0, so a first rebuild between midnight and 1 am is not treated as an hour change;
     * yearOld starts at 0, so the first rebuild always sets the year image.
     */
    private int hourOld;
    private int yearOld;
    private static String TAG = "WIDGET_FSCJ";
    private String luaFase = "";
    private boolean isMinguante = false;
    private float luaPercentVisivel = 0;
    /**
     * Set when a weather request is fired and cleared after that same rebuild pushes the widget;
     * while it is set, the reminder views are not filled in.
     */
    static boolean atualizandoTempo;
    private LocationRequest mLocationRequest;
    private long UPDATE_INTERVAL =2000;
    private long FASTEST_INTERVAL =2000;
    static GeoData geoData;

    static {
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        intentFilter.addAction(FolhinhaWidgetProvider.ABRIR_LEMBRETE);
        intentFilter.addAction("BTN_LEMBRETE");
        intentFilter.addAction("BTN_REFRESH");
    }
    private boolean started = false;

    @Override
    public IBinder onBind(Intent intent) {

        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "Criou serviço com filtros");
        // Registered here and unregistered in onDestroy, so the receiver lives as long as this
        // service instance.
        registerReceiver(timeChangedReceiver, intentFilter);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");

        // Each start request redraws at once instead of waiting for the next minute tick.
        buildUpdate();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "Destroy ServiceWidget");
        unregisterReceiver(timeChangedReceiver);
    }

    /**
     * The reminder action opens the main screen; every other action in the filter, including the
     * minute tick and both buttons, triggers a full rebuild.
     */
    final BroadcastReceiver timeChangedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            Log.d(TAG, "ServiceWidget: "+action);
            if(action.equals(FolhinhaWidgetProvider.ABRIR_LEMBRETE)){

                Intent mainIntent = new Intent(getApplication().getBaseContext(), MainActivity.class);

                Bundle bundle  = new Bundle();
                bundle.putInt("Action", 1);

                mainIntent.putExtras(bundle);
                // NEW_TASK is needed because the activity is started from a service context rather
                // than from an activity.
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mainIntent);
            }else{
                buildUpdate();
            }


        }
    };
    /**
     * Upper-cases only the first character and keeps the rest, so "segunda-feira" becomes
     * "Segunda-feira"; an empty string throws because charAt(0) is out of range, and in
     * buildUpdate that exception is caught by the surrounding block.
     */
    private String Captalize(String nome) {
        StringBuilder myName = new StringBuilder(nome);
        myName.setCharAt(0, Character.toUpperCase(myName.charAt(0)));
        return myName.toString();
    }

    /*
     * Builds the RemoteViews from the widget to update the date
     */

    public void buildUpdate() {
        Log.d(TAG, "BuildUpdate");
        RemoteViews updateViews;
        // A new RemoteViews is built on every call, so each view the widget shows has to be set
        // again in this method.
        updateViews = new RemoteViews(getPackageName(), R.layout.new_app_widget);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        int nDay = calendar.get(Calendar.DAY_OF_MONTH);
        int nMonth = calendar.get(Calendar.MONTH);
        int nYear = calendar.get(Calendar.YEAR);
        int horas = calendar.get(Calendar.HOUR_OF_DAY);
        String ColorDomingo = "#7CFF0000";

        // Any exception in this block is logged, and the second block still wires the clicks and
        // pushes the views filled so far, so one failing view does not stop the widget update.
        try {
            String ColorNormal = "#FFFFFFFF";
            String ColorTeste = "#FF000000";
            String nodTemp = "d";
            // Hours 6 to 16 use the day artwork, hour 17 the dusk artwork and 18 to 5 the night
            // artwork. Day and dusk override ColorNormal, while night keeps its initial value.
            // Dusk and night override ColorTeste for the moon text, and only night switches the
            // weather icon suffix to "n". At 17:30, for example, horas is 17, so the dusk branch
            // runs and stDia becomes false.
            if (horas >= 6 && horas < 17) {
                updateViews.setImageViewResource(R.id.imageView01,
                        R.drawable.folhinha01);
                updateViews.setImageViewResource(R.id.ivLogo, R.drawable.logo);
                stDia = true;
                ColorNormal = "#FF000000";
            } else if (horas >= 17 && horas < 18) {
                updateViews.setImageViewResource(R.id.imageView01,
                        R.drawable.folhinha01_tarde);
                updateViews.setImageViewResource(R.id.ivLogo,
                        R.drawable.logo_white);
                stDia = false;
                ColorTeste = "#FFFFFFFF";
                ColorNormal = "#FF000000";
            } else {
                updateViews.setImageViewResource(R.id.imageView01,
                        R.drawable.folhinha01_noite);
                updateViews.setImageViewResource(R.id.ivLogo,
                        R.drawable.logo_white);
                stDia = false;
                nodTemp = "n";
                ColorTeste = "#FFFFFFFF";
            }
            // The refresh button is shown by default and is hidden later in this rebuild only if a
            // weather request is sent.
            updateViews.setViewVisibility(R.id.ivAtualizar, View.VISIBLE);
            // The year image is replaced only when the year differs from the last rebuild. Its
            // name is "cristo" followed by the four-digit year, and getIdentifier yields 0 if no
            // such drawable exists.
            if (nYear != yearOld) {
                yearOld = nYear;
                updateViews.setImageViewResource(R.id.imageView03,
                        getDrawable(getBaseContext(), "cristo" + nYear));
            }

            // These formatters use the device's default locale, so the weekday and month names
            // follow the system language.
            SimpleDateFormat semana = new SimpleDateFormat("EEEE");
            updateViews.setTextViewText(R.id.tvWeek, this.Captalize(semana.format(new Date())));
            // Sundays get ColorDomingo.
            if(dayOfWeek == Calendar.SUNDAY){
                updateViews.setTextColor(R.id.tvWeek,
                        Color.parseColor(ColorDomingo));
            }else{
                updateViews.setTextColor(R.id.tvWeek,
                        Color.parseColor(ColorNormal));
            }
            SimpleDateFormat dia = new SimpleDateFormat("dd");
            updateViews.setTextViewText(R.id.tvNDay, dia.format(new Date()));

            // "LLLL" is the stand-alone month form, which in some languages differs from the form
            // used inside a full date.
            SimpleDateFormat mes = new SimpleDateFormat("LLLL");
            updateViews.setTextViewText(R.id.tvMonth, this.Captalize(mes.format(new Date())));
            updateViews.setTextColor(R.id.tvMonth,
                    Color.parseColor(ColorNormal));

            SimpleDateFormat ano = new SimpleDateFormat("yyyy");
            updateViews.setTextViewText(R.id.tvYear, ano.format(new Date()));
            updateViews.setTextColor(R.id.tvYear, Color.parseColor(ColorNormal));

            // The text shows the phase name, while the bitmap is chosen by getPhaseNameIndex, and
            // CreateMoomIndex only moves the mask for indexes 0, 1 and 3.
            MoonPhase moonPhase = new MoonPhase(Calendar.getInstance());
            luaFase = moonPhase.getPhaseName();
            updateViews.setTextViewText(R.id.tvFaseLua, luaFase);
            updateViews
                    .setTextColor(R.id.tvFaseLua, Color.parseColor(ColorTeste));

            updateViews.setViewVisibility(R.id.ivLua, View.VISIBLE);
            updateViews
                    .setImageViewBitmap(
                            R.id.ivLua,
                            CreateMoomIndex(getApplication().getBaseContext(),
                                    moonPhase.getPhaseNameIndex(), stDia));

            // hourOld is updated only when the network is available, so an hour change seen
            // offline is tried again on the next minute tick.
            if (hourOld != horas) {
                if (netWorkdisponibilidade(getApplication().getBaseContext())) {
                    hourOld = horas;

                    // A request is sent when contHour is 0 or 2; resetting it to 0 before the
                    // increment below leaves it at 1 after every request.
                    if (contHour == 0 || contHour == 2) {
                        atualizandoTempo = true;
                        // no weather until the weather screen has stored a location
                        if (GlobalData.getLatitude() != 0 || GlobalData.getLongitude() != 0)
                            new JSONWeatherTask().execute("lat=" + GlobalData.getLatitude() + "&lon=" + GlobalData.getLongitude());
                        // Hiding the refresh button marks a request in flight for this rebuild
                        // only, and the next rebuild shows it again.
                        updateViews.setViewVisibility(R.id.ivAtualizar,
                                View.GONE);
                        contHour = 0;
                    }
                    contHour++;
                }
            }

            // The task fired above finishes later, so its values appear only in a later rebuild,
            // such as the next minute tick or a button press.
            if (textTempo != null) {
                updateViews.setTextViewText(R.id.tvTemperature,
                        textTempo);

            }
            if (city != null) {
                updateViews.setTextViewText(R.id.tvCity,
                        this.Captalize(city));
                updateViews.setTextColor(R.id.tvCity,
                        Color.parseColor(ColorNormal));
            }
            // The icon resource is "t_", then the first two characters of the icon code, then "d"
            // or "n" from the hour branch, so code "01x" at 14h gives "t_01d". A code shorter than
            // two characters throws and is caught below.
            if (iconTempo != null) {
                updateViews.setViewVisibility(R.id.ivBorderTempo, View.VISIBLE);
                updateViews.setViewVisibility(R.id.ivBaseTempo, View.VISIBLE);
                updateViews.setViewVisibility(R.id.ivBaseTemperatura,
                        View.VISIBLE);
                updateViews.setImageViewResource(
                        R.id.ivTempo,
                        getDrawable(getApplication().getBaseContext(), "t_"
                                + iconTempo.substring(0, 2) + nodTemp));
            } else {
                updateViews.setViewVisibility(R.id.ivBorderTempo, View.INVISIBLE);
                updateViews.setViewVisibility(R.id.ivBaseTempo, View.INVISIBLE);
                updateViews.setViewVisibility(R.id.ivBaseTemperatura, View.INVISIBLE);
            }

            if (!atualizandoTempo) {
                //DESENHAR LEMBRETES ICONE
                AgendaDAO agendaDAO = AgendaDAO.getInstance(getBaseContext());
                // Loads the entries for today's date.
                List<Agenda> list = agendaDAO.recuperarDia(calendar.getTime());

                int i = 0;
                int total = 0;
                // total counts only entries whose getStAgenda() is 0. With three entries and one
                // of them at 0, the icon is shown with the counter "1", and if none is at 0 the
                // icon is shown with the counter hidden.
                for ( i = 0; i < list.size(); i++) {
                    int close = list.get(i).getStAgenda();
                    if(close == 0){
                        total++;
                    }
                }
                if(list.size() > 0){
                    // The icon comes from the entry at the index that Util.getPosIcon returns for
                    // the list size.
                    updateViews.setImageViewResource(R.id.ivLembreteIcon,
                            getDrawable(getBaseContext(), "icon_agenda_"
                                    + list.get(Util.getPosIcon(list.size())).getIdIcon()));
                    updateViews.setViewVisibility(R.id.ivLembreteBase, View.VISIBLE);

                    if(total > 0) {
                        updateViews.setTextViewText(R.id.tvLembreteTotal, String.format("%d", total));
                        updateViews.setViewVisibility(R.id.tvLembreteTotal, View.VISIBLE);
                    }else{
                        updateViews.setViewVisibility(R.id.tvLembreteTotal, View.INVISIBLE);
                    }
                    updateViews.setViewVisibility(R.id.ivLembreteIcon, View.VISIBLE);

                }else{
                    updateViews.setViewVisibility(R.id.ivLembreteBase, View.INVISIBLE);
                    updateViews.setViewVisibility(R.id.ivLembreteIcon, View.INVISIBLE);
                    updateViews.setViewVisibility(R.id.tvLembreteTotal, View.INVISIBLE);
                }

            }
        } catch (Exception ex) {
            Log.v("Folhinha", "Erro ao executar ServiceWidget 1:" + ex.getMessage());
        }

        // This block runs even after a failure in the first one, so the click targets are always
        // attempted and the widget is still pushed.
        try {

            Intent configIntent = new Intent(this.getApplication()
                    .getBaseContext(), SplashActivity.class);
            configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Tapping anywhere on the widget layout opens SplashActivity.
            PendingIntent configPendingIntent = PendingIntent.getActivity(this
                    .getApplication().getBaseContext(), 0, configIntent, 0);

            updateViews.setOnClickPendingIntent(R.id.layWidget,
                    configPendingIntent);

            // Both buttons use request code 0, but their PendingIntents stay distinct because
            // their actions differ.
            updateViews.setOnClickPendingIntent(R.id.ivAtualizar,
                    getPendingSelfIntent(getApplication().getBaseContext(), "BTN_REFRESH"));
            updateViews.setOnClickPendingIntent(R.id.ivLembreteIcon,
                    getPendingSelfIntent(getApplication().getBaseContext(), "BTN_LEMBRETE"));

            // Update the widget
            ComponentName thisWidget = new ComponentName(this,
                    FolhinhaWidgetProvider.class);
            AppWidgetManager manager = AppWidgetManager.getInstance(this);

            // Updating by ComponentName applies these views to every widget of
            // FolhinhaWidgetProvider.
            manager.updateAppWidget(thisWidget, updateViews);
            // Cleared only after the push, so the next rebuild fills in the reminder section
            // again.
            atualizandoTempo = false;
        } catch (Exception ex) {
            Log.v("Folhinha", "Erro ao executar ServiceWidget 2:" + ex.getMessage());
        }
    }

    protected static PendingIntent getPendingSelfIntent(Context context, String action) {
        // An explicit broadcast to FolhinhaWidgetProvider, not to this service; the same action
        // strings also appear in this service's filter.
        Intent intent = new Intent(context, FolhinhaWidgetProvider.class);
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }
    /*
     * Figures out resource names
     */
    public int getDrawable(Context context, String name) {
        // Looks up a drawable id by name in this app's package and returns 0 when no drawable has
        // that name.
        return context.getResources().getIdentifier(name, "drawable",
                context.getPackageName());
    }

    public boolean netWorkdisponibilidade(Context context) {
        // Delegates the connectivity check to Util.
        return Util.netWorkdisponibilidade(context);
    }
    /**
     * Draws the base moon, then the mask with DST_IN, which keeps base pixels only where the mask
     * is opaque, so the mask's horizontal offset sets how much of the disc shows. Phases up to 4
     * start the mask one width to the right and slide it left by (1 - percentIll) widths; later
     * phases start it at 0 and slide it left by percentIll widths.
     */
    Bitmap CreateMoom(Context context, float percentIll, int phase,
                      boolean dayOrNight) {
        Canvas moomCanvas = new Canvas();
        Bitmap base, mask, moom;
        if (dayOrNight) {
            base = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.moon_d);
        } else {
            base = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.moon_n);
        }
        mask = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.moon_mask);

        moom = Bitmap.createBitmap(base.getWidth(), base.getHeight(),
                Bitmap.Config.ARGB_8888);
        moomCanvas.setBitmap(moom);

        Paint paint = new Paint();
        // pinta base (fundo)
        paint.setFilterBitmap(false);
        moomCanvas.drawBitmap(base, 0, 0, paint);
        // pinta máscara (sombra)
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // With a width of 100 and percentIll 0.25, phase 2 puts the mask at x = 100 - 75 = 25, and
        // phase 6 puts it at x = -25.
        int off = phase <= 4 ? base.getWidth() : 0;
        if (phase > 4)
            moomCanvas.drawBitmap(mask, off - percentIll * base.getWidth(), 0,
                    paint);
        else
            moomCanvas.drawBitmap(mask, off - (1 - percentIll) * base.getWidth(), 0,
                    paint);
        paint.setXfermode( null );
        return moom;
    }

    /**
     * Only indexes 3, 1 and 0 draw the mask: 3 shifts it left by width / 2.5, 1 shifts it right by
     * the same amount (40 px for a width of 100), and 0 leaves it unshifted. For any other index
     * no mask is drawn, so the full base disc shows.
     */
    Bitmap CreateMoomIndex(Context context, int phase,
                           boolean dayOrNight) {
        Canvas moomCanvas = new Canvas();
        Bitmap base, mask, moom;
        if (dayOrNight) {
            base = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.moon_d);
        } else {
            base = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.moon_n);
        }
        mask = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.moon_mask);

        moom = Bitmap.createBitmap(base.getWidth(), base.getHeight(),
                Bitmap.Config.ARGB_8888);
        moomCanvas.setBitmap(moom);

        Paint paint = new Paint();
        // pinta base (fundo)
        paint.setFilterBitmap(false);
        moomCanvas.drawBitmap(base, 0, 0, paint);
        // pinta máscara (sombra)
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        if (phase == 3)
            moomCanvas.drawBitmap(mask, -base.getWidth() / 2.5f, 0, paint);
        else if (phase == 1)
            moomCanvas.drawBitmap(mask, base.getWidth() / 2.5f, 0, paint);
        else if (phase == 0)
            moomCanvas.drawBitmap(mask, 0, 0, paint);

        paint.setXfermode( null );
        return moom;
    }

    /**
     * Same shape as CreateMoom, but the lit fraction comes from the field luaPercentVisivel
     * divided by 100, which the weather task sets, so a value of 50 gives 0.5.
     */
    Bitmap CreateMoom_api(Context context, float percentIll, int phase,
                          boolean dayOrNight) {
        Canvas moomCanvas = new Canvas();
        Bitmap base, mask, moom;
        if (dayOrNight) {
            base = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.moon_d);
        } else {
            base = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.moon_n);
        }
        mask = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.moon_mask);

        moom = Bitmap.createBitmap(base.getWidth(), base.getHeight(),
                Bitmap.Config.ARGB_8888);
        moomCanvas.setBitmap(moom);

        Paint paint = new Paint();
        // pinta base (fundo)
        paint.setFilterBitmap(false);
        moomCanvas.drawBitmap(base, 0, 0, paint);
        // pinta máscara (sombra)
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        int off = phase <= 4 ? base.getWidth() : 0;
        if (phase > 4)
            moomCanvas.drawBitmap(mask, off - (luaPercentVisivel/100) * base.getWidth(), 0,
                    paint);
        else
            moomCanvas.drawBitmap(mask,
                    off - (1 - luaPercentVisivel/100) * base.getWidth(), 0,
                    paint);

        paint.setXfermode( null );
        return moom;
    }

    /**
     * doInBackground fetches and parses on a worker thread and returns null on any failure;
     * onPostExecute runs on the main thread and copies the result into the fields the rebuilds
     * read.
     */
    private class JSONWeatherTask extends AsyncTask<String, Void, Weather> {

        @Override
        protected Weather doInBackground(String... params) {
            // This is the "lat=...&lon=..." query that buildUpdate builds from GlobalData.
            String latlong = params[0];
            WeatherHttpClient  weather = new WeatherHttpClient();

            String data = weather.getWeatherData(latlong);
            try {
                return JSONWeatherParser.getWeather(data);

            } catch (JSONException e) {
                Log.v("Folhinha","Erro:"+e.getMessage());
            } catch (Exception ex) {
                Log.v("Folhinha","Erro:"+ex.getMessage());
            }
            return null;

        }

        @Override
        protected void onPostExecute(Weather weather) {
            super.onPostExecute(weather);
            // A null result leaves the previous weather values in place, so the widget keeps
            // showing them.
            if(weather!=null){
                try{
                    Log.v("LOG", "Atualizando tempo");
                    if (weather.iconData != null) {
                        int length = weather.iconData.length;
                    }

                    Calendar cal = Calendar.getInstance();

                    // The moon data in the result is refilled from a local MoonPhase for the
                    // current time before it is read below.
                    MoonPhase mp = new MoonPhase(cal);
                    double p = mp.getPhase();
                    weather.lua.setPercent((float) p);
                    weather.lua.setFase(mp.getPhaseName(), mp.getPhaseIndex());
                    if ( weather.currentCondition != null){
                        Log.v("tpCloud-s", weather.currentCondition.getIcon());
                        iconTempo = weather.currentCondition.getIcon();
                    }
                    isMinguante = false;
                    if (weather.location != null) {
                        city = weather.location.getCity();
                    }
                    if (weather.temperature != null) {
                        // Rounds to the nearest degree, so 23.6 becomes "24°C".
                        textTempo = Math.round((weather.temperature.getTemp()))
                                + "°C";
                    }
                    // luaPercentVisivel feeds CreateMoom_api, and luaFase is overwritten again by
                    // the next rebuild.
                    if (weather.lua != null) {
                        luaFase = weather.lua.getFaseName();
                        luaPercentVisivel = weather.lua.getPercent();
                    } else {
                        luaPercentVisivel = 0;
                        luaFase = "";
                    }

                }catch(Exception ex){
                    Log.v("Folhinha","Erro:"+ex.getMessage());

                }
            }
        }
    }

    /**
     * Holds one latitude and longitude pair.
     */
    private class GeoData {
        double longitude;
        double latitude;

        public GeoData(double latitude, double longitude){
            this.latitude = latitude;
            this.longitude = longitude;
        }

        public double getLatitude(){
            return this.latitude;
        }

        public void setLatitude(double latitude){
            this.latitude = latitude;

        }

        public double getLongitude(){
            return this.longitude;
        }

        public void setLongitude(double longitude){
            this.longitude = longitude;
        }
    }

    /**
     * Hands a holder of this binder direct access to the running service instance.
     */
    public class LocalBinder extends Binder {

        public ServiceWidget getServerInstance() {
            return ServiceWidget.this;
        }
    }
}
