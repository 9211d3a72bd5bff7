// Stand-in for Fabric (a crash reporting service, not served by any reachable registry).
package io.fabric.sdk.android;

public abstract class Kit {
}
