/*
 * Tests the reading history. At launch with an empty history, page files found in Share_folhinha
 * are turned into history rows. The history screen marks those days on a month grid, moves to the
 * previous month from the menu, and opens the main page flipper on a tapped day. The last test
 * calls HistoricoDAO directly to check repeated inserts and deleting a whole day.
 */
package com.gartaro.folhinha;

import static com.gartaro.folhinha.AgendaScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.gartaro.folhinha.testsupport.MainScreen;
import com.gartaro.folhinha.PageFlipView.PageFlipView;
import com.gartaro.folhinha.database.Historico;
import com.gartaro.folhinha.database.HistoricoDAO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

import layout.HistoricFragment;
import layout.MarketFragment;

/** The history screen, its seeding from the cached pages and HistoricoDAO's de-duplication. */
@RunWith(RobolectricTestRunner.class)
public class HistoryScreenTest {

    /**
     * JUnit builds a new instance for every test, so each test gets its own Calendars; setUp then
     * moves them to the first of the current and the previous month.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final Calendar mes = Calendar.getInstance();
    private final Calendar mesAnterior = Calendar.getInstance();

    @Before
    public void setUp() {
        MainScreen.newProcess();
        // Both are set to day 1 before the month is subtracted, so mesAnterior is the first of the
        // previous month, and its weekday is the one the tap position below depends on.
        mes.set(Calendar.DAY_OF_MONTH, 1);
        mesAnterior.set(Calendar.DAY_OF_MONTH, 1);
        mesAnterior.add(Calendar.MONTH, -1);
    }

    /** A cached page file as the page loader names it: yyyy_MM_dd_F.png. */
    private void paginaEmCache(Calendar c, int dia, String pagina) throws IOException {
        // mkdirs does nothing if the folder already exists, so repeated calls within one test
        // work.
        File pasta = new File(app.getFilesDir(), "Share_folhinha");
        pasta.mkdirs();
        // Calendar months are zero-based, hence the +1: day 3 of March with page F gives a name
        // ending in _03_03_F.png.
        String nome = String.format("%d_%02d_%02d_%s.png", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, dia, pagina);
        // createNewFile returns false when the file already exists, so the assertion also guards
        // against the same page being cached twice.
        assertTrue(new File(pasta, nome).createNewFile());
    }

