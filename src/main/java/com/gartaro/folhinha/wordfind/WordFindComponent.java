/*
 * A single letter cell of a word-search grid, drawn as a letter over colored circles and bands,
 * plus the touch logic that turns a drag across cells into a found word. Every cell uses the same
 * static state in WordFindGlobal: the list of the drag's start and end cells, and the
 * infoFirstSelect and infoLastSelect records. As a result, whichever cell gets the touch reads and
 * updates one shared selection. A touch down marks the start with a random palette color, and a
 * move marks each cell crossed. On release, the letters along one row or column are joined and
 * checked against the word list. A match paints begin, middle and end shapes on the line and
 * stores them as layers, while a miss restores the start cell.
 */
package com.gartaro.folhinha.wordfind;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.gartaro.folhinha.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Each cell keeps its own grid position, its current highlight and a stack of earlier highlights.
 * The shared grid reference lets any cell reach the others by [row][col].
 */
public class WordFindComponent extends View {

    private String text;
    /**
     * Current highlight color. It is replaced by a random palette color when this cell starts a
     * selection, and is copied to every cell of a matched word.
     */
    private int color = Color.YELLOW;
    private int textColor = Color.BLACK;
    private float textHeight;
    private float textWidth;
    private Paint textPaint;
    private Paint wordFindPaint;
    private float wordFindHeight;
    /**
     * Diameter of the highlight circle and side of the square the letter is centred in. It starts
     * at 40 in init and becomes the measured width in onMeasure.
     */
    private float wordFindWidth;
    /**
     * Rebuilt on every onDraw, and may be shrunk by repaint before the selection and current ovals
     * use it.
     */
    private RectF shadowBounds;
    private int row;
    private int col;
    /**
     * True after a drag has passed over this cell; onDraw then adds a yellow oval. The setter does
     * not invalidate, so callers redraw themselves.
     */
    private boolean stSelecting;
    /**
     * Holds a DirectionStyle ordinal; 0 (none) draws no highlight.
     */
    private int directionStyle;
    /**
     * One layer per found word that passes through this cell, drawn beneath the current highlight.
     */
    private List<WordFindRef> wordFindRefs;
    /**
     * Indexed [row][col] and shared by all cells; findComponentWord, limparSelecao and action need
     * it set before any touch.
     */
    private WordFindComponent[][] wordFindComponentGrid;
    /**
     * The same list object as WordFindGlobal.pointsWordFind; index 0 is the drag's start cell and
     * index 1 its end cell.
     */
    private List<WordFindComponent> pointsWordFind = WordFindGlobal.pointsWordFind;
    /**
     * Only the length is read, to pick a random index into the same resource array that action
     * then reads as colors.
     */
    private String[] colorNames = getResources().getStringArray(R.array.colorsWordFind);
    private boolean active;
    private List<WordFindController.WordItemDetail> wordItems;
    private IWordFindEventListener onWordFind;

    /**
     * Values are stored and compared as ordinals, and the XML attribute supplies an ordinal too,
     * so reordering the constants changes both drawing and layout meaning.
     */
    public enum DirectionStyle {
        none,
        left_right,
        left_begin,
        right_end,
        top_bottom,
        top_begin,
        bottom_end,
        begin,
        right_left,
        bottom_top;
    }

    public boolean isStSelecting() {
        return stSelecting;
    }

    /**
     * Does not call invalidate; limparSelecao and onTouchEvent invalidate right after calling it.
     */
    public void setStSelecting(boolean stSelecting) {
        this.stSelecting = stSelecting;
    }

    public List<WordFindRef> getWordFindRefs() {
        return wordFindRefs;
    }

