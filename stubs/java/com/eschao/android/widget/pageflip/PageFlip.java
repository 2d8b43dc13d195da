/*
 * Stand-in for PageFlip of the page-curl renderer library com.eschao.android.widget.pageflip (not
 * served by any registry). Plain Java, no OpenGL: it keeps the page textures as bitmaps (see Page)
 * and walks the flip states from the finger calls, so that the project's renderer code runs.
 * Written from the project's callers (SinglePageRender and the PageFlipView), not from the
 * library's source.
 */
package com.eschao.android.widget.pageflip;

import android.content.Context;
import android.view.ViewConfiguration;

/**
 * Single-page flip engine.
 *
 * A finger down starts BEGIN_FLIP. The first move that goes further than the touch slop decides
 * the flip: leftwards asks the listener's canFlipForward and gives FORWARD_FLIP, rightwards asks
 * canFlipBackward and gives BACKWARD_FLIP. Lifting the finger starts a short animation: when the
 * finger travelled at least a fifth of the page width the flip goes on, otherwise it is animated
 * back as RESTORE_FLIP. Each drawFlipFrame draws one frame of it; after the last one the state is
 * END_WITH_FORWARD, END_WITH_BACKWARD or END_WITH_RESTORE and animating() is false.
 *
 * Finger calls come from the UI thread and frames from the renderer thread, so the methods lock
 * this object (and then the page, never the other way round).
 */
public class PageFlip {
    // one animation frame for every ANIMATION_STEP_MS of the duration given to onFingerUp
    private final static int ANIMATION_STEP_MS = 200;
    // part of the page width the finger must travel for the flip to go on
    private final static float MIN_FLIP_RATIO = 0.2f;

    private final Page mFirstPage;
    private final int mTouchSlop;
    private OnPageFlipListener mListener;
    private boolean mIsAutoPage;
    private int mSurfaceWidth;
    private int mSurfaceHeight;

    private PageFlipState mFlipState;
    private float mDownX;
    // frames left in the running animation and the state it ends in
    private int mAnimatingFrames;
    private PageFlipState mEndState;

    public PageFlip(Context context) {
        mFirstPage = new Page();
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mFlipState = PageFlipState.END_WITH_RESTORE;
        mEndState = PageFlipState.END_WITH_RESTORE;
    }

    public synchronized void setListener(OnPageFlipListener listener) {
        mListener = listener;
    }

    /**
     * With auto page a landscape surface holds two pages side by side, so a page is half the
     * surface wide; otherwise one page fills the surface.
     */
    public synchronized void enableAutoPage(boolean isAuto) {
        mIsAutoPage = isAuto;
    }

    /**
     * A new surface has none of the old textures: the page must be given them again.
     */
    public synchronized void onSurfaceCreated() {
        mFirstPage.deleteAllTextures();
    }

    /**
     * The page takes the new size: its textures are dropped (the renderer draws them again at the
     * new size) and a flip in progress is given up.
     */
    public synchronized void onSurfaceChanged(int width, int height) {
        mSurfaceWidth = width;
        mSurfaceHeight = height;
        mFirstPage.deleteAllTextures();
        mAnimatingFrames = 0;
        mFlipState = PageFlipState.END_WITH_RESTORE;
    }

    public Page getFirstPage() {
        return mFirstPage;
    }

    public synchronized PageFlipState getFlipState() {
        return mFlipState;
    }

    public synchronized boolean animating() {
        return mAnimatingFrames > 0;
    }

    /**
     * Recycles the textures replaced since the last frame.
     */
    public synchronized void deleteUnusedTextures() {
        mFirstPage.deleteUnusedTextures();
    }

    /**
     * Draws one frame of a flip: while the finger moves the frame follows it; after the finger is
     * lifted each frame is one step of the animation, and the last one ends the flip.
     */
    public synchronized void drawFlipFrame() {
        if (mAnimatingFrames > 0) {
            mAnimatingFrames--;
            if (mAnimatingFrames == 0) {
                mFlipState = mEndState;
            }
        }
    }

    /**
     * Draws the page at rest: its first texture is what the screen shows.
     */
    public synchronized void drawPageFrame() {
        mFirstPage.showFirstTexture();
    }

    public synchronized void onFingerDown(float x, float y) {
        if (mAnimatingFrames > 0) {
            return;
        }
        mDownX = x;
        mFlipState = PageFlipState.BEGIN_FLIP;
    }

    /**
     * Returns true while a flip follows the finger, so that a frame has to be drawn.
     */
    public synchronized boolean onFingerMove(float x, float y) {
        if (mAnimatingFrames > 0) {
            return false;
        }
        if (mFlipState == PageFlipState.FORWARD_FLIP || mFlipState == PageFlipState.BACKWARD_FLIP) {
            return true;
        }
        if (mFlipState != PageFlipState.BEGIN_FLIP || mListener == null) {
            return false;
        }

        float dx = x - mDownX;
        if (dx <= -mTouchSlop && mListener.canFlipForward()) {
            mFlipState = PageFlipState.FORWARD_FLIP;
            return true;
        }
        if (dx >= mTouchSlop && mListener.canFlipBackward()) {
            mFlipState = PageFlipState.BACKWARD_FLIP;
            return true;
        }
        return false;
    }

    /**
     * Ends a flip with an animation of duration milliseconds and returns true, so that its frames
     * get drawn. A touch that started no flip returns false.
     */
    public synchronized boolean onFingerUp(float x, float y, int duration) {
        if (mAnimatingFrames > 0) {
            return false;
        }
        if (mFlipState == PageFlipState.FORWARD_FLIP || mFlipState == PageFlipState.BACKWARD_FLIP) {
            boolean isForward = mFlipState == PageFlipState.FORWARD_FLIP;
            float travelled = isForward ? mDownX - x : x - mDownX;
            if (travelled >= getMinFlipDistance()) {
                mEndState = isForward ? PageFlipState.END_WITH_FORWARD : PageFlipState.END_WITH_BACKWARD;
            } else {
                mEndState = PageFlipState.END_WITH_RESTORE;
                mFlipState = PageFlipState.RESTORE_FLIP;
            }
            mAnimatingFrames = Math.max(1, duration / ANIMATION_STEP_MS);
            return true;
        }
        if (mFlipState == PageFlipState.BEGIN_FLIP) {
            mFlipState = PageFlipState.END_WITH_RESTORE;
        }
        return false;
    }

    private float getMinFlipDistance() {
        int pageWidth = mSurfaceWidth;
        if (mIsAutoPage && mSurfaceWidth > mSurfaceHeight) {
            pageWidth = mSurfaceWidth / 2;
        }
        return Math.max(mTouchSlop, pageWidth * MIN_FLIP_RATIO);
    }
}
