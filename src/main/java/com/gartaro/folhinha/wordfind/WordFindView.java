/*
 * Draws one puzzle word as a label: the text on a rounded, shadowed rectangle, with a horizontal
 * line through the middle once checked. Its size is always the text bounds plus padding, both in
 * onMeasure and in the LinearLayout parameters that setText installs, so it expects a LinearLayout
 * parent. inicialize must run before setText, onMeasure or onDraw because it creates both paints.
 */
package com.gartaro.folhinha.wordfind;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class WordFindView extends View {

    private String text;
    private int textColor;
    private int textSize;
    private Paint textPaint;
    private Paint linePaint;
    private int lineColor;
    private boolean checked;
    int height,width;
    int textWidth;
    int textHeight;

    public WordFindView(Context context) {
        super(context);
        // inicialize() creates the textPaint and linePaint that setText, onMeasure and onDraw use.
        inicialize();
    }

    public WordFindView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inicialize();
    }

    public WordFindView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inicialize();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Converts the 5 dp corner radius to pixels.
        final float scale = getContext().getResources().getDisplayMetrics().density;
        float scaledPixels = getContext().getResources().getDisplayMetrics().scaledDensity;
        Paint rectPaint = new Paint();

        // Checked labels get an orange fill and unchecked ones a grey-green fill.
        if (isChecked())
            rectPaint.setColor(0xFFA500);
        else
            rectPaint.setColor(0xFF86B9B5);

        // Runs after setColor, which replaces the alpha, so both fills end up at alpha 200; the
        // orange value alone has a zero alpha byte.
        rectPaint.setAlpha(200);
        rectPaint.setAntiAlias(true);
        rectPaint.setShadowLayer(5, 1, 2, Color.argb(255, 87, 87, 87));
        float x = getPaddingLeft();

        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);

        // Puts the text baseline one text-bounds height below the top padding.
        float y = getPaddingTop() + bounds.height();


        // Same size as computed in onMeasure, so the rectangle fills the view.
        RectF r = new RectF(0,0, bounds.width() + getPaddingRight() + getPaddingLeft(), bounds.height() + getPaddingBottom() + getPaddingTop());

        canvas.drawRoundRect(r, 5*scale, 5*scale,rectPaint);
        canvas.drawText(text, x, y, textPaint);
        if (isChecked())
            canvas.drawLine(0, r.height()/2, r.width(), r.height()/2, linePaint);
        super.onDraw(canvas);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored: the result is always the text bounds plus padding.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        width = bounds.width() + getPaddingLeft() + getPaddingRight();
        height = bounds.height() + getPaddingTop() + getPaddingBottom();
        this.setMeasuredDimension(width, height);
    }

    private void inicialize() {
        // Raw pixels, not dp: 15 left and right, 10 top and bottom.
        setPadding(15, 10, 15, 10);
        textSize = 12;
        text = "WORD";
        textColor = 0xFF000000;
        lineColor = 0xFFFF0000;
        textPaint = new Paint(Paint.LINEAR_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        //Convert dp to px
        textPaint.setTextSize(textSize * getResources().getDisplayMetrics().density);
        textPaint.setColor(textColor);
        //Init line
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStrokeWidth(3);
        linePaint.setColor(lineColor);


        textWidth = (int) textPaint.measureText(text);
        textHeight = (int) textPaint.getFontMetrics().bottom;


    }


    public String getText() {
        return text;
    }

    /**
     * Replaces the view's layout parameters with LinearLayout ones sized to the new text plus
     * padding, with 5 px margins on every side.
     */
    public void setText(String text) {
        this.text = text;
        textWidth = (int) textPaint.measureText(text);
        Rect bounds = new Rect();
        final float scale = getResources().getDisplayMetrics().density;
        textPaint.getTextBounds(this.text, 0, text.length(), bounds);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(bounds.width() + getPaddingLeft() + getPaddingRight(), bounds.height() + getPaddingTop() + getPaddingBottom());
        lp.setMargins(5,5,5,5);
        this.setLayoutParams(lp);
        invalidate();
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Redraws so the fill color and strike line follow the new state.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

}
