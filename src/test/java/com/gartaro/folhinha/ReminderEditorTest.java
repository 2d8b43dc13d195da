/*
 * Drives the reminder editor through MainActivity under Robolectric and checks the Agenda rows its
 * save writes. Each test starts and ends with MainScreen.newProcess, opens screens with the
 * AgendaScreens helpers, and reads the rows back through AgendaDAO. A save is an icon tap in the
 * editor's grid followed by answerYes on the confirmation; the rows then show the dates that the
 * repeat settings expand to. Util.setAssinar(true) is needed first, because while unpaid both the
 * editor and the delete action lead to the store.
 */
package com.gartaro.folhinha;

import static com.gartaro.folhinha.AgendaScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.gartaro.folhinha.testsupport.MainScreen;
import com.gartaro.folhinha.database.Agenda;
import com.gartaro.folhinha.database.AgendaDAO;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import layout.AgendaFragment;
import layout.LembretesFragment;
import layout.MarketFragment;

/** The reminder editor, and the repetition dates and caps of its save. */
@RunWith(RobolectricTestRunner.class)
public class ReminderEditorTest {

    @Before
    public void setUp() {
        // Resets before each test as well as after, so every test begins as in a fresh process
        // whatever ran earlier.
        MainScreen.newProcess();
    }

    private static List<Agenda> rows(MainActivity main) {
        // Asking for every row from 1 January 1900 on returns all reminders the tests insert; the
        // assertions read them in ascending date order (index i is the i-th weekly date).
        return AgendaDAO.getInstance(main).recuperarTodos(date(1900, Calendar.JANUARY, 1));
    }

    private static View editor(MainActivity main) {
        // Fails here with a clear cause when another screen is current, rather than later as a
        // null view lookup.
        assertTrue(screen(main) instanceof AgendaFragment);
        return screen(main).getView();
    }

    private static void tapIcon(MainActivity main, int position) {
        GridView grade = editor(main).findViewById(R.id.gridViewIcones);
        // Grid position p is saved as icon id p + 1: position 4 gives getIdIcon 5 and position 8
        // gives 9 in the tests below.
        assertEquals("icons", 27, grade.getAdapter().getCount());
        // performItemClick is given the laid-out child at that position; idle() then runs the
        // posted work, such as the snackbar or the confirmation dialog.
        grade.performItemClick(grade.getChildAt(position), position, grade.getItemIdAtPosition(position));
        idle();
    }

    @After
    public void tearDown() {
        MainScreen.newProcess(); // nothing of this test's app state reaches the next test
    }

    @Test
    public void drawerAgendaSavesAWeeklyReminderPickedByIcon() {
        MainActivity main = launch();
        // While unpaid, the agenda entry is gated and opens the store instead of the editor.
        drawer(main, R.id.nav_agenda);
        assertTrue("unpaid: store", screen(main) instanceof MarketFragment);
        Util.setAssinar(true);
        drawer(main, R.id.nav_agenda);
        // its view made again, as on a return from a back stack: still 27 icons (tapIcon)
        main.getSupportFragmentManager().beginTransaction().detach(screen(main)).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(screen(main)).commitNow();
        View v = editor(main);

        // An icon tap with no reminder text saves nothing: the snackbar asks for text and no row
        // is written.
        tapIcon(main, 4);
        TextView aviso = main.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Digite algum lembrete para salvar!", aviso.getText().toString());
        assertTrue(rows(main).isEmpty());

        ((EditText) v.findViewById(R.id.etLembrete)).setText("Natação");
        // The calendar icon shows the library's date dialog under its tag; picking a day and
        // pressing OK copies the date into the editor's DatePicker.
        v.findViewById(R.id.ivCalendar).performClick();
        idle();
        DatePickerDialog dialogo = (DatePickerDialog) main.getSupportFragmentManager().findFragmentByTag("Datepickerdialog");
        // Calendar months are zero-based, so MARCH is 2 both in this call and in the DatePicker
        // check.
        dialogo.onDayOfMonthSelected(2027, Calendar.MARCH, 10);
        dialogo.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        idle();
        DatePicker data = v.findViewById(R.id.datePicker);
        assertEquals(List.of(2027, Calendar.MARCH, 10), List.of(data.getYear(), data.getMonth(), data.getDayOfMonth()));

        // Only "yes" is clicked, with no frequency, and the rows below come out seven days apart,
        // so weekly is the frequency in effect.
        v.findViewById(R.id.rbRepeatSim).performClick();
        assertEquals(View.VISIBLE, v.findViewById(R.id.rlRepetir).getVisibility());
        ((EditText) v.findViewById(R.id.etNumVezes)).setText("3");
        tapIcon(main, 4);
        answerYes();

        List<Agenda> salvos = rows(main);
        // A count of 3 gives three rows: 10, 17 and 24 March 2027, i.e. 10 + 7 * i for i = 0, 1,
        // 2.
        assertEquals(3, salvos.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(date(2027, Calendar.MARCH, 10 + 7 * i), salvos.get(i).getDtAgenda());
            assertEquals("Natação", salvos.get(i).getDsAgenda());
            assertEquals(5, salvos.get(i).getIdIcon());
            // Expanded rows carry stRepeteMes 0: each repetition is its own dated row, not a flag
            // on one row.
            assertEquals(0, salvos.get(i).getStRepeteMes());
        }
        // After the save the editor closes back to the main screen.
        assertTrue("back on the main screen", screen(main) instanceof MainFragment);
    }

