/*
 * Caches page bitmaps in a map keyed by integer page id, filling a placeholder image when a page
 * arrives without a bitmap and trimming pages that fall outside the current window. Pages are
 * sorted into kinds by substrings in their names, and a page with neither "_F" nor "_V" also has
 * its image copied into cristoBitMap. Lookups by id return null, -1 or StatusDownload.None when
 * the id is not cached.
 */
package com.gartaro.folhinha.pagecurl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.gartaro.folhinha.Util;

import java.util.Calendar;
import java.util.HashMap;

public class PageController {

    private HashMap<Integer, BitmapData> data = new HashMap<>();
    public Context context;

    public Bitmap semCalendarBitMap;
    public Bitmap cristoBitMap;

    /**
     * The fallback image is resolved by drawable name at construction, so it is ready before any
     * Put needs it.
     */
    public PageController(Context context) {
        this.context = context;
        semCalendarBitMap = BitmapFactory.decodeResource(context.getResources(),getDrawable("sem_calendar") );

    }

    public void Put(int id, BitmapData bmp) {

        // Placeholder choice: a page of kind 5 gets DrawableController image 0, otherwise no
        // network gives image 1, otherwise the sem_calendar image.
        if (bmp.getBitmap() == null) {
            if (GetPagela(bmp.getName()) == 5) {
                bmp.setBitmap(Bitmap.createBitmap(DrawableController.getBitmaps(0)));
            } else if (!netWorkdisponibilidade(context)) {
                bmp.setBitmap(Bitmap.createBitmap(DrawableController.getBitmaps(1)));
            } else bmp.setBitmap(Bitmap.createBitmap(semCalendarBitMap));

        }
        data.put(id, bmp);
        // The previous copy is recycled before being replaced, so only one cristoBitMap is held at
        // a time.
        if(GetPagela( bmp.getName()) == 5){
            if(cristoBitMap != null ) cristoBitMap.recycle();
            // its own copy: createBitmap hands back an immutable bitmap itself, page or placeholder
            cristoBitMap = bmp.getBitmap().copy(Bitmap.Config.ARGB_8888, false);
        }
    }

    private int getDrawable(String name) {
        return context.getResources().getIdentifier(name , "drawable", context.getPackageName());
    }

    public boolean netWorkdisponibilidade(Context cont) {
        return Util.netWorkdisponibilidade(cont);
    }

    public Bitmap getCristoBitMap() {
        return cristoBitMap;
    }

    /**
     * Unlike the two-argument Put, this overload never updates cristoBitMap, but it trims the
     * cache after storing.
     */
    public void Put(int id, BitmapData bmp, boolean nextPageRight) {

        if (bmp.getBitmap() == null) {
            if (GetPagela(bmp.getName()) == 5) {
                bmp.setBitmap(Bitmap.createBitmap(DrawableController.getBitmaps(0)));
            } else if (!netWorkdisponibilidade(context)) {
                bmp.setBitmap(Bitmap.createBitmap(DrawableController.getBitmaps(1)));
            } else bmp.setBitmap(Bitmap.createBitmap(semCalendarBitMap));
        }
        data.put(id, bmp);

        // Keeps a window of four ids behind the new page: with keys 3..10 and id 10 moving right,
        // DeleteLow(6) removes 6, 5, 4 and 3.
        if (nextPageRight) {
            DeleteLow(id - 4);
        } else {
            DeleteHigh(id + 4);
        }
    }


    /**
     * Removes a run of consecutive keys upward from id, stopping at the first gap; does nothing if
     * id itself is absent.
     */
    public void DeleteHigh(int id) {

        while (data.containsKey(id)) {
            data.remove(id++);
        }

    }

    public void Clear() {
       data.clear();
    }

    /**
     * Mirror of DeleteHigh, walking downward until the first missing key.
     */
    public void DeleteLow(int id) {

        while (data.containsKey(id)) {
            data.remove(id--);
        }

    }

    public BitmapData Get(int id) {

        if (data.containsKey(id)) {
            return data.get(id);
        }

        return null;
    }

    /**
     * "_F" is tested first, so a name containing both markers counts as 1.
     */
    public int GetType(int id) {
        if (data.containsKey(id)) {
            if (data.get(id).getName().contains("_F"))
                return 1;
            else if (data.get(id).getName().contains("_V"))
                return 2;
            else
                return 3;
        }

        return -1;
    }

    public int GetPagela(int id) {

        if (data.containsKey(id)) {
            // "00_F" and "00_V" must be tested before "_F" and "_V", since they also contain them:
            // "x00_F" gives 1, not 3.
            if (data.get(id).getName().contains("00_F"))
                return 1;//FrenteCapa
            else if (data.get(id).getName().contains("00_V"))
                return 2;//VersoSegunda
            else if (data.get(id).getName().contains("_F"))
                return 3;//Frente
            else if (data.get(id).getName().contains("_V"))
                return 4;//Verso
            return 5;
        }

        return -1;
    }

    public int GetPagela(String name) {

        if (name.contains("00_F"))
            return 1;//FrenteCapa
        else if (name.contains("00_V"))
            return 2;//VersoSegunda
        else if (name.contains("_F"))
            return 3;//Frente
        else if (name.contains("_V"))
            return 4;//Verso

        return 5;
    }

    public Calendar GetCalendar(int id){
        if (data.containsKey(id)) {
            return data.get(id).getCalendar();
        }

        return null;
    }


    public BitmapData.StatusDownload getStatusDownload(int id)
    {
        if (data.containsKey(id)) {
            return data.get(id).getStatusDownload();

        }
        return BitmapData.StatusDownload.None;

    }

    public void setStatusDownload(int id,BitmapData.StatusDownload statusDownload)
    {

        // An id that is not cached is silently ignored.
        if (data.containsKey(id)) {
            data.get(id).setStatusDownload( statusDownload );

        }

    }


}
