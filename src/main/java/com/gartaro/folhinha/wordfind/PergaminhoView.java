/*
 * Draws a scroll that unrolls and rolls up, and shows two texts on it once it is fully open. The
 * `position` field, a percentage of the body's full height, drives everything. `ValueAnimator`
 * updates write it and call `invalidate()`, and `onDraw` then crops the body bitmap to that height
 * and places the lower roller at its bottom edge. Construction runs the opening animation from 20
 * to 100. A touch at 100 rolls the scroll back to 19, and any other touch unrolls it from 20. When
 * `onDraw` sees exactly 100 it draws the texts. When it sees exactly 19 it fires `onClose` once,
 * with `fechado` guarding against repeats.
 */
package com.gartaro.folhinha.wordfind;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartaro.folhinha.IEventListener;
import com.gartaro.folhinha.R;

public class PergaminhoView extends View {

    private Bitmap bmpTopo;
    private Bitmap bmpBase;
    private String frase;
    private String versiculo;
    /**
     * Percentage of the body height shown. The values 100 (fully open) and 19 (closed) are the
     * states `onDraw` tests for.
     */
    private float position;
    private IEventListener onClose;
    /**
     * Set by `onDraw` when the close callback fires and cleared when a closing animation starts,
     * so each close notifies once.
     */
    private boolean fechado;

    public PergaminhoView(Context context) {
        super(context);
        init();
    }

    public PergaminhoView(Context context,AttributeSet attrs){
        super(context, attrs);
        init(context,attrs);
    }

    public PergaminhoView(Context context, AttributeSet attrs,int defStyle){
        super(context, attrs, defStyle);
        init(context,attrs);
    }

