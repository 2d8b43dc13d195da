/*
 * Holds a Weather, a Calendar and a minimum and maximum temperature as Float objects. An unset
 * temperature reads as null, so unboxing it straight into a float throws NullPointerException.
 */
package com.gartaro.folhinha.apitempo.model;

import java.util.Calendar;

public class Prevision {
    Weather weather;
    Calendar calendar;
    /**
     * Boxed Float, so null can mean "not set"; Previsao stores the same readings as Strings.
     */
    Float temperatura_max;
    Float temperatura_min;

    public Calendar getCalendar() {
        return calendar;
    }

    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
    }

    public Weather getWeather() {
        return weather;
    }

    public void setWeather(Weather weather) {
        this.weather = weather;
    }

    public Float getTemperatura_max() {
        return temperatura_max;
    }

    public void setTemperatura_max(Float temperatura_max) {
        this.temperatura_max = temperatura_max;
    }

    public Float getTemperatura_min() {
        return temperatura_min;
    }

    public void setTemperatura_min(Float temperatura_min) {
        this.temperatura_min = temperatura_min;
    }
}
