/*
 * Callback that receives a page number, as an int, when fired.
 */
package com.gartaro.folhinha.pagecurl;

import java.util.EventListener;

public interface IEventPageListener  extends EventListener {
    void onExecute(int page);
}
