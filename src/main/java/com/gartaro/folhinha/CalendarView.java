package com.gartaro.folhinha;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/**
 * Draws one month: the title, the weekday letters (Sunday first) and the day grid. A tap anywhere
 * on the view hands the month's Calendar to the listener given in setOnSelected.
 */
public class CalendarView extends View {

    private static final String[] MESES = {"Janeiro", "Fevereiro", "Março", "Abril", "Maio", "Junho",
            "Julho", "Agosto", "Setembro", "Outubro", "Novembro", "Dezembro"};
    private static final String[] DIAS_SEMANA = {"D", "S", "T", "Q", "Q", "S", "S"};

    // Uma linha de título, uma de dias da semana e até seis semanas
    private static final int COLUNAS = 7;
    private static final int LINHAS = 8;
    private static final int LINHA_PRIMEIRA_SEMANA = 2;
    // Largura usada quando o layout não limita a view
    private static final int LARGURA_PADRAO_DP = 160;

    private Calendar calendar;
    private IEventListener onSelected;

    /**
     * Days of the shown month drawn inside a circle. Always empty here; subclasses fill it.
     */
    protected final Set<Integer> diasMarcados = new HashSet<Integer>();

    private Paint paintTitulo;
    private Paint paintSemana;
    private Paint paintDia;
    private Paint paintDomingo;
    private Paint paintMarca;
    private Paint paintDiaMarcado;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paintTitulo = criarPaint(Color.parseColor("#37474F"));
        paintTitulo.setTypeface(Typeface.DEFAULT_BOLD);
        paintSemana = criarPaint(Color.parseColor("#757575"));
        paintDia = criarPaint(Color.parseColor("#212121"));
        paintDomingo = criarPaint(Color.parseColor("#D32F2F"));
        paintDiaMarcado = criarPaint(Color.WHITE);
        paintDiaMarcado.setTypeface(Typeface.DEFAULT_BOLD);

        paintMarca = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintMarca.setStyle(Paint.Style.FILL);
        paintMarca.setColor(Color.parseColor("#1976D2"));
    }

    private Paint criarPaint(int cor) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(cor);
        paint.setTextAlign(Paint.Align.CENTER);
        return paint;
    }

    /**
     * Only the year and month of the given calendar are drawn; a copy is kept.
     */
    public void setCalendar(Calendar calendar) {
        this.calendar = (Calendar) calendar.clone();
        invalidate();
    }

    /**
     * A copy of the month shown, or null before setCalendar.
     */
    protected Calendar getCalendar() {
        return calendar == null ? null : (Calendar) calendar.clone();
    }

    public void setOnSelected(IEventListener onSelected) {
        this.onSelected = onSelected;
    }

    protected String getTitulo() {
        return MESES[calendar.get(Calendar.MONTH)];
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int largura = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED)
            largura = (int) (LARGURA_PADRAO_DP * getResources().getDisplayMetrics().density);

        // Células quadradas quando a altura fica a critério da view
        int altura = resolveSize(largura * LINHAS / COLUNAS, heightMeasureSpec);
        setMeasuredDimension(largura, altura);
    }

    /**
     * Column (0 = Sunday) of the month's first day.
     */
    private int getColunaPrimeiroDia() {
        Calendar primeiro = (Calendar) calendar.clone();
        primeiro.set(Calendar.DAY_OF_MONTH, 1);
        return primeiro.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    private float getLarguraCelula() {
        return getWidth() / (float) COLUNAS;
    }

    private float getAlturaCelula() {
        return getHeight() / (float) LINHAS;
    }

    /**
     * Day of the month under the point, or 0 when the point is outside the day grid or on an empty
     * cell.
     */
    protected int getDiaEm(float x, float y) {
        if (calendar == null || x < 0 || y < 0 || x >= getWidth() || y >= getHeight())
            return 0;

        int coluna = (int) (x / getLarguraCelula());
        int linha = (int) (y / getAlturaCelula()) - LINHA_PRIMEIRA_SEMANA;
        if (linha < 0)
            return 0;

        int dia = linha * COLUNAS + coluna - getColunaPrimeiroDia() + 1;
        if (dia < 1 || dia > calendar.getActualMaximum(Calendar.DAY_OF_MONTH))
            return 0;
        return dia;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (calendar == null)
            return;

        float larguraCelula = getLarguraCelula();
        float alturaCelula = getAlturaCelula();
        float tamanhoTexto = Math.min(larguraCelula, alturaCelula) * 0.5f;

        paintTitulo.setTextSize(tamanhoTexto * 1.3f);
        paintSemana.setTextSize(tamanhoTexto);
        paintDia.setTextSize(tamanhoTexto);
        paintDomingo.setTextSize(tamanhoTexto);
        paintDiaMarcado.setTextSize(tamanhoTexto);

        // Título
        desenharTexto(canvas, getTitulo(), getWidth() / 2f, alturaCelula / 2f, paintTitulo);

        // Letras dos dias da semana
        for (int coluna = 0; coluna < COLUNAS; coluna++) {
            desenharTexto(canvas, DIAS_SEMANA[coluna], larguraCelula * (coluna + 0.5f),
                    alturaCelula * 1.5f, coluna == 0 ? paintDomingo : paintSemana);
        }

        // Dias
        int colunaPrimeiroDia = getColunaPrimeiroDia();
        int ultimoDia = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        float raio = Math.min(larguraCelula, alturaCelula) * 0.45f;
        for (int dia = 1; dia <= ultimoDia; dia++) {
            int posicao = colunaPrimeiroDia + dia - 1;
            int coluna = posicao % COLUNAS;
            int linha = posicao / COLUNAS + LINHA_PRIMEIRA_SEMANA;
            float x = larguraCelula * (coluna + 0.5f);
            float y = alturaCelula * (linha + 0.5f);

            Paint paint = coluna == 0 ? paintDomingo : paintDia;
            if (diasMarcados.contains(dia)) {
                canvas.drawCircle(x, y, raio, paintMarca);
                paint = paintDiaMarcado;
            }
            desenharTexto(canvas, String.valueOf(dia), x, y, paint);
        }
    }

    /**
     * Draws the text centred on (x, y).
     */
    private void desenharTexto(Canvas canvas, String texto, float x, float y, Paint paint) {
        float baseline = y - (paint.descent() + paint.ascent()) / 2f;
        canvas.drawText(texto, x, baseline, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_UP:
                onToque(event.getX(), event.getY());
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * A tap on the month selects the whole month.
     */
    protected void onToque(float x, float y) {
        performClick();
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (onSelected != null && calendar != null)
            onSelected.onExecute(getCalendar());
        return true;
    }
}
