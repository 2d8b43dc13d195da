/*
 * Builds a word-search puzzle: gerarGrid sizes a GridLayout of square WordFindComponent cells to
 * the given form, takes candidate words from frase and writes each into a random row or column,
 * forwards or reversed. A word that fits nowhere in its first orientation is retried once in the
 * other, then every cell still blank gets a random letter. All cells share wfcGrid and wordItems,
 * and each cell's listener marks a found word's label and fires onFinished when every placed word
 * is found. frase must be set before gerarGrid, and WordFindViewController attaches the labels
 * that the listener reads.
 */
package com.gartaro.folhinha.wordfind;

import android.app.Activity;
import android.util.Log;
import android.widget.GridLayout;

import com.gartaro.folhinha.IEventListener;
import com.gartaro.folhinha.Util;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

public class WordFindController {
    private Activity activity;
    /**
     * Indexed [row][column]; rebuilt by gerarGrid and handed to every cell it creates.
     */
    private WordFindComponent wfcGrid[][];
    private int column = 10; // quantidade de colunas;
    /**
     * Only a default: gerarGrid overwrites it from the form size before building the grid.
     */
    private int row = 13; // quantidade de linhas;
    /**
     * One entry per distinct candidate word, placed or not; shared with every cell and later with
     * WordFindViewController.
     */
    private List<WordItemDetail> wordItems;
    private IEventListener onFinished;

    private String versiculo;
    private String frase;

    public WordFindController(Activity activity) {
        this.activity = activity;
    }

    public List<WordItemDetail> getWordItemDetails() {
        return wordItems;
    }

    public String getVersiculo() {
        return versiculo;
    }

    public void setVersiculo(String v) {
        versiculo = v;
    }

    public void setFrase(String f) {
        frase = f;
    }

    public String getFrase() {
        return frase;
    }

    /**
     * Each of the four directions has equal odds; a new Random is made on every call.
     */
    private WordFindComponent.DirectionStyle randomDirection() {
        Random rand = new Random();

        int r = rand.nextInt(4);

        if (r ==0)
            return WordFindComponent.DirectionStyle.left_right;
        else if (r ==1)
            return WordFindComponent.DirectionStyle.right_left;
        else if (r ==2)
            return WordFindComponent.DirectionStyle.top_bottom;
        else
            return WordFindComponent.DirectionStyle.bottom_top;
    }

