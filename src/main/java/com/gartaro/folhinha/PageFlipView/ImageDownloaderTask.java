/*
 * Fetches one image bitmap on a background thread and passes it to an optional delegate on the
 * main thread. The parameters are a cache file name, a URL and an optional force flag. Unless
 * forcing is turned off the URL is always fetched, and each successfully decoded download is saved
 * under the file name. Any failure hands null to the delegate.
 */
package com.gartaro.folhinha.PageFlipView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.gartaro.folhinha.Util;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageDownloaderTask extends AsyncTask<String, Void, Bitmap> {

    public interface ImageDownloaderResponse {
        void downloadFinished(Bitmap bitmap);
    }

    public ImageDownloaderResponse delegate=null;

    public ImageDownloaderTask(Context context){
        mContext = context;
    }
    private Context mContext;
    /**
     * Starts true, so callers that omit the third parameter never read from the cache.
     */
    private boolean stForceDownload = true;
    @Override
    public Bitmap doInBackground(String... params) {
        // Boolean.valueOf yields true only for "true" in any letter case; any other text turns
        // forcing off.
        if(params.length>2)
            stForceDownload = Boolean.valueOf(params[2]);
        return downloadBitmap(params[0],params[1]);
    }

    private Bitmap downloadBitmap(String file_name, String url){
        HttpURLConnection urlConnection = null;
        try {
            // With forcing off, an existing cached file is decoded instead of going to the
            // network.
            if(!stForceDownload){
                if(Util.fileImageExist(mContext, file_name, false)) {
                    return Util.readBitmapFile(mContext, file_name);
                }
            }
            URL uri = new URL(url);
            urlConnection = (HttpURLConnection)uri.openConnection();
            urlConnection.getResponseCode();
            InputStream in = urlConnection.getInputStream();
            if(in != null) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                // data the decoder could not read leaves no (empty) file in the cache
                if (bitmap != null)
                    Util.saveBitmap(mContext, bitmap, file_name);
                return bitmap;
            }else{
                return null;
            }

        } catch (Exception e){
            // The error is logged and control falls through to the final return null.
            Log.i("URLCONNECTIONERROR", e.toString());
        }
        finally{

            if(urlConnection != null)
                urlConnection.disconnect();

        }
        Log.i("ImageDownloader", "Error downloading image from " + url);
        return null;
    }

    public void setDelegate(ImageDownloaderResponse imageDownloader)
    {
        delegate=imageDownloader;
    }

    /**
     * Called on the main thread with the result, which may be null.
     */
    @Override
    protected void onPostExecute(Bitmap bitmap)
    {
        if (delegate != null)
            delegate.downloadFinished(bitmap);
    }

}