    /** Fills a new reminder on that day of March 2027 (repeat: 0 none, else the detail tag) and saves it; returns and clears the rows. */
    private static List<Agenda> save(MainActivity main, int repete, String vezes, int dia) {
        // Opens a new editor from the drawer; the caller must already have enabled the
        // subscription.
        drawer(main, R.id.nav_agenda);
        View v = editor(main);
        ((EditText) v.findViewById(R.id.etLembrete)).setText("Lembrete " + repete + "/" + vezes);
        ((DatePicker) v.findViewById(R.id.datePicker)).updateDate(2027, Calendar.MARCH, dia);
        if (repete > 0) {
            v.findViewById(R.id.rbRepeatSim).performClick();
            // Index 1, 2 or 3 picks weekly, monthly or yearly; slot 0 is never read, as this
            // branch runs only for repete > 0.
            v.findViewById(new int[]{0, R.id.rbRepeatSemanal, R.id.rbRepeatMensal, R.id.rbRepeatAnual}[repete]).performClick();
            ((EditText) v.findViewById(R.id.etNumVezes)).setText(vezes);
        }
        tapIcon(main, 0);
        answerYes();
        List<Agenda> salvos = rows(main);
        for (Agenda a : salvos)
            AgendaDAO.getInstance(main).deletar(a);
        return salvos;
    }

    @Test
    public void repetitionDatesAndCaps() {
        MainActivity main = launch();
        Util.setAssinar(true);
        Date inicio = date(2027, Calendar.MARCH, 10);

        // Yearly twice from 10 March 2027 gives 10 March 2027 and 10 March 2028.
        List<Agenda> anual = save(main, 3, "2", 10);
        assertEquals(List.of(inicio, date(2028, Calendar.MARCH, 10)),
                List.of(anual.get(0).getDtAgenda(), anual.get(1).getDtAgenda()));

        // As with yearly: the first monthly record is on the chosen date, then a month on each.
        List<Agenda> mensal = save(main, 2, "2", 10);
        assertEquals(List.of(inicio, date(2027, Calendar.APRIL, 10)),
                List.of(mensal.get(0).getDtAgenda(), mensal.get(1).getDtAgenda()));
        assertEquals(0, mensal.get(1).getStRepeteMes());
        // From 31 March, April has no 31st, so the second row falls on 30 April; the third returns
        // to 31 May rather than staying on the 30th, so each date is counted from the start date,
        // not from the previous row.
        List<Agenda> dia31 = save(main, 2, "3", 31);
        assertEquals(List.of(date(2027, Calendar.MARCH, 31), date(2027, Calendar.APRIL, 30), date(2027, Calendar.MAY, 31)),
                List.of(dia31.get(0).getDtAgenda(), dia31.get(1).getDtAgenda(), dia31.get(2).getDtAgenda()));

        // A weekly count of 400 is cut to 365 rows, the last one (index 364) being 364 weeks after
        // the start.
        List<Agenda> teto = save(main, 1, "400", 10);
        assertEquals("capped", 365, teto.size());
        assertEquals(date(2027, Calendar.MARCH, 10 + 7 * 364), teto.get(364).getDtAgenda());

        // A count of 0 still saves one row on the start date, with no repeat flag.
        List<Agenda> zero = save(main, 1, "0", 10);
        assertEquals(1, zero.size());
        assertEquals(inicio, zero.get(0).getDtAgenda());
        assertEquals(0, zero.get(0).getStRepeteMes());

        // An empty count saves a single row that keeps the weekly repeat as stRepeteMes 1.
        List<Agenda> semContagem = save(main, 1, "", 10);
        assertEquals("one record carrying the repeat", 1, semContagem.size());
        assertEquals(inicio, semContagem.get(0).getDtAgenda());
        assertEquals(1, semContagem.get(0).getStRepeteMes());

        List<Agenda> unico = save(main, 0, "", 10);
        assertEquals(1, unico.size());
        assertEquals(0, unico.get(0).getStRepeteMes());
    }

