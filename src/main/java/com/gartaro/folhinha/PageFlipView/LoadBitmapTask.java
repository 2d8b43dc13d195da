/*
 * A single shared Runnable supplies the bitmaps for the page-flip view. getBitmap takes a queued
 * bitmap under the object's monitor and notifies the background thread. If nothing was queued, it
 * loads the page that pageInfo points at, on the caller's thread. Loading reads a PNG cache in
 * Share_folhinha under the app files directory, or else downloads the image from pageInfo's URL
 * and saves it; the result goes through DrawPage.getPage, and any failure gives DrawPage's pageOff
 * page. set supplies the size used for drawing; until it is called, both dimensions are zero.
 */
package com.gartaro.folhinha.PageFlipView;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.gartaro.folhinha.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.LinkedList;

/**
 * Provides the page bitmaps for the page-flip view. A page is read from the
 * local cache when present, otherwise it is downloaded, cached and drawn.
 * Bitmaps waiting in the queue are handed out first by getBitmap.
 */
public final class LoadBitmapTask implements Runnable {
	private static final String TAG = "LoadBitmapTask";
	
	/**
	 * Size classes that set picks from the screen dimensions and keeps in mBGSizeIndex.
	 */
	final static int SMALL_BG = 0;
	final static int MEDIUM_BG = 1;
	final static int LARGE_BG = 2;
	final static int BG_COUNT = 10;
	Context mContext;
	Resources mResources;
	
	/**
	 * Set by stop and read by run, both while holding this object's monitor.
	 */
	boolean mStop;

	Thread mThread;

	int mBGSizeIndex, mQueueMaxSize;
	boolean  mIsLandscape;
	/**
	 * Guarded by this object's monitor; getBitmap pops from it and cleanQueue recycles what is
	 * left.
	 */
	LinkedList<Bitmap> mQueue;
	
	/**
	 * Page cursor moved by next, prior, current and setPage; every loader takes its cache file
	 * name and URL from it.
	 */
	public PageInfo pageInfo;
	int[][] mPortraitBGs;
	
	private static LoadBitmapTask instance = null;
	/**
	 * Lazy singleton: only the Context from the first call is kept, and later contexts are
	 * ignored.
	 */
	public static LoadBitmapTask get(Context context){
		if (instance == null){
			instance = new LoadBitmapTask(context);
		}
		return instance;
	}
	private LoadBitmapTask (Context context) {
		mContext = context;
		mResources = context.getResources();
		
		mBGSizeIndex = SMALL_BG;
		mStop = false;
		mThread = null;
		mIsLandscape = false;
		mQueueMaxSize = 1;
		mQueue = new LinkedList<Bitmap>();
		pageInfo = new PageInfo(Calendar.getInstance());
	}
	
	public void next(){
		pageInfo.Next();
	}
	
	public void prior(){
		pageInfo.Prior();
	}
	
	public void current(){
		pageInfo.Current();
	}
	
	/**
	 * Last page number given to setPage; as an int field it starts at 0.
	 */
	int pageOld;
	public void setPage(int pageNo){
		if (pageOld != pageNo){
			// a jump from page 0 to page 1200 does not turn the page
			if (!((pageOld == 0) && (pageNo == 1200))){
				if (pageOld < pageNo)
					pageInfo.Next();
				else
					pageInfo.Prior();			}
			pageOld = pageNo;
		}
	}
	
	public Bitmap getBitmap() {
		Bitmap ret = null;
		synchronized (this) {
			if (mQueue.size() > 0) {
				// Popping and notifying happen under the lock, so the waiting run loop wakes after
				// the queue changes.
				ret = mQueue.pop();
			}
			notify();
		}
		
		
		// An empty queue means a synchronous load, which may do network I/O on the calling thread;
		// it runs outside the lock so the monitor is not held during a download.
		if (ret == null) {
			Log.i(TAG, "Load bitmap instantly!");
			ret = getWebBitmap();
		}
		
		return ret;
	}
	
	public boolean isRunning() {
		if (mThread == null || !mThread.isAlive()) {
			return false;
		}
		return true;
	}
	
	public synchronized void start() {
		// A new thread is made only when none is alive, and mStop is cleared so run does not exit
		// at once.
		if (mThread == null || !mThread.isAlive()) {
			mStop = false;
			mThread = new Thread(this);
			mThread.start();
		}
	}
	
