/*
 * Holds one page image with its name, index, date kept as a Calendar, and a download status that
 * DownloadImage sets.
 */
package com.gartaro.folhinha.pagecurl;

import android.graphics.Bitmap;

import java.util.Calendar;
import java.util.Date;

public class BitmapData {

    public enum StatusDownload{
        None,
        Sucess,
        Erro,
    }

    private String name;
    private Bitmap bitmap;
    private int index;
    private Calendar calendar;
    /**
     * Null until setStatusDownload is called, not None.
     */
    private StatusDownload statusDownload;

    public BitmapData(String Name,Bitmap bitmap,int index,Date date) {
        if (this.bitmap != null)
            this.bitmap.recycle();

        this.bitmap = bitmap;
        this.index = index;
        this.name = Name;
        this.calendar = Calendar.getInstance();
        // The date must be non-null, since Calendar.setTime reads it.
        this.calendar.setTime(date);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;

    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public Calendar getCalendar() {
        // Returns the live Calendar, so changes made by a caller alter this object.
        return calendar;
    }


    public StatusDownload getStatusDownload() {
        return statusDownload;
    }

    public void setStatusDownload(StatusDownload statusDownload) {
        this.statusDownload = statusDownload;
    }

}
