/*
 * Walks every page of the current year from January 1, downloading each one in turn with the cache
 * bypassed, while a progress dialog shows which day is being processed. Only one
 * ImageDownloaderTask runs at a time: each finished download's callback starts the next one and
 * reuses the same delegate, so pageInfo and atomicDia are state shared across the whole chain. The
 * chain ends when the dialog is no longer showing or when advancing pageInfo leaves the starting
 * year.
 */
package com.gartaro.folhinha.PageFlipView;

import android.content.Context;
import android.graphics.Bitmap;

import dmax.dialog.SpotsDialog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadAll {
    public DownloadAll(final Context mContext, final SpotsDialog spotsDialog){
        Calendar cal = Calendar.getInstance();
        final int ano = cal.get(Calendar.YEAR);
        // The year is read before the reset so the end test can compare against it.
        cal.set(cal.get(Calendar.YEAR), Calendar.JANUARY, 1);

        final PageInfo pageInfo = new PageInfo(cal);
        ImageDownloaderTask imageLoader = new ImageDownloaderTask(mContext);
        final AtomicInteger atomicDia = new AtomicInteger(0);
        imageLoader.setDelegate(new ImageDownloaderTask.ImageDownloaderResponse() {
            @Override
            public void downloadFinished(Bitmap bitmap) {
                // The bitmap is only fetched to refresh the stored copy, so it is recycled at
                // once.
                if (bitmap != null) {
                    bitmap.recycle();
                }
                // A dialog closed elsewhere stops the chain here, because no further task is
                // started.
                if(!spotsDialog.isShowing()) {
                    spotsDialog.dismiss();
                }else {

                    // The message changes only when the day number differs from the last one
                    // shown.
                    if(atomicDia.get() != pageInfo.getDia()){
                        spotsDialog.show();
                        DateFormat dateFormat = new SimpleDateFormat("dd 'de' MMMM");
                        spotsDialog.setMessage("Processando " + dateFormat.format(pageInfo.getCalendar().getTime()));
                        atomicDia.set(pageInfo.getDia());
                    }
                    pageInfo.Next();
                    if (pageInfo.getAno() != ano) {
                        spotsDialog.dismiss();
                    }else {
                        String[] file_name = pageInfo.readCurrent();
                        ImageDownloaderTask imageLoader = new ImageDownloaderTask(mContext);
                        imageLoader.setDelegate(this);
                        // Passing "true" forces a fresh download instead of a cached read.
                        imageLoader.execute(file_name[0], file_name[1], "true");
                    }
                }
            }
        });
        String[] file_name = pageInfo.readCurrent();
        imageLoader.execute(file_name[0], file_name[1],"true");
    }

}