	public void stop() {
		// Setting the flag and notifying together makes run's wait return and see mStop.
		synchronized (this) {
			mStop = true;
			this.notify();
		}
		int loopTimes = 0;
		// Polls at most three times, 500 ms apart, then returns whether or not the thread has
		// ended.
		while (mThread.isAlive() && loopTimes < 3) {
			Log.d(TAG, "Waiting thread to stop ...");
			++loopTimes;
			try {Thread.sleep(500);} catch (InterruptedException e) {}
		}
		if (mThread.isAlive()) {
			Log.d(TAG, "Thread is still alive after waited 1.5s!");
		}	
	}
	int widthDefault;
	int heightDefault;
	public void set(int width, int height, int queueMaxSize) {
		widthDefault = width;
		heightDefault = height;
		// we get the width and height of the screen, and decide which backgounds to use
		int bgSizeIndex;
		// For example, 720x1280 exceeds 600x800 but fits 1200x1600, so it gets MEDIUM_BG; 1280x720
		// has width over 1200, so it gets LARGE_BG and is landscape.
		if (width <= 600 && height <= 800) {
			bgSizeIndex = SMALL_BG;
		} else if (width <= 1200 && height <= 1600) {
			bgSizeIndex = MEDIUM_BG;
		} else {
			bgSizeIndex = LARGE_BG;
		}

		if (width > height) {
			mIsLandscape = true;
		}else {
			mIsLandscape = false;
		}
		
		if (queueMaxSize != mQueueMaxSize) {
			mQueueMaxSize = queueMaxSize;
		}
		
		if (bgSizeIndex != mBGSizeIndex) {
			mBGSizeIndex = bgSizeIndex;
		}
	}
	
	private Bitmap downloadBitmap(String url) {
		HttpURLConnection urlConnection =null;
	    try {
	    	URL uri = new URL(url);
	        urlConnection = (HttpURLConnection) uri.openConnection();
	        // Asking for the response code sends the request before the stream is read.
	        urlConnection.getResponseCode();
	        InputStream in = urlConnection.getInputStream();
	        if (in == null) {
	            return null;
	        }
	        // The return value is decoded before the finally block disconnects. Any exception ends
	        // up in the null return below.
	        return BitmapFactory.decodeStream(in);
	    } catch (Exception e) {
	    	Log.i("URLCONNECTIONERROR", e.toString());
	    } finally {
	    	if (urlConnection!= null)
	        urlConnection.disconnect();
	    }
	    
	    
	    Log.i("ImageDownloader", "Error downloading image from " + url);
	    return null;
	}
	
	/**
	 * A cached file is drawn at its own size when changeScreen is true, otherwise at the set size.
	 * A missing file is downloaded, saved and drawn at the set size. A failed download, or a
	 * cached file that reads as null and throws on getWidth, gives pageOff.
	 */
	public Bitmap getWebBitmap (PageInfo.TypePageView typePageView, boolean changeScreen){
		try {
			String url= pageInfo.getUrl(typePageView);
			
			if (fileExist(pageInfo.getFile(typePageView))){        		
				Log.i("LOAD",pageInfo.getFile(typePageView));
				Bitmap bitmap = readFile(pageInfo.getFile(typePageView));
				if (changeScreen)
					return DrawPage.getPage(mContext, bitmap.getWidth(), bitmap.getHeight(), bitmap, Util.getAssinado(pageInfo.getAno()), pageInfo.getLiberado());
				else
					return DrawPage.getPage(mContext, widthDefault, heightDefault, bitmap, Util.getAssinado(pageInfo.getAno()),pageInfo.getLiberado());
			}else {
				Bitmap bmp = downloadBitmap(url);
				if (bmp!=null){
		        	Save(bmp,pageInfo.getFile(typePageView));
		    		return DrawPage.getPage(mContext, widthDefault, heightDefault, bmp, Util.getAssinado(pageInfo.getAno()),pageInfo.getLiberado());
		        }
		        else {
		        	return new DrawPage(mContext, widthDefault, heightDefault,pageInfo).pageOff();
		        }
			}
		}catch (Exception e) {
	    	return new DrawPage(mContext, widthDefault, heightDefault,pageInfo).pageOff();
		}
		
	}
	
	

	public Bitmap getWebBitmap() {
		try {
			// Stores the name in the shared fileName field that the no-argument fileExist,
			// readFile and Save use.
			setFile(pageInfo.getFile());
			String url = pageInfo.getUrl();
			Bitmap bitmap = null;
			if (fileExist()){ 
				Log.i("LOAD",fileName);
				bitmap = readFile();
			}else {
				Log.i("PAGE","Download...");
				InputStream is = new URL(url).openStream();
				try {
				    bitmap = BitmapFactory.decodeStream(is);
				    is.close();
				    Log.i("PAGE",url);
				    // An undecodable download is not saved and gives the offline page.
				    if (bitmap == null)
				    	return new DrawPage(mContext, widthDefault, heightDefault,pageInfo).pageOff();
				    Save(bitmap);
				    Log.i("SAVED",fileName);
				} 
				catch (Exception e) {
					return new DrawPage(mContext, widthDefault, heightDefault,pageInfo).pageOff();
				}
			}
			return DrawPage.getPage(mContext, widthDefault, heightDefault, bitmap, Util.getAssinado(pageInfo.getAno()), pageInfo.getLiberado());
		}catch (Exception e) {
			return new DrawPage(mContext, widthDefault, heightDefault,pageInfo).pageOff();
		}
		
	}
	
	/**
	 * Recycles every queued bitmap before clearing; it is only called from run while the lock is
	 * held.
	 */
	private void cleanQueue() {
		for (int i = 0; i < mQueue.size(); ++i) {
			mQueue.get(i).recycle();
		}
		mQueue.clear();
	}
	
