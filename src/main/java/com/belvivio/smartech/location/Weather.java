package com.belvivio.smartech.location;

/**
 * The weather at a location; an empty one already holds its temperature (0 K).
 */
public class Weather {

	public Temperature temperature = new Temperature();

	public class Temperature {
		// Kelvin, as the weather service gives it
		private float temp;

		public float getTemp() {
			return temp;
		}

		public void setTemp(float temp) {
			this.temp = temp;
		}
	}
}
