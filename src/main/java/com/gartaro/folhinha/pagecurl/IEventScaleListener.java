/*
 * Callback that receives an integer scale value when it fires.
 */
package com.gartaro.folhinha.pagecurl;

import java.util.EventListener;

public interface IEventScaleListener extends EventListener{

	public void onExecute(int scale);
}
