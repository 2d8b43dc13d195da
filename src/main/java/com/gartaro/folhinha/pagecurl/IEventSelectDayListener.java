/*
 * Callback that receives the selected day as a Calendar when fired.
 */
package com.gartaro.folhinha.pagecurl;

import java.util.Calendar;
import java.util.EventListener;

public interface IEventSelectDayListener extends EventListener{
	
	public void onExecute(Calendar calendar);

}
