/*
 * Shows today's weather, sun times and moon data plus a five-day forecast for the device's
 * location. onCreateView collects the views and asks for fine and coarse location permission. Once
 * either is granted, the last known location goes to onLocationChanged, which stores the
 * coordinates in GlobalData and runs JSONWeatherTask for the current conditions. That task's
 * onPostExecute fills the today panel and only then starts JSONWeatherListTask, which fills the
 * five forecast rows. The loading panel is hidden only by a completed forecast list or by
 * showServidorIndisponivel, which any failure along the way reaches.
 */
package layout;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.gartaro.folhinha.R;
import com.gartaro.folhinha.TempoPrevisions;
import com.gartaro.folhinha.TempoToday;
import com.gartaro.folhinha.Util;
import com.gartaro.folhinha.apitempo.JSONWeatherListParser;
import com.gartaro.folhinha.apitempo.JSONWeatherParser;
import com.gartaro.folhinha.apitempo.MoonPhase;
import com.gartaro.folhinha.apitempo.WeatherHttpClient;
import com.gartaro.folhinha.apitempo.WeatherListHttpClient;
import com.gartaro.folhinha.apitempo.model.ItemPrevisao;
import com.gartaro.folhinha.apitempo.model.Lua;
import com.gartaro.folhinha.apitempo.model.Previsao;
import com.gartaro.folhinha.apitempo.model.PrevisaoForecast;
import com.gartaro.folhinha.apitempo.model.Prevision;
import com.gartaro.folhinha.apitempo.model.Weather;
import com.gartaro.folhinha.widgets.GlobalData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;

/**
 * Implements LocationListener; here onLocationChanged is called from the success listener in
 * getLastLocation.
 */
public class TempoFragment extends Fragment implements LocationListener {


    private static final String TAG = "TEMPO_FSCJ";
    private static final int REQUEST_LOCATION = 2;
    /**
     * Request code that the "Sim" handler in callDialog passes to
     * ActivityCompat.requestPermissions.
     */
    public static final int REQUEST_PERMISSIONS_CODE = 128;
    /**
     * Root of the inflated layout, set in onCreateView; every setter and showServidorIndisponivel
     * look up their views from it, so they must not run before onCreateView.
     */
    private View viewCurrent;
    private ScrollView scrollView;
    /**
     * Becomes true once the first location has started a weather request, so later calls to
     * onLocationChanged on this instance fetch nothing.
     */
    private boolean started = false;
    private TempoToday tempoToday;
    /**
     * The five forecast rows in layout order; row i is filled from the i-th day kept by
     * JSONWeatherListTask.
     */
    private ArrayList<TempoPrevisions> tempoPrevisions;
    private FusedLocationProviderClient fusedLocationClient;


    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v;

        v = inflater.inflate(R.layout.fragment_tempo, container, false);
        viewCurrent = v;

        v.findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
        tempoToday = (TempoToday) v.findViewById(R.id.tempoToday);
        scrollView = (ScrollView) v.findViewById(R.id.svTempo);

