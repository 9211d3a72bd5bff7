// Stand-in for Fabric (a crash reporting service, not served by any reachable registry): it is
// started with its kits and reports nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static void with(Context context, Kit... kits) {
    }
}
