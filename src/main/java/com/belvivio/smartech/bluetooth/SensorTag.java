package com.belvivio.smartech.bluetooth;

import java.util.UUID;

/**
 * Defines Standard GATT Services for SerialPort Devices
 */
public class SensorTag {
   // UUIDs for the device Serial Pass Through service (SPP)
   static public final UUID UUID_SPP_SERV  = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
   /**
    * All three UUIDs use the Bluetooth base UUID with short ids fff0, fff4 and fff5.
    */
   static public final UUID UUID_SPP_DATA  = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");
   static public final UUID UUID_SPP_CONF  = UUID.fromString("0000fff5-0000-1000-8000-00805f9b34fb");

}
