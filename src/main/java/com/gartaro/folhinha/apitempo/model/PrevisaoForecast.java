/*
 * Pairs one headline Previsao with a list of ItemPrevisao entries. The list starts empty, and
 * getItens returns the live list, so anything added through it changes this object.
 */
package com.gartaro.folhinha.apitempo.model;

import java.util.ArrayList;

public class PrevisaoForecast {
    private Previsao previsao;

    private ArrayList<ItemPrevisao> Itens = new ArrayList<>();

    public Previsao getPrevisao() {
        return previsao;
    }

    public void setPrevisao(Previsao previsao) {
        this.previsao = previsao;
    }

    public ArrayList<ItemPrevisao> getItens(){
        return Itens;
    }

    public void setItens(ArrayList<ItemPrevisao> value){
        Itens = value;
    }

}
