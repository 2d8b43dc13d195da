/*
 * Checks that the current-weather and forecast parsers turn fixed JSON answers into model values
 * and throw JSONException on broken ones. It also checks that both HTTP clients pass multi-line
 * answers from a local HttpServer on to those parsers, that MoonPhase gives the expected phase at
 * four instants, and that Util maps degrees to sixteen compass points. The two JSON constants feed
 * both the parse tests and the stub server. The client test points the clients at that server
 * through the "folhinha.stubserver.port" system property and then sets the property back.
 */
package com.gartaro.folhinha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.gartaro.folhinha.apitempo.JSONWeatherListParser;
import com.gartaro.folhinha.apitempo.JSONWeatherParser;
import com.gartaro.folhinha.apitempo.MoonPhase;
import com.gartaro.folhinha.apitempo.WeatherHttpClient;
import com.gartaro.folhinha.apitempo.WeatherListHttpClient;
import com.gartaro.folhinha.apitempo.model.Prevision;
import com.gartaro.folhinha.apitempo.model.Weather;
import com.gartaro.folhinha.testsupport.LocalHosts;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.List;

/** Rules the weather screen and the widget rest on. */
@RunWith(RobolectricTestRunner.class)
public class WeatherRulesTest {

    /**
     * One current-weather answer, with times in seconds since the epoch: the parser keeps sunrise
     * and sunset as they are but turns dt into a Date, so 1700000000 becomes 1700000000000 ms.
     */
    private static final String CURRENT = "{\"coord\":{\"lon\":-46.63,\"lat\":-23.55},"
            + "\"weather\":[{\"id\":803,\"main\":\"Clouds\",\"description\":\"nublado\",\"icon\":\"04d\"}],"
            + "\"main\":{\"temp\":21.6,\"temp_min\":19,\"temp_max\":23.5,\"pressure\":1018,\"humidity\":73},"
            + "\"wind\":{\"speed\":3.6,\"deg\":150},\"dt\":1700000000,"
            + "\"sys\":{\"country\":\"BR\",\"sunrise\":1699949000,\"sunset\":1699996000},\"name\":\"São Paulo\"}";

    /**
     * One forecast entry, with %d taking dt in seconds; its main object has only min and max
     * temperatures, no "temp".
     */
    private static final String ITEM = "{\"dt\":%d,\"main\":{\"temp_min\":18.5,\"temp_max\":25,\"humidity\":60,"
            + "\"pressure\":1012},\"weather\":[{\"id\":500,\"main\":\"Rain\",\"description\":\"chuva fraca\","
            + "\"icon\":\"10n\"}],\"wind\":{\"speed\":4.1,\"deg\":200}}";

    /**
     * Passes only when parse throws JSONException; if it returns, fail raises an AssertionError
     * that the catch does not take, and any other exception also escapes and fails the test.
     */
    private static void broken(String what, ThrowingParse parse) {
        try {
            parse.run();
            fail(what + " should not parse");
        } catch (JSONException expected) {
        }
    }

    /**
     * Runnable cannot throw checked exceptions, so this interface lets the lambdas passed to
     * broken throw JSONException.
     */
    private interface ThrowingParse {
        void run() throws JSONException;
    }

