/*
 * Checks the reminders list opened from the widget intent and the AgendaDAO queries behind it:
 * today's list, day and month lookups, marking a day read, and reopening the database after a
 * close. Rows come from add with a repeat code of 0 none, 1 weekly, 2 monthly or 3 yearly, and a
 * status that leuDia moves from 0 to 1; status 2 rows are left out of every query checked here.
 * Both queries return rows in ascending stored date, which fixes the expected order of each list.
 * Each test starts and ends with MainScreen.newProcess.
 */
package com.gartaro.folhinha;

import static com.gartaro.folhinha.AgendaScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.gartaro.folhinha.testsupport.MainScreen;
import com.gartaro.folhinha.agenda.AdapterAgendaDataGroup;
import com.gartaro.folhinha.database.Agenda;
import com.gartaro.folhinha.database.AgendaDAO;
import com.gartaro.folhinha.database.HistoricoDAO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import layout.AgendaFragment;
import layout.LembretesFragment;

/** The reminders list, and AgendaDAO's day and month queries and leuDia it rests on. */
@RunWith(RobolectricTestRunner.class)
public class RemindersListTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private AgendaDAO dao;

    @Before
    public void setUp() {
        MainScreen.newProcess();
        // Taken after newProcess rather than in a field initializer, so each test gets the DAO
        // after the reset.
        dao = AgendaDAO.getInstance(app);
    }

    private Agenda add(Date d, String texto, int repete, int status) {
        // The second argument is the icon and the fifth is 0 in every call here; after inserir the
        // row's id is read through getIdAgenda.
        Agenda a = new Agenda(d, 1, texto, repete, 0, status);
        dao.inserir(a);
        return a;
    }

    private static List<String> textos(List<Agenda> lista) {
        List<String> r = new ArrayList<>();
        for (Agenda a : lista)
            r.add(a.getDsAgenda());
        return r;
    }

    @After
    public void tearDown() {
        MainScreen.newProcess(); // nothing of this test's app state reaches the next test
    }

    /** The widget's reminder button opens MainActivity on today's reminders (extra Action 1). */
    @Test
    public void todayRemindersGroupedByDateMarkReadAndOpenTheEditor() {
        Calendar hoje = Calendar.getInstance();
        Calendar semanaPassada = (Calendar) hoje.clone();
        // Two weeks back falls on today's weekday, so the weekly reminder shows today although its
        // stored date is another day.
        semanaPassada.add(Calendar.DATE, -14);
        Calendar amanha = (Calendar) hoje.clone();
        amanha.add(Calendar.DATE, 1);
        Agenda semanal = add(semanaPassada.getTime(), "Aula", 1, 0);
        Agenda dentista = add(hoje.getTime(), "Dentista", 0, 0);
        add(amanha.getTime(), "Amanhã", 0, 0);

        MainActivity main = open(new Intent(app, MainActivity.class).putExtra("Action", 1));
        assertTrue(screen(main) instanceof LembretesFragment);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The toolbar menu is empty on this screen.
        assertEquals("no Abreviaturas or Sobre here", 0, toolbar.getMenu().size());
        ListView lv = screen(main).getView().findViewById(R.id.lvAgenda);
        AdapterAgendaDataGroup lista = (AdapterAgendaDataGroup) lv.getAdapter();
        // Headers (view type 1) sit at positions 0 and 2, each followed by its reminder;
        // tomorrow's reminder is not listed.
        assertEquals("header, weekly repeat, header, today's", 4, lista.getCount());
        assertEquals(1, lista.getItemViewType(0));
        assertEquals("Aula", ((Agenda) lista.getItem(1)).getDsAgenda());
        assertEquals(1, lista.getItemViewType(2));
        assertEquals("Dentista", ((Agenda) lista.getItem(3)).getDsAgenda());
        TextView dia = lv.getChildAt(2).findViewById(R.id.tvDay);
        assertEquals(String.valueOf(hoje.get(Calendar.DAY_OF_MONTH)), dia.getText().toString());
        // A reminder row's text ends with a colon, a line break and the reminder's text.
        assertTrue(((TextView) lv.getChildAt(1).findViewById(R.id.tvLembrete)).getText().toString().endsWith(":\nAula"));

        // Opening the list marks today's stored reminder read (1) but leaves the weekly one,
        // stored on another day, at 0.
        assertEquals("today read", 1, dao.recuperar(dentista.getIdAgenda()).getStAgenda());
        assertEquals("stored on another day", 0, dao.recuperar(semanal.getIdAgenda()).getStAgenda());

        // Tapping a reminder opens the editor, where a one-off reminder shows "no repeat" checked
        // and disabled.
        lv.performItemClick(lv.getChildAt(3), 3, lista.getItemId(3));
        idle();
        assertTrue(screen(main) instanceof AgendaFragment);
        EditText texto = screen(main).getView().findViewById(R.id.etLembrete);
        assertEquals("Dentista", texto.getText().toString());
        RadioButton nao = screen(main).getView().findViewById(R.id.rbRepeatNao);
        assertTrue(nao.isChecked());
        assertFalse(nao.isEnabled());
    }

    @Test
    public void dayQueryMatchesTheDateAndRepeatsFallingOnIt() {
        // Wednesday 10 March 2027
        add(date(2027, Calendar.MARCH, 10), "hoje", 0, 0);
        add(date(2027, Calendar.MARCH, 10), "hoje lido", 0, 1);
        add(date(2027, Calendar.MARCH, 10), "hoje apagado", 0, 2);
        add(date(2027, Calendar.MARCH, 11), "amanhã", 0, 0);
        add(date(2027, Calendar.FEBRUARY, 24), "quarta semanal", 1, 2);
        add(date(2027, Calendar.FEBRUARY, 25), "quinta semanal", 1, 0);
        add(date(2026, Calendar.DECEMBER, 10), "dia 10 mensal", 2, 0);
        add(date(2027, Calendar.JANUARY, 11), "dia 11 mensal", 2, 0);
        add(date(2020, Calendar.MARCH, 10), "10 março anual", 3, 0);
        add(date(2020, Calendar.APRIL, 10), "10 abril anual", 3, 0);

        // Repeats match only when they fall on the day: weekly from Wednesday 24 February, monthly
        // on the 10th, yearly on 10 March; status 2 rows drop out, and the order follows the
        // stored dates 2020, 2026, 2027.
        assertEquals(List.of("10 março anual", "dia 10 mensal", "quarta semanal", "hoje", "hoje lido"),
                textos(dao.recuperarDia(date(2027, Calendar.MARCH, 10))));
    }

    @Test
    public void monthQueryMatchesTheMonthWeeklyAndMonthlyRepeats() {
        add(date(2027, Calendar.MARCH, 10), "março", 0, 0);
        add(date(2025, Calendar.MARCH, 31), "março de outro ano", 0, 1);
        add(date(2027, Calendar.MARCH, 12), "março apagado", 0, 2);
        add(date(2027, Calendar.APRIL, 1), "abril", 0, 0);
        add(date(2026, Calendar.JUNE, 3), "semanal", 1, 0);
        add(date(2026, Calendar.JUNE, 20), "mensal", 2, 0);
        add(date(2020, Calendar.MARCH, 1), "1º de março anual", 3, 0);

        // Plain rows match by month and year, except "março de outro ano" from March 2025, which
        // is listed too; weekly and monthly repeats from June 2026 appear whatever their day, the
        // yearly one by its month; "abril" and the status 2 row drop out; the order follows the
        // stored dates.
        assertEquals(List.of("1º de março anual", "março de outro ano", "semanal", "mensal", "março"),
                textos(dao.recuperarMes(date(2027, Calendar.MARCH, 1))));
    }

    @Test
    public void leuDiaMarksOnlyThatDaysUnreadReminders() {
        Agenda novo = add(date(2027, Calendar.MARCH, 10), "novo", 0, 0);
        Agenda apagado = add(date(2027, Calendar.MARCH, 10), "apagado", 0, 2);
        Agenda outroDia = add(date(2027, Calendar.MARCH, 11), "outro dia", 0, 0);

        dao.leuDia(date(2027, Calendar.MARCH, 10));

        // Only that day's status 0 rows move to 1; the status 2 row and the next day's row are
        // left as they were.
        assertEquals(1, dao.recuperar(novo.getIdAgenda()).getStAgenda());
        assertEquals(2, dao.recuperar(apagado.getIdAgenda()).getStAgenda());
        assertEquals(0, dao.recuperar(outroDia.getIdAgenda()).getStAgenda());
    }

    /** A screen closes the shared database; the next screen's DAOs open it again. */
    @Test
    public void daosOpenTheDatabaseAgainAfterFecharConexao() {
        add(date(2027, Calendar.MARCH, 10), "hoje", 0, 0);
        HistoricoDAO.getInstance(app); // made before the close
        // Closes the database that both DAOs share.
        dao.fecharConexao();
        assertEquals(List.of("hoje"), textos(AgendaDAO.getInstance(app).recuperarDia(date(2027, Calendar.MARCH, 10))));
        // A HistoricoDAO obtained before the close still answers afterwards, here with an empty
        // history.
        assertTrue(HistoricoDAO.getInstance(app).recuperarTodos().isEmpty());
    }
}
