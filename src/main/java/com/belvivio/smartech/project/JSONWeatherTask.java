/*
 * Loads the current weather off the UI thread and, when the auto-populate preference is on, stores
 * the outdoor temperature as the ambient reading and copies it into the project's superheat and
 * subcool outdoor dry-bulb fields. doInBackground fetches and parses the data, and onPostExecute
 * receives the result on the UI thread.
 */
package com.belvivio.smartech.project;

import android.os.AsyncTask;

import com.belvivio.smartech.calcs.FormulaUnits;
import com.belvivio.smartech.database.MDataSource;
import com.belvivio.smartech.location.JSONWeatherParser;
import com.belvivio.smartech.location.Weather;
import com.belvivio.smartech.location.WeatherHttpClient;

import org.json.JSONException;

public class JSONWeatherTask extends AsyncTask<String, Void, Weather> {

	@Override
	protected Weather doInBackground(String... params) {
		Weather weather = new Weather();
		String data = (new WeatherHttpClient()).getWeatherData(params[0]);
		// A failed fetch, like a parse error below, leaves the default Weather as the result
		// rather than null.
		if (data == null) {
			return weather;
		}

		try {
			weather = JSONWeatherParser.getWeather(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return weather;
	}

	@Override
	protected void onPostExecute(Weather weather) {
		super.onPostExecute(weather);
        if (!MDataSource.getInstance().preferences.autoPopAmbientTemp) {
            return;
        }
        MDataSource dataSource = MDataSource.getInstance();
        MPreferences pref = dataSource.preferences;
        MProject project = dataSource.project;

        float temp = weather.temperature.getTemp();
        // Kelvin to Fahrenheit: 293.15 K gives 20 × 9/5 + 32 = 68.
        temp = (temp-273.15f)*9/5 + 32;
        pref.setAmbientTemp(temp);

        // The string setters read the text in the units shown, so the reading is converted first.
        String tempWithString =Float.toString(dataSource.unitSystem.convertToMetric(temp, FormulaUnits.enum_UnitsType.enum_UnitsType_Temp));
        project.setm_OutdoorDryBulbSuperheatWithString(tempWithString);
        project.setm_OutdoorDryBulbSubcoolWithString(tempWithString);
    }


}
