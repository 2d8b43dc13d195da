/*
 * Mutable bean for one entry of a forecast list, collected under PrevisaoForecast.getItens. The
 * date parts, weather text, wind, humidity and temperature range are all Strings. The moon phase
 * is an int, kept next to a String moon age. Every String field starts null and the int starts at
 * 0.
 */
package com.gartaro.folhinha.apitempo.model;

public class ItemPrevisao {


    /**
     * A plain int with no range check, unlike Lua, which pairs a String phase with an int index.
     */
    private int faseLua;
    private String idadeLua;
    /**
     * Day, month, year and weekday are separate Strings, so sorting or date arithmetic needs the
     * caller to parse them first.
     */
    private String Dia, Mes, Ano,Semana;
    private String Tempo;
    private String Imagem;
    private String VentoVelocidade;
    private String VentoDirecao;
    private String Umidade;
    /**
     * Minimum and maximum are set independently, and nothing compares them.
     */
    private String TemperaturaMinima;
    private String TemperaturaMaxima;

    /**
     * Accessor names follow the capitalised field names, so getTempo reads Tempo and getDia reads
     * Dia.
     */
    public String getTempo(){
        return Tempo;
    }
    public void setTempo(String value){
        Tempo = value;
    }

    public String getDia() {
        return Dia;
    }

    public void setDia(String dia) {
        Dia = dia;
    }
    public String getImagem() {
        return Imagem;
    }

    public void setImagem(String imagem) {
        Imagem = imagem;
    }

    public int getFaseLua() {
        return faseLua;
    }

    public void setFaseLua(int faseLua) {
        this.faseLua = faseLua;
    }

    public String getIdadeLua() {
        return idadeLua;
    }

    public void setIdadeLua(String idadeLua) {
        this.idadeLua = idadeLua;
    }
    public String getSemana() {
        return Semana;
    }

    public void setSemana(String semana) {
        Semana = semana;
    }

    public String getMes() {
        return Mes;
    }

    public void setMes(String mes) {
        Mes = mes;
    }

    public String getAno() {
        return Ano;
    }

    public void setAno(String ano) {
        Ano = ano;
    }
    public String getVentoDirecao() {
        return VentoDirecao;
    }

    public void setVentoDirecao(String ventoDirecao) {
        VentoDirecao = ventoDirecao;
    }

    public String getVentoVelocidade() {
        return VentoVelocidade;
    }

    public void setVentoVelocidade(String ventoVelocidade) {
        VentoVelocidade = ventoVelocidade;
    }

    public String getUmidade() {
        return Umidade;
    }

    public void setUmidade(String umidade) {
        Umidade = umidade;
    }

    public String getTemperaturaMinima() {
        return TemperaturaMinima;
    }

    public void setTemperaturaMinima(String temperaturaMinima) {
        TemperaturaMinima = temperaturaMinima;
    }

    public String getTemperaturaMaxima() {
        return TemperaturaMaxima;
    }

    public void setTemperaturaMaxima(String temperaturaMaxima) {
        TemperaturaMaxima = temperaturaMaxima;
    }
}
