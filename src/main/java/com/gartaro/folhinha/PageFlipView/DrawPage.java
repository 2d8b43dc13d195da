/*
 * Renders full-size page bitmaps for a container of the given width and height. pageOff draws a
 * placeholder for a page that could not be fetched, showing the day, a connection message, the
 * kind of page and the year and month. getPage scales the current bitmap from LoadBitmapTask to
 * the container width, centres it vertically and may cover it with an overlay image, while
 * getPageCanvas stretches it into a band of fixed aspect ratio. Both loaders recycle the source
 * bitmap after drawing it, so it cannot be drawn again.
 */
package com.gartaro.folhinha.PageFlipView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.gartaro.folhinha.R;
import com.gartaro.folhinha.Util;

public class DrawPage {
    public int widthContainer;
    public int heightContainer;
    public PageInfo pageInfo;
    public Context context;

    public DrawPage(Context context, int widthContainer, int heightContainer, PageInfo pageInfo){
        this.widthContainer = widthContainer;
        this.heightContainer = heightContainer;
        this.pageInfo = pageInfo;
        this.context = context;
    }
    public Bitmap pageOff(){

       int ano = pageInfo.getAno();
       int mes = pageInfo.getMes();
       int dia = pageInfo.getDia();

       String[] month = new String[]{"Jan", "Fev", "Mar", "Abr", "Mai", "Jun", "Jul", "Ago", "Set", "Out", "Nov", "Dez"};

        Bitmap bitmap = Bitmap.createBitmap(widthContainer, heightContainer, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawPaint(paint);
        paint.setFilterBitmap(true);
        // The day number uses 120 units scaled by calcFontSize, and its baseline sits one text
        // height plus 20 px above the bottom edge.
        int tamanho = calcFontSize(120);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(1);
        paint.setAntiAlias(true);
        paint.setShadowLayer(5, 8, 8, Color.GRAY);
        paint.setTextSize(tamanho);
        String dia_txt =  String.valueOf(dia);
        float largura = paint.measureText(dia_txt);
        float altura = heightContainer- paint.getTextSize()-20;
        canvas.drawText(dia_txt, (widthContainer -largura)/2,altura ,paint);
        paint.setColor(Color.RED);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(1);
        paint.setShadowLayer(0, 0, 0, Color.WHITE);
        paint.setTextSize(calcFontSize(16));
        // The two lines sit around the vertical centre: the first baseline is one text height
        // above it and the second 15 px below it.
        canvas.drawText("Não foi possível baixar página!", (widthContainer -paint.measureText("Não foi possível baixar página!"))/2, heightContainer/2 -paint.getTextSize(),paint);
        canvas.drawText("Sem internet ou sem permissão!", (widthContainer -paint.measureText("Sem internet ou sem permissão!"))/2, heightContainer/2 -paint.getTextSize() +paint.getTextSize()+15  ,paint);

        paint.setColor(Color.BLACK);
        String name;
        // The order matters because the patterns overlap: a name with "00_F" also contains "_F",
        // so the month prayer must be tested before the day front.
        if(pageInfo.getFile().contains("folhinha")){
            name = "Folhinha";
        }else if(pageInfo.getFile().contains("00_F")){
            name = "Oração do Mês";
        }else if(pageInfo.getFile().contains("00_V")){
            name = "Calendário agrícola";
        }else if(pageInfo.getFile().contains("_F")){
            name = "Dia - Frente";
        }else{
            name = "Dia - Verso";
        }

        paint.setTextSize(calcFontSize(16));
        canvas.drawText(name, (widthContainer -paint.measureText(name))/2, altura+ 15 +paint.getTextSize() ,paint);
        paint.setTextSize(calcFontSize(30));
        paint.setShadowLayer(5, 8, 8, Color.WHITE);
        // mes runs from 1 to 12 and is shifted by one to index the month names, so 3 gives "MAR".
        canvas.drawText(ano + "." + month[mes - 1].toUpperCase(), 25, 150, paint);
        // The rule is drawn one text height above the header baseline.
        canvas.drawLine(0, 150 -paint.getTextSize() , widthContainer,  150-paint.getTextSize() , paint);

        return bitmap;
    }

    /**
     * Reads the bitmap and PageInfo from the LoadBitmapTask instance returned for this context,
     * and looks up the signed flag for that page's year.
     */
    public Bitmap getPage(){
        return getPage(context, widthContainer, heightContainer, LoadBitmapTask.get(context).getBitmap(), Util.getAssinado(LoadBitmapTask.get(context).pageInfo.getAno()), LoadBitmapTask.get(context).pageInfo.getLiberado());
    }

    public static Bitmap getPage(Context context, int widthContainer, int heightContainer, Bitmap imageDraw, boolean stAssinatura, boolean stLiberado){
        Bitmap bitmap = Bitmap.createBitmap(widthContainer, heightContainer, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setFilterBitmap(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawPaint(paint);

        // nHeight is the top offset that centres the image once it is scaled to the container
        // width: for a 1080x1920 container and a 600x800 image the scaled height is 1440 and
        // nHeight is (1920-1440)/2 = 240, so the image fills rows 240 to 1680. A taller image
        // gives a negative offset and is cropped at top and bottom.
        int nHeight = (int)((double)heightContainer-(double)widthContainer*((double)imageDraw.getHeight()/(double)imageDraw.getWidth()))/2;
        int nWidth = widthContainer;

        RectF rf = new RectF(0, 0, nWidth, heightContainer);
        Path clipPath = new Path();
        clipPath.addRect(rf, Path.Direction.CW);
        canvas.clipPath(clipPath);

        canvas.drawBitmap(imageDraw, new Rect(0, 0, imageDraw.getWidth(), imageDraw.getHeight()), new Rect(0, nHeight , widthContainer, (int)((double)nWidth*((double)imageDraw.getHeight()/(double)imageDraw.getWidth())) + nHeight), paint);
        // The overlay covers the page only when it is neither signed nor released.
        if(!stAssinatura && !stLiberado){
            combineImages(context, canvas);
        }
        // The source is recycled here, so callers must not use imageDraw afterwards.
        imageDraw.recycle();
        return bitmap;
    }

    /**
     * Stretches the conteudo_clock drawable over the whole canvas; any failure while decoding or
     * drawing is ignored and leaves the page without the overlay.
     */
    private static void combineImages(Context context, Canvas canvas){
        try{
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.conteudo_clock);

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight() );
            Rect dst = new Rect(0, 0, canvas.getWidth(),  canvas.getHeight());
            canvas.drawBitmap(bitmap,src, dst, paint);
            bitmap.recycle();
        } catch (Exception e){

        }
    }

    public Canvas getPageCanvas(){
        Bitmap bitmap = Bitmap.createBitmap(widthContainer, heightContainer, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);


        Bitmap imageDraw = LoadBitmapTask.get(context).getBitmap();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setFilterBitmap(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawPaint(paint);

        // Assumes a height to width ratio of 1.33 whatever the image: for 1080x1920 the band is
        // 1436.4 px tall, 1920-1436.4 is truncated to 483 and nHeight becomes 241, so the image is
        // stretched into rows 241 to 1679.
        int nHeight = (int)(heightContainer-widthContainer*1.33)/2;


        Rect src = new Rect(0, 0, imageDraw.getWidth(), imageDraw.getHeight());
        Rect dst = new Rect(0, nHeight, widthContainer, heightContainer-nHeight+0);

        canvas.drawBitmap(imageDraw,src, dst, paint);
        imageDraw.recycle();
        return canvas;
    }

    /**
     * Multiplies by the display's scaledDensity, so sizes follow the user's font scale; 16 at a
     * scale of 2.0 gives 32 px, with any fraction truncated.
     */
    protected int calcFontSize(int fontSizePx) {
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (fontSizePx * scale);
    }



}
