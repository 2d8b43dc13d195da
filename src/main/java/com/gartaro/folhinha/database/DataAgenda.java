/*
 * Wraps a bare date as an ICalendario, so it can sit in the same ICalendario-typed collection as
 * Agenda reminders.
 */
package com.gartaro.folhinha.database;

import java.util.Date;

public class DataAgenda  implements ICalendario {
    Date dtAgenda;

    public DataAgenda(Date dtAgenda) {
        this.dtAgenda = dtAgenda;
    }


    public Date getDtAgenda() {
        return dtAgenda;
    }

    public void setDtAgenda(Date dtAgenda) {
        this.dtAgenda = dtAgenda;
    }
}
