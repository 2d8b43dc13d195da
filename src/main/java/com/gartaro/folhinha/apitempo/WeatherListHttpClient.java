/*
 * Requests the forecast endpoint using the same flow as WeatherHttpClient. getWeatherData joins
 * the base URL, the caller's location fragment, the JSON/metric suffix and the key, then returns
 * the body as one string. It returns null after printing any error.
 */
package com.gartaro.folhinha.apitempo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class WeatherListHttpClient {

    /**
     * Independent of WeatherHttpClient.API, so reassigning one leaves the other unchanged.
     */
    public static String API = "&appid=YOUR_OPENWEATHERMAP_API_KEY";
    private static String BASE_URL = "https://api.openweathermap.org/data/2.5/forecast?";
    private static String CMPL_URL = "&mode=json&units=metric";

    public String getWeatherData(String location) {
        HttpURLConnection con = null;
        InputStream is = null;
        try {
            con = (HttpURLConnection) new URL(BASE_URL + location + CMPL_URL + API).openConnection();
            con.setRequestMethod("GET");
            con.setDoInput(true);
            con.setDoOutput(true);
            con.connect();
            StringBuffer buffer = new StringBuffer();
            is = con.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String line = null;
            // The text is rebuilt line by line with CRLF endings, so a body sent with plain LF
            // comes back with different line endings.
            while ((line = br.readLine()) != null)
                buffer.append(line + "\r\n");
            is.close();
            con.disconnect();
            return buffer.toString();
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (Throwable t) {
            }
            try {
                con.disconnect();
            } catch (Throwable t) {
            }
        }
        return null;
    }
}