    /**
     * Rebuilds wfcGrid and wordItems from scratch on each call, so cells and items from an earlier
     * call are not reused.
     */
    public GridLayout gerarGrid(int formWidth, int formHeight) {
        GridLayout layout;

        // Rows fill the form height with cells as tall as they are wide, e.g. 1000 x 1300 gives
        // 100 px cells and 13 rows; formWidth below column makes the divisor zero and the division
        // throws.
        row = Math.abs(formHeight / (formWidth / column));

        layout = new GridLayout(activity.getBaseContext());

        int count = 0;
        int k = 0;
        int l = 0;
        GridLayout.LayoutParams wfcParams;

        int xqt = column * row;



        layout.setAlignmentMode(GridLayout.ALIGN_BOUNDS);
        layout.setColumnCount(column);
        layout.setRowCount(row);

        // equivalente a new WordFindComponent[row][column]
        wfcGrid = (WordFindComponent[][]) Array.newInstance(WordFindComponent.class, new int[]{row, column});
        wordItems = new ArrayList<>();
        // Walks every cell in row-major order: l is the column and k the row, and l wraps to 0
        // with k advancing each time it reaches column.
        while (count < xqt) {
            if (l == column) {
                k++;
                l = 0;
            }

            // Height also uses formWidth / column so each cell is square.
            wfcParams = new GridLayout.LayoutParams();
            wfcParams.width = formWidth / column;
            wfcParams.height = formWidth / column;

            WordFindComponent wfc = new WordFindComponent(activity.getBaseContext());
            // A single space marks an empty cell; match treats it as a wildcard and completar
            // replaces it at the end.
            wfc.setText(" ");
            wfc.setLayoutParams(wfcParams);

            wfc.setCol(l);
            wfc.setRow(k);

            // Every cell receives the same array and list, so placements and later changes to
            // wordItems are visible to all of them.
            wfc.setWordFindComponentGrid(wfcGrid);
            wfc.setWordItems(wordItems);
            layout.addView(wfc);
            wfcGrid[k][l] = wfc;

            wfc.setOnWordFind(new IWordFindEventListener() {
                @Override
                public void onExecute(String word, boolean checked) {
                    // Done only if every item that was placed (checked) has a label that is
                    // checked, so words left off the grid never block completion.
                    boolean bCompleted = true;
                    for (WordItemDetail wid : wordItems) {
                        if (wid.getWordNormal().equals(word)) {
                            wid.getWordFindView().setChecked(true);
                        }
                        if (wid.isChecked() && (wid.getWordFindView() == null || !wid.getWordFindView().isChecked()))
                            bCompleted = false;
                    }
                    if (bCompleted)
                        if (onFinished != null)
                            onFinished.onExecute(null);
                }
            });


            count++;
            l++;
        }

        // Removes accents via Util.tiraAcentos and the listed punctuation, then splits on single
        // spaces; doubled spaces give empty strings, which the length filter below drops.
        String[] listWords = Util.tiraAcentos(frase).
                replace(".","").
                replace(":","").
                replace(",","").
                replace("?","").
                replace("!","").
                replace(";","").
                replace("\"","").
                replace("'","").
                split(" ");

        //Maior tamanho palavras
        Arrays.sort(listWords, new Comparator<String>() {
            @Override public int compare(final String o1, final String o2) {
                // Orders by trimmed length, longest first, so equal lengths compare as 0.
                return o2.trim().length()==o1.trim().length()?0:( o2.trim().length()> o1.trim().length()? 1: -1);
            }
        });

        // Walks shortest first. A word is kept only with 3 to column letters, no more than row,
        // and not in the stop list; the list is space-padded so only whole words match. A kept
        // word found inside a different word is blanked, e.g. AMOR when AMORES is present.
        for (int i = listWords.length - 1; i >= 0; i--)
                if (listWords[i].length() >=3 &&
                        listWords[i].length() <=column &&
                        listWords[i].length() <=row &&
                        !(" ELE ELA NOS VOS ELES ELAS LHE LHES MEU MINHA MEUS MINHAS TEU TUA TEUS TUAS SEU SUA SEUS SUAS NOSSO NOSSA NOSSOS NOSSAS VOSSO VOSSA VOSSOS VOSSAS ESTE ESTA ESTES ESTAS ESSE ESSA ESSES ESSAS ISTO ISSO QUE QUEM QUANTO QUAL QUAIS COM POR POIS BEM UM UMA UNS PARA PRA PROS ENTAO SENAO POREM DAS DOS NAS NEM NAO SIM ").contains(" " + listWords[i].toUpperCase() + " ")) {
                    for (String s : listWords) {
                        if ((listWords[i].length() > 0) && (!s.equals(listWords[i])) && (s.contains(listWords[i]))) {
                            listWords[i] = "";
                        }
                    }
                }
                else
                    listWords[i] = "";

        // Longest words are placed first, while the grid is emptiest.
        for (String strVerse : listWords) {
            if (strVerse.length() == 0)
                continue;
            strVerse = strVerse.toUpperCase().trim();
            WordFindComponent.DirectionStyle ds = randomDirection();
            // Compares the uppercase unreversed text, so a word repeated in the sentence is placed
            // once.
            if (contemWord(strVerse)) // evitar repeticoes
                continue;
            boolean incluido = true;
            if (ds == WordFindComponent.DirectionStyle.left_right || ds == WordFindComponent.DirectionStyle.right_left) {
                incluido = processar(strVerse, ds==WordFindComponent.DirectionStyle.right_left); // incluir palavra em um formato horizontal
                // The item is recorded even when placement fails; incluido becomes its checked
                // flag, meaning it is on the grid.
                wordItems.add(new WordItemDetail(strVerse, TypeOrientation.ROW, ds, incluido));
            }
            else {
                incluido = processarCols(strVerse, ds == WordFindComponent.DirectionStyle.bottom_top);
                wordItems.add(new WordItemDetail(strVerse, TypeOrientation.COL, ds, incluido));
            }
        }

        // getWord is already reversed for right_left, and the flag passed on tests bottom_top,
        // which a ROW item never has, so the word is reversed exactly once and a right_left word
        // reads bottom to top; COL items mirror this.
        for (WordItemDetail wid : wordItems) {
            if ((wid.getTypeOrientation() == TypeOrientation.ROW) && !wid.isChecked()) {
                boolean r = processarCols(wid.getWord(), wid.getDirectionStyle()==WordFindComponent.DirectionStyle.bottom_top);
                if (r) {
                    wid.setTypeOrientation(TypeOrientation.COL);
                    wid.setChecked(r);
                }
            }
            else if ((wid.getTypeOrientation() == TypeOrientation.COL) && !wid.isChecked()) {
                boolean r = processar(wid.getWord(), wid.getDirectionStyle()==WordFindComponent.DirectionStyle.right_left);
                if (r) {
                    wid.setTypeOrientation(TypeOrientation.ROW);
                    wid.setChecked(r);
                }

            }
        }

        // sobrou
        int qtd = 0;
        // Counts words that fit in neither orientation, only for the log.
        for (WordItemDetail wid : wordItems) {
            if (!wid.isChecked())
                qtd++;
        }
        if (qtd == 0)
            Log.i("MARK", "**Incluido com Sucesso**");
        else
            Log.i("MARK", "**Falta(m) "+qtd+"**");

        // Must run after all placement, since placement relies on blank cells acting as wildcards.
        completar();

        return layout;
    }

