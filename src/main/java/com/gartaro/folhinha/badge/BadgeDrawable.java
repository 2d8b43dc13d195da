/*
 * Draws a number badge whose state is set through setCount: it stores the text and a draw flag,
 * then asks for a redraw. draw measures that text into a reused Rect, sizes a circle from it, and
 * pins the circle to the top-right of the bounds. Alpha and colour filter go to both paints.
 */
package com.gartaro.folhinha.badge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/**
 * Layer of a menu icon that shows a count in a small red circle at the icon's top-right corner.
 * Nothing is drawn while the count is 0.
 */
public class BadgeDrawable extends Drawable {

    // Tamanho do número, em sp
    private static final float TAMANHO_TEXTO_SP = 10f;

    private final Paint paintCirculo;
    private final Paint paintTexto;
    private final Rect limitesTexto = new Rect();
    /**
     * Starts empty with willDraw false, so draw does nothing until setCount gives a positive
     * count.
     */
    private String count = "";
    private boolean willDraw;

    public BadgeDrawable(Context context) {
        float tamanhoTexto = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TAMANHO_TEXTO_SP,
                context.getResources().getDisplayMetrics());

        paintCirculo = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintCirculo.setColor(Color.parseColor("#E53935"));
        paintCirculo.setStyle(Paint.Style.FILL);

        paintTexto = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintTexto.setColor(Color.WHITE);
        paintTexto.setTypeface(Typeface.DEFAULT_BOLD);
        paintTexto.setTextSize(tamanhoTexto);
        paintTexto.setTextAlign(Paint.Align.CENTER);
    }

    public void setCount(int count) {
        this.count = Integer.toString(count);
        // Negative counts hide the badge too, not only 0.
        willDraw = count > 0;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (!willDraw)
            return;

        Rect bounds = getBounds();
        paintTexto.getTextBounds(count, 0, count.length(), limitesTexto);

        // O círculo envolve o número com uma pequena margem
        float raio = Math.max(limitesTexto.width(), limitesTexto.height()) / 2f
                + paintTexto.getTextSize() * 0.3f;
        // With text bounds 20×14 px and a text size of 26 px, raio = 10 + 7.8 = 17.8, so the
        // circle touches the right and top edges of the bounds.
        float centroX = bounds.right - raio;
        float centroY = bounds.top + raio;

        canvas.drawCircle(centroX, centroY, raio, paintCirculo);
        // exactCenterY is negative for text above the baseline, so subtracting it puts the text's
        // vertical centre on centroY.
        canvas.drawText(count, centroX, centroY - limitesTexto.exactCenterY(), paintTexto);
    }

    @Override
    public void setAlpha(int alpha) {
        paintCirculo.setAlpha(alpha);
        paintTexto.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paintCirculo.setColorFilter(colorFilter);
        paintTexto.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent because the circle leaves the rest of the bounds undrawn.
        return PixelFormat.TRANSLUCENT;
    }
}