    /**
     * Carrega as imagens do pergaminho e inicia a animação de abertura
     */
    public void init(){
        position = 0;
        bmpBase = BitmapFactory.decodeResource(getContext().getResources(),R.drawable.pergaminho_base);
        bmpTopo = BitmapFactory.decodeResource(getContext().getResources(),R.drawable.pergaminho_topo);
        // The top padding of 80 leaves room for the upper half of the top roller, which is drawn
        // above `getPaddingTop()`.
        setPadding(15, 80, 15, 0);

        //Roda a animação de desenrolar
        ValueAnimator va = ValueAnimator.ofFloat(20, 100);
        va.setDuration(500);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                // On the last frame the animator yields the end value exactly, so `onDraw` can
                // match 100 with `==`.
                position = (Float)animation.getAnimatedValue();
                invalidate();
            }
        });
        va.start();
    }

    public String getFrase(){
        return frase;
    }

    public void setFrase(String frase){
        this.frase = frase;
    }

    public String getVersiculo(){
        return versiculo;
    }

    public void setVersiculo(String versiculo){
        this.versiculo = versiculo;
    }

    /**
     * Calls `init()` first, so the bitmaps exist and the opening animation is already running
     * before the attribute is read.
     */
    public void init(Context context, AttributeSet attrs){
        init();
        //Lê a posição dos atributos do layout
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PergaminhoView, 0, 0);
        try {
            // position defaults to 1. The opening animation started in init() replaces this value
            // on its next frame.
            position = ta.getFloat(R.styleable.PergaminhoView_position, 1);
        } finally {
            ta.recycle();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        //Faz a animação de toque
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            //Controla o estado de position
            int pOrigin = 20;
            int pDestinity= 100;
            // Exactly 100 means the scroll is fully open with no animation in progress. Clearing
            // `fechado` lets the frame at 19 fire `onClose` again.
            if(position == 100){
                pOrigin = 100;
                pDestinity= 19;
                fechado = false;
            }
            //Roda a animação de desenrolar
            ValueAnimator va = ValueAnimator.ofFloat(pOrigin, pDestinity);
            va.setDuration(500);
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    position = (Float)animation.getAnimatedValue();
                    invalidate();
                }
            });
            va.start();
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int mLargura = getMeasuredWidth()  - getPaddingRight()- getPaddingLeft();

        //Configuração do pergaminho
        int margin = (int)(mLargura * 0.08);
        int prop = 1;
        // Height of the top bitmap scaled to the content width with its aspect ratio kept. For
        // example, a 400×60 bitmap at width 300 gives 45.
        int altTopo = (bmpTopo.getHeight()*mLargura/bmpTopo.getWidth())/prop;
        // The full body height is 1.4 times the content width, so a width of 300 gives 420. Since
        // `prop` is 1, the division has no effect.
        int hbase = (int)(mLargura*1.4f)/prop;

        //Cria o objeto de Paint
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        //Valores de posicionamento base
        int pTotal = ((hbase+getPaddingTop())-getPaddingTop());
        // For example, `hbase` 420 at `position` 50 gives 210 pixels of body.
        int destHeight = (int)(hbase*position/100);
        // Crops the source in proportion, so the body is revealed from the top instead of
        // squashed. An 800‑pixel bitmap at 210/420 takes its first 400 rows.
        int srcHeight = bmpBase.getHeight()*destHeight/pTotal;//Relação de proporcao

        //Desenha a base
        Rect src = new Rect(0,0,bmpBase.getWidth(),srcHeight);
        // The body is inset by `margin` on both sides: from `paddingLeft+margin` to
        // `paddingLeft+mLargura-margin`. For example, a width of 300 gives a margin of 24,
        // spanning 24 to 276.
        Rect areaBase = new Rect(getPaddingLeft()+margin , getPaddingTop(),mLargura-margin*2+getPaddingLeft()+margin , getPaddingTop()+destHeight);
        canvas.drawBitmap(bmpBase,src,areaBase,paint);


        //Desenha o topo
        src = new Rect(0,0,bmpTopo.getWidth(),bmpTopo.getHeight());
        // The top roller is centred vertically on `paddingTop`. Writing the lower part as `altTopo
        // - altTopo/2` keeps odd heights whole.
        Rect dest = new Rect(getPaddingLeft(),getPaddingTop()-(altTopo/2),canvas.getWidth() - getPaddingLeft(),getPaddingTop()+(altTopo-(altTopo/2)));
        canvas.drawBitmap(bmpTopo, src , dest, paint);

        //Desenha o rodape
        src = new Rect(0,0,bmpTopo.getWidth(),bmpTopo.getHeight());
        // The same roller bitmap serves as the bottom edge and follows `destHeight` as the scroll
        // moves.
        dest = new Rect(getPaddingLeft(),getPaddingTop()+destHeight-(altTopo/2),canvas.getWidth() - getPaddingLeft(),getPaddingTop()+destHeight+(altTopo-(altTopo/2)));
        canvas.drawBitmap(bmpTopo, src , dest, paint);

        //Desenha os textos no pergaminho
        if(position == 100){
            drawText(areaBase,canvas,mLargura,pTotal);
        }
        else if(position == 19 && !fechado){//Deixa a tag position em 19 para fazer a execução do onClose. Ele indica a posição final do pergaminho
            // Set before the callback, so later redraws while still at 19 do not fire it again.
            fechado = true;
            if(onClose != null)
                onClose.onExecute(null);
        }


        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Uses the spec sizes whatever the mode, so the view takes all the space its parent
        // offers.
        int w = MeasureSpec.getSize(widthSpec);
        int h = MeasureSpec.getSize(heightSpec);
        setMeasuredDimension(w, h);
    }

    public IEventListener getOnClose() {
        return onClose;
    }

    public void setOnClose(IEventListener onClose) {
        this.onClose = onClose;
    }

    /**
     * Builds an off-screen vertical `LinearLayout` holding both texts on every call. It lays the
     * layout out at the content width minus 15% on each side and copies its drawing cache onto the
     * canvas.
     */
    private void drawText(Rect area,Canvas canvas,int mLargura,int pTotal){
        int margin = (int)(mLargura * 0.15f);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setTextSize(15f);

        //Configura a visualização do layout/design dos textos
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout ll = new LinearLayout(getContext());
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setLayoutParams(lp);

        //Configura e adiciona o frase principal
        TextView txtFrase = new TextView(getContext());
        txtFrase.setTextColor(Color.BLACK);
        txtFrase.setPadding(10,0,10,0);
        txtFrase.setTextSize(16f);
        txtFrase.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        txtFrase.setText(frase);
        ll.addView(txtFrase);

        //Configura e adiciona o frase de versiculo
        TextView txtVersiculo = new TextView(getContext());
        txtVersiculo.setGravity(Gravity.RIGHT);
        txtVersiculo.setPadding(0,0,15,0);
        txtVersiculo.setTextColor(0xFFA71C1C);
        txtVersiculo.setTextSize(16f);
        txtVersiculo.setText(versiculo);
        ll.addView(txtVersiculo);

        //Desenha o layout
        ll.setDrawingCacheEnabled(true);
        // For example, a width of 300 gives a margin of 45, so the layout is 210 wide and `pTotal`
        // tall.
        ll.measure(View.MeasureSpec.makeMeasureSpec(mLargura-margin*2, View.MeasureSpec.EXACTLY),View.MeasureSpec.makeMeasureSpec(pTotal, View.MeasureSpec.EXACTLY));
        ll.layout(0,0, mLargura-margin*2, pTotal);
        // The layout is drawn `pTotal/2+5` below the canvas top, without adding the top padding.
        // With `pTotal` 420 the texts start at y 215.
        canvas.drawBitmap(ll.getDrawingCache(),margin+getPaddingLeft(),(pTotal/2)+5,paint);
        // Disabling the cache after drawing lets the next redraw render the texts afresh.
        ll.setDrawingCacheEnabled(false);
    }

}
