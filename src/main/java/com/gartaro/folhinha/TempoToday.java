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


    public void setFaseLua(int iAge){
        String sAge = "";
        if(iAge == 0){
            sAge = "Nova";
            ((ImageView) view.findViewById(R.id.ivLuaToday)).setImageResource(R.drawable.lua_flat_nova);
        }
        else if(iAge == 1){
            sAge = "Quarto crescente";
            ((ImageView) view.findViewById(R.id.ivLuaToday)).setImageResource(R.drawable.lua_flat_cresc);
        }
        else if(iAge == 2){
            sAge = "Cheia";
            ((ImageView) view.findViewById(R.id.ivLuaToday)).setImageResource(R.drawable.lua_flat);
        }
        else{
            sAge = "Quarto minguante";
            ((ImageView) view.findViewById(R.id.ivLuaToday)).setImageResource(R.drawable.lua_flat_decresc);
        }
        faseLua = sAge;
        TextView tvFase = (TextView) view.findViewById(R.id.tvFaseLua);
        tvFase.setText(faseLua);
    }
    public void setIdadeLua(String w){
        idadeLua = w;
        TextView tvFase = (TextView) view.findViewById(R.id.tvIdadeLua);
        tvFase.setText(idadeLua);
    }

    public void setPercentVisivel(String w){
        percentVisivel = w;
        TextView tvFase = (TextView) view.findViewById(R.id.tvPercentagemLua);
        tvFase.setText(percentVisivel + "%");
    }

    public void setNascenteSol(String w){
        nascenteSol = w;
        TextView tvFase = (TextView) view.findViewById(R.id.tvNascenteSol);
        tvFase.setText(nascenteSol);
    }
    public void setNascenteLua(String w){
        nascenteLua = w;
        TextView tvFase = (TextView) view.findViewById(R.id.tvNascenteLua);
        tvFase.setText(nascenteLua);
    }

    public void setPoenteSol(String w){
        poenteSol = w;
        TextView tvFase = (TextView) view.findViewById(R.id.tvPoenteSol);
        tvFase.setText(poenteSol);
    }

    public void setPoenteLua(String w){
        poenteLua = w;
        TextView tvFase = (TextView) view.findViewById(R.id.tvPoenteLua);
        tvFase.setText(poenteLua);
    }

}
