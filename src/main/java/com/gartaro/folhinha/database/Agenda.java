/*
 * Holds one reminder: its date and time, description, icon id, repeat mode, status and reference
 * id. AgendaDAO builds it from a table row through the string constructor and writes it back
 * through getDateTime(), so both sides use the "yyyy-MM-dd HH:mm:ss" text. The fields have package
 * access, so other classes in this package can read or change them without the setters.
 */
package com.gartaro.folhinha.database;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Agenda implements ICalendario{
    Date dtAgenda;
    int idAgenda;
    int idIcon;
    String dsAgenda;
    int stRepeteMes;
    int stAgenda;
    int idReferencia;

    public int getStAgenda() {
        return stAgenda;
    }

    public void setStAgenda(int stAgenda) {
        this.stAgenda = stAgenda;
    }

    /**
     * Builds a reminder that has no row yet, so idAgenda stays 0 until AgendaDAO.inserir sets it.
     * An empty description is replaced by "Lembrete", and a null one throws NullPointerException
     * at length().
     */
    public Agenda(Date dtAgenda, int idIcon, String dsAgenda, int stMes, int idReferencia, int stAgenda){
        this.dtAgenda = dtAgenda;
        this.idIcon   = idIcon;
        if ( dsAgenda.length()==0) this.dsAgenda  = "Lembrete";
        else                       this.dsAgenda  = dsAgenda;
        this.stRepeteMes  = stMes;
        this.stAgenda     = stAgenda;
        this.idReferencia = idReferencia;
    }

    /**
     * Builds a reminder from row values. The date text is parsed with getDateTime(String), so text
     * that does not match the pattern leaves dtAgenda null. The description is taken as it is,
     * with no default.
     */
    public Agenda(int id, String dtAgenda, int idIcon, String dsAgenda, int stMes, int idReferencia, int stAgenda){
        this.dtAgenda = getDateTime(dtAgenda);
        this.idIcon   = idIcon;
        this.dsAgenda  = dsAgenda;
        this.stRepeteMes  = stMes;
        this.stAgenda   = stAgenda;
        this.idAgenda   = id;
        this.idReferencia = idReferencia;
    }

    public Date getDtAgenda() {
        return dtAgenda;
    }

    public void setDtAgenda(Date dtAgenda) { this.dtAgenda = dtAgenda; }

    public int getIdAgenda() {
        return idAgenda;
    }

    public void setIdAgenda(int idAgenda) {
        this.idAgenda = idAgenda;
    }

    public int getIdIcon() {
        return idIcon;
    }

    public void setIdIcon(int idIcon) { this.idIcon = idIcon; }

    public String getDsAgenda() {
        return dsAgenda;
    }

    public void setDsAgenda(String dsAgenda) {
        this.dsAgenda = dsAgenda;
    }

    public int getStRepeteMes() {return stRepeteMes; }

    public void setStRepeteMes(int stMes) { this.stRepeteMes = stMes; }

    public int getIdReferencia() {
        return idReferencia;
    }

    public void setIdReferencia(int idReferencia) {
        this.idReferencia = idReferencia;
    }

    /**
     * Gives the text that AgendaDAO stores in DT_AGENDA. dtAgenda must not be null here.
     */
    public String getDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return dateFormat.format(dtAgenda);
    }

    public String getDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return dateFormat.format(dtAgenda);
    }

    /**
     * The ParsePosition form of parse returns null instead of throwing when the text does not
     * match. This method also overwrites dtAgenda, so calling it changes this reminder's date.
     */
    public Date getDateTime(String aDate) {
        ParsePosition pos = new ParsePosition(0);
        SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date stringDate = simpledateformat.parse(aDate, pos);
        dtAgenda = stringDate;
        return stringDate;
    }
}
