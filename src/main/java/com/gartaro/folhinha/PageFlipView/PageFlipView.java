package com.gartaro.folhinha.PageFlipView;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import com.eschao.android.widget.pageflip.PageFlip;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The page-flip view of the main screen: a GLSurfaceView that is its own renderer. It owns the
 * PageFlip and a SinglePageRender; the current page lives in LoadBitmapTask's PageInfo.
 *
 * Threads: the finger calls and nextPage come from the UI thread (nextPage also from a worker
 * thread), they only change the flip state, note the page asked for and request a render. Every
 * page load, which may download, runs on the renderer's thread: in onSurfaceChanged and
 * onDrawFrame. After each frame SinglePageRender posts what 1 to mHandler, whose UI-thread side
 * asks onEndedDrawing whether more frames are needed; a page reached by nextPage (or drawn again
 * for a new surface) is announced there too, through SinglePageRender.onPage with the page number.
 */
public class PageFlipView extends GLSurfaceView implements GLSurfaceView.Renderer {
    // the page number the view starts at, so that backward flips have room below it
    private final static int FIRST_PAGE_NO = 1200;
    private final static int DEFAULT_DURATION = 1000;
    // what of the message that announces a page drawn at rest, with the page number in arg1
    private final static int MSG_PAGE_DRAWN = 2;

    private int mDuration;
    private PageFlip mPageFlip;
    private SinglePageRender mPageRender;
    private Handler mHandler;

    // page asked for by nextPage and not yet loaded by the renderer's thread
    private final Object mPendingLock = new Object();
    private Date mPendingDate;
    private PageInfo.TypePageView mPendingPageView;
    // renderer's thread: the page drawn at rest next is to be announced
    private boolean mAnnouncePage;

    public PageFlipView(Context context, AttributeSet attrs) {
        super(context, attrs);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        mDuration = pref.getInt(Constants.PREF_DURATION, DEFAULT_DURATION);

        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == PageRender.MSG_ENDED_DRAWING_FRAME) {
                    if (mPageRender.onEndedDrawing(msg.arg1)) {
                        requestRender();
                    }
                } else if (msg.what == MSG_PAGE_DRAWN) {
                    if (mPageRender.onPage != null) {
                        mPageRender.onPage.onDraw(msg.arg1, LoadBitmapTask.get(getContext()).pageInfo);
                    }
                }
            }
        };

        mPageFlip = new PageFlip(context);
        // forced new pages keep PageInfo in step when a forward flip follows a backward one
        mPageRender = new SinglePageRender(context, mPageFlip, mHandler, FIRST_PAGE_NO, true);
        mPageFlip.setListener(mPageRender);

        setEGLContextClientVersion(2);
        setRenderer(this);
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public void setOnPage(IPageEventListener onPage) {
        mPageRender.setOnPage(onPage);
    }

    public void enableAutoPage(boolean enable) {
        mPageFlip.enableAutoPage(enable);
    }

    /**
     * Moves to the given date's page of the given kind. Only noted here: the renderer's thread
     * moves PageInfo and loads the page at its next frame at rest; a later call before that
     * replaces this one.
     */
    public void nextPage(Date date, PageInfo.TypePageView pageView) {
        synchronized (mPendingLock) {
            mPendingDate = date;
            mPendingPageView = pageView;
        }
        requestRender();
    }

    public String getCurrentBitmapName() {
        return LoadBitmapTask.get(getContext()).pageInfo.getFile();
    }

    /**
     * A copy of the page shown at rest, or null before the first page is drawn.
     */
    public Bitmap getCurrentBitmap() {
        return mPageFlip.getFirstPage().copyShownTexture();
    }

    public PageInfo.TypePageView getCurrentPageView() {
        return LoadBitmapTask.get(getContext()).pageInfo.getCurrentPageView();
    }

    public Calendar getCurrentCalendar() {
        return LoadBitmapTask.get(getContext()).pageInfo.getCalendar();
    }

    public int getCurrentPageIndex() {
        return LoadBitmapTask.get(getContext()).pageInfo.getCurrentPageIndex();
    }

    /**
     * Ignored while a flip animation runs, until onEndedDrawing has settled it.
     */
    public void onFingerDown(float x, float y) {
        if (mPageRender.mDrawCommand != PageRender.DRAW_ANIMATING_FRAME) {
            mPageFlip.onFingerDown(x, y);
        }
    }

    public void onFingerMove(float x, float y) {
        if (mPageRender.mDrawCommand != PageRender.DRAW_ANIMATING_FRAME && mPageFlip.onFingerMove(x, y)) {
            mPageRender.mDrawCommand = PageRender.DRAW_MOVING_FRAME;
            requestRender();
        }
    }

    public void onFingerUp(float x, float y) {
        if (mPageRender.mDrawCommand != PageRender.DRAW_ANIMATING_FRAME && mPageFlip.onFingerUp(x, y, mDuration)) {
            mPageRender.mDrawCommand = PageRender.DRAW_ANIMATING_FRAME;
            requestRender();
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        mPageFlip.onSurfaceCreated();
    }

    /**
     * Renderer's thread. A page asked for before the surface existed is taken here, so that the
     * renderer draws it straight away.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        takePendingPage();
        mPageFlip.onSurfaceChanged(width, height);
        mPageRender.onSurfaceChanged(width, height);
        mPageRender.mDrawCommand = PageRender.DRAW_FULL_PAGE;
        mAnnouncePage = true;
    }

    /**
     * Renderer's thread. A page asked for by nextPage is loaded only at rest, never in the middle
     * of a flip.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        if (mPageRender.mDrawCommand == PageRender.DRAW_FULL_PAGE && takePendingPage()) {
            mPageRender.reloadPage();
            mAnnouncePage = true;
        }

        mPageRender.onDrawFrame();

        if (mAnnouncePage && mPageRender.mDrawCommand == PageRender.DRAW_FULL_PAGE) {
            mAnnouncePage = false;
            mHandler.sendMessage(Message.obtain(mHandler, MSG_PAGE_DRAWN, mPageRender.getPageNo(), 0));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // the renderer's thread has ended when this returns
        super.onDetachedFromWindow();
        mPageRender.release();
    }

    /**
     * Renderer's thread: moves PageInfo to the page nextPage asked for; false when none is waiting.
     */
    private boolean takePendingPage() {
        Date date;
        PageInfo.TypePageView pageView;
        synchronized (mPendingLock) {
            date = mPendingDate;
            pageView = mPendingPageView;
            mPendingDate = null;
        }
        if (date == null) {
            return false;
        }
        LoadBitmapTask.get(getContext()).pageInfo.Current(date, pageView);
        return true;
    }
}
