/*
 * Stand-in for Page of the page-curl renderer library com.eschao.android.widget.pageflip (not
 * served by any registry). Plain Java, no OpenGL: written from the project's callers
 * (SinglePageRender and the PageFlipView), not from the library's source.
 */
package com.eschao.android.widget.pageflip;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One page of the flip with its two textures: the first is the page at rest (or, in a backward
 * flip, the page coming back), the second the page under it (the next page in a forward flip, the
 * page left behind in a backward flip).
 *
 * A texture here is a copy of the bitmap given, as an OpenGL texture would be: the caller keeps its
 * bitmap and may recycle it. A replaced texture is kept until PageFlip.deleteUnusedTextures
 * recycles it at the start of the next frame, unless it is still the one shown at rest.
 * All methods lock the page, since finger calls (UI thread) and frames (renderer thread) both use
 * it.
 */
public class Page {
    private Bitmap mFirstTexture;
    private Bitmap mSecondTexture;
    // the texture the last frame at rest showed; it is read back by copyShownTexture
    private Bitmap mShownTexture;
    private final List<Bitmap> mUnusedTextures = new ArrayList<Bitmap>();

    public synchronized boolean isFirstTextureSet() {
        return mFirstTexture != null;
    }

    public synchronized boolean isSecondTextureSet() {
        return mSecondTexture != null;
    }

    public synchronized void setFirstTexture(Bitmap bitmap) {
        Bitmap texture = copyOf(bitmap);
        unused(mFirstTexture);
        mFirstTexture = texture;
    }

    public synchronized void setSecondTexture(Bitmap bitmap) {
        Bitmap texture = copyOf(bitmap);
        unused(mSecondTexture);
        mSecondTexture = texture;
    }

    /**
     * After a forward flip: the page flipped onto becomes the first texture and the second is left
     * empty for the next page.
     */
    public synchronized void setFirstTextureWithSecond() {
        unused(mFirstTexture);
        mFirstTexture = mSecondTexture;
        mSecondTexture = null;
    }

    /**
     * Before a backward flip: the page at rest moves under (second texture) and the first is left
     * empty for the page coming back.
     */
    public synchronized void setSecondTextureWithFirst() {
        unused(mSecondTexture);
        mSecondTexture = mFirstTexture;
        mFirstTexture = null;
    }

    /**
     * Drops both textures, for instance when the surface changes or another page is loaded: the
     * next frame at rest sets the first texture again.
     */
    public synchronized void deleteAllTextures() {
        unused(mFirstTexture);
        unused(mSecondTexture);
        mFirstTexture = null;
        mSecondTexture = null;
    }

    /**
     * Returns a copy of the page the last frame at rest showed, or null when no such frame was
     * drawn yet. The copy belongs to the caller.
     */
    public synchronized Bitmap copyShownTexture() {
        if (mShownTexture == null || mShownTexture.isRecycled()) {
            return null;
        }
        return copyOf(mShownTexture);
    }

    synchronized void showFirstTexture() {
        mShownTexture = mFirstTexture;
    }

    synchronized void deleteUnusedTextures() {
        Iterator<Bitmap> it = mUnusedTextures.iterator();
        while (it.hasNext()) {
            Bitmap texture = it.next();
            // the page still on screen is kept until a frame at rest shows another one
            if (texture != mShownTexture) {
                texture.recycle();
                it.remove();
            }
        }
    }

    private void unused(Bitmap texture) {
        if (texture != null) {
            mUnusedTextures.add(texture);
        }
    }

    private static Bitmap copyOf(Bitmap bitmap) {
        Bitmap.Config config = bitmap.getConfig();
        return bitmap.copy(config != null ? config : Bitmap.Config.ARGB_8888, false);
    }
}
