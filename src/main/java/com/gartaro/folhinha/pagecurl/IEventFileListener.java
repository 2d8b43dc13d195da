/*
 * Callback for image loads: onExecute gets the BitmapData, and onError gets a failure.
 */
package com.gartaro.folhinha.pagecurl;

import java.util.EventListener;

public interface IEventFileListener extends EventListener{
    public void onExecute(BitmapData bitmapData);
    public void onError(Throwable e);
}
