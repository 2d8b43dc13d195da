/*
 * Loads one page image for a BitmapData in the background. It first tries a cached PNG, named by
 * setFile, in the Share_folhinha folder. When that file is missing or cannot be decoded, it
 * downloads from the URL passed as the first execute argument and caches the result. The status
 * starts as Erro and becomes Sucess only once a bitmap is in hand. onPostExecute hands the same
 * BitmapData to the listener on the main thread. setFile must be called before execute, or the
 * file name becomes "null.png".
 */
package com.gartaro.folhinha.pagecurl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.gartaro.folhinha.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

public class DownloadImage extends AsyncTask<String, Void, BitmapData>{

    private String fileName;
    private IEventFileListener appListener = null;
    BitmapData bitmapData;

    public DownloadImage(BitmapData bitmapData) {
        this.bitmapData = bitmapData;
    }

    @Override
    protected BitmapData doInBackground(String... params) {

        // execute must be given the URL; with no arguments this line throws before any try block.
        String url = params[0];
        Bitmap bitmap;
        // Setting Erro first means every early return below reports failure.
        bitmapData.setStatusDownload(BitmapData.StatusDownload.Erro);

        try {

            if (!fileExist()){

                final InputStream arquivoUrl = new URL(url).openStream();
                try {
                    bitmap = BitmapFactory.decodeStream(arquivoUrl);
                    Save(bitmap);
                    arquivoUrl.close();
                } catch (Exception e) {
                    arquivoUrl.close();
                    return bitmapData;
                }
            }
            else{
                // A cached file that fails to decode gives null and falls through to a new
                // download that overwrites it.
                bitmap = readFile();
                if (bitmap == null){
                    final InputStream arquivoUrl = new URL(url).openStream();
                    try {
                        bitmap = BitmapFactory.decodeStream(arquivoUrl);
                        Save(bitmap);
                        arquivoUrl.close();
                    } catch (Exception e) {
                        arquivoUrl.close();
                        return bitmapData;
                    }
                }
            }
        } catch (Exception e) {
            return bitmapData;
        }
        // data the decoder could not read gives no bitmap: still Erro
        if (bitmap == null)
            return bitmapData;

        bitmapData.setStatusDownload(BitmapData.StatusDownload.Sucess);
        bitmapData.setBitmap(bitmap);

        return bitmapData;
    }

    public boolean netWorkdisponibilidade (Context cont){
        return Util.netWorkdisponibilidade(cont);
    }

    public void setFile(String fileName){
        this.fileName = fileName;
    }

    private boolean fileExist(){
        final File path = new File(Util.getAppPath().getAbsolutePath()+"/Share_folhinha/");
        File file = new File(path, fileName+ ".png");
        return file.exists();
    }

    private Bitmap readFile(){

        BitmapFactory.Options op = new BitmapFactory.Options();
        try {
            final File path = new File(Util.getAppPath().getAbsolutePath()+"/Share_folhinha/");
            File file = new File(path, fileName+ ".png");
            op.inPreferredConfig=Bitmap.Config.ARGB_8888;
            // Decodes to ARGB_8888 and returns null for a file it cannot read.
            return BitmapFactory.decodeFile(file.getAbsolutePath(),op);
        } catch (Exception e) {
            return null;
        }

    }

    private void Save(Bitmap bitmap){
        // data the decoder could not read leaves no (empty) file in the cache
        if (bitmap == null)
            return;

        final File path = new File(Util.getAppPath().getAbsolutePath()+"/Share_folhinha/");

        // Make sure the directory exists.
        if (!path.isDirectory())
            path.mkdirs();
        final File file = new File(path, fileName+ ".png");

        // Save the new Bitmap
        FileOutputStream stream;

        try {
            stream = new FileOutputStream(file);
            try {
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG,
                        100, stream);
                stream.flush();
            } finally {
                stream.close();
            }
        } catch (Exception e) {
            // A failed save is only logged; the downloaded bitmap is still returned with status
            // Sucess.
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostExecute(BitmapData result) {
        if (appListener!=null)
            appListener.onExecute(result);

    }

    public void setListener(IEventFileListener listener ) {appListener = listener;}
}
