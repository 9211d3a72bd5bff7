/*
 * Reads an XML pull parser from its current event to the end of the document. For each service
 * element, it stores the uuid attribute in the static field chosen by the name attribute; only the
 * names OAD and CC are used, and any other name is skipped. The fields are static, so building one
 * instance sets them for the whole process. Until then they are null.
 */
package com.belvivio.smartech.bluetooth;

import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.UUID;

/**
 * Service UUIDs read from res/xml/gatt_uuid: each &lt;service name="..." uuid="..."/&gt; sets the
 * field of that name.
 */
public class GattInfo {
    private static final String TAG = "GattInfo";

    // Over-the-air download service
    public static UUID OAD_SERVICE_UUID;
    // Connection control service
    public static UUID CC_SERVICE_UUID;

    public GattInfo(XmlResourceParser xpp) {
        try {
            // The loop starts from getEventType rather than calling next first, so a start tag the
            // parser is already on is not skipped.
            for (int event = xpp.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xpp.next()) {
                if (event == XmlPullParser.START_TAG && xpp.getName().equals("service")) {
                    String name = xpp.getAttributeValue(null, "name");
                    // A malformed uuid attribute makes UUID.fromString throw
                    // IllegalArgumentException, which the catch below does not handle.
                    UUID uuid = UUID.fromString(xpp.getAttributeValue(null, "uuid"));
                    if (name.equals("OAD"))
                        OAD_SERVICE_UUID = uuid;
                    else if (name.equals("CC"))
                        CC_SERVICE_UUID = uuid;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            Log.e(TAG, "gatt_uuid not read", e);
        }
        // Reached after a logged parse error as well, because the catch does not rethrow.
        xpp.close();
    }
}
