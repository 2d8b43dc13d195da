/*
 * Mutable bean holding a current-conditions snapshot. Every reading is stored as an already
 * formatted String, so no unit conversion or validation happens here. Each field starts null and
 * has a plain getter and setter. Tempo holds one instance of it next to its list of Previsao
 * entries.
 */
package com.gartaro.folhinha.apitempo.model;

public class Agora {

    /**
     * Fields are package-private, so other classes in this model package can read and write them
     * directly, bypassing the accessors.
     */
    String data_hora;
    String descricao;
    String temperatura;
    String umidade;
    String visibilidade;
    String vento_velocidade;
    String vento_direcao;
    String pressao;
    /**
     * Set independently of pressao, and no code here derives one from the other.
     */
    String pressao_status;
    /**
     * Sunrise and sunset keep whatever text the setter received, with no time parsing.
     */
    String nascer_do_sol;
    String por_do_sol;

    /**
     * A String reference, distinct from the byte[] that WeatherHttpClient.getImage returns.
     */
    String imagem;

    public String getData_hora() {
        return data_hora;
    }

    public void setData_hora(String data_hora) {
        this.data_hora = data_hora;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getTemperatura() {
        return temperatura;
    }

    public void setTemperatura(String temperatura) {
        this.temperatura = temperatura;
    }

    public String getUmidade() {
        return umidade;
    }

    public void setUmidade(String umidade) {
        this.umidade = umidade;
    }

    public String getVisibilidade() {
        return visibilidade;
    }

    public void setVisibilidade(String visibilidade) {
        this.visibilidade = visibilidade;
    }

    public String getVento_velocidade() {
        return vento_velocidade;
    }

    public void setVento_velocidade(String vento_velocidade) {
        this.vento_velocidade = vento_velocidade;
    }

    public String getVento_direcao() {
        return vento_direcao;
    }

    public void setVento_direcao(String vento_direcao) {
        this.vento_direcao = vento_direcao;
    }

    public String getPressao() {
        return pressao;
    }

    public void setPressao(String pressao) {
        this.pressao = pressao;
    }

    public String getPressao_status() {
        return pressao_status;
    }

    public void setPressao_status(String pressao_status) {
        this.pressao_status = pressao_status;
    }


    public String getNascer_do_sol() {
        return nascer_do_sol;
    }

    public void setNascer_do_sol(String nascer_do_sol) {
        this.nascer_do_sol = nascer_do_sol;
    }

    public String getPor_do_sol() {
        return por_do_sol;
    }

    public void setPor_do_sol(String por_do_sol) {
        this.por_do_sol = por_do_sol;
    }

    public String getImagem() {
        return imagem;
    }

    public void setImagem(String imagem) {
        this.imagem = imagem;
    }
}
