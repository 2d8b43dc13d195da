/*
 * Builds the word list shown beside the puzzle: one WordFindView per placed word, in random order,
 * packed into centered horizontal rows that wrap inside a given width and are stacked vertically.
 * Each label is attached to its WordItemDetail, which is how WordFindController's find listener
 * reaches and checks it. wordItems should be the list from WordFindController.getWordItemDetails,
 * after gerarGrid has run.
 */
package com.gartaro.folhinha.wordfind;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

public class WordFindViewController {
    private List<WordFindController.WordItemDetail> wordItems ;
    private Activity activity;
    private int widthParent;

    public WordFindViewController(Activity activity, int widthParent, List<WordFindController.WordItemDetail> wordItems) {
        this.wordItems = wordItems;
        this.activity = activity;
        this.widthParent = widthParent;
    }

    public List<WordFindController.WordItemDetail> getWordItems() {
        return wordItems;
    }

    public void setWordItems(List<WordFindController.WordItemDetail> wordItems) {
        this.wordItems = wordItems;
    }

    /**
     * The widthParent argument, not the field set in the constructor, sets both the outer width
     * and the wrap limit.
     */
    public LinearLayout gerarWordViews(int widthParent) {
        int currentWidth = 0;
        LinearLayout  layout = new LinearLayout(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(widthParent, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(params);
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        WordFindView wfv;
        LinearLayout rowLayout = new LinearLayout(activity);
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rowLayout.setLayoutParams(params);
        rowLayout.setGravity(Gravity.CENTER);
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);

        Random rand = new Random();

        // Random keys from 0 to 99, then an ascending sort, shuffle the shared list in place;
        // equal keys keep their current order.
        for (WordFindController.WordItemDetail wid : wordItems){
            wid.setOrder(rand.nextInt(100));
        }

        Collections.sort(wordItems, new Comparator<WordFindController.WordItemDetail>() {
            @Override
            public int compare(WordFindController.WordItemDetail a, WordFindController.WordItemDetail b) {
                return Integer.valueOf(a.getOrder()).compareTo(Integer.valueOf(b.getOrder()));
            }
        });


        for (WordFindController.WordItemDetail wid : wordItems){
            // Words left off the grid get no label.
            if (!wid.isChecked())
                continue;

            wfv = new WordFindView(activity);
            wfv.setText(wid.getWordNormal());
            wfv.measure(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            // params is the same object held by the first row and every later row, so all rows
            // take the height of the label measured last.
            params.height = wfv.getMeasuredHeight() + wfv.getPaddingBottom();
            int margin =((LinearLayout.LayoutParams) wfv.getLayoutParams()).leftMargin;
            int padding = wfv.getPaddingRight() + wfv.getPaddingLeft();
            // Running row width counts each label's width plus its 5 px left margin.
            currentWidth = currentWidth + wfv.getMeasuredWidth() + margin;
            wid.setWordFindView(wfv);

            // Wraps when the row plus one label's horizontal padding exceeds the limit: with a
            // limit of 600, 560 + 30 stays on the row but 580 + 30 starts a new one whose width
            // restarts at this label's width.
            if ((currentWidth + padding) > widthParent) {
                currentWidth = wfv.getMeasuredWidth();
                layout.addView(rowLayout);
                rowLayout = new LinearLayout(activity);
                rowLayout.setLayoutParams(params);
                rowLayout.setGravity(Gravity.CENTER);
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            }
            rowLayout.addView(wfv);
        }

        // Adds the row still being filled; currentWidth is above zero once any label has been
        // placed.
        if (currentWidth > 0)
            layout.addView(rowLayout);

        return layout;
    }
}
