package com.belvivio.smartech.location;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONWeatherParser {

	/**
	 * Reads the weather service's answer; the temperature in Kelvin stands under main.temp.
	 */
	public static Weather getWeather(String data) throws JSONException {
		Weather weather = new Weather();
		JSONObject main = new JSONObject(data).getJSONObject("main");
		weather.temperature.setTemp((float) main.getDouble("temp"));
		return weather;
	}
}
