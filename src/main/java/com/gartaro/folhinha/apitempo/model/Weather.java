package com.gartaro.folhinha.apitempo.model;

import java.util.Date;

/**
 * Weather at one place and time as the OpenWeatherMap parsers fill it. Every part except
 * dateWeather and iconData starts as an empty object, so a parser can fill it in place; the
 * numbers default to 0 and the Strings to null until set.
 */
public class Weather {

    public Location location = new Location();
    public CurrentCondition currentCondition = new CurrentCondition();
    public Temperature temperature = new Temperature();
    public Wind wind = new Wind();
    /**
     * The parsers leave the moon empty; whoever shows the weather fills it from MoonPhase.
     */
    public Lua lua = new Lua();
    /**
     * Instant of the reading; null until a parser sets it.
     */
    public Date dateWeather;
    /**
     * Bytes of the condition icon (see WeatherHttpClient.getImage); null until someone stores
     * them here.
     */
    public byte[] iconData;

    /**
     * Place of the reading. Sunrise and sunset are Unix time in seconds, as the API sends them.
     */
    public static class Location {
        private float latitude;
        private float longitude;
        private String country;
        private String city;
        private long sunrise;
        private long sunset;

        public void setLatitude(float latitude) {
            this.latitude = latitude;
        }

        public void setLongitude(float longitude) {
            this.longitude = longitude;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public long getSunrise() {
            return sunrise;
        }

        public void setSunrise(long sunrise) {
            this.sunrise = sunrise;
        }

        public long getSunset() {
            return sunset;
        }

        public void setSunset(long sunset) {
            this.sunset = sunset;
        }
    }

    /**
     * Condition of the sky (id, main text, description, icon code) plus humidity in percent and
     * pressure in hPa.
     */
    public static class CurrentCondition {
        private int weatherId;
        private String condition;
        private String descr;
        private String icon;
        private float humidity;
        private int pressure;

        public void setWeatherId(int weatherId) {
            this.weatherId = weatherId;
        }

        public void setCondition(String condition) {
            this.condition = condition;
        }

        public String getDescr() {
            return descr;
        }

        public void setDescr(String descr) {
            this.descr = descr;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public float getHumidity() {
            return humidity;
        }

        public void setHumidity(float humidity) {
            this.humidity = humidity;
        }

        public int getPressure() {
            return pressure;
        }

        public void setPressure(int pressure) {
            this.pressure = pressure;
        }
    }

    /**
     * Temperatures in the unit the request asked for (metric: °C).
     */
    public static class Temperature {
        private float temp;
        private float minTemp;
        private float maxTemp;

        public float getTemp() {
            return temp;
        }

        public void setTemp(float temp) {
            this.temp = temp;
        }

        public float getMinTemp() {
            return minTemp;
        }

        public void setMinTemp(float minTemp) {
            this.minTemp = minTemp;
        }

        public float getMaxTemp() {
            return maxTemp;
        }

        public void setMaxTemp(float maxTemp) {
            this.maxTemp = maxTemp;
        }
    }

    /**
     * Wind speed in the request's unit and direction in degrees (meteorological, 0 = from north).
     */
    public static class Wind {
        private float speed;
        private float deg;

        public float getSpeed() {
            return speed;
        }

        public void setSpeed(float speed) {
            this.speed = speed;
        }

        public float getDeg() {
            return deg;
        }

        public void setDeg(float deg) {
            this.deg = deg;
        }
    }
}
