/*
 * Tracks which printed page of a day-by-day calendar is showing and turns it into a local file
 * name and a download URL. The date in a Calendar shared with the caller decides an ordered list
 * of page codes (settingPage). index points into that list, and cplPage is the chosen code with
 * "??" replaced by the two-digit day. Next and Prior step through the list and roll the Calendar a
 * day forward or back when they run off either end, while the Current overloads jump to a date or
 * a page kind. getFile and getUrl read ano, mes, dia and cplPage, so they follow the last move;
 * readNext and readPrior peek at a neighbour by moving away and back.
 */
package com.gartaro.folhinha.PageFlipView;

import android.util.Log;

import com.gartaro.folhinha.Util;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;

public class PageInfo {
    /**
     * Page codes for the current date in display order; CRT, when present, is always first.
     */
    private LinkedList<String> pages;
    /**
     * Position in pages of the page showing; settingPage leaves it as it is, so callers that
     * rebuild pages set it themselves, as Current(Date) and Next's rollover do.
     */
    private int index;
    private int ano;
    /**
     * Stored 1-based (Calendar.MONTH + 1), while settingPage and the Calendar use 0-based months.
     */
    private int mes;
    private int dia;
    private Calendar calendar;
    private Calendar calendarPrev;
    /**
     * Current page code with the day filled in, e.g. "??_V" on day 7 gives "07_V"; CRT, 00_F and
     * 00_V stay as they are.
     */
    private String cplPage;
    /**
     * Set by PageCristo and cleared only by resetValues; while true, getFile and getUrl give the
     * year's image whatever cplPage holds.
     */
    private boolean stForceCristo;
    private TypePage typePage;
    private TypeAction typeAction;
    public enum TypePageView{ORACAO, AGRICOLA, DIA_FRENTE, DIA_VERSO, CRISTO}
    public enum TypePage{DEFAULT, INICIO_MES, INICIO_ANO}
    public enum TypeAction{NONE, NEXT, PRIOR}

    
    /**
     * Keeps the given Calendar itself, not a copy, so moves made here also change the caller's
     * Calendar; the first page shown is the one at index 0 for that date.
     */
    public PageInfo(Calendar calendar) {
        this.calendar = calendar;
        this.pages = new LinkedList<String>();
        this.index = 0;

        typeAction = TypeAction.NONE;
        Current();
    }
    public void resetValues(){
        stForceCristo=false;
    }
    /**
     * Rebuilds pages from scratch: the day's front and back, preceded by the month's two pages on
     * day 1, and also by CRT on the first of January.
     */
    public void setTypePage(TypePage type) {
        pages.clear();
        switch (type){
            case DEFAULT:
                pages.add("??_F");
                pages.add("??_V");
                break;
            case INICIO_MES:
                pages.add("00_F");
                pages.add("00_V");
                pages.add("??_F");
                pages.add("??_V");
                break;
            case INICIO_ANO:
                pages.add("CRT");
                pages.add("00_F");
                pages.add("00_V");
                pages.add("??_F");
                pages.add("??_V");
                break;

        }
    }
    /**
     * Any code other than the three fixed ones is a day page, front when it has "_F" (e.g. "15_F")
     * and back otherwise.
     */
    public TypePageView getCurrentPageView(){
        switch (cplPage) {
            case "CRT":
                return TypePageView.CRISTO;
            case "00_F":
                return TypePageView.ORACAO;
            case "00_V":
                return TypePageView.AGRICOLA;
            default:
                return cplPage.contains("_F") ? TypePageView.DIA_FRENTE : TypePageView.DIA_VERSO;
        }
    }
    /**
     * Gives a fixed number per page kind, independent of where the page stands in pages.
     */
    public int getCurrentPageIndex(){
        switch (cplPage) {
            case "CRT":
                return 5;
            case "00_F":
                return 1;
            case "00_V":
                return 2;
            default:
                return cplPage.contains("_F") ? 3 : 4;
        }
    }
    /**
     * True only for a CRT or day-front page whose Calendar date matches the device's current day,
     * month and year; the time of day is ignored.
     */
    public boolean getLiberado() {
        if((getCurrentPageView()==TypePageView.CRISTO) || (getCurrentPageView()==TypePageView.DIA_FRENTE)){
            //verificar se a data e a mesma
            int refDay = calendar.get(Calendar.DAY_OF_MONTH);
            int refMonth = calendar.get(Calendar.MONTH);
            int refYear = calendar.get(Calendar.YEAR);

            Calendar cal= Calendar.getInstance();

            return (refDay == cal.get(Calendar.DAY_OF_MONTH)) && (refMonth == cal.get(Calendar.MONTH)) && (refYear == cal.get(Calendar.YEAR));
        } else{
            return false;
        }
    }
    public int getAno(){
        return ano;
    }
    public int getMes(){
        return mes;
    }
    public int getDia(){
        return dia;
    }
    public Calendar getCalendar(){
        return calendar;
    }
    public TypeAction getTypeAction() {
        return typeAction;
    }
    public void setTypeAction(TypeAction typeAction) {
        this.typeAction = typeAction;
    }
    /**
     * Month is 0-based here, so (1, 0, y) is the first of January. Example: on the 15th, when that
     * is today, pages become [CRT, ??_F, ??_V]; on any other 15th just [??_F, ??_V].
     */
    public void settingPage(int day, int month, int year) {
        if(day==1){
            if(month==0){
                setTypePage(TypePage.INICIO_ANO);
            } else {
                setTypePage(TypePage.INICIO_MES);
            }
        } else {
            setTypePage(TypePage.DEFAULT);
        }



        Calendar cal = Calendar.getInstance();
        // Comparing with the device's date puts CRT in front on today's date whatever kind the day
        // is; the getFirst check keeps it from being added twice on the first of January.
        if((day==cal.get(Calendar.DAY_OF_MONTH)) && (month==cal.get(Calendar.MONTH)) && (year==cal.get(Calendar.YEAR))){
            //estamos na data corrente entao
            if(!pages.getFirst().equals("CRT")){
                pages.addFirst("CRT");
            }
        } else {
            // fora do inicio do ano o cristo so aparece na data corrente
            if(!((day==1) && (month==0)) && pages.getFirst().equals("CRT"))

                //remover primeira opcao
                pages.removeFirst();
        }
    }
    /**
     * Recomputes the page for the Calendar's date without moving index, so index must still fit
     * the rebuilt list.
     */
    public String Current(){
        Calendar myCalendar = Calendar.getInstance();
        myCalendar.setTime(calendar.getTime());

        int day = myCalendar.get(Calendar.DAY_OF_MONTH);
        int month = myCalendar.get(Calendar.MONTH);
        int year = myCalendar.get(Calendar.YEAR);
        settingPage(day, month, year);

        this.ano = year;
        this.mes = month + 1;
        this.dia = day;
        cplPage = pages.get(index).replace("??", String.format("%02d",day));
        Log.i("PAGE", cplPage);
        return cplPage;
    }
    /**
     * Moves the shared Calendar to date and shows its first page, which is CRT when date is today
     * or the first of January.
     */
    public String Current(Date date){
        index = 0;
        calendar.setTime(date);



        Calendar myCalendar = Calendar.getInstance();
        myCalendar.setTime(date);

        int day = myCalendar.get(Calendar.DAY_OF_MONTH);
        int month = myCalendar.get(Calendar.MONTH);
        int year = myCalendar.get(Calendar.YEAR);
        settingPage(day, month, year);

        this.ano = year;
        this.mes = month + 1;
        this.dia = day;
        cplPage = pages.get(index).replace("??", String.format("%02d",day));
        Log.i("PAGE", cplPage);
        return cplPage;
    }
    /**
     * ORACAO and AGRICOLA move the Calendar to day 1 of its month and take the first or second
     * month page; any other kind keeps date and index as they are.
     */
    public String Current(TypePageView pageView){
        if(pageView==TypePageView.ORACAO){
            index = 0;
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);
        } else if(pageView==TypePageView.AGRICOLA){
            index=1;
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);
        }

        Calendar myCalendar = Calendar.getInstance();
        myCalendar.setTime(calendar.getTime());

        int day = myCalendar.get(Calendar.DAY_OF_MONTH);
        int month = myCalendar.get(Calendar.MONTH);
        int year = myCalendar.get(Calendar.YEAR);
        settingPage(day, month, year);
        // com o cristo no inicio da lista as demais paginas ficam deslocadas
        if((pageView==TypePageView.ORACAO || pageView==TypePageView.AGRICOLA) && pages.getFirst().equals("CRT")){
            // Example: on the first of January CRT sits at 0, so AGRICOLA's index 1 becomes 2, the
            // "00_V" page.
            index+=1;
        }

        this.ano = year;
        this.mes = month + 1;
        this.dia = day;
        cplPage = pages.get(index).replace("??", String.format("%02d",day));
        Log.i("PAGE", cplPage);
        return cplPage;
    }
    /**
     * CRISTO starts at the date's first page, the cover where the date has one.
     */
    public String Current(Date date, TypePageView pageView){
        calendar.setTime(date);

        Calendar myCalendar = Calendar.getInstance();
        myCalendar.setTime(date);

        int day = myCalendar.get(Calendar.DAY_OF_MONTH);
        int month = myCalendar.get(Calendar.MONTH);
        int year = myCalendar.get(Calendar.YEAR);
        settingPage(day, month, year);
        // com o cristo no inicio da lista as demais paginas ficam deslocadas
        if(pageView==TypePageView.ORACAO){
            if(pages.getFirst().equals("CRT")){
                index = 1;
            } else {
                index = 0;
            }
        } else if(pageView==TypePageView.AGRICOLA){
            if(pages.getFirst().equals("CRT")){
                index = 2;
            } else {
                index = 1;
            }
        } else if(pageView==TypePageView.DIA_FRENTE){
            // on day 1 the month's pages come before the day's
            index = pages.indexOf("??_F");
        } else if(pageView==TypePageView.DIA_VERSO){
            // indexOf looks for the raw code before the day is filled in; every list settingPage
            // builds holds "??_F" and "??_V", so neither lookup gives -1.
            index = pages.indexOf("??_V");
        } else if(pageView==TypePageView.CRISTO){
            index = 0;
        }
        this.ano = year;
        this.mes = month + 1;
        this.dia = day;
        cplPage = pages.get(index).replace("??", String.format("%02d",day));
        Log.i("PAGE", cplPage);
        return cplPage;
    }
    /**
     * Builds the name from ano, mes and dia rather than cplPage, e.g. mes 3, dia 7, DIA_VERSO
     * gives "<ano>_03_07_V" with no extension; CRISTO gives "folhinha<year>.png" from the
     * Calendar's year.
     */
    public String getFile(TypePageView pageView) {
        String cplPageName = "00_F";
        switch (pageView){
            case CRISTO:
                cplPageName="CRT";
                break;
            case ORACAO:
                cplPageName="00_F";
                break;
            case AGRICOLA:
                cplPageName="00_V";
                break;
            case DIA_FRENTE:
                cplPageName = String.format("%02d",dia) + "_F";
                break;
            case DIA_VERSO:
                cplPageName = String.format("%02d",dia) + "_V";
                break;
        }

        String arquivo = ano + "_" + String.format("%02d",mes) + "_" + cplPageName;
        // se for cristo usa a folhinha do ano
        if(cplPageName.equals("CRT")){
            arquivo= "folhinha" + calendar.get(Calendar.YEAR) + ".png";
        }
        return arquivo;
    }
    /**
     * Same page codes as getFile(TypePageView); day and month pages are .gif under
     * Folhinhas/<ano>/<MM>/, the year image is .png under Folhinhas/<year>/.
     */
    public String getUrl(TypePageView pageView) {
        String cplPageName = "00_F";
        switch (pageView){
            case CRISTO:
                cplPageName="CRT";
                break;
            case ORACAO:
                cplPageName="00_F";
                break;
            case AGRICOLA:
                cplPageName="00_V";
                break;
            case DIA_FRENTE:
                cplPageName = String.format("%02d",dia) + "_F";
                break;
            case DIA_VERSO:
                cplPageName = String.format("%02d",dia) + "_V";
                break;
        }

        // se for cristo usa a folhinha do ano
        if(cplPageName.equals("CRT")){
            return  Util.getDomainFolhinha() + "/editoravozes/web/view/app/Folhinhas/" + calendar.get(Calendar.YEAR)
                    + "/" + "folhinha" + calendar.get(Calendar.YEAR) + ".png";
        } else{

            return  Util.getDomainFolhinha() + "/editoravozes/web/view/app/Folhinhas/" + ano
                    + "/" + String.format("%02d", mes)   + "/" + cplPageName + ".gif";
        }
    }
    /**
     * Uses cplPage as it stands, so the name follows the last Next, Prior, Current or PageCristo
     * call.
     */
    public String getFile() {
        String cplPageName = cplPage;
        String arquivo = ano + "_" + String.format("%02d",mes) + "_" + cplPageName;


        // se for cristo usa a folhinha do ano
        if(cplPageName.equals("CRT") || stForceCristo){
            arquivo= "folhinha" + calendar.get(Calendar.YEAR) + ".png";
        }

        return arquivo;
    }
    /**
     * URL counterpart of getFile(), with the same CRT and forced-Cristo rule.
     */
    public String getUrl() {
        String cplPageName = cplPage;

        // se for cristo usa a folhinha do ano
        if(cplPageName.equals("CRT") || stForceCristo){
            return  Util.getDomainFolhinha() + "/editoravozes/web/view/app/Folhinhas/" + calendar.get(Calendar.YEAR)
                    + "/" + "folhinha" + calendar.get(Calendar.YEAR) + ".png";
        } else{
            return  Util.getDomainFolhinha() + "/editoravozes/web/view/app/Folhinhas/" + ano
                    + "/" + String.format("%02d", mes)   + "/" + cplPageName + ".gif";
        }
    }
    /**
     * Shows the year image without touching index or the Calendar, so Next and Prior continue from
     * the day's page at index.
     */
    public String PageCristo(){
        this.cplPage = "CRT";
        this.stForceCristo = true;

        return this.cplPage;
    }
    /**
     * Reads the date before any change and, on the plain path, does not rebuild pages, stepping
     * back through the list as last built. Running off the front moves the Calendar back a day,
     * rebuilds pages and sets index past the end; the recursive call reads the new date and steps
     * to its last page. Example: at "00_F" (index 0) on day 1 of a non-January month, with the day
     * before not today, that day gives [??_F, ??_V], index 2, then 1, e.g. "30_V".
     */
    public String Prior() {
        //pega a data atual sem afetar o objeto
        Calendar myCalendar = Calendar.getInstance();
        myCalendar.setTime(calendar.getTime());

        int day = myCalendar.get(Calendar.DAY_OF_MONTH);
        int month = myCalendar.get(Calendar.MONTH);
        int year = myCalendar.get(Calendar.YEAR);


        if((index-1) < 0){

            //antes da primeira pagina: volta para o dia anterior
            calendar.add(Calendar.DATE, -1);
            settingPage(calendar.get(Calendar.DAY_OF_MONTH),
                    calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR));
            index = pages.size();
            return Prior();

        } else{
            index-=1;
        }

        this.ano = year;
        this.mes = month + 1;
        this.dia = day;
        cplPage = pages.get(index).replace("??", String.format("%02d",day));
        Log.i("PAGE", cplPage);
        typeAction = TypeAction.PRIOR;
        return cplPage;
    }
    /**
     * Rebuilds pages for the Calendar's date first, so CRT is added when that date is today.
     * Running off the end sets index to -1 and moves the Calendar forward a day; the recursive
     * call rebuilds and takes index 0. Example: at "15_V" in [15_F, 15_V] the next page is "16_F",
     * or CRT if the 16th is today.
     */
    public String Next() {
        Calendar myCalendar = Calendar.getInstance();
        myCalendar.setTime(calendar.getTime());

        int day = myCalendar.get(Calendar.DAY_OF_MONTH);
        int month = myCalendar.get(Calendar.MONTH);
        int year = myCalendar.get(Calendar.YEAR);
        settingPage(day, month, year);

        if((index+1) >= pages.size()){
            index = -1;
            // A CRT forced by PageCristo still holds the day's index, so the date moves on from it too.
            if(!cplPage.equals("CRT") || stForceCristo)
                calendar.add(Calendar.DATE, 1);

            return Next();

        } else{
            index+=1;
        }

        this.ano = year;
        this.mes = month + 1;
        this.dia = day;

        cplPage = pages.get(index).replace("??", String.format("%02d",day));
        Log.i("PAGE", cplPage);

        typeAction = TypeAction.NEXT;
        return cplPage;
    }

    /**
     * Gives the file and URL of the page after this one by calling Next, reading, then Prior;
     * typeAction is left as PRIOR.
     */
    public String[] readNext(){
        Next();
        String[] ret = new String[]{getFile(), getUrl()};
        Prior();
        return ret;

    }

    /**
     * Mirror of readNext for the page before this one; typeAction is left as NEXT.
     */
    public String[] readPrior(){
        Prior();
        String[] ret = new String[]{getFile(), getUrl()};
        Next();
        return  ret;
    }

    /**
     * File name and URL of the page showing, without moving.
     */
    public String[] readCurrent(){
        return new String[]{getFile(), getUrl()};
    }


}
