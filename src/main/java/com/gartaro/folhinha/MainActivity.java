/*
 * Runs the app's single-activity shell: drawer items swap fragments into one container, and each
 * create method pushes a FragmentItem onto fragmentLists so that onKeyDown can rebuild the
 * previous screen on back. Drawer items other than the main, prayer and market screens, the two
 * browser links and the delete-reminder action first check Util.getAssinado() and show the market
 * fragment when it is false. Fragment callbacks chain the screens: a calendar month opens a
 * month's reminders, a reminder opens the agenda editor, and a history day opens the main screen
 * for that date. The Menu kept in menuApp is cleared and re-inflated by each create method to
 * match the screen shown.
 */
package com.gartaro.folhinha;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.FragmentItem;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.gartaro.folhinha.billing.Api2.BillingApiClient;
import com.gartaro.folhinha.billing.IEventBillingListener;
import com.gartaro.folhinha.billing.util.IabBroadcastReceiver;
import com.gartaro.folhinha.database.Agenda;
import com.gartaro.folhinha.database.AgendaDAO;
import com.gartaro.folhinha.database.Historico;
import com.gartaro.folhinha.database.HistoricoDAO;
import com.gartaro.folhinha.pagecurl.IEventSelectDayListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import layout.AgendaFragment;
import layout.CalendarFragment;
import layout.HistoricFragment;
import layout.LembretesFragment;
import layout.MarketFragment;
import layout.OracaoFragment;
import layout.TempoFragment;

/**
 * Acts as the drawer's item listener. The IabBroadcastListener callback receivedBroadcast has an
 * empty body here.
 */
public class MainActivity extends AppCompatActivity  implements NavigationView.OnNavigationItemSelectedListener , IabBroadcastReceiver.IabBroadcastListener {

    private Toolbar toolbar = null;
    private NavigationView navigationView = null;
    /**
     * Set only by createMainFragment. Every other create method except createMarketFragment sets
     * it to null, so a non-null value is what onCreateOptionsMenu, onResume and onPause check
     * before forwarding to the main screen.
     */
    private MainFragment mainFragment;
    /**
     * Holds the Menu received in onCreateOptionsMenu. It stays null until then, which is why the
     * code run from onCreate checks it before clearing or inflating.
     */
    private Menu menuApp;

    /**
     * Id of the agenda record open in the editor, set by createAgendaFragment(int). The
     * action_excluir_lembrete item deletes this id. It stays 0 until an agenda is opened for
     * editing.
     */
    private int idAgendaAtiva = 0;

    Fragments fragmentGoTo;

    private FloatingActionButton fab;
//#region Fragments
    public enum Fragments {
        /**
         * These values are stored in FragmentItem entries and in Util.PreviewFragment.Fragmento.
         * onKeyDown rebuilds CALENDAR, LEMBRETE and HISTORICO by name, and any other value falls
         * back to the main screen.
         */
        PRINCIPAL_FRAGMENT,
        TEMPO_FRAGMENT,
        HISTORICO_FRAGMENT,
        ORACAO_FRAGMENT,
        CALENDAR_FRAGMENT,
        MARKET_FRAGMENT,
        AGENDA_FRAGMENT,
        LEMBRETE_FRAGMENT
    }
    /**
     * Back stack of screens, with the last entry being the one on display. LEMBRETE entries also
     * carry their date and month flag. Year and month stepping in the calendar and history screens
     * add no entry, so one back press leaves those screens whatever period is shown.
     */
    private ArrayList<FragmentItem> fragmentLists;

    private BillingApiClient billingApi2;

//#endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The context is stored in Util before any fragment is created, so code reached from the
        // create methods can use it.
        Util.ContextApp = getBaseContext();

         // The list must exist before the first createMainFragment or createLembretesFragment call
         // below pushes onto it. fab is looked up next for the same reason, because those methods
         // call show or hide on it.
         fragmentLists = new  ArrayList<FragmentItem>();
        //region EVENTS CREATE
        fab = (FloatingActionButton) findViewById(R.id.fab);
        // Detecta de onde ela abriu a open activity
        Bundle objetoBundle = getIntent().getExtras();
        // getExtras() returns null when the activity starts with no extras. The resulting
        // exception lands in the catch, which opens the main screen. A nonzero "Action" extra
        // opens the reminders list for the current date instead.
        try {
            // Por padrão o app executa a criação do mainFragment
            if (objetoBundle.getInt("Action", 0) == 0)
                createMainFragment();
            else
                createLembretesFragment(new Date());
        }catch (Exception ex){
            createMainFragment();
        }