	String fileName;
	@Override
	public void run() {
		while (true) {
			synchronized (this) {
				if (mStop) {
					cleanQueue();
					return;
				}
				
				if (mQueue.size() < 1) {
					for (int i=0; i < mQueueMaxSize; i++) {
						Log.d(TAG, "Load Queue:" + i +" in background!");
					}
				}
				
				try {
					// wait releases the monitor until getBitmap or stop notifies. An interrupt is
					// ignored, and the loop re-checks mStop.
					this.wait();
				} catch (InterruptedException e) {
					
				}
			}
		}
	}
	
	
	public boolean netWorkdisponibilidade (Context cont) {
		return Util.netWorkdisponibilidade(cont);
	}	
	
	public void setFile (String filename){
		this.fileName = filename;
	}
	
	/**
	 * Cache path is filesDir/Share_folhinha/<name>.png, the same layout used by every read, save
	 * and exists check here.
	 */
	public boolean fileExist(String flName){
    	File dir = mContext.getFilesDir(); 
    	final File file = new File(dir.getAbsolutePath() + "/Share_folhinha/");
    	final File outputFile = new File(file, flName +".png");
    	return outputFile.exists();
        
    }
	
	private boolean fileExist(){
    	File dir = mContext.getFilesDir(); 
    	final File file = new File(dir.getAbsolutePath() + "/Share_folhinha/");
    	final File outputFile = new File(file,fileName +".png");
    	return outputFile.exists();
        
    }
	
	/**
	 * Returns null when the file is missing or cannot be decoded, because decodeFile yields null
	 * in those cases.
	 */
	public Bitmap readFile(String flName){
		Bitmap bitmap=null;
		try{
			File dir = mContext.getFilesDir(); 
	    	File file = new File(dir.getAbsolutePath() + "/Share_folhinha/");
	    	File outputFile = new File(file, flName +".png");
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
			bitmap = BitmapFactory.decodeFile(outputFile.getAbsolutePath(), opt);
		}catch (Exception e){
			bitmap = null; 
		}
		return bitmap;
	}
	
	private Bitmap readFile(){
		Bitmap bitmap=null;
		try{
			File dir = mContext.getFilesDir(); 
	    	File file = new File(dir.getAbsolutePath() + "/Share_folhinha/");
	    	File outputFile = new File(file, fileName +".png");
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
			bitmap = BitmapFactory.decodeFile(outputFile.getAbsolutePath(), opt);
		}catch (Exception e){ 
			bitmap = null; 
		}
		return bitmap;
	}
	
	/**
	 * Creates the cache directory when needed. PNG is lossless, so the quality value 100 has no
	 * effect. Write errors are only printed, so the caller still draws the page.
	 */
	private void Save(Bitmap bitmap, String flName){
		File dir = mContext.getFilesDir(); 
    	File file = new File(dir.getAbsolutePath() + "/Share_folhinha/");
    	if (!file.isDirectory())
    		file.mkdirs();
    	File outputFile = new File(file, flName +".png");
    	FileOutputStream outputStream;
    	
        try {
        	outputStream = new FileOutputStream(outputFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
        }catch (Exception e) {
        	e.printStackTrace();
        }
       
    }
	
	private void Save(Bitmap bitmap){
		File dir = mContext.getFilesDir(); 
    	File file = new File(dir.getAbsolutePath() + "/Share_folhinha/");
    	if (!file.isDirectory())
    		file.mkdirs();
    	File outputFile = new File(file, fileName +".png");
    	FileOutputStream outputStream;
    	
        try {
        	outputStream = new FileOutputStream(outputFile);
        	try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.flush();
        	} finally {
                outputStream.close();
        	}
        }catch (Exception e) {
        	e.printStackTrace();
        }
       
    }
	
	/**
	 * Reads the name straight from pageInfo instead of the fileName field.
	 */
	public boolean fileImageExist(){
    	File dir = mContext.getFilesDir(); 
    	final File file = new File(dir.getAbsolutePath() + "/Share_folhinha/");
    	final File outputFile = new File(file, pageInfo.getFile() +".png");
    	return outputFile.exists();
        
    }
	
	public Bitmap readImageFile(){
		Bitmap bitmap=null;
		try{
			File dir = mContext.getFilesDir(); 
	    	File file = new File(dir.getAbsolutePath() + "/Share_folhinha/");
	    	File outputFile = new File(file, pageInfo.getFile() +".png");
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
			bitmap = BitmapFactory.decodeFile(outputFile.getAbsolutePath(), opt);
		}catch (Exception e){
			bitmap = null; 
		}
		return bitmap;
	}
	
	/**
	 * Scales by the display's scaledDensity and truncates, for example 12 at density 2.0 gives 24.
	 */
	protected int calcFontSize(final int size) {
		return (int)(size * mContext.getResources().getDisplayMetrics().scaledDensity);
	}
	
	

}