    public void setWordFindRefs(List<WordFindRef> wordFindRefs) {
        this.wordFindRefs = wordFindRefs;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public WordFindComponent[][] getWordFindComponentGrid() {
        return wordFindComponentGrid;
    }

    /**
     * The grid is shared by all cells; findComponentWord iterates it with no null check, so it
     * must be set before touches arrive.
     */
    public void setWordFindComponentGrid(WordFindComponent[][] wordFindComponentGrid) {
        this.wordFindComponentGrid = wordFindComponentGrid;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }


    /**
     * A snapshot of one highlight layer (color and DirectionStyle ordinal) that repaint draws
     * under the cell's current highlight.
     */
    class WordFindRef {
        int color;
        int directionStyle;


        public WordFindRef(int color, int directionStyle) {
            this.color = color;
            this.directionStyle = directionStyle;
        }

        /**
         * Copies the cell's current ints, so later style changes on that cell leave this stored
         * layer unchanged.
         */
        public WordFindRef(WordFindComponent wordFindComponent) {
            this.color = wordFindComponent.getColor();
            this.directionStyle = wordFindComponent.getDirectionStyle();
        }

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public int getDirectionStyle() {
            return directionStyle;
        }

        public void setDirectionStyle(int directionStyle) {
            this.directionStyle = directionStyle;
        }
    }

    public int getDirectionStyle() {
        return directionStyle;
    }

    public void setDirectionStyle(int directionStyle) {
        this.directionStyle = directionStyle;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getCol() {
        return col;
    }

    public void setCol(int col) {
        this.col = col;
    }

    public WordFindComponent(Context context) {
        super(context);
        init();
    }

    /**
     * "A" is the default letter; a text attribute read in init overrides it.
     */
    public WordFindComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        text = "A";
        init(context, attrs);
    }

    public WordFindComponent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Inicializa as variaveis a partir dos atributos do xml
     */
    public void init(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.LabelWordFind,
                0, 0
        );

        try {
            if (a.getText(R.styleable.LabelWordFind_text) != null)
                this.text = a.getText(R.styleable.LabelWordFind_text).toString();
            this.color = a.getColor(R.styleable.LabelWordFind_color, Color.YELLOW);
            this.textColor = a.getColor(R.styleable.LabelWordFind_textColor, Color.BLACK);
            // The default 1 is the ordinal of left_right.
            this.directionStyle = a.getInt(R.styleable.LabelWordFind_directionStyle, 1);
        } finally {
            // The TypedArray is recycled in finally, so it is released even if reading an
            // attribute throws.
            a.recycle();
        }
        // Runs after the attributes are read so the new paints pick up the XML color and
        // textColor.
        init();
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    private void invalidateText() {
        // Exceptions from measuring (for example while text is still null) are swallowed, leaving
        // textWidth and textHeight at their previous values.
        try {
            textWidth = textPaint.measureText(text);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            textHeight = fm.bottom;
        } catch (Exception E) {}
    }

    private void init() {
        wordFindRefs = new ArrayList<>();

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // 20 density-independent pixels, e.g. 40 px on a density-2 screen.
        textPaint.setTextSize(20 * getResources().getDisplayMetrics().density);
        textPaint.setColor(textColor);

        wordFindPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        wordFindPaint.setColor(color);
        wordFindPaint.setStyle(Paint.Style.FILL);
        wordFindPaint.setTextSize(textHeight);

        mDetector = new GestureDetector(getContext(), new WordFindListener());

        // Placeholder diameter used until onMeasure replaces it with the real width.
        this.wordFindWidth = 40;
        invalidateText();
    }

    /**
     * The words to look for. validarWord matches only items with isChecked true and then unchecks
     * them, so each word can be found once.
     */
    public void setWordItems(List<WordFindController.WordItemDetail> wordItems) {
        this.wordItems = wordItems;
    }

    /**
     * Sends down and single-tap-up gestures to action.
     */
    class WordFindListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return action();
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return action();
        }
    }

    /**
     * Layers are painted bottom to top: stored refs, then the yellow selection oval, then the
     * current oval and band, and the letter last so it stays visible.
     */
    @Override
    protected void onDraw (Canvas canvas) {
        super.onDraw(canvas);

        shadowBounds = new RectF(0, 0, wordFindWidth, wordFindWidth);

        repaint(canvas);

        // repaint leaves the last layer's color in wordFindPaint, so the current color is restored
        // here.
        wordFindPaint.setAlpha(255);
        wordFindPaint.setColor(color);

        if (stSelecting) {
            Paint paintSelect = new Paint(Paint.ANTI_ALIAS_FLAG);
            paintSelect.setStyle(Paint.Style.FILL);
            paintSelect.setTextSize(textHeight);
            paintSelect.setColor(Color.YELLOW);
            Log.i("Select", getText());
            canvas.drawOval(shadowBounds, paintSelect);
        }

        // Any style other than none, including begin, draws the circle.
        if (directionStyle > 0) {
            canvas.drawOval(shadowBounds, wordFindPaint);
        }

        // The band is 60% of the width, centred: with width 100 it is 60 thick, offset 20.
        float widthSquare = 0.6f * wordFindWidth;
        float offset = (wordFindWidth - widthSquare) / 2;

        // With width 100, the bands run as follows. left_begin covers x 50..150, left_right covers
        // 0..150 and right_end covers 0..50, all at y 20..80. The top and bottom styles cover the
        // same ranges along y at x 20..80. Bands overhang half a cell so neighbours join. The
        // styles begin, right_left and bottom_top draw no band.
        if (directionStyle == DirectionStyle.left_begin.ordinal() )
            canvas.drawRect(wordFindWidth/2, offset, wordFindWidth/2 + wordFindWidth , widthSquare + offset, wordFindPaint);
        else if (directionStyle == DirectionStyle.left_right.ordinal() )
            canvas.drawRect(0 , offset, wordFindWidth /2 + wordFindWidth , widthSquare + offset, wordFindPaint);
        else if (directionStyle == DirectionStyle.right_end.ordinal() )
            canvas.drawRect(0 , offset, wordFindWidth / 2, widthSquare + offset, wordFindPaint);
        else if (directionStyle == DirectionStyle.top_begin.ordinal() )
            canvas.drawRect(offset , wordFindWidth /2 , offset + widthSquare , wordFindWidth/2 + wordFindWidth, wordFindPaint);
        else if (directionStyle == DirectionStyle.top_bottom.ordinal() )
            canvas.drawRect(offset , 0 , offset + widthSquare , wordFindWidth /2 + wordFindWidth, wordFindPaint);
        else if (directionStyle == DirectionStyle.bottom_end.ordinal() )
            canvas.drawRect(offset , 0, offset + widthSquare  , wordFindWidth/2, wordFindPaint);

        // Centres the letter horizontally; the baseline is the vertical centre plus half the text
        // size, minus 3. For example, width 100 and size 40 give y 67.
        float wordFindX = ((wordFindWidth / 2 ) - (textPaint.measureText(text) / 2));
        float wordFindY = ((wordFindWidth / 2 ) + (textPaint.getTextSize() / 2)) - 3;
        canvas.drawText(text, wordFindX, wordFindY, textPaint);
    }

    /**
     * Draws each stored layer with the same circle and band shapes that onDraw uses for the
     * current style.
     */
    private void repaint (Canvas canvas) {
        if (wordFindRefs == null) {
            return;
        }

        // Goes from the end so index 0, the oldest layer, is drawn last and ends up on top of the
        // others.
        for (int i = wordFindRefs.size() -1; i >= 0; i--) {

            wordFindPaint.setColor(wordFindRefs.get(i).color);

            RectF bounds = new RectF(0, 0, wordFindWidth, wordFindWidth);

            if (wordFindRefs.get(i).getDirectionStyle() > 0) {
                canvas.drawOval(bounds, wordFindPaint);
            }

            float widthSquare = 0.6f * wordFindWidth;
            float offset = (wordFindWidth - widthSquare) / 2;

            if (wordFindRefs.get(i).getDirectionStyle() == DirectionStyle.left_begin.ordinal() )
                canvas.drawRect(wordFindWidth/2, offset, wordFindWidth/2 + wordFindWidth, widthSquare + offset, wordFindPaint);
            else if (wordFindRefs.get(i).getDirectionStyle() == DirectionStyle.left_right.ordinal())
                canvas.drawRect(0 , offset, wordFindWidth/2 + wordFindWidth, widthSquare + offset, wordFindPaint);
            else if (wordFindRefs.get(i).getDirectionStyle() == DirectionStyle.right_end.ordinal())
                canvas.drawRect(0 , offset, wordFindWidth / 2, widthSquare + offset, wordFindPaint);
            else if (wordFindRefs.get(i).getDirectionStyle() == DirectionStyle.top_begin.ordinal())
                canvas.drawRect(offset , wordFindWidth /2 , offset + widthSquare , wordFindWidth/2 + wordFindWidth, wordFindPaint);
            else if (wordFindRefs.get(i).getDirectionStyle() == DirectionStyle.top_bottom.ordinal())
                canvas.drawRect(offset , 0 , offset + widthSquare , wordFindWidth / 2 + wordFindWidth, wordFindPaint);
            else if (wordFindRefs.get(i).getDirectionStyle() == DirectionStyle.bottom_end.ordinal())
                canvas.drawRect(offset , 0, offset + widthSquare  , wordFindWidth/2, wordFindPaint);
            // With more than one layer, each pass sets left/top to 3 and cuts 3 off right/bottom.
            // With two layers and width 100 the bounds go to (3,3,97,97), then (3,3,94,94).
            if (wordFindRefs.size() > 1)
                this.shadowBounds = new RectF(3, 3, this.shadowBounds.right -3, this.shadowBounds.bottom -3);
        }
    }

    /**
     * Width follows the parent's spec. The desired height is that width minus the previous
     * wordFindWidth, and the width then becomes the new wordFindWidth.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int minWidth = getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth();

        int width = resolveSizeAndState(minWidth, widthMeasureSpec, 1);
        int widthSize = MeasureSpec.getSize(width);
        int paddingBottom = getPaddingBottom();
        int paddingTop = getPaddingTop();
        // E.g. the first pass with width 100 asks for height 100 - 40 = 60.
        int height = MeasureSpec.getSize(widthSize) - (int)this.wordFindWidth;
        height = resolveSizeAndState(height, heightMeasureSpec, 0);
        this.wordFindWidth = width;
        setMeasuredDimension(width, height);
    }

    /**
     * x and y must be in the parent's coordinates, because getLeft and the other bounds of each
     * cell are relative to it. The scan is linear, and null is returned when no cell contains the
     * point.
     */
    public WordFindComponent findComponentWord(int x, int y) {
        for (int i = 0; i < wordFindComponentGrid.length; i++) {
            for (int j = 0; j < wordFindComponentGrid[i].length; j++) {
                // Strict comparisons mean a point exactly on a cell edge matches no cell.
                if (x > wordFindComponentGrid[i][j].getLeft() && x < wordFindComponentGrid[i][j].getRight() &&
                    y > wordFindComponentGrid[i][j].getTop() && y < wordFindComponentGrid[i][j].getBottom())
                    return wordFindComponentGrid[i][j];
            }
        }
        return null;
    }

    /**
     * Clears the yellow selection marks on every grid cell, then on this one.
     */
    public void limparSelecao() {
        for (int i = 0; i < wordFindComponentGrid.length; i++)
            for (int j = 0; j < wordFindComponentGrid[i].length; j++)
                if (wordFindComponentGrid[i][j].isStSelecting()) {
                    wordFindComponentGrid[i][j].setStSelecting(false);
                    wordFindComponentGrid[i][j].invalidate();
                }
        stSelecting = false;
    }

    private GestureDetector mDetector;

    /**
     * Because this view returns true on ACTION_DOWN, it keeps getting the whole gesture. So the
     * first-touched cell is `this` in action on both down and up, and the cells crossed are found
     * by position.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Converts the touch to parent coordinates so it can be compared with the grid cells'
        // bounds.
        int x = getLeft() + (int)event.getX();
        int y = getTop() + (int)event.getY();
        WordFindComponent component = findComponentWord(x, y);
        // Marks each newly crossed cell once, and only while the shared list holds at most the
        // start cell. The last marked cell becomes infoLastSelect.
        if (component != null && WordFindGlobal.pointsWordFind.size() <= 1 && !component.isStSelecting()) {
            WordFindGlobal.infoLastSelect.setWordFind(component);
            component.setStSelecting(true);
            component.invalidate();
            Log.i("LINE", component.getText());
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            return action();
        else if (event.getAction() == MotionEvent.ACTION_UP)
            return action();
        // Move events also return true, so the drag keeps flowing to this view.
        return true;
    }

    /**
     * On the first call (down), this cell is recorded as the start. On the next call (up), the
     * line from the start to infoLastSelect is checked and either painted or cancelled. The shared
     * list is left empty either way.
     */
    public boolean action() {
        // infoFirstSelect keeps the start cell's prior color and style, which cancela restores on
        // a miss.
        if (pointsWordFind.size() == 0) {
            WordFindGlobal.infoFirstSelect.setCol(WordFindGlobal.infoLastSelect.getCol());
            WordFindGlobal.infoFirstSelect.setRow(WordFindGlobal.infoLastSelect.getRow());
            WordFindGlobal.infoFirstSelect.setWord(WordFindGlobal.infoLastSelect.getWord());
            WordFindGlobal.infoFirstSelect.setColor(WordFindGlobal.infoLastSelect.getColor());
            WordFindGlobal.infoFirstSelect.setDirectionStyle(WordFindGlobal.infoLastSelect.getDirectionStyle());
            pointsWordFind.add(this);
            Random r = new Random();
            int indexColor = r.nextInt(colorNames.length);
            TypedArray colors = getResources().obtainTypedArray(R.array.colorsWordFind);
            color = colors.getColor(indexColor, 0);
            colors.recycle();
            directionStyle = DirectionStyle.begin.ordinal();
            // Reset so the cells crossed during the drag can fill infoLastSelect again.
            WordFindGlobal.infoLastSelect.restart();
            Log.i("LINE", "**** Inicio: "+WordFindGlobal.infoFirstSelect.getWord()+" "+
                    WordFindGlobal.infoFirstSelect.getRow() + "," + WordFindGlobal.infoFirstSelect.getCol());
            active = true;
        } else {
            // An end point left over from an earlier call is reset to none and dropped, so index 1
            // can be reassigned.
            if (pointsWordFind.size() == 2) {
                pointsWordFind.get(1).setDirectionStyle(DirectionStyle.none.ordinal());
                pointsWordFind.get(1).setActive(false);
                pointsWordFind.get(1).invalidate();
                pointsWordFind.remove(1);
            }

            int row = WordFindGlobal.infoLastSelect.getRow();
            int col = WordFindGlobal.infoLastSelect.getCol();

            Log.i("LINE", WordFindGlobal.infoFirstSelect.getWord()+" "+
                    WordFindGlobal.infoFirstSelect.getRow() + "," + WordFindGlobal.infoFirstSelect.getCol() + " **"+
            "*FIM");

            // Only straight vertical or horizontal drags are checked; any other end cell cancels.
            if (col == pointsWordFind.get(0).getCol() || row == pointsWordFind.get(0).getRow()) {

                if (col == pointsWordFind.get(0).getCol()) {//Mesma coluna
                    limparSelecao();
                    // The direction decides whether validarWord reads the column downward or
                    // upward from the start.
                    DirectionStyle direction = WordFindGlobal.infoLastSelect.getWfRef().getRow() > pointsWordFind.get(0).getRow()?
                            DirectionStyle.top_bottom: DirectionStyle.bottom_top;
                    if (!validarWord(col, row, TypeOrientation.COL, direction)) {
                        cancela();
                        invalidate();
                        return false;
                    }

                    // The end cell is the one held by infoLastSelect when it is active; otherwise
                    // this cell is used.
                    if (WordFindGlobal.infoLastSelect.isActive())
                        pointsWordFind.add(WordFindGlobal.infoLastSelect.getWfRef());
                    else
                        pointsWordFind.add(this);
                    // The end cell takes the start's randomly picked color so the whole word
                    // shares one color.
                    pointsWordFind.get(1).setColor(pointsWordFind.get(0).color);
                    // A downward word gives the start top_begin, the cells between top_bottom and
                    // the end bottom_end. The else branch mirrors this for an upward word.
                    if (pointsWordFind.get(0).row < pointsWordFind.get(1).row) {
                        pointsWordFind.get(0).setDirectionStyle(DirectionStyle.top_begin.ordinal());
                        for (int i = pointsWordFind.get(0).row + 1; i < pointsWordFind.get(1).row; i++) {
                            wordFindComponentGrid[i][pointsWordFind.get(0).col].setDirectionStyle(DirectionStyle.top_bottom.ordinal());
                            wordFindComponentGrid[i][pointsWordFind.get(0).col].color = pointsWordFind.get(0).color;
                            wordFindComponentGrid[i][pointsWordFind.get(0).col].getWordFindRefs().add(new WordFindRef(wordFindComponentGrid[i][pointsWordFind.get(0).col]));
                            wordFindComponentGrid[i][pointsWordFind.get(0).col].invalidate();
                        }
                        pointsWordFind.get(1).setDirectionStyle(DirectionStyle.bottom_end.ordinal());
                        pointsWordFind.get(1).getWordFindRefs().add(new WordFindRef(pointsWordFind.get(1).getColor(), pointsWordFind.get(1).getDirectionStyle()));
                        pointsWordFind.get(1).invalidate();
                    } else {
                        pointsWordFind.get(0).setDirectionStyle(DirectionStyle.bottom_end.ordinal());
                        for (int i = pointsWordFind.get(0).row - 1; i > pointsWordFind.get(1).row; i--) {
                            wordFindComponentGrid[i][pointsWordFind.get(0).col].setDirectionStyle(DirectionStyle.top_bottom.ordinal());
                            wordFindComponentGrid[i][pointsWordFind.get(0).col].color = pointsWordFind.get(0).color;
                            wordFindComponentGrid[i][pointsWordFind.get(0).col].getWordFindRefs().add(new WordFindRef(wordFindComponentGrid[i][pointsWordFind.get(0).col]));
                            wordFindComponentGrid[i][pointsWordFind.get(0).col].invalidate();
                        }
                        pointsWordFind.get(1).setDirectionStyle(DirectionStyle.top_begin.ordinal());
                        pointsWordFind.get(1).getWordFindRefs().add(new WordFindRef(pointsWordFind.get(1).getColor(), pointsWordFind.get(1).getDirectionStyle()));
                        pointsWordFind.get(1).invalidate();
                    }
                } else {
                    limparSelecao();
                    DirectionStyle direction = WordFindGlobal.infoLastSelect.getWfRef().getCol() > pointsWordFind.get(0).getCol()?
                        DirectionStyle.left_right: DirectionStyle.right_left;
                    if (!validarWord(col, row, TypeOrientation.ROW, direction)) {
                        cancela();
                        invalidate();
                        return false;
                    }
                    if (WordFindGlobal.infoLastSelect.isActive())
                        pointsWordFind.add(WordFindGlobal.infoLastSelect.getWfRef());
                    else
                        pointsWordFind.add(this);
                    pointsWordFind.get(1).setColor(pointsWordFind.get(0).color);
                    // A rightward word gives the start left_begin, the cells between left_right
                    // and the end right_end. The else branch mirrors this for leftward.
                    if (pointsWordFind.get(0).col < pointsWordFind.get(1).col) {
                        pointsWordFind.get(0).setDirectionStyle(DirectionStyle.left_begin.ordinal());
                        for (int i = pointsWordFind.get(0).col + 1; i < pointsWordFind.get(1).col; i++) {
                            wordFindComponentGrid[pointsWordFind.get(0).row][i].setDirectionStyle(DirectionStyle.left_right.ordinal());
                            wordFindComponentGrid[pointsWordFind.get(0).row][i].color = pointsWordFind.get(0).color;
                            wordFindComponentGrid[pointsWordFind.get(0).row][i].getWordFindRefs().add(new WordFindRef(wordFindComponentGrid[pointsWordFind.get(0).row][i]));
                            wordFindComponentGrid[pointsWordFind.get(0).row][i].invalidate();
                        }
                        pointsWordFind.get(1).setDirectionStyle(DirectionStyle.right_end.ordinal());
                        pointsWordFind.get(1).getWordFindRefs().add(new WordFindRef(pointsWordFind.get(1).getColor(), pointsWordFind.get(1).getDirectionStyle()));
                        pointsWordFind.get(1).invalidate();
                    }
                    else {
                        pointsWordFind.get(0).setDirectionStyle(DirectionStyle.right_end.ordinal());
                        for (int i = pointsWordFind.get(0).col - 1; i > pointsWordFind.get(1).col; i--) {
                            wordFindComponentGrid[pointsWordFind.get(0).row][i].setDirectionStyle(DirectionStyle.left_right.ordinal());
                            wordFindComponentGrid[pointsWordFind.get(0).row][i].color = pointsWordFind.get(0).color;
                            wordFindComponentGrid[pointsWordFind.get(0).row][i].getWordFindRefs().add(new WordFindRef(wordFindComponentGrid[pointsWordFind.get(0).row][i]));
                            wordFindComponentGrid[pointsWordFind.get(0).row][i].invalidate();
                        }
                        pointsWordFind.get(1).setDirectionStyle(DirectionStyle.left_begin.ordinal());
                        pointsWordFind.get(1).getWordFindRefs().add(new WordFindRef(pointsWordFind.get(1).getColor(), pointsWordFind.get(1).getDirectionStyle()));
                        pointsWordFind.get(1).invalidate();
                    }
                }
                // Added after the branch above set the start's final style, so the stored layer
                // matches it.
                pointsWordFind.get(0).getWordFindRefs().add(new WordFindRef(pointsWordFind.get(0)));
                pointsWordFind.get(0).invalidate();
                // Clears the shared list so the next touch down starts a new selection.
                if (pointsWordFind.size() == 2) {
                    pointsWordFind.clear();
                }
            } else {
               cancela();
            }

        }
        invalidate();
        return true;
    }

    /**
     * Joins the letters from the start cell to (row, col), inclusive, in the drag's direction. It
     * then looks for an unchecked-off word item equal to that text. On a match it notifies the
     * listener, unchecks the item and returns true.
     */
    private boolean validarWord(int col, int row, TypeOrientation typeOrientation, DirectionStyle direction) {
        String txtStr = "";
        if (typeOrientation == TypeOrientation.COL) {
            if (direction == DirectionStyle.top_bottom) {
                // E.g. start row 1, end row 4, col 3: grid[1][3] to grid[4][3] in order.
                for (int i = pointsWordFind.get(0).row; i <= row; i++) {
                    txtStr += wordFindComponentGrid[i][col].getText();
                }
            } else {
                // Reads upward, so a word dragged from bottom to top is spelled in the order it
                // was swept.
                for (int i = pointsWordFind.get(0).row; i >= row; i--) {
                    txtStr += wordFindComponentGrid[i][col].getText();
                }
            }
            for (int i = 0; i < wordItems.size(); i++) {
                // Only the first item whose text matches and whose isChecked is true is consumed.
                if (wordItems.get(i).getWordNormal().equals(txtStr) && wordItems.get(i).isChecked()) {
                    if (onWordFind != null)
                        onWordFind.onExecute(txtStr, false);
                    wordItems.get(i).setChecked(false);
                    return true;
                }
            }
        } else {
            if (direction == DirectionStyle.left_right) {
                for (int i = pointsWordFind.get(0).col; i <= col; i++) {
                    txtStr += wordFindComponentGrid[row][i].getText();
                }
            } else {
                for (int i = pointsWordFind.get(0).col; i >= col; i--) {
                    txtStr += wordFindComponentGrid[row][i].getText();
                }
            }
            for (int i = 0; i < wordItems.size(); i++) {
                if (wordItems.get(i).getWordNormal().equals(txtStr) && wordItems.get(i).isChecked()) {
                    if (onWordFind != null)
                        onWordFind.onExecute(txtStr, false);
                    wordItems.get(i).setChecked(false);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Needs the shared list to hold at least the start cell. It clears the selection marks,
     * restores the start's saved color and style, and empties the list.
     */
    private void cancela() {
        limparSelecao();
        pointsWordFind.get(0).setColor(WordFindGlobal.infoFirstSelect.getColor());
        pointsWordFind.get(0).setDirectionStyle(WordFindGlobal.infoFirstSelect.getDirectionStyle());
        pointsWordFind.get(0).invalidate();
        pointsWordFind.clear();
    }

    /**
     * Chooses whether validarWord walks a column or a row.
     */
    public enum TypeOrientation {
        ROW,
        COL
    }

    public IWordFindEventListener getOnWordFind() {
        return onWordFind;
    }

    /**
     * Called from validarWord with the matched text each time a word is found; it may stay null.
     */
    public void setOnWordFind(IWordFindEventListener onWordFind) {
        this.onWordFind = onWordFind;
    }
}