        // The toolbar is set up after the first fragment. menuApp is therefore still null during
        // that fragment's creation.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's drawer icon to the DrawerLayout. syncState makes the icon
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The billing client is started with this activity. Its callback passes the billing result
        // to Util.setAssinar.
        billingApi2 = new BillingApiClient();
        billingApi2.setiEventBillingListener(new IEventBillingListener() {
            @Override
            public void onBilling(boolean stAssinatura, boolean stRenew) {
                Util.setAssinar(stAssinatura);
                Util.setAssinar(stRenew);
            }
        });

       billingApi2.run(this);

        //region REQUEST PERMISSION STORAGE & Verificação para push notification
        isStoragePermissionGranted();
        isBootPermissionGranted();
        //endregion REQUEST PERMISSION STORAGE & Verificação para push notification
        //#endregion
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first permission of a result is examined, and it is only logged. Request codes
        // 1 and 100 are treated the same way.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.v("FSCJ","Permission: "+permissions[0]+ "was "+grantResults[0]);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with request code 250 go to the setBilling method of every attached
        // MarketFragment. Results with any other code are not handled here.
        if (requestCode == 250) {
            for(Fragment fragment : getSupportFragmentManager().getFragments()){
                if(fragment instanceof MarketFragment)
                    ((MarketFragment) fragment).setBilling(requestCode,resultCode,data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // While the drawer is open, back only closes it. Otherwise the default handling runs,
        // which leaves fragmentLists untouched, unlike onKeyDown.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // menuApp is stored before the mainFragment check, so later create methods have a menu to
        // rebuild even when this first call leaves it empty.
        menuApp = menu;

        // Covers the main fragment built in onCreate, which received a null menu. Only the main
        // screen has menu_main; the reminders list opened by the widget keeps an empty menu.
        if(mainFragment != null){
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.menu_main, menu);
            mainFragment.setMenu(menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        
        if (id == R.id.action_about) {
            showAbout();
            return true;
        }
        else if (id == R.id.action_abrev) {
            // action_abrev comes from menu_main, which is inflated by the main screen and by
            // onCreateOptionsMenu.
            mainFragment.goHelp();
            return true;
        }
        else if (id == R.id.action_excluir_lembrete) {

            // Without a subscription, the delete action opens the market screen and deletes
            // nothing.
            if(Util.getAssinado() == false){
                createMarketFragment();
                return true;
            }

            AgendaDAO agendaDAO = AgendaDAO.getInstance(getBaseContext());
            // recuperar returning null means the record no longer exists. In that case nothing is
            // deleted, but the editor is still closed.
            Agenda agenda = agendaDAO.recuperar(idAgendaAtiva);

            if(agenda != null)
                agendaDAO.deletar(idAgendaAtiva);

            // Sends a synthetic back press to leave the editor through the normal stack handling.
            // In this path the event argument is null and only the key code matters.
            onKeyDown(KeyEvent.KEYCODE_BACK,null);
            return  true;
        }else if (id == R.id.action_ano_anterior) {
            // A non-zero addYear with stConfig true shifts the active year through
            // Util.ConfigCalendarAtivo and pushes no stack entry. Pressing next year three times
            // and then back returns past all three at once.
            createCalendarFragment(-1);
            return true;
        }
        else if (id == R.id.action_ano_posterior) {
            createCalendarFragment(1);
            return true;
        }
        else if (id == R.id.action_mes_anterior) {
            // A non-zero addMonth moves the history month through Util.ConfigMonthCalendarAtivo
            // without a new stack entry. Back therefore leaves the history screen directly.
            createHistoricFragment(-1);
            return true;
        }
        else if (id == R.id.action_mes_posterior) {
            createHistoricFragment(1);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private int getDrawable(String name) {
        return getBaseContext().getResources().getIdentifier(name, "drawable", getBaseContext().getPackageName());
    }

    private void inicializarFragments(Fragments gotoFragment){
        this.fragmentLists.clear();
        fragmentLists.add( new FragmentItem( Fragments.PRINCIPAL_FRAGMENT));
        fragmentLists.add( new FragmentItem(gotoFragment));
    }

    /**
     * Resets the stack to a single PRINCIPAL entry before drawer navigation pushes its target, so
     * back from any drawer section rebuilds the main screen. For example, [PRINCIPAL, CALENDAR,
     * LEMBRETE] becomes [PRINCIPAL, ORACAO] after choosing the prayer item.
     */
    private void inicializarFragments(){
        this.fragmentLists.clear();
        fragmentLists.add( new FragmentItem( Fragments.PRINCIPAL_FRAGMENT));

    }

    /**
     * A null calendar makes the new main screen show the current date.
     */
    private void createMainFragment(){
        createMainFragment(null);
    }

    private void createMainFragment(final Calendar calendar){
        // Callers that want a one-entry stack clear it first, as nav_main and the market finish
        // callback do. onKeyDown pops this entry beforehand, so the rebuild does not duplicate it.
        fragmentLists.add( new FragmentItem( Fragments.PRINCIPAL_FRAGMENT));

        fab.show();
        HistoricoDAO historicoDAO = HistoricoDAO.getInstance(getBaseContext());

        // Fill the history from the shared image files when it is still empty
        if(historicoDAO.containRows() == false){
            // listFiles() returns null when the folder does not exist or is not a directory. In
            // that case the history stays empty.
            File destina = new File(getBaseContext().getFilesDir(), "Share_folhinha");
            File[] path = destina.listFiles();
            if(path != null){
                for(File file : path){
                    String name = file.getName();

                    // File names are expected to start with a date written as yyyy_MM_dd. The
                    // first ten characters become yyyy-MM-dd, and only strings matching four, two
                    // and two digits are stored.
                    name = name.substring(0,10).replace("_","-");

                    if(name.matches("\\d{4}-\\d{2}-\\d{2}")){
                        // Each matching date gets two Historico rows, one with 3 and one with 4.
                        historicoDAO.inserir(new Historico(name, 3));
                        historicoDAO.inserir(new Historico(name, 4));
                    }
                }
            }
        }

        mainFragment  =  new MainFragment();

        if(calendar == null) {
            mainFragment.setCurrentDate();
        } else
            mainFragment.setCalendar(calendar);

        mainFragment.setFloatingActionButton(fab);

        // On the call from onCreate, menuApp is null and no menu is inflated. Later calls replace
        // whatever menu the previous screen left with menu_main.
        if(menuApp != null) {
            menuApp.clear();
            getMenuInflater().inflate(R.menu.menu_main, menuApp);
        }

        mainFragment.setMenu(menuApp);

        // commit() schedules the replacement rather than running it at once. The listener set
        // below is therefore in place before the fragment comes up.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, mainFragment, mainFragment.getTag()).commit();

        mainFragment.setOnLembrete(new IEventListener() {
            @Override
            public void onExecute(Object object) {
                // The fragment sends null when the reminder feature is blocked, which leads to the
                // market screen. A Date opens the reminders list for that day. Both paths record
                // PRINCIPAL in Util.PreviewFragment.
                if(object == null){
                    Util.PreviewFragment.Fragmento = Fragments.PRINCIPAL_FRAGMENT;
                   createMarketFragment();
                }else{
                    Util.PreviewFragment.Fragmento = Fragments.PRINCIPAL_FRAGMENT;
                    createLembretesFragment((Date)object);
                }
            }
        });
    }

    private void createTempoFragment(){
        fragmentLists.add( new FragmentItem( Fragments.TEMPO_FRAGMENT));


        fab.hide();
        mainFragment = null;

        // The menu is emptied because the weather screen uses no toolbar actions. Unlike the main
        // and reminder paths, this line does not check menuApp for null.
        menuApp.clear();

        TempoFragment tempoFragment =  new TempoFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, tempoFragment, tempoFragment.getTag()).commit();

    }

    private void createOracaoFragment(){
        fragmentLists.add( new FragmentItem( Fragments.ORACAO_FRAGMENT));

        fab.hide();
        mainFragment = null;
        menuApp.clear();
        OracaoFragment oracaoFragment =  new OracaoFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, oracaoFragment, oracaoFragment.getTag()).commit();

    }

    /**
     * Opens the agenda with no arguments bundle, so no UPDATE flag is set. Choosing a day triggers
     * a back press, which pops AGENDA and rebuilds the screen below it, which is the main screen
     * when the agenda was reached from the drawer.
     */
    private void createAgendaFragment(){
        fragmentLists.add( new FragmentItem( Fragments.AGENDA_FRAGMENT));

        fab.hide();
        mainFragment = null;

       AgendaFragment agendaFragment   =  new AgendaFragment();
        menuApp.clear();

        agendaFragment.SetOnSelectDay(new IEventListener() {
            @Override
            public void onExecute(Object object) {
                onKeyDown(KeyEvent.KEYCODE_BACK, null);
            }
        });

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, agendaFragment, agendaFragment.getTag()).commit();
    }

    /**
     * Opens the agenda editor for an existing record. The UPDATE and IDAGENDA arguments identify
     * it, and the lembrete menu supplies the delete action, which reads idAgendaAtiva.
     */
    private void createAgendaFragment(int idAgenda){
        fragmentLists.add( new FragmentItem( Fragments.AGENDA_FRAGMENT));

        fab.hide();

        mainFragment = null;

       AgendaFragment agendaFragment   =  new AgendaFragment();
        menuApp.clear();
        getMenuInflater().inflate(R.menu.lembrete, menuApp);
        this.idAgendaAtiva = idAgenda;

        Bundle arg = new Bundle();

        arg.putBoolean("UPDATE", true);
        arg.putInt("IDAGENDA", idAgenda);
        agendaFragment.setArguments(arg);

        agendaFragment.SetOnSelectDay(new IEventListener() {
            @Override
            public void onExecute(Object object) {

                // The callback opens the record's day with a new push rather than a pop. The stack
                // can therefore grow to [PRINCIPAL, LEMBRETE, AGENDA, LEMBRETE].
                Agenda agenda = (Agenda)object;
                createLembretesFragment(agenda.getDtAgenda());
            }
        });

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, agendaFragment, agendaFragment.getTag()).commit();
    }

    /**
     * With the flag false, the list covers the single day of dateReference.
     */
    private void createLembretesFragment(final Date dateReference){
        createLembretesFragment(dateReference, false);
    }

    private void createLembretesFragment(final Date dateReference, final boolean stMonth){

        // The entry keeps the date and month flag, so onKeyDown can rebuild the same list later.
        fragmentLists.add( new FragmentItem( Fragments.LEMBRETE_FRAGMENT, stMonth, dateReference));

        fab.hide();

        mainFragment = null;

        if(menuApp != null)
            menuApp.clear();

        LembretesFragment lembretesFragment   =  new LembretesFragment();

        lembretesFragment.setOnSelected(new IEventListener() {
            @Override
            public void onExecute(Object object) {
                // The selected item arrives as an object whose string form is parsed as the agenda
                // id. A non-numeric value would throw NumberFormatException.
                createAgendaFragment(Integer.parseInt(object.toString()));
            }
        });
        lembretesFragment.setDateReference(dateReference);
        // The STMONTH argument is set only for month lists. Day lists get no arguments bundle.
        if(stMonth){
            Bundle bundle = new Bundle();
            bundle.putBoolean("STMONTH", true);
            lembretesFragment.setArguments(bundle);
        }

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, lembretesFragment, lembretesFragment.getTag()).commit();
    }

