/*
 * Callback given the page index and its PageInfo when that page is drawn.
 */
package com.gartaro.folhinha.PageFlipView;

import java.util.EventListener;

public interface IPageEventListener extends EventListener {

        public void onDraw(int page, PageInfo pageInfo);
}