    /** Opens today's reminders as the widget does, taps the one listed, and returns the editor. */
    private static View editTodays(MainActivity main) {
        // The widget intent (extra Action 1) must have opened today's list.
        assertTrue(screen(main) instanceof LembretesFragment);
        ListView lv = screen(main).getView().findViewById(R.id.lvAgenda);
        // Position 1 is the first reminder, after the date header at position 0.
        lv.performItemClick(lv.getChildAt(1), 1, lv.getItemIdAtPosition(1));
        idle();
        return editor(main);
    }

    @Test
    public void listedReminderIsUpdatedAndDeletedFromTheMenuWhenSubscribed() {
        AgendaDAO dao = AgendaDAO.getInstance(RuntimeEnvironment.getApplication());
        // Arguments in the same order as RemindersListTest.add: icon 2, text, repeat 1 (weekly),
        // then 0 and status 0; new Date() puts it on today's list.
        Agenda aula = new Agenda(new Date(), 2, "Aula", 1, 0, 0);
        dao.inserir(aula);
        Intent widget = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("Action", 1);
        MainActivity main = open(widget);

        View v = editTodays(main);
        assertEquals("Aula", ((EditText) v.findViewById(R.id.etLembrete)).getText().toString());
        // A stored weekly repeat opens with "yes" and weekly checked and the monthly choice
        // disabled.
        assertTrue(((RadioButton) v.findViewById(R.id.rbRepeatSim)).isChecked());
        assertTrue(((RadioButton) v.findViewById(R.id.rbRepeatSemanal)).isChecked());
        assertFalse(v.findViewById(R.id.rbRepeatMensal).isEnabled());
        ((EditText) v.findViewById(R.id.etLembrete)).setText("Aula de violão");
        // Icon position 8 is saved as icon id 9.
        tapIcon(main, 8);
        answerYes();

        // Editing updates the row in place: still one row, found under the original id.
        assertEquals(1, rows(main).size());
        Agenda salvo = dao.recuperar(aula.getIdAgenda());
        assertEquals("Aula de violão", salvo.getDsAgenda());
        assertEquals(9, salvo.getIdIcon());
        assertEquals("repeat kept", 1, salvo.getStRepeteMes());

        editTodays(main);
        // Delete is gated too: while unpaid, the menu action opens the store and the row survives.
        menu(main, R.id.action_excluir_lembrete);
        assertTrue("unpaid: store", screen(main) instanceof MarketFragment);
        assertNotNull(dao.recuperar(aula.getIdAgenda()));

        Util.setAssinar(true);
        // Reopens from the widget intent, since the store has replaced the list screen.
        main = open(widget);
        editTodays(main);
        menu(main, R.id.action_excluir_lembrete);
        // Once subscribed, the delete removes the row and returns to an empty list.
        assertNull(dao.recuperar(aula.getIdAgenda()));
        assertTrue(screen(main) instanceof LembretesFragment);
        assertEquals(0, ((ListView) screen(main).getView().findViewById(R.id.lvAgenda)).getAdapter().getCount());
    }
}
