package com.gartaro.folhinha.PageFlipView;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.eschao.android.widget.pageflip.OnPageFlipListener;
import com.eschao.android.widget.pageflip.PageFlip;

/**
 * Base of the page renderers of PageFlipView. onDrawFrame and onSurfaceChanged run on the
 * renderer's thread; after each frame the renderer sends mHandler a message with what 1 and the
 * draw command in arg1, and the view hands it back to onEndedDrawing on the UI thread, which says
 * whether more frames are needed.
 */
public abstract class PageRender implements OnPageFlipListener {
    // what of the message sent to mHandler after each frame
    public final static int MSG_ENDED_DRAWING_FRAME = 1;
    // draw commands: a frame following the finger, a frame of the flip animation, the page at rest
    public final static int DRAW_MOVING_FRAME = 0;
    public final static int DRAW_ANIMATING_FRAME = 1;
    public final static int DRAW_FULL_PAGE = 2;

    protected Context mContext;
    protected PageFlip mPageFlip;
    protected Handler mHandler;
    protected int mPageNo;
    // set by the UI thread (finger calls, onEndedDrawing) and read by the renderer's thread
    protected volatile int mDrawCommand;
    protected int mDrawNewPage;
    protected Bitmap mBitmap;
    protected Bitmap mBackgroundBitmap;

    public PageRender(Context context, PageFlip pageFlip, Handler handler, int pageNo) {
        mContext = context;
        mPageFlip = pageFlip;
        mHandler = handler;
        mPageNo = pageNo;
        mDrawCommand = DRAW_FULL_PAGE;
        mDrawNewPage = 0;
    }

    public int getPageNo() {
        return mPageNo;
    }

    /**
     * Renderer's thread: draws the page that LoadBitmapTask's PageInfo now points at (read from the
     * cache or downloaded) as mBitmap and drops the page's textures, so that the next frame at rest
     * shows it.
     */
    void reloadPage() {
        Bitmap bitmap = LoadBitmapTask.get(mContext).getWebBitmap();
        if (mBitmap != null) {
            mBitmap.recycle();
        }
        mBitmap = bitmap;
        mPageFlip.getFirstPage().deleteAllTextures();
        mDrawCommand = DRAW_FULL_PAGE;
    }

    /**
     * Frees the bitmaps once no frame will be drawn any more; onSurfaceChanged draws them again.
     */
    void release() {
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
        if (mBackgroundBitmap != null) {
            mBackgroundBitmap.recycle();
            mBackgroundBitmap = null;
        }
    }

    public abstract void onDrawFrame();

    public abstract void onSurfaceChanged(int width, int height);

    /**
     * Called on the UI thread with the draw command of the frame just drawn; true asks for another
     * frame.
     */
    public abstract boolean onEndedDrawing(int drawCommand);

    public abstract boolean canFlipForward();

    public abstract boolean canFlipBackward();
}
