/*
 * Stand-in for OnPageFlipListener of the page-curl renderer library
 * com.eschao.android.widget.pageflip (not served by any registry). Written from the project's
 * callers: PageRender implements it and the PageFlipView hands it to PageFlip.setListener.
 */
package com.eschao.android.widget.pageflip;

/**
 * Asked by PageFlip when a finger move starts a flip: leftwards asks canFlipForward, rightwards
 * canFlipBackward. A false answer leaves the page where it is.
 */
public interface OnPageFlipListener {
    boolean canFlipForward();

    boolean canFlipBackward();
}