    /**
     * Matches on the stored text, not the reversed form from getWord.
     */
    private Boolean contemWord(String word){
        for (WordItemDetail wid : wordItems) {
            if (wid.getWordNormal().equals(word)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gives each cell still holding a single space a random letter A to Z; cells that words wrote
     * to are left alone.
     */
    private void completar(){
        char vet[];
        // Complatar grid
        Random rand = new Random();

        String abc="abcdefghijklmnopqrstuvwxyz";
        abc=abc.toUpperCase();
        vet=abc.toCharArray();
        for (int i=0; i<row; i++) {
            for (int j = 0; j < column; j++) {
                if (wfcGrid[i][j].getText().equals(" ")){
                    int iRand = rand.nextInt(vet.length);
                    wfcGrid[i][j].setText(Character.toString(vet[iRand]));

                }
            }
        }
    }

    /**
     * One row or column index paired with every start offset where the word fits in it.
     */
    public class WordInfo {
        List<Integer> listPos;
        int index;

        public WordInfo(int index, List<Integer> listPos) {
            this.index = index;
            this.listPos = listPos;
        }

        public List<Integer> getListPos() {
            return listPos;
        }

        public void setListPos(List<Integer> listPos) {
            this.listPos = listPos;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }
    }

    /**
     * Places verse in a row, reversed first when stInverso is set, and returns whether any spot
     * was found. It reads each row as a string of cell texts, collects every offset where match
     * succeeds, picks a random row and then a random offset, and writes one letter per cell.
     */
    private boolean processar(String verse, boolean stInverso) {
        Random rand = new Random();

        int index=0;

        int posE = -1;
        int rowE = -1;
        int colE = -1;

        if (stInverso)
            verse = WordItemDetail.inverse(verse);
        List<WordInfo> list = new ArrayList<WordInfo>();
        // For each row in table;
        for (index=0; index< row; index++) {
            String strLinha = "";
            // For each td (child) of the tr;
            for (int j=0;j< column;j++) {
                // Offset x in strLinha equals column x only because every cell holds exactly one
                // character.
                strLinha = strLinha + wfcGrid[index][j].getText();
            }
            List<Integer> listPos = new ArrayList<Integer>();
            // With 10 columns and a 4-letter word, offsets 0 to 6 are tried; a word longer than a
            // row gives no offsets.
            for (int x=0; x<=(column -verse.length()); x++) {
                String subStr = strLinha.substring(x, verse.length() + x);

                if ((match(subStr, verse))){
                    listPos.add(x);
                }
            }

            if (listPos.size()>0)
                list.add(new WordInfo(index, listPos));
        }

        // Each candidate row is equally likely, however many offsets it has.
        if (list.size()>0) {
            int itemPos;
            // With n candidates, nextInt(n) picks any of them. A lone candidate is taken directly.
            if (list.size() > 1)
                itemPos = rand.nextInt(list.size());
            else
                itemPos = 0;

            if (list.get(itemPos).getListPos().size()>1)
                colE = rand.nextInt(list.get(itemPos).getListPos().size());
            else
                colE = 0;

            rowE = list.get(itemPos).index;
            posE = list.get(itemPos).getListPos().get(colE);

            // Cells overwritten here were blank or already held the same letter, so a crossing
            // word stays intact.
            for (int x=posE; x < (verse.length() + posE); x++){
                wfcGrid[rowE][x].setText(verse.substring(x-posE, (x-posE)+1));
                Log.i("MARK", verse.substring(x - posE, (x - posE) + 1) + "  -  " + "rowE="+itemPos + " colE="+posE+" ("+rowE+","+x+")");
            }
            return true;
        }
        return false;
    }

    /**
     * Same as processar, but reads each column top to bottom and writes down a column.
     */
    private boolean processarCols(String verse, boolean stInverso) {
        Random rand = new Random();

        int index=0;
        int iRand2=0;
        int posE = -1;
        int colE = -1;

        if (stInverso)
            verse = WordItemDetail.inverse(verse);
        List<WordInfo> list = new ArrayList<WordInfo>();
        // For each column in table;
        for (index=0; index< column; index++) {
            String strLinha = "";
            // For each cell of the column;
            for (int j=0;j< row;j++) {
                strLinha = strLinha + wfcGrid[j][index].getText();
            }
            List<Integer> listPos = new ArrayList<Integer>();
            // With 13 rows and a 5-letter word, offsets 0 to 8 are tried.
            for (int x=0; x<=(row -verse.length()); x++) {
                String subStr = strLinha.substring(x, verse.length() + x);

                if ((match(subStr, verse))){
                    listPos.add(x);
                }
            }
            if (listPos.size()>0)
                list.add(new WordInfo(index, listPos));
        }

        if (list.size()>0) {
            int itemPos;
            if (list.size() > 1)
                itemPos = rand.nextInt(list.size());
            else
                itemPos = 0;

            // posE is an index into the offset list and iRand2, still 0, stands in when there is a
            // single offset; iRand2 then becomes the column and colE the starting row.
            if (list.get(itemPos).getListPos().size()>1)
                posE = rand.nextInt(list.get(itemPos).getListPos().size());
            else
                posE = iRand2;

            iRand2 = list.get(itemPos).index;
            colE = list.get(itemPos).getListPos().get(posE);

            for (int x=colE; x < (verse.length() + colE); x++){
                wfcGrid[x][iRand2].setText(verse.substring(x-colE, (x-colE)+1));
                Log.i("MARK", verse.substring(x-colE,(x-colE)+1) + "  -  " + "index="+itemPos + " lnE="+posE+" ("+x+","+colE+")");
            }

            return true;
        }
        return false;
    }

    /**
     * Content must be at least as long as verse; callers pass slices of equal length. Each
     * position must be blank or hold the same letter, e.g. "A  O" matches "AMOR" but "AX O" does
     * not.
     */
    private boolean match(String content,  String verse) {
        for (int i=0;i< content.length();i++) {
            if (!(content.substring(i, i+1).equals(" ") || content.substring(i, i+1).equals(verse.substring(i, i+1)))){
                return false;
            }
        }
        return true;
    }

    /**
     * A candidate word: word stays in reading order, checked means it was written onto the grid,
     * wordFindView is its label, and order is a sort key set by WordFindViewController.
     */
    public static class WordItemDetail {
        TypeOrientation typeOrientation;
        WordFindComponent.DirectionStyle directionStyle;
        String word;
        WordFindView wordFindView;
        boolean checked;
        int order;

        public WordItemDetail(String word, TypeOrientation typeOrientation, WordFindComponent.DirectionStyle directionStyle, boolean checked) {
            this.word = word;
            this.typeOrientation = typeOrientation;
            this.checked = checked;
            this.directionStyle = directionStyle;
        }

        /**
         * Returns the letters in grid order: reversed for right_left and bottom_top, as written.
         */
        public String getWord() {
            if (directionStyle == WordFindComponent.DirectionStyle.left_right || directionStyle == WordFindComponent.DirectionStyle.top_bottom)
                return word;
            else
                return inverse(word);
        }

        public String getWordNormal() {
            return word;
        }

        /**
         * Builds the result by prepending each character, e.g. "AMOR" gives "ROMA".
         */
        public static String inverse(String word) {
            char[] arrWord = word.toCharArray();
            String newWord = "";
            int len = arrWord.length;
            for (int i=0; i<len;i++) {
                newWord = Character.valueOf(arrWord[i]).toString() + newWord;
            }
            return newWord;
        }

        public void setWord(String word) {
            this.word = word;
        }

        public WordFindComponent.DirectionStyle getDirectionStyle() {
            return directionStyle;
        }

        public void setDirectionStyle(WordFindComponent.DirectionStyle directionStyle) {
            this.directionStyle = directionStyle;
        }

        public TypeOrientation getTypeOrientation() {
            return typeOrientation;
        }

        public void setTypeOrientation(TypeOrientation typeOrientation) {
            this.typeOrientation = typeOrientation;
        }

        public WordFindView getWordFindView() {
            return wordFindView;
        }

        public void setWordFindView(WordFindView wordFindView) {
            this.wordFindView = wordFindView;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public int getOrder() {
            return order;
        }

        public void setOrder(int order) {
            this.order = order;
        }
    }

    public IEventListener getOnFinished() {
        return onFinished;
    }

    public void setOnFinished(IEventListener onFinished) {
        this.onFinished = onFinished;
    }

    /**
     * Whether a word sits along a row or down a column.
     */
    public enum TypeOrientation {
        ROW, COL
    }
}
