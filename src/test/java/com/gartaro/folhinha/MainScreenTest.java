/*
 * Runs the main page flipper from a launcher start. Pages are fetched, cached under
 * Share_folhinha, drawn, and written to the history as they are reached, while finger flips walk
 * through each day's cover, front and back. The tabs, date search online and offline, zoom,
 * reminder badge and word game each get a test. Every check reads the page kind, the date and one
 * background pixel from MainScreen. Work started on other threads is waited for with await, frames
 * and awaitTasks.
 */
package com.gartaro.folhinha;

import static com.gartaro.folhinha.AgendaScreens.answer;
import static com.gartaro.folhinha.AgendaScreens.screen;
import static com.gartaro.folhinha.testsupport.MainScreen.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridLayout;
import android.widget.TextView;

import com.gartaro.folhinha.PageFlipView.PageFlipView;
import com.gartaro.folhinha.PageFlipView.PageInfo.TypePageView;
import com.gartaro.folhinha.PageFlipView.PageRender;
import com.gartaro.folhinha.database.Agenda;
import com.gartaro.folhinha.database.AgendaDAO;
import com.gartaro.folhinha.database.HistoricoDAO;
import com.gartaro.folhinha.pagecurl.TouchImageView;
import com.gartaro.folhinha.testsupport.MainScreen;
import com.gartaro.folhinha.widgets.GlobalData;
import com.gartaro.folhinha.wordfind.PergaminhoView;
import com.gartaro.folhinha.wordfind.WordFindComponent;
import com.gartaro.folhinha.wordfind.WordFindView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import layout.LembretesFragment;
import layout.MarketFragment;