        // The add order fixes which forecast day lands in which row, so tempoPrevision01 gets the
        // first kept day.
        tempoPrevisions = new ArrayList<>();
        tempoPrevisions.add((TempoPrevisions) v.findViewById(R.id.tempoPrevision01));
        tempoPrevisions.add((TempoPrevisions) v.findViewById(R.id.tempoPrevision02));
        tempoPrevisions.add((TempoPrevisions) v.findViewById(R.id.tempoPrevision03));
        tempoPrevisions.add((TempoPrevisions) v.findViewById(R.id.tempoPrevision04));
        tempoPrevisions.add((TempoPrevisions) v.findViewById(R.id.tempoPrevision05));
        // The client must exist before permissionLocation runs, because a granted result calls
        // getLastLocation, which uses it.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(getContext());
        permissionLocation();
        return v;
    }

    private void callDialog(String message, final String[] permissions){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Permissões");
        builder.setMessage(message);

        final AlertDialog alerta = builder.create();

        builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                ActivityCompat.requestPermissions(getActivity(),
                        permissions,
                        REQUEST_PERMISSIONS_CODE);
                alerta.dismiss();
            }
        });
        builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                alerta.dismiss();
            }
        });

        alerta.show();
    }

    /**
     * Registers a launcher for both location permissions and launches it at once; registering
     * inside onCreateView is still before the fragment starts, which the Activity Result API
     * requires. When both permissions are refused the callback does nothing, and the loading panel
     * stays up.
     */
    private void permissionLocation()
    {
        ActivityResultLauncher<String[]> locationPermissionRequest =
                registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                    Boolean fineLocationGranted = result.getOrDefault(
                            Manifest.permission.ACCESS_FINE_LOCATION, false);
                    Boolean coarseLocationGranted = result.getOrDefault(
                            Manifest.permission.ACCESS_COARSE_LOCATION,false);
                    // getOrDefault falls back to false for a permission missing from the result
                    // map, and the null checks guard the unboxing; fine or coarse access leads to
                    // the same call.
                    if (fineLocationGranted != null && fineLocationGranted) {
                        // Precise location access granted.
                        getLastLocation();

                    } else if (coarseLocationGranted != null && coarseLocationGranted) {
                        // Only approximate location access granted.
                        getLastLocation();

                    }
                });


        locationPermissionRequest.launch(new String[] {
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION });
    }

    @SuppressLint("MissingPermission")
    private void getLastLocation() {
        // Returns unless fine or coarse permission is held; this check is what the SuppressLint
        // annotation relies on for the fused client call below.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Sem permissão de localização concedida
            return;
        }
        // The cached fix arrives asynchronously; a null fix or a failed task leaves the screen
        // loading, since only a success listener is attached.
        Task<Location> locationTask = fusedLocationClient.getLastLocation();
        locationTask.addOnSuccessListener(new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                // Got last known location. In some rare situations this can be null.
                if (location != null) {
                    onLocationChanged(location);
                }

            }
        });
    }


    @Override
    public void onLocationChanged(Location location) {

        // Builds the query string from the stored coordinates, e.g. latitude 10.5 and longitude
        // -20.25 give "lat=10.5&lon=-20.25".
        if(!started) {


            Log.i("LOG", "latitude: " + location.getLatitude());
            Log.i("LOG", "longitude: " + location.getLongitude());
            // Kept in GlobalData so that onPostExecute in JSONWeatherTask can rebuild the same
            // query for the forecast list.
            GlobalData.setLatitude(location.getLatitude());
            GlobalData.setLongitude(location.getLongitude());

            String latitude = "lat=" + GlobalData.getLatitude();
            String longitude = "lon=" + GlobalData.getLongitude();
            String location_ = latitude + "&" + longitude;
            new JSONWeatherTask().execute(location_);
            started = true;
        }
    }

    public void setWeather(String t)
    {
        TextView tv;
        tv = (TextView)viewCurrent.findViewById(R.id.tvWeather);

        // Appends a degree sign, so "23.4" is shown as "23.4°".
        tv.setText(t + "°");
    }

    public void setVelocity(float t)
    {
        TextView tv;
        tv = (TextView)viewCurrent.findViewById(R.id.tvWin);
        // One decimal in the default locale, e.g. 12.34f gives "12.3km/h"; the caller has already
        // converted the value from m/s.
        String s = String.format("%.1f", t) + "km/h";
        tv.setText(s);
    }

    public void setAngle(float angle)
    {
        ImageView iv;
        iv = (ImageView)viewCurrent.findViewById(R.id.ivRosaVento);
        // Rotates the wind rose image clockwise by the wind direction in degrees.
        iv.setRotation(angle);
    }

    public void setHumidite(String t)
    {
        TextView tv;
        tv = (TextView)viewCurrent.findViewById(R.id.tvHumidity);

        // Shown as given; JSONWeatherTask has already formatted the humidity to one decimal.
        tv.setText(t);
    }

    public void setImage(String imageId)
    {
        ImageView iv;
        // Drawable names carry a "t_" prefix, so icon "10d" is looked up as "t_10d" through
        // Util.getDrawable.
        imageId = "t_" + imageId;
        iv = (ImageView) viewCurrent.findViewById(R.id.ivWeather);

        iv.setImageResource(Util.getDrawable(getContext(), imageId));

    }



    /**
     * Downloads and parses the current conditions on a background thread, then fills the today
     * panel on the UI thread and chains the forecast request.
     */
    private class JSONWeatherTask extends AsyncTask<String, Void, PrevisaoForecast> {

        @Override
        protected PrevisaoForecast doInBackground(String... params) {

            PrevisaoForecast previsaoForecast = new PrevisaoForecast();
            Previsao previsao;
            Weather weather;
            // params[0] is the "lat=...&lon=..." query built in onLocationChanged.
            String data = ( (new WeatherHttpClient()).getWeatherData(params[0]));
            Calendar calendar =  Calendar.getInstance();
            // The moon values are read from moon below, before this same calendar is moved to the
            // sunrise and sunset instants.
            MoonPhase moon = new MoonPhase(calendar);

            try {
                weather = JSONWeatherParser.getWeather(data);

                previsao = new Previsao();
                previsao.setCalendar(calendar);
                // setAltitude receives the current pressure, and onPostExecute shows that value
                // through tempoToday.setAltitude.
                previsao.setAltitude(weather.currentCondition.getPressure());
                previsao.setCidade(weather.location.getCity());
                previsao.setData(weather.dateWeather.toString());
                previsao.setDescricao(weather.currentCondition.getDescr());
                // One decimal in the default locale, e.g. humidity 65 becomes "65.0".
                previsao.setHumidade(String.format("%.1f", weather.currentCondition.getHumidity()));
                previsao.setVelocity(weather.wind.getSpeed());
                previsao.setWindAngleDirection(weather.wind.getDeg());

                Lua lua = new Lua();
                previsao.setLua(lua);
                // The phase index stored here is what onPostExecute hands to
                // tempoToday.setFaseLua.
                lua.setFase(moon.getPhaseName(), moon.getPhaseNameIndex());
                lua.setPercent(((float)moon.getPhase()));
                lua.setIdade(moon.getMoonAgeAsDays());

                Previsao.Sol sol = new Previsao.Sol();
                // Sunrise and sunset come in seconds and setTimeInMillis needs milliseconds, so
                // 1700000000 becomes 1700000000000. This is the same Calendar handed to previsao
                // above, so afterwards previsao holds the sunset instant, and onPostExecute
                // reads the weekday, month and day from it.
                calendar.setTimeInMillis(weather.location.getSunrise() * 1000L);
                sol.setNascente(DateFormat.format("HH:mm", calendar.getTime()).toString());
                calendar.setTimeInMillis(weather.location.getSunset() * 1000L);
                sol.setPoente(DateFormat.format("HH:mm", calendar.getTime()).toString());
                previsao.setSol(sol);

                previsao.setImagem(weather.currentCondition.getIcon());
                // The current, maximum and minimum temperatures are kept as one-decimal strings,
                // e.g. 23.45 gives "23.5".
                previsao.setTemperatura(String.format("%.1f", weather.temperature.getTemp()));
                previsao.setTemperatura_max(String.format("%.1f", weather.temperature.getMaxTemp()));
                previsao.setTemperatura_min(String.format("%.1f", weather.temperature.getMinTemp()));
                previsaoForecast.setPrevisao(previsao);


            } catch (JSONException e) {
                // On a parse failure the forecast goes back to onPostExecute without setPrevisao
                // having been called.
                e.printStackTrace();
            }
            return previsaoForecast;
        }

        @Override
        protected void onPostExecute(PrevisaoForecast weather) {
            super.onPostExecute(weather);
            Log.v("LOG", "Atualizando tempo");
            try {
                // Every read below sits in one try block, so the first exception skips the
                // remaining fields and the forecast request.
                Calendar calendar = weather.getPrevisao().getCalendar();
                tempoToday.setSemana(calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()));
                tempoToday.setMes(calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()), String.valueOf(calendar.get(Calendar.YEAR)));
                tempoToday.setDia(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
                setHumidite(weather.getPrevisao().getHumidade());
                // units=metric gives the wind in m/s: shown in km/h
                setVelocity(weather.getPrevisao().getVelocity() * 3.6f);
                setAngle(weather.getPrevisao().getWindAngleDirection());
                setWeather(weather.getPrevisao().getTemperatura());
                setImage(weather.getPrevisao().getImagem());
                tempoToday.setCidade(weather.getPrevisao().getCidade());

                // The pressure stored as altitude is shown through String.valueOf.
                tempoToday.setAltitude(String.valueOf(weather.getPrevisao().getAltitude()));
                tempoToday.setFaseLua(weather.getPrevisao().getLua().getFaseIndex());
                tempoToday.setIdadeLua(String.valueOf(weather.getPrevisao().getLua().getIdade()));
                tempoToday.setPercentVisivel(String.valueOf(weather.getPrevisao().getLua().getPercent()));
                // doInBackground sets no moon rise or set on lua, so these pass on whatever Lua
                // holds by default.
                tempoToday.setNascenteLua(weather.getPrevisao().getLua().getNascente());
                tempoToday.setPoenteLua(weather.getPrevisao().getLua().getPoente());


                tempoToday.setNascenteSol(weather.getPrevisao().getSol().getNascente());
                tempoToday.setPoenteSol(weather.getPrevisao().getSol().getPoente());
                String latitude = "lat=" + GlobalData.getLatitude();
                String longitude = "lon=" + GlobalData.getLongitude();
                String location_ = latitude + "&"  + longitude;
                // Started only after every line above succeeded, so the forecast rows are never
                // filled while the today panel failed.
                new JSONWeatherListTask().execute(location_);
            } catch (Exception e) {
                // Any failure while showing today's data ends here, and the forecast list is not
                // requested.
                showServidorIndisponivel();
            }
        }
    }

    /**
     * The weather server's offline state: a snackbar and the offline image. A failure inside this
     * handler is ignored.
     */
    private void showServidorIndisponivel() {
        try{
            Snackbar.make(viewCurrent, "Não foi possível acessar o servidor de tempo. Tente mais tarde", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
            ImageView iv = (ImageView)viewCurrent.findViewById(R.id.ivTop);
            iv.setImageResource(R.drawable.sem_internet);
            // Hiding the loading panel here ends the spinner that onCreateView showed.
            viewCurrent.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
        }catch (Exception e1)
        {

        }
    }

    /**
     * Turns the forecast list into one ItemPrevisao per calendar day and writes them into the five
     * forecast rows.
     */
    private class JSONWeatherListTask extends AsyncTask<String, Void, ArrayList<ItemPrevisao>> {

        @Override
        protected ArrayList<ItemPrevisao> doInBackground(String... params) {

            ArrayList<ItemPrevisao> list = new ArrayList<>();
            ArrayList<Prevision> previsoes;
            Calendar calendar;
            // Same "lat=...&lon=..." query, read back from GlobalData by JSONWeatherTask.
            String data = ( (new WeatherListHttpClient()).getWeatherData(params[0]));

            try {
                previsoes = JSONWeatherListParser.getWeather(data);
                String dateCurrent = "";
                String date;
                for(Prevision p: previsoes){

                    date = DateFormat.format("yyyy-MM-dd", p.getCalendar().getTime()).toString();
                    // Keeps the first entry at or after noon of each date. For entries at 09:00,
                    // 12:00 and 15:00 on one day, 09:00 is skipped by the hour test, 12:00 is
                    // kept, and 15:00 is skipped as the same date; the next day's 00:00 is skipped
                    // and its 12:00 kept. dateCurrent only advances when an entry is kept.
                    if((dateCurrent.equals(date) && dateCurrent.length()!=0) || p.getCalendar().get(Calendar.HOUR_OF_DAY) < 12)
                        continue;

                    // Each item's moon age and phase come from a fresh Calendar at the current
                    // time, not from the entry's own date.
                    calendar = Calendar.getInstance();
                    MoonPhase moon = new MoonPhase(calendar);

                    ItemPrevisao itemPrevisao = new ItemPrevisao();
                    // The day is padded to two digits, so 7 becomes "07".
                    String dia = String.format("%02d", p.getCalendar().get(Calendar.DAY_OF_MONTH));

                    itemPrevisao.setDia(dia);
                    itemPrevisao.setAno(String.valueOf(p.getCalendar().get(Calendar.YEAR)));
                    itemPrevisao.setMes(p.getCalendar().getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()));
                    itemPrevisao.setSemana(p.getCalendar().getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()));
                    itemPrevisao.setIdadeLua(moon.getMoonAgeAsDays());
                    itemPrevisao.setFaseLua(moon.getPhaseIndex());
                    itemPrevisao.setImagem(p.getWeather().currentCondition.getIcon());
                    itemPrevisao.setTemperaturaMaxima(String.format("%.1f", p.getTemperatura_max()));
                    itemPrevisao.setTemperaturaMinima(String.format("%.1f", p.getTemperatura_min()));
                    itemPrevisao.setTempo(p.getWeather().currentCondition.getDescr());
                    itemPrevisao.setUmidade(String.format("%.1f", p.getWeather().currentCondition.getHumidity()));
                    // The direction label comes from Util.getWindDirection, given the wind angle
                    // in degrees.
                    itemPrevisao.setVentoDirecao(Util.getWindDirection(p.getWeather().wind.getDeg()));
                    // Converts m/s to km/h, so 5 m/s becomes "18.0km/h".
                    itemPrevisao.setVentoVelocidade(String.format("%.1f", p.getWeather().wind.getSpeed() * 3.6f) + "km/h");

                    list.add(itemPrevisao);

                    dateCurrent = date;
                }

            } catch (JSONException e) {
                // The views belong to the UI thread, so the offline state is shown from there.
                viewCurrent.post(() -> showServidorIndisponivel());
            }
            calendar =  Calendar.getInstance();
            MoonPhase moon = new MoonPhase(calendar);

            // After a parse failure this list holds only the days added before the exception,
            // possibly none.
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<ItemPrevisao> list) {
            super.onPostExecute(list);
            Log.v("LOG", "Atualizando tempo");
            try {

                // Reads list.get(i) for each of the five rows; with fewer kept days it throws
                // partway, the rows already filled keep their values, and the catch shows the
                // offline state.
                for(int i = 0, len = tempoPrevisions.size(); i < len; i++)
                {
                    tempoPrevisions.get(i).setDia(list.get(i).getDia());
                    tempoPrevisions.get(i).setSemana(list.get(i).getSemana());
                    tempoPrevisions.get(i).setMes(list.get(i).getMes(), list.get(i).getAno());
                    tempoPrevisions.get(i).setImagem(list.get(i).getImagem());
                    tempoPrevisions.get(i).setMax(list.get(i).getTemperaturaMaxima());
                    tempoPrevisions.get(i).setMin(list.get(i).getTemperaturaMinima());
                    tempoPrevisions.get(i).setVentoDirecao(list.get(i).getVentoDirecao());
                    tempoPrevisions.get(i).setVentoVelocidade(list.get(i).getVentoVelocidade());
                    tempoPrevisions.get(i).setUmidade(list.get(i).getUmidade());
                    tempoPrevisions.get(i).setTempo(list.get(i).getTempo());
                    tempoPrevisions.get(i).setFaseLua(list.get(i).getFaseLua());
                }
                // Reached only after all five rows were filled, so the scroll view stays hidden on
                // any failure above.
                scrollView.setVisibility(View.VISIBLE);

                viewCurrent.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
            }catch (Exception e1)
            {
                showServidorIndisponivel();
            }
        }
    }

}
