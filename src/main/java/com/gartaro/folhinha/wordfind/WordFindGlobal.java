/*
 * Keeps static selection state shared across the package: three WordFindInfo slots for the first,
 * last and current selection and a shared list of WordFindComponent points. The slots and list are
 * created once per process and are only replaced or cleared by code that uses them.
 */
package com.gartaro.folhinha.wordfind;

import java.util.ArrayList;
import java.util.List;

public class WordFindGlobal {
    public static WordFindInfo infoLastSelect = new WordFindInfo();
    public static WordFindInfo infoFirstSelect = new WordFindInfo();
    public static WordFindInfo infoCurrentSelect = new WordFindInfo();

    public static List<WordFindComponent> pointsWordFind = new ArrayList<>();

    /**
     * Snapshot of one cell: its text, grid position, direction style, color and the component
     * itself.
     */
    public static class WordFindInfo {
        WordFindComponent wfRef;
        private int col;
        private int row;
        private int directionStyle;
        private String word;
        private int color;

        /**
         * Starts inactive, because restart leaves word null.
         */
        public WordFindInfo() {
            restart();
        }

        public WordFindInfo(int col, int row, String word) {
            this.col = col;
            this.row = row;
            this.word = word;
        }

        /**
         * Resets only position and word; wfRef, directionStyle and color keep their earlier
         * values.
         */
        public void restart() {
            col = row = 0;
            word = null;
        }

        /**
         * Active exactly while a word is held; setWordFind activates it unless the cell's text is
         * null.
         */
        public boolean isActive() {
            return word != null;
        }

        /**
         * Copies the cell's values at call time; later changes to the cell reach this object only
         * through wfRef.
         */
        public void setWordFind(WordFindComponent wf) {
            word = wf.getText();
            col = wf.getCol();
            row = wf.getRow();
            directionStyle = wf.getDirectionStyle();
            wfRef = wf;
            color = wf.getColor();
        }

        public int getCol() {
            return col;
        }

        public void setCol(int col) {
            this.col = col;
        }

        public int getRow() {
            return row;
        }

        public void setRow(int row) {
            this.row = row;
        }

        public String getWord() {
            return word;
        }

        public void setWord(String word) {
            this.word = word;
        }

        public WordFindComponent getWfRef() {
            return wfRef;
        }

        public void setWfRef(WordFindComponent wfRef) {
            this.wfRef = wfRef;
        }

        public int getDirectionStyle() {
            return directionStyle;
        }

        public void setDirectionStyle(int directionStyle) {
            this.directionStyle = directionStyle;
        }

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }
    }
}
