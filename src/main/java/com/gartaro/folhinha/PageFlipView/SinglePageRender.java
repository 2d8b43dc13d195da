/*
 * Draws a one-page flip view of the calendar and keeps the shared LoadBitmapTask and its PageInfo
 * in step with the flip. When a forward or backward flip starts, onDrawFrame calls next() or
 * prior() on LoadBitmapTask, gives its bitmap to the page as a texture and starts a download for
 * the page beyond; at rest it sets the texture and starts downloads for both neighbours. After
 * each frame it posts MSG_ENDED_DRAWING_FRAME with the draw command, and onEndedDrawing keeps
 * animating frames coming, then updates mPageNo, undoes the move when the flip was given back and
 * reports to onPage.
 */
package com.gartaro.folhinha.PageFlipView;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.eschao.android.widget.pageflip.Page;
import com.eschao.android.widget.pageflip.PageFlip;
import com.eschao.android.widget.pageflip.PageFlipState;
import com.gartaro.folhinha.Util;

public class SinglePageRender extends PageRender {
    /**
     * Cleared as soon as the forced reload happens, so it affects one forward flip only.
     */
    private boolean isForceNewPage;
    // how the flip's start moved PageInfo (1 next, -1 prior, 0 not yet), undone if it is given back
    private int mFlipMove;
    public IPageEventListener onPage;

    public SinglePageRender(Context context, PageFlip pageFlip, Handler handler, int pageNo) {
        super(context, pageFlip, handler, pageNo);
    }
    public SinglePageRender(Context context, PageFlip pageFlip, Handler handler, int pageNo, boolean stForce) {
        super(context, pageFlip, handler, pageNo);
        setForceNewPage(stForce);
    }
    /**
     * onDrawFrame reads the inherited mDrawNewPage on backward flips to decide whether the next
     * forward flip must reload.
     */
    public void setForceNewPage(boolean stForce) {
        if (stForce)
            mDrawNewPage = 1;
        else
            mDrawNewPage = 0;
    }
    /**
     * Must be set before any flip, since onDrawFrame and onEndedDrawing call it without a null
     * check.
     */
    public void setOnPage(IPageEventListener onPage){
        this.onPage = onPage;
    }

