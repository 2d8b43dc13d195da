package com.gartaro.folhinha.apitempo;

import static com.gartaro.folhinha.apitempo.JSONWeatherListParser.*;

import com.gartaro.folhinha.apitempo.model.Weather;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONWeatherParser {

	/**
	 * Given the JSON of OpenWeatherMap's current weather this method decodes it and returns a
	 * Weather object with the data. The moon and the icon bytes are left empty.
	 * 
	 * @param data
	 *            JSON string, as WeatherHttpClient.getWeatherData returns it
	 * @return Weather object with data
	 * @throws JSONException
	 *             when data is null (the request failed), malformed or lacks a key read here
	 */
	public static Weather getWeather(String data) throws JSONException {
		// The HTTP client answers null on any failure; that ends in the callers' error path.
		if (data == null) {
			throw new JSONException("Sem dados do tempo");
		}

		Weather weather = new Weather();

		// We create our JSONObject from the data
		JSONObject jObj = new JSONObject(data);

		//local
		JSONObject coordObj = getObject("coord", jObj);
		weather.location.setLatitude(getFloat("lat", coordObj));
		weather.location.setLongitude(getFloat("lon", coordObj));

		JSONObject sysObj = getObject("sys", jObj);
		weather.location.setCountry(getString("country", sysObj));
		// Unix time in seconds, as the API sends them
		weather.location.setSunrise(getLong("sunrise", sysObj));
		weather.location.setSunset(getLong("sunset", sysObj));
		weather.location.setCity(getString("name", jObj));

		// "dt" is the instant of the reading, in seconds
		weather.dateWeather = new Date(getLong("dt", jObj) * 1000L);

		//clima
		JSONObject objWeather = getClima(jObj);
		weather.currentCondition.setWeatherId(getInt("id", objWeather));
		weather.currentCondition.setDescr(getString("description", objWeather));
		weather.currentCondition.setCondition(getString("main", objWeather));
		weather.currentCondition.setIcon(getString("icon", objWeather));

		//temperatura, umidade e pressão
		JSONObject mainObj = getObject("main", jObj);
		weather.currentCondition.setHumidity(getInt("humidity", mainObj));
		weather.currentCondition.setPressure(getInt("pressure", mainObj));
		weather.temperature.setTemp(getFloat("temp", mainObj));
		weather.temperature.setMaxTemp(getFloat("temp_max", mainObj));
		weather.temperature.setMinTemp(getFloat("temp_min", mainObj));

		//vento
		JSONObject wObj = getObject("wind", jObj);
		weather.wind.setSpeed(getFloat("speed", wObj));
		weather.wind.setDeg(getFloat("deg", wObj));

		return weather;
	}

	private static long getLong(String tagName, JSONObject jObj)
			throws JSONException {
		return jObj.getLong(tagName);
	}
}