    @Test
    public void currentWeatherParsesAndRejectsBrokenAnswers() throws JSONException {
        // the client hands on each line with "\r\n" after it
        Weather w = JSONWeatherParser.getWeather(CURRENT + "\r\n");
        assertEquals("São Paulo", w.location.getCity());
        assertEquals(1699949000L, w.location.getSunrise());
        assertEquals(1699996000L, w.location.getSunset());
        // dt of 1700000000 s, times 1000.
        assertEquals(1700000000000L, w.dateWeather.getTime());
        assertEquals("04d", w.currentCondition.getIcon());
        assertEquals("nublado", w.currentCondition.getDescr());
        assertEquals(73f, w.currentCondition.getHumidity(), 0f);
        assertEquals(1018, w.currentCondition.getPressure());
        assertEquals(21.6f, w.temperature.getTemp(), 0.001f);
        assertEquals(19f, w.temperature.getMinTemp(), 0.001f);
        assertEquals(23.5f, w.temperature.getMaxTemp(), 0.001f);
        assertEquals(3.6f, w.wind.getSpeed(), 0.001f);
        assertEquals(150f, w.wind.getDeg(), 0.001f);

        // A missing answer must give JSONException, not a NullPointerException.
        broken("no answer", () -> JSONWeatherParser.getWeather(null));
        broken("an error page", () -> JSONWeatherParser.getWeather("<html>503</html>"));
        broken("an API error", () -> JSONWeatherParser.getWeather("{\"cod\":\"400\",\"message\":\"wrong latitude\"}"));
        // The lazy pattern matches from the first "[{" to the first "}]", which is the weather
        // array, so it becomes empty and there is no condition to read.
        broken("no condition", () -> JSONWeatherParser.getWeather(CURRENT.replaceFirst("\\[\\{.*?\\}\\]", "[]")));
        // The first 80 characters end inside the coord/weather part, leaving the JSON
        // unterminated.
        broken("cut short", () -> JSONWeatherParser.getWeather(CURRENT.substring(0, 80)));
    }

    @Test
    public void forecastListParsesAndRejectsBrokenAnswers() throws JSONException {
        // Two entries three hours (10800 s) apart, with the same "\r\n" ending as the
        // single-answer case.
        List<Prevision> list = JSONWeatherListParser.getWeather("{\"cnt\":2,\"list\":["
                + String.format(ITEM, 1700000000L) + "," + String.format(ITEM, 1700010800L) + "]}\r\n");
        assertEquals(2, list.size());
        assertEquals(1700000000000L, list.get(0).getCalendar().getTimeInMillis());
        assertEquals(1700010800000L, list.get(1).getCalendar().getTimeInMillis());
        Prevision p = list.get(0);
        assertEquals(25f, p.getTemperatura_max(), 0f);
        assertEquals(18.5f, p.getTemperatura_min(), 0f);
        assertEquals("10n", p.getWeather().currentCondition.getIcon());
        assertEquals("chuva fraca", p.getWeather().currentCondition.getDescr());
        assertEquals(60f, p.getWeather().currentCondition.getHumidity(), 0f);
        assertEquals(200f, p.getWeather().wind.getDeg(), 0f);
        assertEquals(4.1f, p.getWeather().wind.getSpeed(), 0.001f);

        // Unlike the current-weather parser, a null answer gives an empty list, not an exception.
        assertTrue(JSONWeatherListParser.getWeather(null).isEmpty());
        broken("no list", () -> JSONWeatherListParser.getWeather("{\"cod\":\"503\"}"));
        // The lazy pattern removes ",\"wind\":{...}" together with its leading comma, so the item
        // is still valid JSON and only the wind is missing; the list parser must throw rather than
        // skip it.
        broken("an item without wind", () -> JSONWeatherListParser.getWeather(
                "{\"list\":[" + String.format(ITEM, 1700000000L).replaceFirst(",\"wind\":\\{.*?\\}", "") + "]}"));
        // An empty string still throws, although null gave an empty list.
        broken("an empty answer", () -> JSONWeatherListParser.getWeather(""));
    }

    @Test
    public void bothClientsHandOnAnswersOfSeveralLines() throws Exception {
        String list = "{\"cnt\":2,\"list\":[" + String.format(ITEM, 1700000000L) + ","
                + String.format(ITEM, 1700010800L) + "]}";
        // Port 0 lets the system pick a free port on the loopback address.
        HttpServer api = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Putting a newline before every key spreads each answer over many lines, so the clients
        // must join all the lines for the parsers to succeed.
        api.createContext("/data/2.5/weather", answer(CURRENT.replace(",\"", ",\n\"")));
        api.createContext("/data/2.5/forecast", answer(list.replace(",\"", ",\n\"")));
        api.start();
        // Keeps the port returned by LocalHosts.start(), which the finally block writes back to
        // the property.
        String port = String.valueOf(LocalHosts.start());
        // For the try block, the property holds this server's port; the assertions pass only if
        // the clients reach this server through it.
        System.setProperty("folhinha.stubserver.port", String.valueOf(api.getAddress().getPort()));
        try {
            Weather w = JSONWeatherParser.getWeather(new WeatherHttpClient().getWeatherData("lat=-23.55&lon=-46.63"));
            assertEquals(21.6f, w.temperature.getTemp(), 0.001f);
            List<Prevision> p = JSONWeatherListParser.getWeather(new WeatherListHttpClient().getWeatherData("lat=-23.55&lon=-46.63"));
            assertEquals(2, p.size());
        } finally {
            // Puts the property back even when an assertion fails, so later tests use the
            // LocalHosts port again.
            System.setProperty("folhinha.stubserver.port", port);
            api.stop(0);
        }
    }

