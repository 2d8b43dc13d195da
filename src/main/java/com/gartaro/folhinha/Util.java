/*
 * Static helpers shared across the app: current-year and active-calendar handling, subscription
 * checks against the billing client's item list, a simple elapsed-time clock, a rotating index,
 * accent stripping, text and PNG caching in a fixed folder under the app's files directory, a
 * network check, a bearing-to-compass-point mapping, and the word-search dialog. Much of it runs
 * on shared static state. ContextApp must be set before the file-path and install-day helpers run.
 * calendarAtivo is created lazily and changed in place. The flag set by setAssinar is the fallback
 * for both getAssinado overloads.
 */
package com.gartaro.folhinha;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.gartaro.folhinha.PageFlipView.DownloadJsonAsyncTask;
import com.gartaro.folhinha.billing.Api2.BillingApiClient;
import com.gartaro.folhinha.billing.MarketItem;
import com.gartaro.folhinha.database.ConfigDAO;
import com.gartaro.folhinha.widgets.GlobalData;
import com.gartaro.folhinha.wordfind.PergaminhoView;
import com.gartaro.folhinha.wordfind.WordFindController;
import com.gartaro.folhinha.wordfind.WordFindViewController;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public class Util {
    /**
     * Application context read by getAppPath and getExpired_old; it must be assigned before either
     * is called.
     */
    public static Context ContextApp;
    public static final String PACKAGE_APP = "com.gartaro.folhinha";

    public static final int REQUEST_FOLHINHA = 10816545;
    public static String AssinaturaCompra;
    /**
     * Years for which getAnoFile returns the year itself; IsAnoAtivo scans this array.
     */
    public static int AnosAtivos[] = {2016, 2017, 2018, 2019};
    /**
     * Returns the current year as text when IsAnoAtivo finds it in AnosAtivos, otherwise the
     * literal "0000".
     */
    public static String getAnoFile(){
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        if(IsAnoAtivo(c.get(Calendar.YEAR)))
            return String.valueOf(c.get(Calendar.YEAR));
        else
            return "0000";
    }

    public static  String getDomainFolhinha(){
        // Chooses between two base addresses by API level: the https one from Android M (API 23)
        // upward, the plain http one below.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return "https://secure.calendar-app.example/site";
        }else{
            return "http://www.calendar-app.example";
        }
    }

    public static int getAno(){
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
       return c.get(Calendar.YEAR);
    }

    public static  String ProdutoDescricao;
    public static  String ProdutoPreco;
    /**
     * Returns true at the first market item whose sku is in getAssinaturas, or whose purchase is
     * non-null and whose sku contains this year or next year as text; e.g. in year Y, a purchased
     * sku ending in Y+1 counts. With no match, or an empty item list, the setAssinar flag decides.
     */
    public static boolean getAssinado(){
        int iYear = getAno();
        for(MarketItem item : BillingApiClient.marketItems) {
            if(getAssinaturas().contains(item.getSku()))
                return true;
            else if(item.getPurchase() != null) {
                // This is a containment test, not equality: the year only has to appear somewhere
                // in the sku.
                if (item.getSku().contains(String.valueOf(iYear)))
                    return true;
                else if ((item.getSku().contains(String.valueOf(iYear + 1))))
                    return true;
            }
        }
         return stAssinaturaFSC;
    }
    /**
     * Same test as getAssinado(), but for purchased items it checks only the given year, not the
     * year after.
     */
    public static boolean getAssinado(int iYear){
        for(MarketItem item : BillingApiClient.marketItems) {
            if(getAssinaturas().contains(item.getSku()))
                return true;
            else if(item.getPurchase() != null) {
                if (item.getSku().contains(String.valueOf(iYear)))
                    return true;
            }
        }
        return stAssinaturaFSC;
    }
    /**
     * Fallback result for both getAssinado overloads; false until setAssinar changes it.
     */
    private static boolean stAssinaturaFSC = false;
    public static void setAssinar(boolean stAssinatura){
        stAssinaturaFSC = stAssinatura;
    }
    public static boolean stRenovacao = false;
    public static void setRenovar(boolean stRenovar){
        stRenovacao = stRenovar;
    }

    public static Boolean getExpired_old(){
        long iDias = ConfigDAO.getInstance(ContextApp).DiasInstall();
        // The install age from ConfigDAO counts as expired when it is negative or above 7, so days
        // 0 through 7 are not expired.
        if(iDias < 0 || iDias > 7){
            return true;
        }
        return false;
    }
    public static File getAppPath(){
        return ContextApp.getFilesDir();
    }

    public static String getAssinatura_old(){
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        int iYear = c.get(Calendar.YEAR);
        if( iYear <= 2017)
            return  "teste_fscj_2017";
        else
            return "teste_fscj_" + iYear;
    }
    public static String getAssinaturaCorrente(){
        return "folhinha_" + getAno();
    }
    public static int getAno(String sAssinatura){
        // Gets the year by deleting the product prefix and parsing what remains. Ids without the
        // prefix give 0. A prefixed id whose remainder is not a number makes parseInt throw
        // NumberFormatException.
        if(sAssinatura.contains("br.com.gartaro.folhinhascj."))
            return Integer.parseInt(sAssinatura.replace("br.com.gartaro.folhinhascj.","").trim());
        else
            return 0;
    }

    public static List getProdutos(){
        List lst = new ArrayList();
        Calendar c = Calendar.getInstance();
        int iYear = c.get(Calendar.YEAR);
        // Builds one product id per year, from 2016 through next year inclusive, so the list grows
        // by one entry each calendar year.
        for(int x = 2016; x <= iYear +1; x++)
            lst.add("br.com.gartaro.folhinhascj." + x);
        return lst;
    }
    public static String getProduto(int iYear){
        return "br.com.gartaro.folhinhascj." + iYear;
    }

    public static List getAssinaturas(){
        List lst = new ArrayList();
        Calendar c = Calendar.getInstance();
        int iYear = c.get(Calendar.YEAR);
        // Adds subscription ids for a fixed span of years, then the bare product prefix as one
        // more entry.
        for(int x = 2015; x <= 2020; x++)
            lst.add("folhinha_" + x);
        lst.add("br.com.gartaro.folhinhascj");
        return lst;
    }
    public static List<String> getAssinatura(){
        List<String> lst = new ArrayList<String>();
        lst.add("br.com.gartaro.folhinhascj");
        return lst;
    }


    public static List getAssinaturasValidas(){
        Calendar c = Calendar.getInstance();
        int iYear = c.get(Calendar.YEAR);
        List lst = new ArrayList();
        // Builds one id per year, from 2017 through next year inclusive.
        for(int x = 2017; x <= iYear +1; x++)
            lst.add("folhinha_" + x);
        return lst;
    }
    public static String getAssinatura_teste(){
        return "teste_fscj_01";
    }

    /**
     * Shared calendar that screens navigate with; it is null until first use and is then shifted
     * in place by the Config methods.
     */
    private static  Calendar calendarAtivo;
    public static  Calendar calendarSearch;
    public static Calendar GetCalendarAtivo(){
        if(calendarAtivo == null)
            setCalendarDefault();
        // Copies the active time into a new Calendar, so callers can change the result without
        // moving calendarAtivo.
        Date current = calendarAtivo.getTime();
        Calendar c = Calendar.getInstance();
        c.setTime(current);
        return c;
    }

    public static  Calendar getCalendarCurrent(){
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        return c;
    }
    /**
     * Unlike GetCalendarAtivo(), this returns the shared instance itself, so a caller's changes
     * move the active date. A zero offset, or no calendar yet, resets to now instead of shifting;
     * the offset is then ignored.
     */
    public static Calendar GetCalendarAtivo(int iAddYear){
        if(iAddYear != 0 && calendarAtivo != null)
            calendarAtivo.add(Calendar.YEAR, iAddYear);
        else
            setCalendarDefault();
        return calendarAtivo;
    }
    public static void ConfigCalendarAtivo(int iAddYear){
        if(iAddYear != 0 && calendarAtivo != null)
            calendarAtivo.add(Calendar.YEAR, iAddYear);
        else
            setCalendarDefault();
    }

    /**
     * Shifts by months; Calendar.add carries into the year, so -1 from the first month lands on
     * the last month of the previous year.
     */
    public static void ConfigMonthCalendarAtivo(int iAddMonth){
        if(iAddMonth != 0 && calendarAtivo != null)
            calendarAtivo.add(Calendar.MONTH, iAddMonth);
        else
            setCalendarDefault();
    }

    /**
     * Reuses the existing instance when there is one, so references already handed out by
     * GetCalendarAtivo(int) also see the reset.
     */
    private static void setCalendarDefault(){
        if(calendarAtivo == null)
            calendarAtivo = Calendar.getInstance();
        calendarAtivo.setTime(new Date());
    }
    public static boolean IsAnoAtivo(int ano){

        for (int x : AnosAtivos)
            if(x == ano)
                return true;
        return false;
    }

    private static long currentTime;
    /**
     * Starts the clock read by getTempoMinutos and getTempoSegundos; until it runs, currentTime is
     * 0 and they measure from the epoch.
     */
    public static void inicializaTempo(){
        currentTime = System.currentTimeMillis();
    }
    public static int getTempoMinutos(){
        long tempoTotal = System.currentTimeMillis() - currentTime;
        // Integer division truncates at each step: 150000 ms gives 150 s, then 2 minutes, before
        // floor is applied.
        return (int) Math.floor(((tempoTotal / 1000) / 60));
    }
    public static int getTempoSegundos(){
        long tempoTotal = System.currentTimeMillis() - currentTime;
        return (int)(tempoTotal / 1000);
    }
    private static int posIcon = 0;

    /**
     * Hands out 0 through iMax-1 in turn and then wraps, e.g. with iMax 3 successive calls return
     * 0, 1, 2, 0. Synchronized so two callers never receive the same position from one increment.
     * If iMax drops to or below the counter, the next call restarts at 0, and iMax 0 or less
     * always yields 0.
     */
    public static synchronized int getPosIcon(int iMax){
        if(posIcon >= iMax)
            posIcon = 0;
        return posIcon++;
    }
    public static String tiraAcentos(String str) {
        // NFD splits accented letters into a base letter plus combining marks, which the pattern
        // then strips, so "ção" becomes "cao".
        str = Normalizer.normalize(str, Normalizer.Form.NFD);
        Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
        return pattern.matcher(str).replaceAll("");
    }

