/*
 * Groups one Agora snapshot with an ordered list of Previsao entries. AddPrevisao appends an entry
 * and GetPrevisao reads one by position.
 */
package com.gartaro.folhinha.apitempo.model;

import java.util.ArrayList;

public class Tempo {
    Agora agora;
    ArrayList<Previsao> previsao = new ArrayList<Previsao>();

    public Agora getAgora() {
        return agora;
    }

    public void setAgora(Agora agora) {
        this.agora = agora;
    }

    public ArrayList<Previsao> getPrevisao() {
        return previsao;
    }

    public void setPrevisao(ArrayList<Previsao> previsao) {
        this.previsao = previsao;
    }

    public void AddPrevisao(Previsao value){
        previsao.add(value);
    }

    /**
     * Index is zero-based; any index outside 0..size-1 makes ArrayList.get throw
     * IndexOutOfBoundsException.
     */
    public Previsao GetPrevisao(int index){
        return previsao.get(index);
    }
}