    /**
     * The length is counted in UTF-8 bytes: "São" has a two-byte character, so the String's char
     * count would be one short.
     */
    private static HttpHandler answer(String json) {
        return exchange -> {
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        };
    }

    /**
     * The instant is set in milliseconds, so the calendar's default time zone does not change
     * which moment is tested.
     */
    private static MoonPhase moonAt(long utcMillis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(utcMillis);
        return new MoonPhase(c);
    }

    @Test
    public void moonPhaseAtKnownDates() {
        // January 2024: new moon on the 11th 11:57 UT, first quarter on the 18th 03:53, full moon on
        // the 25th 17:54, last quarter on 2 February 23:18, next new moon on 9 February 22:59
        MoonPhase newMoon = moonAt(1705190400000L);      // 2024-01-14 00:00 UT
        // 14 January 00:00 is about 2.5 days after the new moon of the 11th at 11:57, and the
        // expected age is "2 dia(s)".
        assertEquals(0, newMoon.getPhaseIndex());
        assertEquals("Nova", newMoon.getPhaseName());
        assertEquals("2 dia(s)", newMoon.getMoonAgeAsDays());
        // The bounds here and below treat getPhase as the lit share in percent: under 12 near new,
        // 60 to 80 two days past first quarter, over 98 at full.
        assertTrue(newMoon.getPhase() < 12);

        MoonPhase waxing = moonAt(1705708800000L);       // 2024-01-20 00:00 UT
        assertEquals(1, waxing.getPhaseIndex());
        assertEquals("Quarto crescente", waxing.getPhaseName());
        assertEquals("8 dia(s)", waxing.getMoonAgeAsDays());
        assertTrue(waxing.getPhase() > 60 && waxing.getPhase() < 80);

        MoonPhase full = moonAt(1706227200000L);         // 2024-01-26 00:00 UT
        assertEquals(2, full.getPhaseIndex());
        assertEquals("Cheia", full.getPhaseName());
        assertEquals("14 dia(s)", full.getMoonAgeAsDays());
        assertTrue(full.getPhase() > 98);

        MoonPhase waning = moonAt(1707091200000L);       // 2024-02-05 00:00 UT
        assertEquals(3, waning.getPhaseIndex());
        // In the waning quarter, the name index must match the phase index.
        assertEquals(3, waning.getPhaseNameIndex());
        assertEquals("Quarto minguante", waning.getPhaseName());
        assertEquals("24 dia(s)", waning.getMoonAgeAsDays());
        assertTrue(waning.getPhase() > 15 && waning.getPhase() < 35);
    }

    @Test
    public void windDirectionSixteenPoints() {
        // Each point covers 22.5°, and the upper edge of each sector belongs to that sector: 11.25
        // is still N but 11.26 is NNE, 348.75 is still NNW but 348.76 is N, and 360 wraps to N.
        float[] deg = {0, 11.25f, 11.26f, 45, 90, 135, 180, 191.25f, 225, 270, 315, 326.25f, 348.75f, 348.76f, 360};
        String[] dir = {"N", "N", "NNE", "NE", "E", "SE", "S", "S", "SW", "W", "NW", "NW", "NNW", "N", "N"};
        for (int i = 0; i < deg.length; i++)
            assertEquals(deg[i] + "°", dir[i], Util.getWindDirection(deg[i]));
    }
}
