/*
 * Converts a JSON forecast response holding a "list" array into Prevision objects, one per entry
 * in array order. Each entry gets its time from "dt", min and max temperatures plus humidity and
 * pressure from "main", its condition from the first "weather" element, and wind from "wind". The
 * helpers wrap org.json getters, so a missing key or wrong type throws JSONException out of
 * getWeather and no partial list is returned.
 */
package com.gartaro.folhinha.apitempo;

import com.gartaro.folhinha.apitempo.model.Prevision;
import com.gartaro.folhinha.apitempo.model.Weather;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONWeatherListParser {

	/**
	 * Given a JSON string this method decodes it and returns a list of
	 * Prevision objects with the data.
	 * 
	 * @param data
	 *            JSON string
	 * @return list of Prevision objects, empty if data is null
	 * @throws JSONException
	 */
	public static ArrayList<Prevision> getWeather(String data) throws JSONException {
		ArrayList<Prevision> listPrevision = new ArrayList<Prevision>();
		
		// Null input yields an empty list rather than an exception.
		if (data == null){
			return listPrevision;
		}

		// We create our JSONObject from the data
		JSONObject jObj = new JSONObject(data);

		JSONArray jArr = jObj.getJSONArray("list");
		
		for (int i = 0; i < jArr.length(); i++) {
			JSONObject obj = jArr.getJSONObject(i);
			Prevision prev = new Prevision();
			Calendar cal = Calendar.getInstance();
			// "dt" is Unix time in seconds, so it is multiplied to milliseconds; a dt of 86400
			// becomes 86,400,000 ms, one day after the epoch in UTC.
			cal.setTimeInMillis(Long.valueOf(getString("dt", obj)) * 1000);
			prev.setCalendar(cal);
			
			//temperatura
			JSONObject objMain = getObject("main", obj);
			prev.setTemperatura_max(getFloat("temp_max", objMain));
			prev.setTemperatura_min(getFloat("temp_min", objMain));
			
			//clima
			JSONObject objWeather = getClima(obj);
			Weather weather = new Weather();
			// This "main" is the condition group inside the weather element, not the "main"
			// temperature object read above.
			weather.currentCondition.setWeatherId(getInt("id", objWeather));
			weather.currentCondition.setDescr(getString("description", objWeather));
			weather.currentCondition.setCondition(getString("main", objWeather));
			weather.currentCondition.setIcon(getString("icon", objWeather));
			
			//vento
			JSONObject vento = obj.getJSONObject("wind");
			weather.wind.setSpeed(getFloat("speed", vento));
			weather.wind.setDeg(getFloat("deg", vento));
			
			//umidade
			weather.currentCondition.setHumidity(getInt("humidity", objMain));
			weather.currentCondition.setPressure(getInt("pressure", objMain));
			
			prev.setWeather(weather);
			listPrevision.add(prev);
		}
		
		return listPrevision;
	}

	static JSONObject getObject(String tagName, JSONObject jObj)
			throws JSONException {
		return jObj.getJSONObject(tagName);
	}

	static JSONObject getClima(JSONObject jObj) throws JSONException {

		JSONArray jArr = jObj.getJSONArray("weather");

		// Only the first condition is used; an empty "weather" array throws JSONException.
		return jArr.getJSONObject(0);
	}
	
	static String getString(String tagName, JSONObject jObj)
			throws JSONException {
		return jObj.getString(tagName);
	}

	static float getFloat(String tagName, JSONObject jObj)
			throws JSONException {
		return (float) jObj.getDouble(tagName);
	}

	static int getInt(String tagName, JSONObject jObj)
			throws JSONException {
		return jObj.getInt(tagName);
	}
}
