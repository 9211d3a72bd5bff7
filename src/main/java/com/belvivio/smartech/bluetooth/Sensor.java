package com.belvivio.smartech.bluetooth;

import java.util.UUID;

/**
 * The sensors the meter offers. The preference key "pref_" + lowercased name + "_on" switches one.
 */
public enum Sensor {
    // The meter's serial pass-through service: notifications on the data characteristic,
    // commands written to the config characteristic.
    SPP(SensorTag.UUID_SPP_SERV, SensorTag.UUID_SPP_DATA, SensorTag.UUID_SPP_CONF);

    public static final Sensor[] SENSOR_LIST = {SPP};

    private final UUID service, data, config;

    Sensor(UUID service, UUID data, UUID config) {
        this.service = service;
        this.data = data;
        this.config = config;
    }

    public UUID getService() {
        return service;
    }

    public UUID getData() {
        return data;
    }

    public UUID getConfig() {
        return config;
    }
}
