/*
 * Fetches weather data over HTTP: the caller's text is appended to a base URL, a GET request is
 * sent, and the response body comes back as one string, or null if any step throws.
 */
package com.belvivio.smartech.location;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class WeatherHttpClient {
	
	// The system property weather.url points the client at another server, e.g. one on this machine.
	private static String BASE_URL = System.getProperty("weather.url", "http://api.openweathermap.org/data/2.5/weather?");
	
	public String getWeatherData(String location) {
		
		HttpURLConnection con = null ;
		InputStream is = null;
		
		try {
			con = (HttpURLConnection) ( new URL(BASE_URL + location)).openConnection();
			con.setRequestMethod("GET");
			con.setDoInput(true);
			con.setDoOutput(true);
			con.connect();
			
			//Read the response
			StringBuffer buffer = new StringBuffer();
			is = con.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String line;
			while (( line = br.readLine()) != null)
				buffer.append(line + "\r\n");
			
			is.close();
			con.disconnect();
			return buffer.toString();
		}
		catch(Throwable t){
			t.printStackTrace();
		}
		finally {
			// Also runs after a successful return, closing a second time; each guard swallows its
			// error, including the one from a null stream or connection left when opening failed.
			try{	is.close(); }catch(Throwable t){}
			try{	con.disconnect(); } catch (Throwable t) {}
		}
		return null;
		
	}

}
