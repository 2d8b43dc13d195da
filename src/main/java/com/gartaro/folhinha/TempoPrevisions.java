/*
 * Shows one day of a weather forecast inside a custom RelativeLayout. The two-argument constructor
 * inflates the forecast layout into this view. Each setter stores its string in a field and writes
 * it, sometimes with a suffix, into one child view found by id. The setters need that inflated
 * view, so they are meant for instances built through the attribute constructor, as from XML. The
 * weather icon is picked at run time by building a drawable name from a code, and the moon icon by
 * a phase number.
 */
package com.gartaro.folhinha;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TempoPrevisions extends RelativeLayout {

    private View view;
    private String semana;
    private String mes;
    private String dia;
    private String imagem;
    private String max;
    private String min;
    private String ventoDirecao;
    private String ventoVelocidade;
    private String umidade;
    private String tempo;
    public TempoPrevisions(Context context) {
        super(context);
    }

    public TempoPrevisions(Context context, AttributeSet attrs){
        super(context, attrs);
        LayoutInflater li = (LayoutInflater)context.getSystemService( context.LAYOUT_INFLATER_SERVICE );
        // With this layout as root and attachToRoot true, the inflated views become children of
        // this layout, and the returned view is this layout itself, so later findViewById calls
        // search those children.
        view = li.inflate(R.layout.tempo_previsions, this, true);
    }

    /**
     * Looks up a drawable resource id by its name in the app's own package; getIdentifier returns
     * 0 when no drawable has that name.
     */
    public int getDrawable(Context ctx, String name){
    return ctx.getResources().getIdentifier(name, "drawable", ctx.getPackageName());
}
    public void setSemana(String w){
        semana = w;
        TextView tv = (TextView) view.findViewById(R.id.tvWeek);
        tv.setText(semana);
    }

    public void setMes(String w, String ano){
        mes = w;
        TextView tv = (TextView) view.findViewById(R.id.tvMonthYear);
        // Month and year are joined by a hyphen, e.g. w "Mar" and ano "Y" show "Mar-Y"; only the
        // month part is kept in mes.
        tv.setText(mes + "-" + ano);
    }
    public void setDia(String w){
        dia = w;
        TextView tv = (TextView) view.findViewById(R.id.tvDay);
        tv.setText(dia);
    }


    public void setImagem(String w){
        imagem = w;
        ImageView iv = (ImageView) view.findViewById(R.id.ivTempo);
        // The name is "t_" plus the code, so code "12" looks up drawable t_12; a code with no
        // matching drawable yields id 0.
        int drawableResourceId = getDrawable(this.getContext(), "t_" + imagem);
        iv.setImageResource(drawableResourceId);
    }

    public void setMax(String w){
        max = w;
        TextView tv = (TextView) view.findViewById(R.id.tvTemperaturaMaxima);
        // The degree sign is added only to the shown text; the max field keeps the bare value.
        tv.setText(max + "°");
    }

    public void setMin(String w){
        min = w;
        TextView tv = (TextView) view.findViewById(R.id.tvTemperaturaMinima);
        tv.setText(min + "°");
    }

    public void setVentoDirecao(String w){
        ventoDirecao = w;
        TextView tv = (TextView) view.findViewById(R.id.tvVentoDirecao);
        tv.setText(ventoDirecao);
    }

    public void setVentoVelocidade(String w){
        ventoVelocidade = w;
        TextView tv = (TextView) view.findViewById(R.id.tvVentoVelocidade);
        tv.setText(ventoVelocidade);
    }

    public void setFaseLua(int iFase){
        // Phases 0, 1 and 2 select lua_flat_nova, lua_flat_cresc and lua_flat; any other value,
        // negatives included, falls through to lua_flat_decresc.
        if(iFase == 0)
        ((ImageView) view.findViewById(R.id.ivLuaToday)).setImageResource(R.drawable.lua_flat_nova);
        else if(iFase == 1)
        ((ImageView) view.findViewById(R.id.ivLuaToday)).setImageResource(R.drawable.lua_flat_cresc);
        else if(iFase == 2)
        ((ImageView) view.findViewById(R.id.ivLuaToday)).setImageResource(R.drawable.lua_flat);
        else
        ((ImageView) view.findViewById(R.id.ivLuaToday)).setImageResource(R.drawable.lua_flat_decresc);
    }

    public void setUmidade(String w){
        umidade = w;
        TextView tv = (TextView) view.findViewById(R.id.tvUmidade);
        tv.setText(umidade);
    }

    public void setTempo(String w){
        tempo = w;
        TextView tv = (TextView) view.findViewById(R.id.tvDescricaoTempo);
        tv.setText(tempo);
    }

}