    @Override
    public void onDrawFrame(){
        mPageFlip.deleteUnusedTextures();

        Page page = mPageFlip.getFirstPage();
        if( mDrawCommand==DRAW_MOVING_FRAME ||mDrawCommand==DRAW_ANIMATING_FRAME) {
                if (mPageFlip.getFlipState()== PageFlipState.FORWARD_FLIP) {
                    // isForceNewPage reloads the incoming texture even when one is already set,
                    // after a backward flip made while mDrawNewPage was 1 or a forward flip given back.
                    if (!page.isSecondTextureSet() || isForceNewPage) {
                        isForceNewPage = false;

                        // The texture is taken after next(), so it is the bitmap LoadBitmapTask
                        // holds for the new page; mFlipMove records the move for END_WITH_RESTORE.
                        LoadBitmapTask.get(mContext).next();
                        mFlipMove = 1;

                        page.setSecondTexture(LoadBitmapTask.get(mContext).getWebBitmap());

                        // readNext steps PageInfo forward and back to name the page after the
                        // incoming one, and both strings go to an ImageDownloaderTask.
                        String[] arquivoUrl = LoadBitmapTask.get(mContext).pageInfo.readNext();

                        ImageDownloaderTask imageDLWeb = new ImageDownloaderTask(mContext);
                        imageDLWeb.execute(arquivoUrl[0], arquivoUrl[1], "false");
                        // The listener is told at the flip's start with -1 in place of a page
                        // number; the end states pass mPageNo.
                        onPage.onDraw(-1,LoadBitmapTask.get(mContext).pageInfo);
                    }
                } else {
                    if (!page.isFirstTextureSet()) {
                        if(mDrawNewPage==1){
                            isForceNewPage = true;
                        }

                        LoadBitmapTask.get(mContext).prior();
                        mFlipMove = -1;

                        page.setFirstTexture(LoadBitmapTask.get(mContext).getWebBitmap());

                        String[] arquivoUrl = LoadBitmapTask.get(mContext).pageInfo.readPrior();

                        ImageDownloaderTask imageDLWeb = new ImageDownloaderTask(mContext);
                        imageDLWeb.execute(arquivoUrl[0], arquivoUrl[1], "false");
                    }
                }
                mPageFlip.drawFlipFrame();
        } else if (mDrawCommand == DRAW_FULL_PAGE) {
            // pagina parada: monta a textura e baixa as paginas vizinhas
            if (!page.isFirstTextureSet()) {
                page.setFirstTexture(LoadBitmapTask.get(mContext).getWebBitmap());
                // The texture ends up as mBitmap, the page composed in onSurfaceChanged.
                page.setFirstTexture(mBitmap);

                // Both neighbours are named through PageInfo's peek methods, which step away and
                // back; two downloads start each time the first texture is found unset.
                String[] arquivoUrlNext = LoadBitmapTask.get(mContext).pageInfo.readNext();
                String[] arquivoUrlPrior = LoadBitmapTask.get(mContext).pageInfo.readPrior();

                new ImageDownloaderTask(mContext).execute(arquivoUrlNext[0], arquivoUrlNext[1], "false");
                new ImageDownloaderTask(mContext).execute(arquivoUrlPrior[0], arquivoUrlPrior[1], "false");
            }

            mPageFlip.drawPageFrame();
        }

        // Sent after every frame, moving or at rest, with the command just drawn in arg1.
        Message msg = Message.obtain();
        msg.what = MSG_ENDED_DRAWING_FRAME;
        msg.arg1 = mDrawCommand;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        if (mBackgroundBitmap != null)
            mBackgroundBitmap.recycle();

        if (mBitmap != null) {
            mBitmap.recycle();
        }

        // The size is set on LoadBitmapTask before getBitmap is read; mBitmap then combines that
        // bitmap, Util.getAssinado for PageInfo's year and getLiberado for the page showing.
        LoadBitmapTask.get(mContext).set(width, height,1);
        mBitmap = DrawPage.getPage(mContext, width, height, LoadBitmapTask.get(mContext).getBitmap(), Util.getAssinado(LoadBitmapTask.get(mContext).pageInfo.getAno()), LoadBitmapTask.get(mContext).pageInfo.getLiberado());
    }
    @Override
    public boolean onEndedDrawing(int type) {
        if (type == DRAW_ANIMATING_FRAME) {
            if (mPageFlip.animating()) {
                // keep single page flip refreshing
                mDrawCommand = DRAW_ANIMATING_FRAME;
                return true;
            }

            PageFlipState state = mPageFlip.getFlipState();
            // A finished backward flip drops a forced Cristo page and lowers the counter; PageInfo
            // was already moved when the flip started.
            if (state == PageFlipState.END_WITH_BACKWARD) {
                LoadBitmapTask.get(mContext).pageInfo.resetValues();
                --mPageNo;
                onPage.onDraw(mPageNo, LoadBitmapTask.get(mContext).pageInfo);
            } else if (state == PageFlipState.END_WITH_FORWARD) {
                // The incoming page becomes the resting texture before the counter goes up.
                mPageFlip.getFirstPage().setFirstTextureWithSecond();
                ++mPageNo;
                onPage.onDraw(mPageNo,LoadBitmapTask.get(mContext).pageInfo);
            } else if (state == PageFlipState.END_WITH_RESTORE) {
                // The flip was given back: PageInfo and the page at rest return to where it began.
                if (mFlipMove == 1) {
                    // Forward given back: step PageInfo back and make the next forward flip
                    // reload, since the second texture still holds the page given up.
                    LoadBitmapTask.get(mContext).prior();
                    isForceNewPage = true;
                } else if (mFlipMove == -1) {
                    // Backward given back: step forward again and restore the resting page that
                    // canFlipBackward copied into the second texture.
                    LoadBitmapTask.get(mContext).next();
                    mPageFlip.getFirstPage().setFirstTextureWithSecond();
                }
                onPage.onDraw(mPageNo, LoadBitmapTask.get(mContext).pageInfo);
            }
            // Reset after every ended flip so a later restore only undoes that flip's own move.
            mFlipMove = 0;
            mDrawCommand = DRAW_FULL_PAGE;

            return true;
        }
        return false;
    }
    @Override
    public boolean canFlipForward(){
        // Forward flips stop once mPageNo reaches 30000.
        return (mPageNo < 30000);
    }

    @Override
    public boolean canFlipBackward() {
        // Needs mPageNo above 1; allowing the flip copies the resting page into the second
        // texture, which END_WITH_RESTORE puts back if the flip is given back.
        if (mPageNo > 1) {
            Page page = mPageFlip.getFirstPage();
            page.setSecondTextureWithFirst();
            return true;
        }

        return false;
    }
}
