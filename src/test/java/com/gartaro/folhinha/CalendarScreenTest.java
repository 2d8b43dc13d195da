/*
 * Drives the calendar screen through the main activity. With no subscription the drawer item opens
 * the store; once the subscription flag is set it opens a year view. assertYear checks that view's
 * year label and its twelve month views after each step. Menu actions move the year, reminders are
 * saved through AgendaDAO, and tapping the March view opens a reminder list limited to that month.
 */
package com.gartaro.folhinha;

import static com.gartaro.folhinha.AgendaScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gartaro.folhinha.testsupport.MainScreen;
import com.gartaro.folhinha.agenda.AdapterAgendaDataGroup;
import com.gartaro.folhinha.database.Agenda;
import com.gartaro.folhinha.database.AgendaDAO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import layout.CalendarFragment;
import layout.LembretesFragment;
import layout.MarketFragment;

/** The calendar screen. */
@RunWith(RobolectricTestRunner.class)
public class CalendarScreenTest {

    /**
     * Indexed by zero-based month number, so MESES[m] is the view whose Calendar should report
     * month m, and MESES[2] is March.
     */
    private static final int[] MESES = {R.id.calendarioM0, R.id.calendarioM1, R.id.calendarioM2, R.id.calendarioM3,
            R.id.calendarioM4, R.id.calendarioM5, R.id.calendarioM6, R.id.calendarioM7, R.id.calendarioM8,
            R.id.calendarioM9, R.id.calendarioM10, R.id.calendarioM11};

    @Before
    public void setUp() {
        // Every test starts from a new process, as tearDown also ends with one, so the
        // subscription flag set below cannot leak into another test.
        MainScreen.newProcess();
    }

    @After
    public void tearDown() {
        MainScreen.newProcess(); // nothing of this test's app state reaches the next test
    }

    @Test
    public void drawerCalendarShowsYearPagesYearsAndOpensMonthReminders() {
        MainActivity main = launch();
        drawer(main, R.id.nav_calendar);
        // Without the subscription the calendar item is gated, and the drawer lands on the store
        // instead.
        assertTrue("unpaid: store", screen(main) instanceof MarketFragment);

        Util.setAssinar(true);
        drawer(main, R.id.nav_calendar);
        // The expected year is read from the clock at run time, so the test follows whatever year
        // it runs in.
        int ano = Calendar.getInstance().get(Calendar.YEAR);
        assertYear(main, ano);

        // Two steps forward and one back go from year Y to Y+1, Y+2 and then Y+1, so the
        // previous-year action is checked after the next-year one.
        menu(main, R.id.action_ano_posterior);
        menu(main, R.id.action_ano_posterior);
        menu(main, R.id.action_ano_anterior);
        assertYear(main, ano + 1);

        AgendaDAO dao = AgendaDAO.getInstance(main);
        // One reminder in March and one in April of the year shown; only the March one may appear
        // after tapping March.
        dao.inserir(new Agenda(date(ano + 1, Calendar.MARCH, 20), 4, "Vacina", 0, 0, 0));
        dao.inserir(new Agenda(date(ano + 1, Calendar.APRIL, 2), 5, "Aniversário", 0, 0, 0));

        // calendarioM2 is March, because Calendar months are zero-based and Calendar.MARCH is 2.
        View marco = screen(main).getView().findViewById(R.id.calendarioM2);
        tap(marco, marco.getWidth() / 2f, marco.getHeight() / 2f);

        assertTrue(screen(main) instanceof LembretesFragment);
        ListView lv = screen(main).getView().findViewById(R.id.lvAgenda);
        AdapterAgendaDataGroup lista = (AdapterAgendaDataGroup) lv.getAdapter();
        // Row 0 is the date header and row 1 the March reminder, so a count of 2 also proves that
        // the April reminder was left out.
        assertEquals("a date header and the March reminder", 2, lista.getCount());
        assertEquals("Vacina", ((Agenda) lista.getItem(1)).getDsAgenda());
    }

    private static void assertYear(MainActivity main, int ano) {
        assertTrue(screen(main) instanceof CalendarFragment);
        View v = screen(main).getView();
        assertEquals(String.valueOf(ano), ((TextView) v.findViewById(R.id.tvAno)).getText().toString());
        for (int m = 0; m < 12; m++) {
            Calendar c = ((CalendarView) v.findViewById(MESES[m])).getCalendar();
            assertEquals(ano, c.get(Calendar.YEAR));
            assertEquals(m, c.get(Calendar.MONTH));
        }
    }
}
