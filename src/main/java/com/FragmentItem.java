package com;

import com.gartaro.folhinha.MainActivity;

import java.util.Date;

/**
 * One entry of MainActivity's screen stack: the screen shown and, for the reminders screen, the
 * reference date and whether the whole month was listed.
 */
public class FragmentItem {

    private MainActivity.Fragments fragmento;
    private boolean stMonth;
    private Date date;

    public FragmentItem(MainActivity.Fragments fragmento) {
        this.fragmento = fragmento;
    }

    public FragmentItem(MainActivity.Fragments fragmento, boolean stMonth, Date date) {
        this.fragmento = fragmento;
        this.stMonth = stMonth;
        this.date = date;
    }

    public MainActivity.Fragments getFragmento() {
        return fragmento;
    }

    public boolean getiStMonth() {
        return stMonth;
    }

    public Date getDate() {
        return date;
    }
}