    /**
     * Builds the yyyy-MM-dd text that the assertions compare with Historico.getDate, taking the
     * year and month from c and the day from the argument.
     */
    private static String dia(Calendar c, int dia) {
        return String.format("%d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, dia);
    }

    private static CalendarHistoricsView historico(MainActivity main) {
        assertTrue(screen(main) instanceof HistoricFragment);
        return screen(main).getView().findViewById(R.id.calendarioHistoric);
    }

    @After
    public void tearDown() {
        MainScreen.newProcess(); // nothing of this test's app state reaches the next test
    }

    @Test
    public void drawerHistoryMarksReadDaysPagesMonthsAndOpensTheTappedDay() throws IOException {
        // A front page on day 3 of this month and a back page on day 10 of the previous month
        // become the only days the grid may mark.
        paginaEmCache(mes, 3, "F");
        paginaEmCache(mesAnterior, 10, "V");
        MainActivity main = launch();
        drawer(main, R.id.nav_historic);
        assertTrue("unpaid: store", screen(main) instanceof MarketFragment);

        Util.setAssinar(true);
        drawer(main, R.id.nav_historic);
        CalendarHistoricsView v = historico(main);
        assertEquals(mes.get(Calendar.MONTH), v.getCalendar().get(Calendar.MONTH));
        // diasMarcados holds day numbers of the month shown, so day 10, which belongs to the
        // previous month, is absent here.
        assertEquals(Set.of(3), v.diasMarcados);

        menu(main, R.id.action_mes_anterior);
        v = historico(main);
        assertEquals(mesAnterior.get(Calendar.MONTH), v.getCalendar().get(Calendar.MONTH));
        assertEquals(mesAnterior.get(Calendar.YEAR), v.getCalendar().get(Calendar.YEAR));
        assertEquals(Set.of(10), v.diasMarcados);

        // the cell of day 10: seven columns from Sunday, eight rows (title, weekdays, six weeks)
        int posicao = mesAnterior.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + 9;
        // With day 1 in column (weekday − Sunday), day 10 sits nine cells later; if the 1st is a
        // Wednesday, posicao is 4 − 1 + 9 = 12, giving column 12 % 7 = 5 and week 12 / 7 = 1, and
        // the tap lands at the centre of grid row 1 + 2.5 = 3.5 of eight.
        tap(v, (posicao % 7 + 0.5f) * v.getWidth() / 7f, (posicao / 7 + 2.5f) * v.getHeight() / 8f);

        assertTrue(screen(main) instanceof MainFragment);
        PageFlipView pagina = screen(main).getView().findViewById(R.id.curl);
        // The renderer callbacks are called directly with a 720x1080 surface, and each of the
        // twenty frames is followed by idle so that queued work can bring the page to the tapped
        // date.
        pagina.onSurfaceCreated(null, null);
        pagina.onSurfaceChanged(null, 720, 1080);
        for (int i = 0; i < 20; i++) {
            pagina.onDrawFrame(null);
            idle();
        }
        // Both sides go through dia, so only year, month and day are compared, never the time of
        // day.
        assertEquals(dia(mesAnterior, 10), dia(pagina.getCurrentCalendar(), pagina.getCurrentCalendar().get(Calendar.DAY_OF_MONTH)));
    }

    @Test
    public void seedingFromCachedPagesRunsWhileTheHistoryIsEmpty() throws IOException {
        paginaEmCache(mes, 3, "F");
        paginaEmCache(mes, 3, "V");
        paginaEmCache(mesAnterior, 10, "F");
        // The year cover does not follow the yyyy_MM_dd_F pattern, and seeding must skip it.
        File capa = new File(app.getFilesDir(), "Share_folhinha/folhinha" + mes.get(Calendar.YEAR) + ".png");
        assertTrue(capa.createNewFile());

        launch();
        List<String> linhas = new ArrayList<>();
        for (Historico h : HistoricoDAO.getInstance(app).recuperarTodos())
            linhas.add(h.getDate() + "/" + h.getStHistorico());
        // Sorting both lists makes the comparison independent of the order in which the DAO
        // returns rows.
        linhas.sort(null);
        // Each cached day yields exactly one row of type 3 and one of type 4. That holds for day
        // 10, whose only file is a front page, and for day 3, whose two files add no duplicates.
        List<String> esperadas = new ArrayList<>(List.of(dia(mes, 3) + "/3", dia(mes, 3) + "/4",
                dia(mesAnterior, 10) + "/3", dia(mesAnterior, 10) + "/4"));
        esperadas.sort(null);
        assertEquals("one row per day and type; the cover is skipped", esperadas, linhas);

        // A page cached after the history already has rows adds nothing on the next launch, so the
        // count stays at 4.
        paginaEmCache(mes, 5, "F");
        launch();
        assertEquals("not seeded again", 4, HistoricoDAO.getInstance(app).recuperarTodos().size());
    }

    @Test
    public void inserirSkipsARepeatedDateAndTypeAndDeletarEmptiesTheDay() {
        HistoricoDAO dao = HistoricoDAO.getInstance(app);
        assertTrue(dao.inserir(new Historico("2027-03-10", 1)));
        // The same day given as a Date instead of a String, with the same type, counts as a
        // repeat, and inserir returns false.
        assertFalse(dao.inserir(new Historico(date(2027, Calendar.MARCH, 10), 1)));
        // A second type on the same day is a separate row.
        assertTrue(dao.inserir(new Historico("2027-03-10", 2)));
        assertEquals(1, dao.recuperarDia(date(2027, Calendar.MARCH, 10), 1).size());
        assertEquals(2, dao.recuperarTodos().size());
        // Deleting by date removes the rows of both types for that day.
        dao.deletar(date(2027, Calendar.MARCH, 10));
        assertTrue(dao.recuperarTodos().isEmpty());
    }
}
