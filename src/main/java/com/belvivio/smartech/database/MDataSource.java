/*
 * Holds the single shared model of unit system, preferences and project that DBHelper loads into
 * and saves from, plus a Bluetooth service slot; getInstance creates it on first use.
 */
package com.belvivio.smartech.database;

import com.belvivio.smartech.bluetooth.BluetoothLeService;
import com.belvivio.smartech.project.MPreferences;
import com.belvivio.smartech.project.MProject;
import com.belvivio.smartech.project.MUnitSystem;

public class MDataSource {

	public MUnitSystem unitSystem = new MUnitSystem();
	/**
	 * Field initializers run in declaration order, so unitSystem exists before preferences, and
	 * both exist before project is given them.
	 */
	public MPreferences preferences = new MPreferences(unitSystem);
	public MProject project = new MProject(preferences, unitSystem);

	public BluetoothLeService bluetooth = null;
	public Boolean homePressed;

	private static MDataSource instance;

	public static MDataSource getInstance() {
		if (instance == null) {
			instance = new MDataSource();
		}
		return instance;
	}

	protected MDataSource() {
		
	}

}