    /**
     * Unlike the other secondary screens, this method leaves mainFragment as it was. It replaces
     * the menu with menu_about only when menuApp exists.
     */
    private void createMarketFragment(){
        fragmentLists.add( new FragmentItem( Fragments.MARKET_FRAGMENT));

        fab.hide();

        if(menuApp != null){
            menuApp.clear();
            getMenuInflater().inflate(R.menu.menu_about, menuApp);
        }

        MarketFragment marketFragment  =  new MarketFragment();

        // When the market finishes, the stack is cleared and a fresh main screen is pushed. Back
        // then exits instead of reopening the market.
        marketFragment.setOnFinish(new IEventListener() {
            @Override
            public void onExecute(Object object) {
                fragmentLists.clear();
                createMainFragment();
            }
        });

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, marketFragment, marketFragment.getTag()).commit();

    }

    /**
     * Opens the calendar and calls Util.ConfigCalendarAtivo(0).
     */
    private void createCalendarFragment(){
        createCalendarFragment(0, true);
    }

    private void createCalendarFragment(final int addYear){
        createCalendarFragment(addYear, true);
    }

    /**
     * onKeyDown passes false here, so Util.ConfigCalendarAtivo is skipped and the year last
     * configured is kept when the calendar is rebuilt.
     */
    private void createCalendarFragment(final boolean stConfig){
        createCalendarFragment(0, stConfig);
    }

    private void createCalendarFragment(final int addYear, final boolean stConfig){
        if(addYear == 0) fragmentLists.add( new FragmentItem( Fragments.CALENDAR_FRAGMENT));
        // PRINCIPAL is recorded as the previous fragment whichever screen led here.
        Util.PreviewFragment.Fragmento = Fragments.PRINCIPAL_FRAGMENT;

        fab.hide();
        mainFragment = null;

        CalendarFragment calendarFragment  =  new CalendarFragment();
        if(stConfig)
            Util.ConfigCalendarAtivo(addYear);
        menuApp.clear();
        getMenuInflater().inflate(R.menu.calendar, menuApp);

        // A chosen month opens the reminders list for the whole month, which pushes a LEMBRETE
        // entry whose month flag is true.
        calendarFragment.setOnSelectMonth(new IEventListener() {
            @Override
            public void onExecute(Object object) {
                Calendar dateTemp = (Calendar)object;
                createLembretesFragment(dateTemp.getTime(), true );
            }
        });

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, calendarFragment, calendarFragment.getTag()).commit();

    }

    private void createHistoricFragment(){
        createHistoricFragment(0);
    }

    /**
     * Util.ConfigMonthCalendarAtivo runs even when addMonth is 0, which includes rebuilds from
     * onKeyDown.
     */
    private void createHistoricFragment(final int addMonth){

        if(addMonth == 0)
            fragmentLists.add( new FragmentItem( Fragments.HISTORICO_FRAGMENT));

        fab.hide();
        mainFragment = null;

        HistoricFragment historicFragment  =  new HistoricFragment();

        menuApp.clear();
        getMenuInflater().inflate(R.menu.calendar_mes, menuApp);

        Util.ConfigMonthCalendarAtivo(addMonth);
        // A chosen day opens the main screen for that date and pushes PRINCIPAL. The stack becomes
        // [PRINCIPAL, HISTORICO, PRINCIPAL], so back returns to the history.
        historicFragment.SetOnSelectDay(new IEventSelectDayListener() {
            @Override
            public void onExecute(Calendar dateSelected) {
                createMainFragment(dateSelected);
            }
        });

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, historicFragment, historicFragment.getTag()).commit();

    }

    /**
     * Shows the about layout in a dialog titled with the app name. The dialog has no buttons.
     */
    protected void showAbout() {
        // Inflate the about message contents
        View messageView = getLayoutInflater().inflate(R.layout.about, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        builder.setView(messageView);

        builder.create();
        builder.show();
    }

    protected void showOracao() {
        View messageView = getLayoutInflater().inflate(R.layout.fragment_oracao, null, false);
        final WebView webView;
        webView = (WebView)messageView.findViewById(R.id.webView);
        webView.loadData(getResources().getString(R.string.oracao),
                "text/html; charset=UTF-8", null);


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        builder.setView(messageView);

        builder.create();
        builder.show();
    }

    /**
     * Returns true on versions before API 23 and when the permission is already held. When it is
     * missing on API 23 and later, it asks for it with request code 100 and still returns true.
     */
    public  boolean isBootPermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.RECEIVE_BOOT_COMPLETED)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("FSCJ","Permission is granted");
                return true;
            } else {

                if(ActivityCompat.checkSelfPermission(getBaseContext(), Manifest.permission.RECEIVE_BOOT_COMPLETED) != PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(
                                new String[] { Manifest.permission.RECEIVE_BOOT_COMPLETED },
                                100);
                    }
                    return true;
                }else {
                    Log.v("FSCJ", "Permission is revoked");
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECEIVE_BOOT_COMPLETED}, 1);
                    return false;
                }
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            Log.v("FSCJ","Permission is granted");
            return true;
        }
    }

    /**
     * Returns false while a request with code 1 is pending. The user's answer arrives later
     * through onRequestPermissionsResult.
     */
    public  boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("FSCJ","Permission is granted");
                return true;
            } else {

                Log.v("FSCJ","Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            Log.v("FSCJ","Permission is granted");
            return true;
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {


        int id = item.getItemId();

        if (id == R.id.nav_main) {
            // The stack is emptied rather than reset, because createMainFragment pushes the
            // PRINCIPAL entry itself.
            fragmentLists.clear();
            createMainFragment();
        }
        else if (id == R.id.nav_prevision) {
            inicializarFragments();
            if(Util.getAssinado() == false){
                createMarketFragment();
            } else {
                // The location check runs only after the subscription check passes. Without the
                // permission, an explanation dialog is shown. "Permitir" opens the weather screen,
                // while "Não permitir" only closes the dialog, leaving the stack as [PRINCIPAL].
                boolean stAutorizaGPS = (ActivityCompat.checkSelfPermission(getBaseContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);

                if (stAutorizaGPS == false) {

                    AlertDialog.Builder builder;
                    builder = new AlertDialog.Builder(this);
                    builder.setTitle("Uso da Localização");

                    builder.setMessage("  Para ver a previsão do tempo permita que o aplicativo use sua localização.\n\n"
                            +"  A Folhinha coleta dados de localização para mostrar a previsão do tempo do local coletado.")

                            .setPositiveButton("Permitir", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    createTempoFragment();
                                }
                            })
                            .setNegativeButton("Não permitir", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // cancel button
                                }
                            })
                    ;

                    AlertDialog alert = builder.create();
                    alert.show();

                } else
                    createTempoFragment();
            }

        }else if (id == R.id.nav_historic) {
            inicializarFragments();
            if(Util.getAssinado() == false){
                createMarketFragment();
            } else {
                createHistoricFragment();
            }
        }
        else if (id == R.id.nav_oracao) {
            inicializarFragments();
            createOracaoFragment();

        }
        else if (id == R.id.nav_market) {
            inicializarFragments();
            createMarketFragment();
        }
        else if (id == R.id.nav_calendar) {
            inicializarFragments();
            if(Util.getAssinado() == false){
                createMarketFragment();
            } else {
                createCalendarFragment();
            }
        }
        else if (id == R.id.nav_agenda) {
            inicializarFragments();

            if(Util.getAssinado() == false){
                createMarketFragment();
            } else {
                createAgendaFragment();
            }
        }
        else if (id == R.id.nav_pv) {
            // ActivityNotFoundException is thrown when no installed app handles ACTION_VIEW for
            // the address. The catch turns it into a long toast.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://livraria.example/institucional/politica-privacidade")));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "Nenhum aplicativo pode atender a esta solicitação. Por favor instale pelo menos um Browser", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }else if (id == R.id.nav_pu) {
            try {
                // The address is the domain returned by Util.getDomainFolhinha() followed by a
                // fixed path.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Util.getDomainFolhinha() + "/publisher/web/view/app/folhinha_pu.html")));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "Nenhum aplicativo pode atender a esta solicitação. Por favor instale pelo menos um Browser", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }

        // The drawer is closed after every item, including the link items and the case where a
        // dialog is shown.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Back navigation treats fragmentLists as a stack whose top entry is the screen on display.
     * The top entry is popped, then the entry below is read and popped too, because every create
     * method pushes its own entry again. For example, [PRINCIPAL, CALENDAR, LEMBRETE] becomes
     * [PRINCIPAL, CALENDAR] after one back press, with the calendar rebuilt. When no entry is
     * left, the key goes to the default handling. With the drawer open, back only closes it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
                return true;
            }

            // An empty stack, for example one left by the default back handling, passes the key to
            // the default handling.
            if(fragmentLists.size() == 0){
                return super.onKeyDown(keyCode, event);
            }

            fragmentLists.remove(fragmentLists.size() - 1);

            if(fragmentLists.size() == 0){
                return super.onKeyDown(keyCode, event);
            }

            // The date, month flag and fragment are read before the pop, because the create
            // methods below push the entry back.
            Date dateReference = fragmentLists.get(fragmentLists.size() - 1).getDate();
            boolean stMonth  = fragmentLists.get(fragmentLists.size() - 1).getiStMonth();
            Util.PreviewFragment.Fragmento = fragmentLists.get(fragmentLists.size() - 1).getFragmento();
            fragmentLists.remove(fragmentLists.size() - 1);


            // Only three stored kinds are rebuilt by name. TEMPO, ORACAO, AGENDA, MARKET and
            // PRINCIPAL all rebuild the main screen.
            if(Util.PreviewFragment.Fragmento == Fragments.CALENDAR_FRAGMENT) {
                createCalendarFragment(false);
            }else if(Util.PreviewFragment.Fragmento == Fragments.LEMBRETE_FRAGMENT) {
                createLembretesFragment(dateReference, stMonth);
            }else if(Util.PreviewFragment.Fragmento == Fragments.HISTORICO_FRAGMENT) {
                createHistoricFragment();
            }
            else {
                createMainFragment();
            }

            return true; // consumes the back key event

        }

        return super.onKeyDown(keyCode, event);   // invokes default implementation
    }

    @Override
    public void receivedBroadcast() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the resume only while mainFragment is set. That includes the market screen when
        // it was opened on top of the main screen.
        if(mainFragment != null)
            mainFragment.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Mirrors onResume, forwarding the pause only while mainFragment is non-null.
        if(mainFragment != null)
            mainFragment.onPause();


    }
}