/**
 * Opens the word-search dialog only when GlobalData has a phrase for that month and day. The
 * puzzle is built from the phrase and its verse. Finishing it places a PergaminhoView, whose close
 * action dismisses the dialog.
 */
public static void showCacaPalavra(final Activity activity, int iMes, int iDia){
    if(!GlobalData.isFrase(iMes , iDia ))
        return;

     final DownloadJsonAsyncTask.FraseDia fd = GlobalData.getFraseDia(iMes , iDia);
    if(fd == null)
    return;

    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setTitle("Folhinha do Sagrado Coração de Jesus");
    builder.setIcon(R.drawable.ic_caca_palavras);
    final View view = activity.getLayoutInflater().inflate(R.layout.fragment_caca_palavras, null);
    builder.setView(view);
        view.setPadding(10, 20, 10, 20);
        // The dialog is created before the finish listener is set so the listener can capture it
        // and dismiss it later.
        final AlertDialog alerta  = builder.create();
        final WordFindController controller = new WordFindController(activity);
        controller.setFrase(fd.getFrase());
        controller.setVersiculo(fd.getVersiculo());

        controller.setOnFinished(new IEventListener(){
            @Override
            public void onExecute(Object o) {
                RelativeLayout layPergaminho = (RelativeLayout) view.findViewById(R.id.layPergaminho);

                PergaminhoView pergaminhoView = new PergaminhoView(activity);
                pergaminhoView.setOnClose(new IEventListener() {
                    @Override
                    public void onExecute(Object o) {
                        alerta.dismiss();
                    }
                });

                pergaminhoView.setFrase(controller.getFrase());
                pergaminhoView.setVersiculo(controller.getVersiculo());
                layPergaminho.addView(pergaminhoView);
            }
        });

            final LinearLayout linearLayoutCaca = (LinearLayout) view.findViewById(R.id.contaigerCacaPalavras);
            linearLayoutCaca.measure(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

            final LinearLayout linearLayoutWords = (LinearLayout) view.findViewById(R.id.layWords);

            final LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.lnLayGame);
            // Monta o grid e a lista de palavras só depois que o layout tiver suas dimensões
            linearLayout.post(new Runnable() {
                @Override
                public void run() {
                    // The outer container's measured width goes to WordFindViewController, while
                    // the grid and the word list are sized from their own containers' laid-out
                    // dimensions.
                    int iMeasureLeft = linearLayoutCaca.getMeasuredWidth();

                    linearLayout.addView(controller.gerarGrid(linearLayout.getWidth(), linearLayout.getHeight()) );

                    WordFindViewController wController = new WordFindViewController(activity,iMeasureLeft, controller.getWordItemDetails());

                    linearLayoutWords.addView(wController.gerarWordViews(linearLayoutWords.getWidth()));

                }
            });

        // The runnable posted above only runs once these views are attached, which showing the
        // dialog brings about.
        alerta.show();

}

    /**
     * Builds a dialog with a fixed phrase and verse and adds the PergaminhoView right away,
     * without a puzzle grid and without waiting for a finish event.
     */
    public static void showCacaPalavra_papel(final Activity activity){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("PERGAMINHO");
        final View view = activity.getLayoutInflater().inflate(R.layout.fragment_caca_palavras, null);
        view.setPadding(10, 0, 10, 0);

        builder.setView(view);
        AlertDialog  alerta = builder.create();

        final WordFindController controller = new WordFindController(activity);

        controller.setFrase("A seguir Jesus lhe impôs de novo as mãos sobre os olhos e ele começou a enxergar claramente.");
        controller.setVersiculo("MC,9");

        RelativeLayout layPergaminho = (RelativeLayout) view.findViewById(R.id.layPergaminho);
        PergaminhoView pergaminhoView = new PergaminhoView(activity);
        pergaminhoView.setFrase("A seguir Jesus lhe impôs de novo as mãos sobre os olhos e ele começou a enxergar claramente.");
        pergaminhoView.setVersiculo("MC,9");

        layPergaminho.addView(pergaminhoView);

            alerta.show();

    }
    public static boolean netWorkdisponibilidade(Context cont) {
        ConnectivityManager conn = (ConnectivityManager) cont
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        conn.getActiveNetworkInfo();

        // Aparelhos sem Wi-Fi ou sem rede móvel devolvem null para o tipo ausente
        NetworkInfo wifiInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Only Wi-Fi and mobile networks are consulted; a connection on either one is enough to
        // return true.
        if ((wifiInfo != null && wifiInfo.isConnected())
                || (mobileInfo != null && mobileInfo.isConnected())) {

            return true;

        }
        return false;
    }

    /**
     * True when <name>.png exists in the Share_folhinha folder under the app's files directory.
     */
    public static boolean fileImageExist(Context ctx, String sFileName, boolean stExpira){
        File file;

        File filesDir = ctx.getFilesDir();

        File f = new File(filesDir.getAbsolutePath() + "/Share_folhinha/" );
        file = new File(f, sFileName + ".png");
        return file.exists();
    }
    public static Bitmap readBitmapFile(Context ctx, String sFileName) {
        try {
            File file;


            File filesDir = ctx.getFilesDir();

            File f = new File(filesDir.getAbsolutePath() + "/Share_folhinha/" );
            file = new File(f, sFileName + ".png");
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // decodeFile returns null when the file is missing or cannot be decoded, and any
            // thrown exception also ends in null.
            return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean saveBitmap(Context ctx, Bitmap bmp, String sFileName) {
        boolean result = false;

        File file;
        File filesDir = ctx.getFilesDir();


        File f = new File(filesDir.getAbsolutePath() + "/Share_folhinha/" );
        // Creates the cache folder on first save. If that fails, opening the stream throws, the
        // catch reports it and the result stays false.
        if (!f.isDirectory())
            f.mkdirs();

        file = new File(f, sFileName + ".png");


        try {
            // With append false, any existing file of that name is truncated and replaced.
            FileOutputStream out = new FileOutputStream(
                    file, false);
            try {
                // PNG is lossless, so the quality argument 100 does not change the output.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                result = true;
            } finally {
                // Closing in finally releases the file even when compress or flush throws; that
                // exception still reaches the outer catch, leaving result false.
                out.close();
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        return result;
    }
    /**
     * Returns the id of the drawable with this name in the app's package, or 0 when there is none.
     */
    public static int getDrawable(Context ctx, String name) {
        return ctx.getResources().getIdentifier(name, "drawable", ctx.getPackageName());
    }


    public static boolean fileTextExist(Context ctx, String sFileName, boolean stExpira){
        File file;

        File filesDir = ctx.getFilesDir();

        File f = new File(filesDir.getAbsolutePath() + "/Share_folhinha/" );
        file = new File(f, sFileName + ".txt");
        // Without stExpira, any existing file counts, however old.
        if(file.exists() && stExpira) {
            // the whole date: the same day of an earlier month is stale
            String sDiaModify = new SimpleDateFormat("yyyyMMdd").format(file.lastModified());
            Calendar c = Calendar.getInstance();
            return sDiaModify.equals(new SimpleDateFormat("yyyyMMdd").format(c.getTime()));
        }
        return file.exists();
    }

    public static String readTextFile(Context ctx, String sFileName) {
        try {
            File file;

            File filesDir = ctx.getFilesDir();

            File f = new File(filesDir.getAbsolutePath() + "/Share_folhinha/" );
            file = new File(f, sFileName + ".txt");
            BufferedReader reader = null;

        /* Abre o arquivo, cria um FileReader para ler
           o arquivo e um BufferedReader para ler
           o texto do arquivo. */
            StringBuilder sb = new StringBuilder();
            try {
                reader = new BufferedReader(new FileReader(file));
                try {
                    String str = null;

            	/* Enquanto houver conteúdo no arquivo,
					   lê uma linha e acrescenta ao texto. */
                    while ((str = reader.readLine()) != null) {
                        // Every line gets a trailing newline, the last one included, so a file
                        // without a final newline reads back with one added.
                        sb.append(str + "\n");
                    }
                } finally {
                    reader.close();
                }
                return sb.toString();
            } catch (IOException e) {
                // A missing or unreadable file gives null rather than an empty string.
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean saveText(Context ctx, String sInput, String sFileName) {
        boolean result = false;

        File file;
        File filesDir = ctx.getFilesDir();


        File f = new File(filesDir.getAbsolutePath() + "/Share_folhinha/" );
        if (!f.isDirectory())
            f.mkdirs();

        file = new File(f, sFileName + ".txt");


        try {
            // Replaces any existing file. getBytes encodes the text in the platform default
            // charset, so readers must decode with the same charset.
            FileOutputStream out = new FileOutputStream(
                    file);
            try {
                out.write(sInput.getBytes());

                out.flush();
                result = true;
            } finally {
                out.close();
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Maps a bearing in degrees to one of 16 compass points, each 22.5 degrees wide and centred on
     * its point; e.g. 30 falls in (11.25, 33.75] and gives NNE. Upper bounds are inclusive, so
     * 11.25 is N and 33.75 is NNE. Negative values and values above 360 give N; NaN fails every
     * test and gives NNW.
     */
    public static String getWindDirection(float value){
        if ( (value > 348.75) || (value <= 11.25) ) {
            return "N";
        } else if (value > 11.25 && value <= 33.75){
            return "NNE";
        } else if (value > 33.75 && value <= 56.25) {
            return "NE";
        } else if (value > 56.25 && value <= 78.75) {
            return "ENE";
        } else if (value > 78.75 && value <= 101.25){
            return "E";
        } else if (value > 101.25 && value <= 123.75) {
            return "ESE";
        } else if (value > 123.75 && value <= 146.25) {
            return "SE";
        } else if (value > 146.25 && value <= 168.75) {
            return "SSE";
        } else if (value > 168.75 && value <= 191.25) {
            return "S";
        } else if (value > 191.25 && value <= 213.75) {
            return "SSW";
        } else if (value > 213.75 && value <= 236.25) {
            return "SW";
        } else if (value > 236.25 && value <= 258.75) {
            return "WSW";
        } else if (value > 258.75 && value <= 281.25) {
            return "W";
        } else if (value > 281.25 && value <= 303.75) {
            return "WNW";
        } else if (value > 303.75 && value <= 326.25) {
            return "NW";
        } else {
            return "NNW";
        }
    }

    /**
     * Holds one static MainActivity.Fragments value that any part of the app can read or replace.
     */
    public static class PreviewFragment{
        public static MainActivity.Fragments Fragmento;
    }
}