/** The main screen: its pages, tabs, zoom, reminder icon and word game, each started from the launcher. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {
    // background colours of the stand-in server's pages
    static final int COVER = Color.rgb(140, 25, 35), FRONT = Color.rgb(250, 240, 210), BACK = Color.rgb(210, 225, 250),
            PRAYER = Color.rgb(220, 205, 240), FARMING = Color.rgb(205, 235, 195);

    /**
     * Formats only the date part, so two Calendars taken at different moments of the same day
     * compare equal.
     */
    static String day(Calendar c) {
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /**
     * Calendar.add rolls month and year over, so today(-1) on the first of a month is the last day
     * of the previous month.
     */
    static Calendar today(int addDays) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, addDays);
        return c;
    }

    /** Page kind and date shown, and its background colour. */
    static void shows(MainScreen m, TypePageView view, Calendar date, int colour) {
        // The pixel 2% from the left edge and halfway down lies on the page background, and each
        // page kind is painted in its own colour constant.
        assertEquals(view, m.page.getCurrentPageView());
        assertEquals(day(date), day(m.page.getCurrentCalendar()));
        assertEquals(colour, m.pixel(0.02f, 0.5f));
    }

    /** Flips from today's cover to today's front page (on day 1 the month's pages come between). */
    static void toFrontPage(MainScreen m) {
        // The loop is capped at three flips; if the front page never appears, the next shows call
        // fails instead of the loop running on.
        for (int i = 0; i < 3 && m.page.getCurrentPageView() != TypePageView.DIA_FRENTE; i++) m.flip(true);
    }

    static File cached(MainScreen m, String name) {
        // The helper always adds .png, so a name that already ends in .png gets a second one.
        return new File(m.activity.getFilesDir(), "Share_folhinha/" + name + ".png");
    }

    /** The number of the page shown, counted by the renderer's flips. */
    static int pageNo(MainScreen m) throws ReflectiveOperationException {
        // mPageRender is private and is read by reflection, so renaming that field breaks this
        // helper at run time.
        Field render = PageFlipView.class.getDeclaredField("mPageRender");
        render.setAccessible(true);
        return ((PageRender) render.get(m.page)).getPageNo();
    }

    @Test
    public void todaysPagesAreDownloadedCachedDrawnRecordedAndFlippedByFinger() throws Exception {
        MainScreen m = MainScreen.launch();
        Calendar today = today(0);
        String prefix = new SimpleDateFormat("yyyy_MM_dd").format(today.getTime());
        shows(m, TypePageView.CRISTO, today, COVER);
        // the cover's file name already ends in .png, and the cache adds its own
        assertTrue(cached(m, "folhinha" + today.get(Calendar.YEAR) + ".png").exists());
        HistoricoDAO historico = HistoricoDAO.getInstance(m.activity);
        // Showing the cover writes no type-3 row for today; the row appears only once the front
        // page is reached.
        assertEquals(0, historico.recuperarDia(today.getTime(), 3).size());

        toFrontPage(m);
        shows(m, TypePageView.DIA_FRENTE, today, FRONT);
        assertTrue(cached(m, prefix + "_F").exists());
        // The front page records type 3, and the back page records type 4 two checks below.
        assertEquals(1, historico.recuperarDia(today.getTime(), 3).size());

        m.flip(true);
        shows(m, TypePageView.DIA_VERSO, today, BACK);
        assertEquals(1, historico.recuperarDia(today.getTime(), 4).size());
        // A flip past today's back page lands on the next day.
        m.flip(true);
        assertEquals(day(today(1)), day(m.page.getCurrentCalendar()));
        // This number is kept to check that a backward flip lowers the renderer's page count by
        // exactly one.
        int pageNo = pageNo(m);

        m.flip(false);
        shows(m, TypePageView.DIA_VERSO, today, BACK);
        assertEquals(pageNo - 1, pageNo(m));
        m.flip(false);
        shows(m, TypePageView.DIA_FRENTE, today, FRONT);
        m.flip(false);
        shows(m, TypePageView.CRISTO, today, COVER);
        // Before today's cover comes yesterday's back page, so backward flips cross the day
        // boundary without another cover.
        m.flip(false);
        shows(m, TypePageView.DIA_VERSO, today(-1), BACK);
    }

    @Test
    public void aFlipGivenBackLeavesPageAndIconsAsTheyWere() {
        MainScreen m = MainScreen.launch();
        Calendar today = today(0);
        // A reminder for today is what makes the reminder icon show on the front page.
        AgendaDAO.getInstance(m.activity).inserir(new Agenda(new Date(), 3, "Consulta", 0, 0, 0));
        toFrontPage(m);
        // A short drag with 0.1f turns no page, and both the front page and the reminder icon stay
        // as they were.
        m.flip(true, 0.1f);
        shows(m, TypePageView.DIA_FRENTE, today, FRONT);
        assertTrue(m.activity.findViewById(R.id.ivLembreteIcon).isShown());
        m.flip(false, 0.1f);
        shows(m, TypePageView.DIA_FRENTE, today, FRONT);
        assertTrue(m.activity.findViewById(R.id.ivLembreteIcon).isShown());

        m.flip(true);
        shows(m, TypePageView.DIA_VERSO, today, BACK);
        m.flip(false);
        shows(m, TypePageView.DIA_FRENTE, today, FRONT);
    }

    @Test
    public void theScreenOpensAgainWhenTheSystemRecreatesIt() {
        MainScreen.newProcess();
        // recreate tears the activity down and builds it again as a configuration change does, and
        // idle lets the new fragment settle before it is checked.
        MainActivity main = MainScreen.fromLauncher().recreate().get(); // a rotation, say
        AgendaScreens.idle();
        assertTrue(screen(main) instanceof MainFragment);
        assertTrue(main.findViewById(R.id.ivAbaDia).isShown());
    }

    /** Frames until the page of that date is shown (a page asked for by a worker thread). */
    static void awaitDate(MainScreen m, Calendar date) {
        await("page of " + day(date), () -> {
            // Frames are drawn on every poll before comparing, since the new page's date is seen
            // only after frames are drawn.
            m.frames();
            return day(date).equals(day(m.page.getCurrentCalendar()));
        });
    }

    @Test
    public void dayPrayerFarmingAndShareTabs() throws Exception {
        MainScreen m = MainScreen.launch();
        Calendar today = today(0), first = today(0);
        // The prayer and farming pages are dated the first of the month, whatever today is.
        first.set(Calendar.DAY_OF_MONTH, 1);
        m.tap(R.id.ivAbaOracao);
        m.frames();
        shows(m, TypePageView.ORACAO, first, PRAYER);
        // Opening the prayer page writes one history row of type 1 for the month's first day.
        assertEquals(1, HistoricoDAO.getInstance(m.activity).recuperarDia(first.getTime(), 1).size());
        m.tap(R.id.ivAbaAgricola);
        m.frames();
        shows(m, TypePageView.AGRICOLA, first, FARMING);
        m.tap(R.id.ivAbaDia);
        m.frames();
        shows(m, TypePageView.DIA_FRENTE, today, FRONT);

        // front and back ("Sim") once the back page has been fetched ahead
        String name = m.page.getCurrentBitmapName();
        MainScreen.awaitTasks(); // the back page fetched ahead is written
        m.tap(R.id.ivAbaCompartilhar);
        // The negative button is "Sim", which shares the front and back pages together.
        answer(DialogInterface.BUTTON_NEGATIVE);
        Intent chooser = shadowOf(m.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is offered through the app's FileProvider, and its name includes the bitmap
        // name of the page shown.
        assertEquals("content://com.gartaro.folhinha.fileprovider/share_folhinha/folhinha_shared_" + name + ".png", uri.toString());
        Bitmap spread = BitmapFactory.decodeFile(cached(m, "folhinha_shared_" + name).getPath());
        // The shared image puts two pages side by side at 1200x800, so x = 30 lies on the left
        // page and x = 1170 on the right one.
        assertEquals(1200, spread.getWidth());
        assertEquals(800, spread.getHeight());
        assertEquals(FRONT, spread.getPixel(30, 400));
        assertEquals(BACK, spread.getPixel(1170, 400));

        // the cover and the page ("Não")
        m.tap(R.id.ivAbaCompartilhar);
        // The positive button is "Não": cover on the left and current page on the right, written
        // under the same file name, so the earlier image is replaced.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(m.activity).getNextStartedActivity().getAction());
        spread = BitmapFactory.decodeFile(cached(m, "folhinha_shared_" + name).getPath());
        assertEquals(COVER, spread.getPixel(30, 400));
        assertEquals(FRONT, spread.getPixel(1170, 400));
    }

    @Test
    public void searchTab() throws Exception {
        MainScreen m = MainScreen.launch();
        int year = today(0).get(Calendar.YEAR);
        ConnectivityManager cm = (ConnectivityManager) m.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager network = shadowOf(cm);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI), mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // With both network infos null, the app sees no connection.
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);

        // offline: a year whose cover the store left in the files opens with no request
        try (FileOutputStream out = new FileOutputStream(cached(m, "folhinha" + (year - 1)))) {
            // A blank 4x6 PNG saved under last year's cover name lets the offline search open that
            // year.
            Bitmap.createBitmap(4, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        m.search(year - 1, Calendar.JUNE, 10);
        m.frames();
        assertEquals(TypePageView.DIA_FRENTE, m.page.getCurrentPageView());
        assertEquals(day(date(year - 1, Calendar.JUNE, 10)), day(m.page.getCurrentCalendar()));
        // offline and unknown year
        m.search(year - 2, Calendar.MARCH, 10);
        assertEquals("Sem internet. Tente mais tarde!", ShadowToast.getTextOfLatestToast());

        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        // online: the server is asked (HEAD) whether the year is published
        m.search(year - 2, Calendar.MARCH, 10);
        // The online result arrives from a worker thread, hence awaitDate instead of one frames
        // call.
        awaitDate(m, date(year - 2, Calendar.MARCH, 10));
        shows(m, TypePageView.DIA_FRENTE, date(year - 2, Calendar.MARCH, 10), FRONT);
        // sharing with the cover ("Não"), whose year's cover was never fetched: nothing is shared
        m.tap(R.id.ivAbaCompartilhar);
        // That year's cover was never fetched, so sharing with the cover starts no activity at
        // all.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertNull(shadowOf(m.activity).getNextStartedActivity());
        // Five years ahead is not published: the toast is waited for, and the page stays on the
        // date searched before.
        m.search(year + 5, Calendar.MARCH, 10);
        await("toast", () -> "Desculpe. O calendário ainda não está disponível!".equals(ShadowToast.getTextOfLatestToast()));
        m.frames();
        assertEquals(day(date(year - 2, Calendar.MARCH, 10)), day(m.page.getCurrentCalendar()));
    }

    static Calendar date(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // set changes only year, month and day, and keeps the current time, which day ignores.
        c.set(year, month, day);
        return c;
    }

    @Test
    public void zoomButton() {
        MainScreen m = MainScreen.launch();
        toFrontPage(m);
        assertTrue(m.activity.findViewById(R.id.fab).isShown());
        TouchImageView zoom = m.activity.findViewById(R.id.expanded_image);
        // The subscription flag gates the zoom; below, with the flag cleared, the same button
        // leads to the store.
        Util.setAssinar(true); // test code only: the subscription as the store would report it
        m.tap(R.id.fab);
        assertEquals(View.VISIBLE, zoom.getVisibility());
        Bitmap shown = ((BitmapDrawable) zoom.getDrawable()).getBitmap();
        // The zoomed bitmap has the page view's width, and the pixel at 1/50 of its width falls on
        // the front page background.
        assertEquals(m.page.getWidth(), shown.getWidth());
        assertEquals(FRONT, shown.getPixel(shown.getWidth() / 50, shown.getHeight() / 2));
        m.tap(R.id.fab);
        assertEquals(View.GONE, zoom.getVisibility());

        Util.setAssinar(false);
        m.tap(R.id.fab);
        assertTrue(screen(m.activity) instanceof MarketFragment);
    }

    @Test
    public void reminderIconAndBadge() {
        MainScreen m = MainScreen.launch();
        AgendaDAO agenda = AgendaDAO.getInstance(m.activity);
        agenda.inserir(new Agenda(new Date(), 3, "Consulta", 0, 0, 0));
        // The last argument marks this reminder as read, so the badge counts only the first one:
        // "1".
        agenda.inserir(new Agenda(new Date(), 5, "Missa", 0, 0, 1)); // already read
        toFrontPage(m);
        assertTrue(m.activity.findViewById(R.id.ivLembreteIcon).isShown());
        TextView badge = m.activity.findViewById(R.id.tvLembreteTotal);
        assertTrue(badge.isShown());
        assertEquals("1", badge.getText().toString());

        m.tap(R.id.ivLembreteIcon);
        assertTrue(screen(m.activity) instanceof LembretesFragment);
    }

    @Test
    public void wordGame() {
        MainScreen m = MainScreen.launch();
        int year = today(0).get(Calendar.YEAR);
        // The search waits until GlobalData reports a phrase for (1, 15); January 15 is the day
        // whose page then shows the game icon.
        await("phrase list", () -> GlobalData.isFrase(1, 15));
        m.search(year, Calendar.JANUARY, 15);
        awaitDate(m, date(year, Calendar.JANUARY, 15));
        assertTrue(m.activity.findViewById(R.id.ivGame).isShown());

        m.tap(R.id.ivGame);
        Dialog game = ShadowDialog.getLatestDialog();
        GridLayout grid = (GridLayout) ((ViewGroup) game.findViewById(R.id.lnLayGame)).getChildAt(0);
        List<WordFindView> words = new ArrayList<>();
        collect(game.findViewById(R.id.layWords), WordFindView.class, words);
        assertTrue(words.size() >= 3);
        for (WordFindView word : words) {
            // The scroll is added only after the last word is found, so it must be absent before
            // every selection.
            assertNull(pergaminho(game));
            WordFindComponent[] ends = find(grid, word.getText());
            select(ends[0], ends[1]);
            assertTrue(word.getText(), word.isChecked());
        }

        PergaminhoView scroll = pergaminho(game);
        assertEquals("Este dia é um presente: viva cada hora com gratidão.", scroll.getFrase());
        assertEquals("Sl 118,24", scroll.getVersiculo());
        // the scroll unrolls, shows the phrase, and a touch rolls it up: drawn as the screen would
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        draw(game.getWindow());
        MainScreen.touch(scroll, MotionEvent.ACTION_DOWN, SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), 50, 50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(game.isShowing());
        draw(game.getWindow());
        assertFalse(game.isShowing());
    }

    /** One frame of the window drawn, as the screen would draw it. */
    static void draw(Window w) {
        View v = w.getDecorView();
        // Drawing the decor view into an offscreen bitmap of its own size runs every view's draw,
        // just as one frame on a screen would.
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    static <T> void collect(View v, Class<T> type, List<T> into) {
        // Depth-first in child order, including v itself, so the words keep their on-screen order.
        if (type.isInstance(v)) into.add(type.cast(v));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), type, into);
    }

    static PergaminhoView pergaminho(Dialog game) {
        ViewGroup lay = game.findViewById(R.id.layPergaminho);
        // If the layout is empty, getChildAt(-1) returns null, and the method then returns null as
        // it does when no scroll is shown.
        View last = lay.getChildAt(lay.getChildCount() - 1);
        return last instanceof PergaminhoView ? (PergaminhoView) last : null;
    }

    /** A finger drawn over the grid from one cell to another. */
    static void select(WordFindComponent from, WordFindComponent to) {
        long t = SystemClock.uptimeMillis();
        // Cell positions are relative to the grid, so the difference of the two cells plus half a
        // cell is the target centre in from's own coordinates; with from at left 0, to at left 300
        // and cells 100 wide, x is 350.
        float x = to.getLeft() - from.getLeft() + from.getWidth() / 2f, y = to.getTop() - from.getTop() + from.getHeight() / 2f;
        // All three events go to the start cell and share downTime t, making one gesture that the
        // cell follows across the grid.
        MainScreen.touch(from, MotionEvent.ACTION_DOWN, t, t, from.getWidth() / 2f, from.getHeight() / 2f);
        MainScreen.touch(from, MotionEvent.ACTION_MOVE, t, t + 50, x, y);
        MainScreen.touch(from, MotionEvent.ACTION_UP, t, t + 100, x, y);
    }

    /** First and last cell of a straight line of the grid that reads the word. */
    static WordFindComponent[] find(GridLayout grid, String word) {
        // rows assumes every row is full; n is the number of steps between first and last letter,
        // so a five-letter word has n = 4.
        int cols = grid.getColumnCount(), rows = grid.getChildCount() / cols, n = word.length() - 1;
        // Every cell is tried as a start in four directions: right, left, down and up; diagonals
        // are never searched.
        for (int i = 0; i < grid.getChildCount(); i++) for (int[] d : new int[][]{{0, 1}, {0, -1}, {1, 0}, {-1, 0}}) {
            // The end cell is computed first, and the read loop runs only when that cell lies
            // inside the grid; for example r = 2, c = 1, right and n = 4 need at least six
            // columns.
            int r = i / cols, c = i % cols, er = r + d[0] * n, ec = c + d[1] * n;
            StringBuilder read = new StringBuilder();
            for (int k = 0; k <= n && er >= 0 && er < rows && ec >= 0 && ec < cols; k++)
                read.append(((WordFindComponent) grid.getChildAt((r + d[0] * k) * cols + c + d[1] * k)).getText());
            if (read.toString().equals(word))
                return new WordFindComponent[]{(WordFindComponent) grid.getChildAt(i), (WordFindComponent) grid.getChildAt(er * cols + ec)};
        }
        throw new AssertionError(word + " not in the grid");
    }
}
