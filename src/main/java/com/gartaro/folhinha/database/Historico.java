/*
 * Pairs a day with an integer status, reading and writing the day as "yyyy-MM-dd" text with no
 * time part.
 */
package com.gartaro.folhinha.database;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Historico {
    Date dtHistorico;
    int stHistorico;

    public int getStHistorico() {
        return stHistorico;
    }

    public void setStHistorico(int stHistorico) {
        this.stHistorico = stHistorico;
    }

    public Historico(Date dtHistorico, int st) {
        this.dtHistorico = dtHistorico;
        this.stHistorico = st;
    }

    /**
     * Parses the day through getDate(String), so text that does not match "yyyy-MM-dd" leaves
     * dtHistorico null.
     */
    public Historico(String dtHistorico, int st) {
        this.dtHistorico = getDate(dtHistorico);
        this.stHistorico = st;
    }


    public Date getdtHistorico() {
        return dtHistorico;
    }

    public void setdtHistorico(Date dtHistorico) {
        this.dtHistorico = dtHistorico;
    }

    /**
     * dtHistorico must not be null here.
     */
    public String getDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return dateFormat.format(dtHistorico);
    }

    /**
     * Returns null rather than throwing on text that does not match, and it overwrites dtHistorico
     * as a side effect.
     */
    public Date getDate(String aDate) {
        ParsePosition pos = new ParsePosition(0);
        SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd");
        Date stringDate = simpledateformat.parse(aDate, pos);
        dtHistorico = stringDate;
        return stringDate;
    }
}
