/*
 * Shows the calendar pages in a page-flip view and runs the navigation, sharing, zoom and reminder
 * overlays around it. onCreateView inflates the layout, loads the shared placeholder bitmaps and
 * dates, binds the tab buttons and calls Configure. Configure starts the phrase download, wires
 * the zoom button and touch handling, and registers the page listener that updates the overlays
 * and records each drawn page in the history store. Touches go through a GestureDetector whose
 * down and scroll callbacks, plus a separate ACTION_UP check, drive the PageFlipView finger
 * methods. Sharing draws two page images into one spread, saves it as a PNG under the app files
 * directory and sends it through a FileProvider URI.
 */
package com.gartaro.folhinha;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.gartaro.folhinha.PageFlipView.DownloadJsonAsyncTask;
import com.gartaro.folhinha.PageFlipView.IPageEventListener;
import com.gartaro.folhinha.PageFlipView.LoadBitmapTask;
import com.gartaro.folhinha.PageFlipView.PageFlipView;
import com.gartaro.folhinha.PageFlipView.PageInfo;
import com.gartaro.folhinha.database.Agenda;
import com.gartaro.folhinha.database.AgendaDAO;
import com.gartaro.folhinha.database.Historico;
import com.gartaro.folhinha.database.HistoricoDAO;
import com.gartaro.folhinha.pagecurl.DrawableController;
import com.gartaro.folhinha.pagecurl.TouchImageView;
import com.gartaro.folhinha.widgets.GlobalData;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MainFragment extends Fragment implements GestureDetector.OnGestureListener {
    // Immersive full screen: hide navigation and status bars, stable layout
    private static final int FULLSCREEN_CONFIG = View.SYSTEM_UI_FLAG_IMMERSIVE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

    /**
     * Game button. The page listener shows it only on day-front pages whose month and day
     * GlobalData.isFrase accepts, and its click opens Util.showCacaPalavra for that month and day.
     */
    private ImageButton bvGame;
    /**
     * Reminder overlay: a base image, an icon picked from one of the day's agenda entries, and a
     * count badge. All three start hidden and are hidden again at the start of every page draw.
     */
    private ImageView ivLembreteBase;
    private ImageView ivLembreteIcon;
    private TextView tvLembreteTotal;
    /**
     * Tab buttons. selectButtom tints the pressed one red and clears the others.
     */
    private Button btnAbaDia;
    private Button btnAbaAgricola;
    private Button btnAbaOracao;
    private Button btnAbaCompartilhar;
    private Button btnAbaPesquisa;

    /**
     * Number of the current day's agenda entries whose stAgenda is 0. The page listener writes it,
     * and the runnable it posts reads it to fill the badge.
     */
    private int qtLembreteTotal = 0;
    /**
     * Drawable id of the reminder icon. It stays -1 until a day with agenda entries is drawn.
     */
    private int idLembreteIcon = -1;


    /**
     * Zoom and subscription button. The activity supplies it through setFloatingActionButton.
     */
    private FloatingActionButton floatingActionButton;
    /**
     * Static, so the value outlives this fragment instance. A recreated fragment keeps the last
     * date, and onCreateView resets it only while it is still null.
     */
    private static Calendar calendarSetting;
    /**
     * Three independent Calendar objects, all holding the same instant after setVCalendar. Because
     * they are separate objects, changing one never moves the others.
     */
    private Calendar[] vCalendar = {null, null, null};

    /**
     * Section last requested by the user or the host. Of these values, only PAGELA_DIA is tested,
     * at the end of Configure.
     */
    public enum PagelaType {
        DEFAULT, PAGELA_ORACAO, PAGELA_AGRICOLA, PAGELA_DIA, LOADING
    }

    private PagelaType pagelaType = PagelaType.DEFAULT;

    /**
     * Configure attaches the zoom listener to this button inside a try with an empty catch. The
     * button must therefore be set before onCreateView, or the listener is never attached.
     */
    public void setFloatingActionButton(FloatingActionButton floatingActionButton) {
        this.floatingActionButton = floatingActionButton;
        this.floatingActionButton.setImageResource(R.drawable.ic_zoom);
    }

    /**
     * Set through setOnLembrete. It receives onExecute(null) when the button is pressed for a year
     * without a subscription, and onExecute with the current page's date when the reminder icon is
     * tapped.
     */
    private IEventListener eventListener;
    private Calendar calendarCurrent;
    private boolean isConfigured;
    private Menu menu;
    /**
     * The page-flip view itself. Its finger methods are fed by the touch listener and the gesture
     * callbacks, and its current calendar, page view and bitmap are read when pages are drawn,
     * zoomed or shared.
     */
    private PageFlipView mPageFlipView;
    private GestureDetector mGestureDetector;
    /**
     * Inflated root view. setVisibleRun and setImageResourceRun post to its Handler, so it must be
     * attached to a window before they run.
     */
    private View view;

    public void setMenu(Menu menu) {
        this.menu = menu;
    }

    /**
     * Builds day 1 of calendarCurrent's month and asks HistoricoDAO for records on that date, once
     * with the argument 1 and once with 2. For each query it calls leuOracaoMes or leuAgricolaMes
     * with 1 when the list is empty and 0 otherwise.
     */
    private void testarNotificacoes() {
        Calendar c = Calendar.getInstance();


        // Only year, month and day are replaced. The hour, minute and second stay at the moment
        // getInstance ran, so the Date passed to the DAO carries the current clock time on day 1.
        c.set(calendarCurrent.get(Calendar.YEAR), calendarCurrent.get(Calendar.MONTH), 1);
        HistoricoDAO historicoDAO = HistoricoDAO.getInstance(getContext());

        // Only whether the list is empty matters, not how many records it holds.
        int cont = historicoDAO.recuperarDia(c.getTime(), 1).size();
        if (cont == 0) {
            leuOracaoMes(1);
        } else {
            leuOracaoMes(0);
        }
        cont = historicoDAO.recuperarDia(c.getTime(), 2).size();
        if (cont == 0) {
            leuAgricolaMes(1);
        } else {
            leuAgricolaMes(0);
        }
    }

    /**
     * Looks for name + ".png" in Share_folhinha under Util.getAppPath(). For example, existURL
     * passes "folhinha" plus the year, which makes the file name "folhinha" + year + ".png".
     * Shared writes its images under getFilesDir() instead.
     */
    private boolean fileExist(String name) {
        File dir = new File(Util.getAppPath().getAbsolutePath() + "/Share_folhinha/");

        return new File(dir, name + ".png").exists();
    }

    /**
     * Gives each slot its own Calendar set to the same date.
     */
    private void setVCalendar(Date date) {
        vCalendar[0] = Calendar.getInstance();
        vCalendar[1] = Calendar.getInstance();
        vCalendar[2] = Calendar.getInstance();
        vCalendar[0].setTime(date);
        vCalendar[1].setTime(date);
        vCalendar[2].setTime(date);
    }

    /**
     * Moves calendarCurrent back to day 1 of its month before flipping to the prayer page. When
     * setCalendar supplied the calendar, calendarSetting is the same object, so it moves to day 1
     * as well.
     */
    public void goToOracao() {
        pagelaType = PagelaType.PAGELA_ORACAO;
        leuOracaoMes(0);
        calendarCurrent.set(calendarCurrent.get(Calendar.YEAR), calendarCurrent.get(Calendar.MONTH), 1);
        mPageFlipView.nextPage(calendarCurrent.getTime(), PageInfo.TypePageView.ORACAO);
    }

    /**
     * Same steps as goToOracao, but the page shown is the AGRICOLA page for day 1 of the current
     * month.
     */
    public void goToAgricola() {
        pagelaType = PagelaType.PAGELA_AGRICOLA;
        leuAgricolaMes(0);
        calendarCurrent.set(calendarCurrent.get(Calendar.YEAR), calendarCurrent.get(Calendar.MONTH), 1);
        mPageFlipView.nextPage(calendarCurrent.getTime(), PageInfo.TypePageView.AGRICOLA);
    }

    /**
     * Resets calendarCurrent to the present moment and flips to that day's front page.
     */
    public void goToDay() {
        pagelaType = PagelaType.PAGELA_DIA;
        Date d = new Date();
        calendarCurrent.setTime(d);

        mPageFlipView.nextPage(calendarCurrent.getTime(), PageInfo.TypePageView.DIA_FRENTE);
    }

    /**
     * existURL calls this from its own worker thread, so on that path calendarCurrent and nextPage
     * are reached off the main thread.
     */
    public void goToDay(Date date) {
        pagelaType = PagelaType.PAGELA_DIA;
        calendarCurrent.setTime(date);
        mPageFlipView.nextPage(calendarCurrent.getTime(), PageInfo.TypePageView.DIA_FRENTE);
    }

    public MainFragment() {
        // Required empty public constructor

    }

    /**
     * Opens a dialog whose WebView renders the HTML held in R.string.abreviatura. The charset is
     * given inside the mime string, and the return button only dismisses the dialog.
     */
    public void goHelp() {
        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.fragment_abreviaturas);
        dialog.setTitle("Abreviaturas");

        WebView wv = (WebView) dialog.findViewById(R.id.webView);
        String mime = "text/html; charset=UTF-8";
        String encoding = null;
        wv.loadData(getResources().getString(R.string.abreviatura), mime, encoding);

        Button dialogButton = (Button) dialog.findViewById(R.id.btnReturn);
        // if button is clicked, close the custom dialog
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Sets both calendars to now as two separate instances, so later changes to calendarCurrent
     * leave calendarSetting untouched.
     */
    public void setCurrentDate() {
        calendarSetting = Calendar.getInstance();
        calendarCurrent = Calendar.getInstance();
        calendarSetting.setTime(new Date());
        calendarCurrent.setTime(new Date());
        setVCalendar(calendarCurrent.getTime());
    }

    /**
     * Assigns the same Calendar object to both fields, so calendarSetting and calendarCurrent then
     * change together. Setting PAGELA_DIA makes a later Configure end with goToDay on this date.
     */
    public void setCalendar(Calendar calendar) {
        pagelaType = PagelaType.PAGELA_DIA;
        calendarSetting = calendar;
        calendarCurrent = calendar;
        setVCalendar(calendar.getTime());
    }

    /**
     * Builds the spread, writes it to Share_folhinha under getFilesDir() as
     * folhinha_shared_<current bitmap name>.png, and opens the system chooser. A null spread
     * returns quietly. Any exception while writing or building the URI shows a toast instead.
     */
    public void Shared(boolean stDuplo) {
        Bitmap lastWaterMarkBitmap = addWaterMarkFolhinhaPage(stDuplo,getContext());
        if (lastWaterMarkBitmap == null) return;
        // Creating Share Directory if not exist.
        File sharedir = new File(getContext().getFilesDir(), "Share_folhinha");
        File newFile = new File(sharedir.getAbsolutePath());

        // If mkdirs fails, the FileOutputStream below throws and the catch reports that nothing
        // was shared.
        if (!newFile.isDirectory()) {
            newFile.mkdirs();
        }
        // Creating image
        String n = "folhinha_shared_" + mPageFlipView.getCurrentBitmapName() + ".png";

        File photoFile = new File(newFile, n);
        // The name repeats for the same page, so an earlier copy is removed first.
        if (photoFile.exists()) {
            photoFile.delete();
        }

        try {

            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/jpg");


            // The stream is flushed and closed before the URI is built, so the file is complete
            // when the receiving app opens it.
            FileOutputStream s = new FileOutputStream(photoFile);
            lastWaterMarkBitmap.compress(Bitmap.CompressFormat.PNG, 100, s);
            s.flush();
            s.close();

            // The authority must match a FileProvider declared for this app. Otherwise
            // getUriForFile throws and the catch below tells the user that nothing was shared.
            Uri contentUri = FileProvider.getUriForFile(getContext(), "com.gartaro.folhinha.fileprovider", photoFile);
            getContext().grantUriPermission("com.gartaro.folhinha", contentUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

            share.putExtra(Intent.EXTRA_STREAM, contentUri);
            // This flag lets whichever app the user picks in the chooser read the content URI.
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            share.putExtra(Intent.EXTRA_SUBJECT, "Editora Gartaro");
            share.putExtra(Intent.EXTRA_TEXT, "Instale também!\nhttps://play.google.com/store/apps/details?id=com.gartaro.folhinha");

            startActivity(Intent.createChooser(share, "Folhinha do dia"));


        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getContext(), "Desculpe. Não foi possível compartilhar!", Toast.LENGTH_LONG).show();
        }

    }

    // ========================================== CORE METHOD OF ROTATION ===============
    public int getScreenOrientation() {
        int rotation;

        // Rotação do display com base no aplicativo.
        try {
            rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
        } catch (Exception e) {
            return Configuration.ORIENTATION_PORTRAIT;
        }

        //Temos opções de rotação. Contabilizaremos apenas landscape
        //Display.Rotation.ROTATION_0    -> Portrait mode
        //Display.Rotation.ROTATION_90   -> Landspace mode
        //Display.Rotation.ROTATION_180  -> Reverse Portrait mode
        //Display.Rotation.ROTATION_270  -> Reverse Landscape mode
        switch (rotation) {
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                return Configuration.ORIENTATION_LANDSCAPE;
            default:
                return Configuration.ORIENTATION_PORTRAIT;
        }
    }
    // ========================================== ========================= ===============

    public final void Configure() {
        // The phrase list downloads in the background. Until downloadFinished stores it in
        // GlobalData, the isFrase checks in the page listener use whatever GlobalData already
        // holds.
        DownloadJsonAsyncTask download = new DownloadJsonAsyncTask(getContext());
        download.setDelegate(new DownloadJsonAsyncTask.DownloadJsonResponse() {
            @Override
            public void downloadFinished(List<DownloadJsonAsyncTask.FraseMes> fraseMesList) {
                GlobalData.setFraseMesList(fraseMesList);
            }
        });
        download.execute(Util.getDomainFolhinha() + "/editoravozes/web/view/app/Folhinhas/" + Util.getAno() + "/frases_do_dia.txt");

        // Full-screen zoomable copy of the current page, shown over the flip view while zoom is
        // on.
        final TouchImageView touchImageView = view.findViewById(R.id.expanded_image);
        try {

            // For a year where Util.getAssinado is true, each click toggles the zoom overlay and
            // swaps the icon. Otherwise the click goes to eventListener with null. Exceptions are
            // swallowed, so a failed click changes nothing.
            floatingActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        LoadBitmapTask l = LoadBitmapTask.get(getContext());
                        if (Util.getAssinado(l.pageInfo.getAno())) {
                            if (touchImageView.getVisibility() == View.VISIBLE) {
                                Snackbar.make(MainFragment.this.view, "Zoom desativado.", Snackbar.LENGTH_LONG)
                                        .setAction("Action", null).show();
                                touchImageView.setVisibility(View.GONE);
                                floatingActionButton.setImageResource(R.drawable.ic_zoom);
                            } else {
                                Snackbar.make(MainFragment.this.view, "Zoom ativado.", Snackbar.LENGTH_LONG)
                                        .setAction("Action", null).show();
                                touchImageView.setVisibility(View.VISIBLE);
                                touchImageView.setMinZoom(1.0f);
                                touchImageView.setMaxZoom(3.0f);
                                // The bitmap is captured when zoom is switched on. The page
                                // listener never updates the overlay, so page turns made while it
                                // is visible do not change the zoomed image.
                                touchImageView.setImageBitmap(mPageFlipView.getCurrentBitmap());
                                floatingActionButton.setImageResource(R.drawable.ic_zoom_out);
                            }
                        } else {
                            if (eventListener != null) {
                                eventListener.onExecute(null);
                            }

                        }
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
        }

        // Reverses the loading state that onCreateView set up.
        view.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
        view.findViewById(R.id.contentPageCurl).setVisibility(View.VISIBLE);

        // GestureDetector reports no plain finger-up, so ACTION_UP goes straight to onFingerUp.
        // Every other event goes through the detector, which calls onDown and onScroll below.
        view.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mPageFlipView.onFingerUp(event.getX(), event.getY());
                    return true;
                }
                return mGestureDetector.onTouchEvent(event);
            }
        });

        // Called for each page drawn. It hides every overlay, then shows the ones that fit the
        // page and, for non-CRISTO pages, stores a history record.
        mPageFlipView.setOnPage(new IPageEventListener() {
            @Override
            public void onDraw(final int index, final PageInfo pageInfo) {
                // Locks on the anonymous listener object, so overlapping onDraw calls on it run
                // one at a time.
                synchronized (this) {
                    // Any exception in this block is swallowed, leaving the overlays hidden as
                    // they were set just below.
                    try {


                        bvGame.setVisibility(View.INVISIBLE);
                        ivLembreteBase.setVisibility(View.INVISIBLE);
                        ivLembreteIcon.setVisibility(View.INVISIBLE);
                        tvLembreteTotal.setVisibility(View.INVISIBLE);

                        // A negative index does nothing beyond hiding the overlays.
                        if (index >= 0) {
                            if (pageInfo.getCurrentPageView() == PageInfo.TypePageView.CRISTO) {
                                setVisibleRun(floatingActionButton, View.INVISIBLE);
                                ivLembreteBase.setVisibility(View.INVISIBLE);
                                ivLembreteIcon.setVisibility(View.INVISIBLE);
                                tvLembreteTotal.setVisibility(View.INVISIBLE);

                            } else {

                                // Without a subscription for the page's year, the button shows the
                                // store icon, and its click then takes the eventListener(null)
                                // path.
                                if (!Util.getAssinado(LoadBitmapTask.get(getContext()).pageInfo.getAno())) {
                                    setVisibleRun(floatingActionButton, View.VISIBLE);
                                    setImageResourceRun(floatingActionButton, R.drawable.icon_market_white);

                                } else {
                                    setImageResourceRun(floatingActionButton, R.drawable.ic_zoom);
                                    setVisibleRun(floatingActionButton, View.VISIBLE);

                                }

                                if (pageInfo.getCurrentPageView() == PageInfo.TypePageView.DIA_FRENTE) {
                                    if (GlobalData.isFrase(
                                            LoadBitmapTask.get(getContext()).pageInfo.getMes(),
                                            LoadBitmapTask.get(getContext()).pageInfo.getDia()
                                    )) {
                                        bvGame.setVisibility(View.VISIBLE);
                                    }
                                }

                                // Each qualifying draw inserts a record built from the flip view's
                                // current date and page index.
                                HistoricoDAO historicoDAO = HistoricoDAO.getInstance(getContext());
                                Historico historico = new Historico(mPageFlipView.getCurrentCalendar().getTime(), mPageFlipView.getCurrentPageIndex());
                                historicoDAO.inserir(historico);
                                if (mPageFlipView.getCurrentPageView() == PageInfo.TypePageView.DIA_FRENTE) {
                                    AgendaDAO agendaDAO = AgendaDAO.getInstance(getContext());
                                    final List<Agenda> agendaList = agendaDAO.recuperarDia(mPageFlipView.getCurrentCalendar().getTime());
                                    // Counts the entries still in state 0. For example, entries
                                    // with states 0, 1 and 0 give qtLembreteTotal = 2, so the icon
                                    // and a badge reading "2" appear.
                                    int cont = 0;
                                    for (int i = 0; i < agendaList.size(); i++) {
                                        Agenda a = agendaList.get(i);
                                        if (a.getStAgenda() == 0) {
                                            cont++;
                                        }
                                    }
                                    qtLembreteTotal = cont;

                                    // View changes here are posted to the root view's Handler, so
                                    // they run on its thread after onDraw returns.
                                    if (agendaList.size() > 0) {
                                        view.getHandler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Util.getPosIcon(size) picks the index of the entry
                                                // whose idIcon names the drawable
                                                // "icon_agenda_<idIcon>". getIdentifier returns 0
                                                // when no such drawable exists.
                                                idLembreteIcon = getDrawable("icon_agenda_" + agendaList.get(Util.getPosIcon(agendaList.size())).getIdIcon());
                                                ivLembreteIcon.setImageResource(idLembreteIcon);
                                                // If entries exist but none is in state 0, the icon
                                                // is shown without a number.
                                                if (qtLembreteTotal > 0) {
                                                    tvLembreteTotal.setText(String.format("%d", qtLembreteTotal));
                                                    tvLembreteTotal.setVisibility(View.VISIBLE);
                                                } else {
                                                    tvLembreteTotal.setVisibility(View.INVISIBLE);
                                                }
                                                ivLembreteIcon.setVisibility(View.VISIBLE);


                                                // Hands the flip view's current date to the host at
                                                // the moment of the tap, not the date captured when
                                                // the page was drawn.
                                                ivLembreteIcon.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        if (eventListener != null) {
                                                            eventListener.onExecute(mPageFlipView.getCurrentCalendar().getTime());
                                                        }
                                                    }
                                                });
                                            }
                                        });
                                    } else {
                                        ivLembreteBase.setVisibility(View.INVISIBLE);
                                        ivLembreteIcon.setVisibility(View.INVISIBLE);
                                        tvLembreteTotal.setVisibility(View.INVISIBLE);
                                    }
                                }
                            }
                        }


                    } catch (Exception e) {
                    }
                }
            }

        });


        isConfigured = true;

        testarNotificacoes();
        // Only PAGELA_DIA, set by setCalendar or the goToDay methods, makes Configure jump to
        // calendarSetting.
        if (pagelaType == PagelaType.PAGELA_DIA) {
            goToDay(calendarSetting.getTime());
        }
    }

    /**
     * Posts the change to the root view's Handler so it runs on that view's thread. If the view is
     * not attached, getHandler returns null and the call throws.
     */
    public void setVisibleRun(final View viewCtrl, final int visible) {
        view.getHandler().post(new Runnable() {
            @Override
            public void run() {
                viewCtrl.setVisibility(visible);
            }
        });
    }

    /**
     * Works like setVisibleRun but for a button's icon, with the same requirement that the root
     * view be attached.
     */
    public void setImageResourceRun(final FloatingActionButton flAct, final int idResource) {
        view.getHandler().post(new Runnable() {
            @Override
            public void run() {
                flAct.setImageResource(idResource);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_main, container, false);


        // The loading panel stays visible until Configure swaps it back.
        view.findViewById(R.id.contentPageCurl).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);

        // Slots 0 and 1 are filled only while slot 0 is empty, so the placeholder bitmaps are
        // decoded once and then reused.
        if (DrawableController.getBitmaps(0) == null) {
            DrawableController.setBitmaps(0, BitmapFactory.decodeResource(getResources(), getDrawable("folhinha_internet")));
            DrawableController.setBitmaps(1, BitmapFactory.decodeResource(getResources(), getDrawable("sem_internet")));
        }


        // calendarSetting is static, so this runs only while it is still null. A value from
        // setCalendar, setCurrentDate or an earlier instance survives.
        if (calendarSetting == null) {
            calendarSetting = Calendar.getInstance();
            calendarCurrent = Calendar.getInstance();
            calendarSetting.setTime(new Date());
            calendarCurrent.setTime(new Date());
            setVCalendar(calendarCurrent.getTime());
        }
        // An instance the system recreates (a rotation, say) had neither call: it takes that date.
        if (calendarCurrent == null) {
            calendarCurrent = Calendar.getInstance();
            calendarCurrent.setTime(calendarSetting.getTime());
            setVCalendar(calendarCurrent.getTime());
        }

        bvGame = (ImageButton) view.findViewById(R.id.ivGame);
        ivLembreteBase = (ImageView) view.findViewById(R.id.ivLembreteBase);
        ivLembreteIcon = (ImageView) view.findViewById(R.id.ivLembreteIcon);
        tvLembreteTotal = (TextView) view.findViewById(R.id.tvLembreteTotal);

        ivLembreteBase.setVisibility(View.INVISIBLE);
        ivLembreteIcon.setVisibility(View.INVISIBLE);
        tvLembreteTotal.setVisibility(View.INVISIBLE);
        bvGame.setVisibility(View.INVISIBLE);


        btnAbaDia = (Button) view.findViewById(R.id.ivAbaDia);
        btnAbaCompartilhar = (Button) view.findViewById(R.id.ivAbaCompartilhar);
        btnAbaOracao = (Button) view.findViewById(R.id.ivAbaOracao);
        btnAbaAgricola = (Button) view.findViewById(R.id.ivAbaAgricola);
        btnAbaPesquisa = (Button) view.findViewById(R.id.ivAbaPesquisa);

        mGestureDetector = new GestureDetector(getActivity(), this);

        mPageFlipView = (PageFlipView) view.findViewById(R.id.curl);

        // Below Jelly Bean the window's fullscreen flag is used. Newer versions apply the
        // immersive flags to the flip view instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            mPageFlipView.setSystemUiVisibility(FULLSCREEN_CONFIG);
        }

        mPageFlipView.enableAutoPage(false);
        mPageFlipView.invalidate();

        // Runs after every widget and the gesture detector are assigned, because the listeners it
        // installs use them.
        Configure();
        testarNotificacoes();


        btnAbaDia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectButtom(btnAbaDia);
                goToDay();
            }
        });

        btnAbaAgricola.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectButtom(btnAbaAgricola);
                goToAgricola();
            }
        });

        btnAbaOracao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectButtom(btnAbaOracao);
                goToOracao();
            }
        });
        // Reads the month and day from LoadBitmapTask's page info when clicked, so it follows the
        // page currently loaded there.
        bvGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.showCacaPalavra(getActivity(), LoadBitmapTask.get(getContext()).pageInfo.getMes(),
                        LoadBitmapTask.get(getContext()).pageInfo.getDia());
            }
        });

        // On a non-CRISTO page it asks whether to share front and back. The positive button
        // carries the "no" answer and shares a single page, while the negative button shares both
        // sides. On a CRISTO page it shares at once and leaves the tab highlighted.
        btnAbaCompartilhar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectButtom(btnAbaCompartilhar);

                if (mPageFlipView.getCurrentPageView() != PageInfo.TypePageView.CRISTO) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("Opções");
                    builder.setMessage("Compartilhar a pagela frente e verso?");
                    builder.setPositiveButton("Não", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Shared(false);
                            selectButtom(null);
                        }
                    });
                    builder.setNegativeButton("Sim", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Shared(true);
                            selectButtom(null);
                        }
                    });
                    builder.create().show();
                } else {
                    Shared(false);
                }
            }
        });

        // Opens a date picker that starts at Util.calendarSearch, a shared calendar created on
        // first use, with a fixed minimum date. The picked date is stored back into
        // Util.calendarSearch and passed to existURL.
        btnAbaPesquisa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectButtom(btnAbaPesquisa);

                Calendar calendarMin = Calendar.getInstance();
                calendarMin.set(2019, 0, 1);
                if (Util.calendarSearch == null) {
                    Util.calendarSearch = Calendar.getInstance();
                }

                int year = Util.calendarSearch.get(Calendar.YEAR);
                int month = Util.calendarSearch.get(Calendar.MONTH);
                int day = Util.calendarSearch.get(Calendar.DAY_OF_MONTH);
                System.out.println("Seleção: " + day);
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                                Util.calendarSearch.set(year, monthOfYear, dayOfMonth);
                                existURL(Util.calendarSearch);
                                selectButtom(null);
                            }
                        },
                        year,
                        month,
                        day
                );

                datePickerDialog.setMinDate(calendarMin);
                datePickerDialog.setThemeDark(false);
                datePickerDialog.showYearPickerFirst(false);
                // The picker's accent color comes from a fixed hex string.
                datePickerDialog.setAccentColor(Color.parseColor("#c53d3d"));
                datePickerDialog.setTitle("Selecione o dia");


                // The picker is an androidx DialogFragment, shown by the activity's fragment manager.
                datePickerDialog.show(getActivity().getSupportFragmentManager(), "Datepickerdialog");
            }
        });


        return view;
    }

    /**
     * Clears the color filter on all five tab backgrounds, then multiplies the chosen one with
     * red. Passing null leaves every tab cleared.
     */
    private void selectButtom(Button bt) {
        btnAbaDia.getBackground().clearColorFilter();
        btnAbaCompartilhar.getBackground().clearColorFilter();
        btnAbaOracao.getBackground().clearColorFilter();
        btnAbaAgricola.getBackground().clearColorFilter();
        btnAbaPesquisa.getBackground().clearColorFilter();

        if (bt != null) {
            bt.getBackground().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Posts the toast to the main looper, so the worker thread in existURL can call it.
     */
    public void threadToast(final Context context, final String msg) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Checks three things in order: a local file for the year, network availability, then a HEAD
     * request on a worker thread. For a date in year Y, a local "folhinhaY.png" jumps straight to
     * the day. Otherwise the server's folhinhaY.png must answer 200 before goToDay runs.
     */
    public void existURL(final Calendar calendar) {

        final String customURL =
                Util.getDomainFolhinha() +
                        "/editoravozes/web/view/app/Folhinhas/" + calendar.get(Calendar.YEAR) + "/folhinha" + calendar.get(Calendar.YEAR) + ".png";
        if (fileExist("folhinha" + calendar.get(Calendar.YEAR))) {
            goToDay(calendar.getTime());
            return;
        }
        if (!netWorkdisponibilidade(getContext())) {
            Toast.makeText(view.getContext(), "Sem internet. Tente mais tarde!", Toast.LENGTH_LONG).show();
            return;
        }
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    HttpURLConnection con =
                            (HttpURLConnection) new URL(customURL).openConnection();
                    // HEAD fetches only the status line, not the image.
                    con.setRequestMethod("HEAD");
                    con.connect();
                    // Only exactly 200 counts as available. Any other code, such as 404, shows the
                    // not-available toast, and an exception shows its message.
                    if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        goToDay(calendar.getTime());
                    } else {
                        threadToast(view.getContext(), "Desculpe. O calendário ainda não está disponível!");
                    }
                    con.disconnect();
                } catch (Exception e) {
                    threadToast(view.getContext(), e.getMessage());
                }
            }
        };
        thread.start();
    }

    /**
     * Draws base at its own size, then stretches the conteudo_clock resource over the whole of it.
     * The result has the base's dimensions. It returns base unchanged when either bitmap is null
     * or anything throws.
     */
    private Bitmap combineImages(int w, int h, Bitmap base) {
        Bitmap bitmapFinal;
        try {
            Bitmap bitmapClock = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.conteudo_clock);

            if (base == null || bitmapClock == null) {
                return base;
            }

            bitmapFinal = Bitmap.createBitmap(base.getWidth(), base.getHeight(),
                    Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmapFinal);

            Matrix matrix = new Matrix();
            matrix.setScale(bitmapClock.getWidth() / base.getWidth(),
                    bitmapClock.getHeight() / base.getHeight());

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            Rect r = new Rect(0, 0, w, h);
            canvas.drawBitmap(base,
                    new Rect(0, 0, base.getWidth(), base.getHeight()),
                    new Rect(0, 0, base.getWidth(), base.getHeight()),
                    paint);

            canvas.drawBitmap(bitmapClock, new Rect(0, 0, bitmapClock.getWidth(), bitmapClock.getHeight()),
                    new Rect(0, 0, base.getWidth(), base.getHeight()),
                    paint);


        } catch (Exception e) {
            bitmapFinal = base;
        }


        return bitmapFinal;

    }

    /**
     * Package-private, so only classes in this package can register the listener.
     */
    void setOnLembrete(IEventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * Resolves a drawable id by name in this app's package. getIdentifier returns 0 when no
     * drawable of that name exists.
     */
    private int getDrawable(String name) {
        return getContext().getResources().getIdentifier(name, "drawable", getContext().getPackageName());
    }

    private void leuAgricolaMes(int contarErro) {
    }

    /**
     * Delegates to Util.netWorkdisponibilidade with the given context.
     */
    public boolean netWorkdisponibilidade(Context cont) {
        return Util.netWorkdisponibilidade(cont);
    }

    private void leuOracaoMes(int contarErro) {
    }


    /**
     * Passes the current page view's ordinal plus one and the front-and-back choice to
     * compartilharDuplo.
     */
    private Bitmap addWaterMarkFolhinhaPage(boolean stFrenteVerso, Context context) {
        return compartilharDuplo(context, mPageFlipView.getCurrentPageView().ordinal() + 1, stFrenteVerso);
    }

    /**
     * Builds a 1200 by 800 two-page spread. The left page fills x 0 to 600 and the right page x
     * 600 to 1200, both from y 60 down, so the top 60 px stay free for the mask. Returns null, and
     * nothing is shared, when a file to be drawn is missing: current and next for front and back,
     * cover and current otherwise.
     */
    private Bitmap compartilharDuplo(Context context, int mainImageIndex, final boolean stFrenteVerso) {
        // Only element 0 of each file-name array is used below.
        PageInfo pi = LoadBitmapTask.get(getContext()).pageInfo;
        String[] currFileName = pi.readCurrent();
        String[] nextFileName = pi.readNext();

        // On a day's back page with front-and-back chosen, the window shifts back one page. The
        // prior page goes on the left and the current one on the right.
        if (LoadBitmapTask.get(getContext()).pageInfo.getCurrentPageView() ==
                PageInfo.TypePageView.DIA_VERSO && stFrenteVerso) {
            currFileName = pi.readPrior();
            nextFileName = pi.readCurrent();

        }

        String cristoFileName = pi.getFile(PageInfo.TypePageView.CRISTO);

        // In front-and-back mode, the current and next files must exist. Otherwise, the cover and
        // the current file must exist.
        if (!LoadBitmapTask.get(getContext()).fileExist(stFrenteVerso ? currFileName[0] : cristoFileName) ||
                !LoadBitmapTask.get(getContext()).fileExist(stFrenteVerso ? nextFileName[0] : currFileName[0])) {
            return null;
        }
        Bitmap mainImage_1;
        Bitmap mainImage_2;
        if (stFrenteVerso) {
            mainImage_1 = LoadBitmapTask.get(getContext()).readFile(currFileName[0]);
            mainImage_2 = LoadBitmapTask.get(getContext()).readFile(nextFileName[0]);

        } else {
            mainImage_1 = LoadBitmapTask.get(getContext()).readFile(cristoFileName);
            mainImage_2 = LoadBitmapTask.get(getContext()).readFile(currFileName[0]);
        }

        // Both overlays are decoded from resources on every call.
        Bitmap mask = BitmapFactory.decodeResource(context.getResources(), R.drawable.mask_folhinha_dupla);
        Bitmap sombra = BitmapFactory.decodeResource(context.getResources(), R.drawable.sombra_pagina);


        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        int largura_A3 = 1200;
        int altura_A3 = 800;


        Bitmap b = Bitmap.createBitmap(largura_A3, altura_A3, Bitmap.Config.ARGB_8888);
        Canvas canvasNew = new Canvas(b);

        // Each page is stretched to 600 by 740 pixels (800 minus the 60-pixel top band), whatever
        // its own aspect ratio.
        canvasNew.drawBitmap(mainImage_1, new Rect(0, 0, mainImage_1.getWidth(), mainImage_1.getHeight()),
                new Rect(0, 60, largura_A3 / 2, altura_A3)

                , paint);

        canvasNew.drawBitmap(mainImage_2, new Rect(0, 0, mainImage_2.getWidth(), mainImage_2.getHeight()),
                new Rect(largura_A3 / 2, 60, largura_A3, altura_A3)

                , paint);


        // A 200-pixel-wide shadow strip runs from the center at x 600 to x 800, over the full
        // height.
        canvasNew.drawBitmap(sombra, new Rect(0, 0, sombra.getWidth(), sombra.getHeight()),
                new Rect(largura_A3 / 2, 0, (largura_A3 / 2) + 200, altura_A3)

                , paint);

        // mask is scaled to the full width, keeping its aspect ratio
        float diferenca = (float) largura_A3 / mask.getWidth();
        // For example, a mask 600 wide and 40 high gives a scale factor of 2.0, so it is drawn
        // 1200 by 80.
        canvasNew.drawBitmap(mask, new Rect(0, 0, mask.getWidth(), mask.getHeight()),
                new Rect(0, 0, largura_A3, (int) (diferenca * mask.getHeight())),
                paint);
        return b;
    }

    /**
     * True only while the flip view is on the CRISTO page.
     */
    public boolean getPageIsCristo() {
        return mPageFlipView.getCurrentPageView() == PageInfo.TypePageView.CRISTO;
    }

    /**
     * Starts the shared LoadBitmapTask before resuming the flip view. onPause stops them in the
     * reverse order.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.i("FSCJ", "OnResume");
        LoadBitmapTask.get(getContext()).start();
        mPageFlipView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("FSCJ", "OnPause");
        mPageFlipView.onPause();
        LoadBitmapTask.get(getContext()).stop();

    }


    /**
     * Fragment has no onTouchEvent to override, so this runs only when something calls it
     * explicitly. It uses the same routing as the root view's touch listener.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            mPageFlipView.onFingerUp(event.getX(), event.getY());
            return true;
        }

        return mGestureDetector.onTouchEvent(event);
    }

    /**
     * Returning true makes the touch listener consume ACTION_DOWN, so the view keeps receiving the
     * move and up events of the gesture.
     */
    @Override
    public boolean onDown(MotionEvent motionEvent) {
        mPageFlipView.onFingerDown(motionEvent.getX(), motionEvent.getY());
        return true;
    }

    /**
     * Fling velocity is ignored, and the release is handled through the ACTION_UP path instead.
     */
    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }

    /**
     * Uses the position of the latest event, motionEvent1, and ignores the scroll deltas.
     */
    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        mPageFlipView.onFingerMove(motionEvent1.getX(), motionEvent1.getY());
        return true;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {

    }
}
