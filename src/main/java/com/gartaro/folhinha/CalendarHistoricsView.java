package com.gartaro.folhinha;

import android.content.Context;
import android.util.AttributeSet;

import com.gartaro.folhinha.database.Historico;
import com.gartaro.folhinha.database.HistoricoDAO;
import com.gartaro.folhinha.pagecurl.IEventSelectDayListener;

import java.util.Calendar;
import java.util.Date;

/**
 * The month of Util.GetCalendarAtivo() with the days that have rows in HISTORICO (pages read)
 * marked. A tap on a day hands that day's Calendar to the listener given in SetOnSelectDay.
 */
public class CalendarHistoricsView extends CalendarView {

    private IEventSelectDayListener onSelectDay;

    public CalendarHistoricsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCalendar(Util.GetCalendarAtivo());
    }

    /**
     * Also reloads the marked days of the new month.
     */
    @Override
    public void setCalendar(Calendar calendar) {
        super.setCalendar(calendar);
        carregarHistorico();
    }

    private void carregarHistorico() {
        Calendar mes = getCalendar();
        diasMarcados.clear();

        // Any row of the day counts, whatever page of it was read
        for (Historico historico : HistoricoDAO.getInstance(getContext()).recuperarTodos()) {
            Date data = historico.getdtHistorico();
            if (data == null)
                continue;

            Calendar dia = Calendar.getInstance();
            dia.setTime(data);
            if (dia.get(Calendar.YEAR) == mes.get(Calendar.YEAR)
                    && dia.get(Calendar.MONTH) == mes.get(Calendar.MONTH))
                diasMarcados.add(dia.get(Calendar.DAY_OF_MONTH));
        }
        invalidate();
    }

    @Override
    protected String getTitulo() {
        return super.getTitulo() + " de " + getCalendar().get(Calendar.YEAR);
    }

    public void SetOnSelectDay(IEventSelectDayListener onSelectDay) {
        this.onSelectDay = onSelectDay;
    }

    /**
     * Only a tap on a day of the month selects; the title, the weekday letters and the empty cells
     * do nothing.
     */
    @Override
    protected void onToque(float x, float y) {
        int dia = getDiaEm(x, y);
        if (dia == 0 || onSelectDay == null)
            return;

        Calendar selecionado = getCalendar();
        selecionado.set(Calendar.DAY_OF_MONTH, dia);
        onSelectDay.onExecute(selecionado);
    }
}
