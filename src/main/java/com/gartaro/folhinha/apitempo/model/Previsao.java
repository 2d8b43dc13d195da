/*
 * Mutable bean describing the weather for one place and moment. It mixes String readings with
 * float wind and altitude values and an optional Calendar. It creates a Sol and a Lua up front, so
 * getSol and getLua return objects until a setter replaces them. The nested static Sol mirrors
 * Lua's fields but keeps age as an int and has no phase index. Tempo keeps a list of these, and
 * PrevisaoForecast wraps one beside its item list.
 */
package com.gartaro.folhinha.apitempo.model;

import java.util.Calendar;

public class Previsao {

    private String cidade;
    private float altitude;
    /**
     * Created with the object, so getSol().setNascente(...) works on a fresh instance without
     * calling setSol first.
     */
    private Sol sol=new Sol();
    private Lua lua=new Lua();
    /**
     * Spelled humidade here, while Agora and ItemPrevisao use umidade.
     */
    private String humidade;
    private String temperatura;
    /**
     * Wind is numeric here, whereas Agora and ItemPrevisao store wind direction and speed as
     * Strings.
     */
    private float windAngleDirection;
    private float velocity;
    private String data;
    private String descricao;

    /**
     * These are Strings here but Float in Prevision, so copying between the two needs parsing or
     * formatting.
     */
    private String temperatura_max;
    private String temperatura_min;
    private String imagem;

    /**
     * Stays null until setCalendar is called, and the data text is not derived from it or kept in
     * step with it.
     */
    private Calendar calendar;


    public String getCidade() {
        return cidade;
    }

    public Sol getSol() {
        return sol;
    }

    public void setSol(Sol sol) {
        this.sol = sol;
    }

    public Lua getLua() {
        return lua;
    }

    public void setLua(Lua lua) {
        this.lua = lua;
    }

    public void setCidade(String cidade) {
        this.cidade = cidade;
    }

    public float getAltitude() {
        return altitude;
    }

    public void setAltitude(float altitude) {
        this.altitude = altitude;
    }

    public String getHumidade() {
        return humidade;
    }

    public float getWindAngleDirection() {
        return windAngleDirection;
    }

    public void setWindAngleDirection(float windAngleDirection) {
        this.windAngleDirection = windAngleDirection;
    }

    public float getVelocity() {
        return velocity;
    }

    public void setVelocity(float velocity) {
        this.velocity = velocity;
    }

    public void setHumidade(String humidade) {
        this.humidade = humidade;
    }

    public String getTemperatura() {
        return temperatura;
    }

    public void setTemperatura(String temperatura) {
        this.temperatura = temperatura;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getTemperatura_max() {
        return temperatura_max;
    }

    public void setTemperatura_max(String temperatura_max) {
        this.temperatura_max = temperatura_max;
    }

    public Calendar getCalendar() {
        return calendar;
    }

    /**
     * Stores the reference as given, so later changes to that Calendar show through getCalendar.
     */
    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
    }

    public String getTemperatura_min() {
        return temperatura_min;
    }

    public void setTemperatura_min(String temperatura_min) {
        this.temperatura_min = temperatura_min;
    }

    public String getImagem() {
        return imagem;
    }

    public void setImagem(String imagem) {
        this.imagem = imagem;
    }

    /**
     * Static nested class, so new Previsao.Sol() works without an enclosing Previsao; its idade is
     * an int, unlike Lua's String idade.
     */
    public static class Sol{
        private String fase;
        private int idade;
        private float percent;
        private String nascente;
        private String poente;

        /**
         * Leaves the strings null and the numbers 0, which is the state of the sol field in a new
         * Previsao.
         */
        public Sol(){}

        public Sol(String fase, int idade, float percent, String nascente, String poente) {
            this.fase = fase;
            this.idade = idade;
            this.percent = percent;
            this.nascente = nascente;
            this.poente = poente;
        }

        public String getFase() {
            return fase;
        }

        public void setFase(String fase) {
            this.fase = fase;
        }

        public int getIdade() {
            return idade;
        }

        public void setIdade(int idade) {
            this.idade = idade;
        }

        public float getPercent() {
            return percent;
        }

        public void setPercent(float percent) {
            this.percent = percent;
        }

        public String getNascente() {
            return nascente;
        }

        public void setNascente(String nascente) {
            this.nascente = nascente;
        }

        public String getPoente() {
            return poente;
        }

        public void setPoente(String poente) {
            this.poente = poente;
        }
    }

}
