/*
 * Fetches current weather and weather icons over HTTP from OpenWeatherMap. getWeatherData builds a
 * query URL from the fixed base, the caller's location fragment, a JSON/metric suffix and the key
 * parameter, then reads the response body as text. getImage downloads a PNG icon by code and
 * returns its raw bytes. Both methods print any error and return null rather than throwing.
 */
package com.gartaro.folhinha.apitempo;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class WeatherHttpClient {
    /**
     * Public and non-final, so other code can reassign it at run time; it is appended last to
     * every weather URL.
     */
    public static String API = "&appid=YOUR_OPENWEATHERMAP_API_KEY";
    private static String BASE_URL = "https://api.openweathermap.org/data/2.5/weather?";
    private static String IMG_URL = "https://openweathermap.org/img/w/";
    private static String CMPL_URL = "&mode=json&units=metric";

    public String getWeatherData(String location) {
        HttpURLConnection con = null;
        InputStream is = null;
        try {
            // The location is joined without encoding, so it should already be a query fragment:
            // "q=Lisboa" gives BASE_URL + "q=Lisboa&mode=json&units=metric" + API.
            con = (HttpURLConnection) new URL(BASE_URL + location + CMPL_URL + API).openConnection();
            con.setRequestMethod("GET");
            con.setDoInput(true);
            con.setDoOutput(true);
            con.connect();
            StringBuffer buffer = new StringBuffer();
            is = con.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String line = null;
            // Each line gets "\r\n" appended, so the returned text always ends with CRLF, even if
            // the body ended without a newline.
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

    public byte[] getImage(String code) {
        InputStream is = null;
        try {
            is = new URL(IMG_URL + code + ".png").openStream();
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int read;
            // Copies in chunks of up to 1024 bytes until read returns -1 at end of stream.
            while ((read = is.read(buffer)) != -1)
                baos.write(buffer, 0, read);
            return baos.toByteArray();
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (Throwable t) {
            }
        }
        return null;
    }
}
