/*
 * Declares get and set access to an agenda date for implementing types.
 */
package com.gartaro.folhinha.database;

import java.util.Date;

public interface ICalendario {

    public void setDtAgenda(Date dtAgenda);
    public Date getDtAgenda();
}
