/*
 * Loads the year's daily phrases, grouped by month, on a background thread and hands the parsed
 * list to a delegate on the main thread. downloadJson first tries a text file cached for the
 * current year and fetches the given URL only when that file is missing or reads back as null. A
 * fresh body that parses to at least one month is saved under that name for later loads. parseJSON
 * turns the body into FraseMes and FraseDia objects, and onPostExecute passes the result, which
 * may be null, to the delegate if one was set.
 */
package com.gartaro.folhinha.PageFlipView;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.gartaro.folhinha.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadJsonAsyncTask extends AsyncTask<String, Void, List<DownloadJsonAsyncTask.FraseMes>> {

    private Context mContext;

    /**
     * One day's entry: the day number with its verse and phrase text, taken from the "day",
     * "versiculo" and "frase" keys.
     */
    public class FraseDia {
        private int dia;
        private String versiculo;
        private String frase;

        public FraseDia(int dia, String versiculo, String frase) {
            this.dia = dia;
            this.versiculo = versiculo;
            this.frase = frase;
        }

        public int getDia() {
            return dia;
        }

        public void setDia(int dia) {
            this.dia = dia;
        }

        public String getVersiculo() {
            return versiculo;
        }

        public void setVersiculo(String versiculo) {
            this.versiculo = versiculo;
        }

        public String getFrase() {
            return frase;
        }

        public void setFrase(String frase) {
            this.frase = frase;
        }
    }

    /**
     * One month's entry, holding the "month" number and its day entries in the order they appear
     * in the body.
     */
    public class FraseMes {
        private int mes;
        private List<FraseDia> fraseDiaList;


        public int getMes() {
            return mes;
        }

        public void setMes(int mes) {
            this.mes = mes;
        }

        public List<FraseDia> getFraseDiaList() {
            return fraseDiaList;
        }

        public void setFraseDiaList(List<FraseDia> fraseDiaList) {
            this.fraseDiaList = fraseDiaList;
        }
    }

    public DownloadJsonAsyncTask(Context context){
        mContext = context;
    }

    /**
     * Only the first parameter, the URL, is used.
     */
    @Override
    public List<FraseMes> doInBackground(String... params) {
        return downloadJson(params[0]);
    }

    /**
     * Expects an object with a "meses" array whose items each carry "month" and a "frases" array.
     * A JSONException stops parsing and the months completed so far are returned, so malformed
     * input gives a partial or empty list, never null.
     */
    private List<FraseMes> parseJSON(String response) {
        List<FraseMes> fraseMesList = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(response);
            JSONArray fraseMesJSONArray = json.getJSONArray("meses");
            for(int i = 0; i<fraseMesJSONArray.length(); i++){
                // Items are read as strings and parsed again, which accepts both nested objects
                // and items stored as JSON text.
                JSONObject fraseMesJSON = new JSONObject(fraseMesJSONArray.getString(i));
                FraseMes fraseMes = new FraseMes();
                fraseMes.setMes(fraseMesJSON.getInt("month"));
                JSONArray fraseDiaJSONArray = fraseMesJSON.getJSONArray("frases");
                List<FraseDia> fraseDiasList = new ArrayList<>();
                for(int j = 0; j<fraseDiaJSONArray.length();j++) {
                    JSONObject fraseDiaJSON = new JSONObject(fraseDiaJSONArray.getString(j));
                    fraseDiasList.add(new FraseDia(fraseDiaJSON.getInt("day"),fraseDiaJSON.getString("versiculo"),fraseDiaJSON.getString("frase")));
                }
                fraseMes.setFraseDiaList(fraseDiasList);
                fraseMesList.add(fraseMes);
            }
        } catch (final JSONException e) {
            Log.e("DEVMEDIA", "Erro no parsing do JSON", e);

        }
        return fraseMesList;
    }

    private List<FraseMes> downloadJson(String JSONUrl){
        HttpURLConnection urlConnection = null;
        try {
            // The cache name carries the year, so each year gets its own file and a new year leads
            // to a download.
            String fileName = "frases_do_dia_"+Util.getAno();
            if(Util.fileTextExist(mContext, fileName, true)) {
                String response = Util.readTextFile(mContext, fileName);
                // A cached file that reads back but fails to parse still returns its empty list
                // without trying the network.
                if( response != null)
                    return parseJSON(response);
            }
            URL url = new URL(JSONUrl);
            urlConnection = (HttpURLConnection)url.openConnection();
            urlConnection.getResponseCode();
            InputStream in = urlConnection.getInputStream();
            if(in != null) {

                String response = toString( in );
                List<FraseMes> fraseMesList = parseJSON(response);
                // a body that gives no month is not stored, so the next load downloads again
                if (!fraseMesList.isEmpty())
                    Util.saveText(mContext, response, fileName);
                return fraseMesList;

            }else{
                return null;
            }

        } catch (Exception e) {
            // Any failure, such as a bad URL, a network error or an HTTP error status that makes
            // getInputStream throw, yields null for the delegate.
            return null;
        }
        finally{

            if(urlConnection != null)
                urlConnection.disconnect();

        }
    }


    /**
     * Copies the whole stream in 1 KB chunks until read returns -1, then decodes the bytes with
     * the platform default charset.
     */
    private String toString(InputStream inputStream) throws IOException {
        byte[] bytes = new byte[1024];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int lidos;
        while((lidos = inputStream.read(bytes)) > 0){
            baos.write(bytes, 0, lidos);
        }
        return new String(baos.toByteArray());
    }

    public interface DownloadJsonResponse {
        void downloadFinished(List<FraseMes> fraseMesList);
    }

    /**
     * Receives the result; while it is null the result is dropped.
     */
    public DownloadJsonResponse delegate=null;
    /**
     * Runs on the main thread after doInBackground returns.
     */
    @Override
    protected void onPostExecute(List<FraseMes> fraseMesList)
    {
        if (delegate != null)
            delegate.downloadFinished(fraseMesList);
    }

    public void setDelegate(DownloadJsonResponse response)
    {
        delegate=response;
    }

}
