package com.gartaro.folhinha;

import java.util.EventListener;

/**
 * Generic callback; what the object carries depends on the caller (a Date, a Calendar, an Agenda,
 * or null).
 */
public interface IEventListener extends EventListener {

    void onExecute(Object object);
}
