// Stand-in for the host's tab bar: Robolectric's TabHost records its tabs but has no tab widget,
// where Android puts one indicator view per tab. This one gives the TabHost that widget, as
// Android's TabActivity does (registered for every test in robolectric.properties).
package com.belvivio.smartech;

import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

@Implements(TabHost.class)
public class ShadowTabHostWidget extends ShadowTabHost {
    @RealObject private TabHost realTabHost;
    private TabWidget tabWidget;

    @Implementation
    protected void addTab(TabHost.TabSpec spec) {
        super.addTab(spec);
        TextView indicator = new TextView(realTabHost.getContext());
        indicator.setText(((ShadowTabSpec) Shadow.extract(spec)).getIndicatorLabel());
        getTabWidget().addView(indicator);
    }

    @Implementation
    protected TabWidget getTabWidget() {
        if (tabWidget == null) {
            tabWidget = new TabWidget(realTabHost.getContext());
        }
        return tabWidget;
    }
}
