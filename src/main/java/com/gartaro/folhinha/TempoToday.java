/*
 * Shows today's date, place, and moon and sun data in a custom RelativeLayout that inflates its
 * own layout in the attribute constructor. Each setter keeps its value in a field and writes it
 * into one child view looked up by id. Because each setter touches only its own view, calls can
 * come in any order, and a repeated call just replaces the shown text. The moon setter turns a
 * phase number into both an image and a Portuguese phase name.
 */
package com.gartaro.folhinha;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TempoToday extends RelativeLayout {

    private View view;
    private String semana;
    private String mes;
    private String dia;
    private String cidade;
    private String altitude;
    private String faseLua;
    private String idadeLua;
    private String percentVisivel;
    private String nascenteSol;
    private String nascenteLua;
    private String poenteSol;
    private String poenteLua;
    public TempoToday(Context context) {
        super(context);
    }

    public TempoToday(Context context, AttributeSet attrs){
        super(context, attrs);
        LayoutInflater li = (LayoutInflater)context.getSystemService( context.LAYOUT_INFLATER_SERVICE );
        // Attaching to this layout makes the inflated views its children; inflate then returns
        // this layout, which the setters search by id.
        view = li.inflate(R.layout.tempo_today, this, true);
    }


    public void setSemana(String w){
        semana = w;
        TextView tv = (TextView) view.findViewById(R.id.tvWeek);
        tv.setText(semana);
    }

    public void setMes(String w, String ano){
        mes = w;
        TextView tv = (TextView) view.findViewById(R.id.tvMonthYear);
        // Shows month and year joined by a hyphen, e.g. "Mar" and "Y" give "Mar-Y"; the year is
        // not stored in a field.
        tv.setText(mes + "-" + ano);
    }
    public void setDia(String w){
        dia = w;
        TextView tv = (TextView) view.findViewById(R.id.tvDay);
        tv.setText(dia);
    }

    public void setCidade(String w){
        cidade = w;
        TextView tv = (TextView) view.findViewById(R.id.tvCity);
        tv.setText(cidade);
    }

    public void setAltitude(String w){
        altitude = w;
        TextView tv = (TextView) view.findViewById(R.id.tvAltitude);
        tv.setText(altitude);
    }


    /**
     * Phases 0, 1 and 2 map to Nova, Quarto crescente and Cheia with their images; every other
     * value, negatives included, gives Quarto minguante and the lua_flat_decresc image.
     */
    public void setFaseLua(int iFase){
        String sFase = "";
        if(iFase == 0){
            sFase = "Nova";
            ((ImageView) view.findViewById(R.id.ivLuaToday)).setImageResource(R.drawable.lua_flat_nova);
        }
        else if(iFase == 1){
            sFase = "Quarto crescente";
            ((ImageView) view.findViewById(R.id.ivLuaToday)).setImageResource(R.drawable.lua_flat_cresc);
        }
        else if(iFase == 2){
            sFase = "Cheia";
            ((ImageView) view.findViewById(R.id.ivLuaToday)).setImageResource(R.drawable.lua_flat);
        }
        else{
            sFase = "Quarto minguante";
            ((ImageView) view.findViewById(R.id.ivLuaToday)).setImageResource(R.drawable.lua_flat_decresc);
        }
        // The label is set after the branch, so the image and the name always come from the same
        // case.
        faseLua = sFase;
        TextView tvFase = (TextView) view.findViewById(R.id.tvFaseLua);
        tvFase.setText(faseLua);
    }
    public void setIdadeLua(String w){
        idadeLua = w;
        TextView tv = (TextView) view.findViewById(R.id.tvIdadeLua);
        tv.setText(idadeLua);
    }

    public void setPercentVisivel(String w){
        percentVisivel = w;
        TextView tv = (TextView) view.findViewById(R.id.tvPercentagemLua);
        // Appends a percent sign for display, e.g. "75" shows "75%", while percentVisivel keeps
        // the bare value.
        tv.setText(percentVisivel + "%");
    }

    public void setNascenteSol(String w){
        nascenteSol = w;
        TextView tv = (TextView) view.findViewById(R.id.tvNascenteSol);
        tv.setText(nascenteSol);
    }
    public void setNascenteLua(String w){
        nascenteLua = w;
        TextView tv = (TextView) view.findViewById(R.id.tvNascenteLua);
        tv.setText(nascenteLua);
    }

    public void setPoenteSol(String w){
        poenteSol = w;
        TextView tv = (TextView) view.findViewById(R.id.tvPoenteSol);
        tv.setText(poenteSol);
    }

    public void setPoenteLua(String w){
        poenteLua = w;
        TextView tv = (TextView) view.findViewById(R.id.tvPoenteLua);
        tv.setText(poenteLua);
    }

}
