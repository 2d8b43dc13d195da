/*
 * Callback interface taking a word string and a boolean flag.
 */
package com.gartaro.folhinha.wordfind;

import java.util.EventListener;

public interface IWordFindEventListener extends EventListener {
    public void onExecute(String word,boolean acertou);
}
