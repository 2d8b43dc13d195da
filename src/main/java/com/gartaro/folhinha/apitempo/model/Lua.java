/*
 * Holds moon data: the phase name with a numeric index, age text, illumination percent, and rise
 * and set times. setFase writes the name and the index in one call, and getFaseName maps the index
 * to a Portuguese label. The five-argument constructor does not set faseIndex, so it stays 0 and
 * getFaseName returns "Nova".
 */
package com.gartaro.folhinha.apitempo.model;

public class Lua {
    private String fase;
    private String idade;
    private float percent;
    private String nascente;
    private String poente;
    private int faseIndex;

    public Lua() {
    }

    public Lua(String fase, String idade, float percent, String nascente, String poente) {
        this.fase = fase;
        this.idade = idade;
        this.percent = percent;
        this.nascente = nascente;
        this.poente = poente;
    }

    public String getFase() {
        return fase;
    }

    /**
     * Name and index are stored together, but nothing checks that they describe the same phase.
     */
    public void setFase(String fase, int faseIndex) {
        this.fase = fase;
        this.faseIndex = faseIndex;
    }

    public String getIdade() {
        return idade;
    }

    public int getFaseIndex() {
        return faseIndex;
    }

    public void setIdade(String idade) {
        this.idade = idade;
    }

    public float getPercent() {
        return percent;
    }

    /**
     * Index 0 gives "Nova", 1 gives "Quarto crescente" and 2 gives "Cheia". Every other value,
     * such as 3, -1 or 7, falls through to "Quarto minguante".
     */
    public String getFaseName() {
        if (faseIndex == 0)
            return "Nova";
        if (faseIndex == 1)
            return "Quarto crescente";
        if (faseIndex == 2)
            return "Cheia";
        return "Quarto minguante";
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

    /**
     * Reads only the age argument, not the stored idade. Ages below 23 give false and 23 or more
     * give true, so 10 gives false and 23 gives true.
     */
    public boolean isMinguange(int age) {
        if (age < 8)
            return false;
        if (age < 16)
            return false;
        if (age >= 23)
            return true;
        return false;
    }
}
