/*
 * Holds the single configuration value, the install date. ConfigDAO builds it from row text
 * through the (int, String) constructor and stores it through getDateTime(), both using
 * "yyyy-MM-dd HH:mm:ss".
 */
package com.gartaro.folhinha.database;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Config {
    private int idConfig;
    private Date dtInstall;

    /**
     * idConfig stays 0 until ConfigDAO.inserir sets it.
     */
    public Config(Date dtInstall) {
        this.dtInstall = dtInstall;
    }

    /**
     * Text that does not match the pattern leaves dtInstall null.
     */
    public Config(int idConfig, String dtInstall) {
        this.idConfig = idConfig;
        this.dtInstall = getDateTime(dtInstall);
    }

    public Config(int idConfig,Date dtInstall) {
        this.idConfig = idConfig;
        this.dtInstall = dtInstall;
    }

    public int getIdConfig() {
        return idConfig;
    }

    public void setIdConfig(int idConfig) {
        this.idConfig = idConfig;
    }

    public Date getDtInstall() {
        return dtInstall;
    }

    public void setDtInstall(Date dtInstall) {
        this.dtInstall = dtInstall;
    }

    public String getDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return dateFormat.format(dtInstall);
    }

    public String getDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return dateFormat.format(dtInstall);
    }

    /**
     * Returns null rather than throwing on text that does not match, and it overwrites dtInstall
     * as a side effect.
     */
    public Date getDateTime(String aDate) {
        ParsePosition pos = new ParsePosition(0);
        SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date stringDate = simpledateformat.parse(aDate, pos);
        dtInstall = stringDate;
        return stringDate;
    }
}
