/*
 * Robolectric tests of the refrigerant list screen against the model database loaded through
 * AppTestSupport. Each test finds a row by its refrigerant name through the list adapter and
 * clicks either its checkbox or its label. assertStored checks that a choice reaches three places
 * together: the database row's ids, the shared preferences file named by Constants, and the
 * MPreferences model. It also checks that the screen then finishes.
 */
package com.belvivio.smartech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;

import com.belvivio.smartech.database.DBHelper;
import com.belvivio.smartech.database.MDataSource;
import com.belvivio.smartech.project.MPreferences;
import com.belvivio.smartech.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 6: the refrigerant choice. */
@RunWith(RobolectricTestRunner.class)
public class RefrigerantSelectActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private DBHelper db;
    private RefrigerantSelectActivity activity;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.newProcess();
        db = AppTestSupport.loadModel(app);
        MDataSource.getInstance().homePressed = false;
        activity = Robolectric.buildActivity(RefrigerantSelectActivity.class).setup().get();
    }

    /**
     * Linear search comparing each adapter item with the name. getView with a null convertView
     * builds a fresh row on every call, so a row fetched again shows the current stored state. An
     * unknown name fails the test with the name as the message.
     */
    private View row(ListAdapter adapter, String name) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).equals(name)) return adapter.getView(i, null, activity.refList);
        }
        throw new AssertionError(name);
    }

    /**
     * index is the position in getRefList. The -1 and null defaults make a missing preference key
     * fail instead of matching.
     */
    private void assertStored(String name, int index) {
        DBHelper.RefList ref = db.getRefList().get(index);
        assertEquals(name, ref.refrigerant);
        SharedPreferences stored = app.getSharedPreferences(Constants.Companion.getMypreference(), Context.MODE_PRIVATE);
        assertEquals(ref.ref_id, stored.getInt("refID", -1));
        assertEquals(ref.dewId, stored.getInt("dewId", -1));
        assertEquals(index, stored.getInt("refIndex", -1));
        assertEquals(name, stored.getString("refString", null));
        MPreferences model = MDataSource.getInstance().preferences;
        assertEquals(ref.ref_id, model.refID);
        assertEquals(ref.dewId, model.dewId);
        assertEquals(index, model.refIndex);
        assertEquals(name, model.refString);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tickedFavouriteIsKeptAndItsTapStoresTheChoice() {
        ListAdapter all = activity.refList.getAdapter();
        // 48 rows in the full list. The R-407C row is found by name and must carry the #BC5E1E
        // background.
        assertEquals(48, all.getCount());
        View r407c = row(all, "R-407C");
        assertEquals(Color.parseColor("#BC5E1E"), ((ColorDrawable) r407c.getBackground()).getColor());
        ((CheckBox) r407c.findViewById(R.id.checkBox)).performClick();

        assertEquals(1, activity.refFavList.getAdapter().getCount());
        // Index 24 of getRefList is R-407C, as the assertStored call below confirms; ticking sets
        // its saved column to 1.
        assertEquals(1, db.getRefList().get(24).saved);
        // The row is built again, so the tick must come from the stored state and not only from
        // the clicked view.
        assertTrue(((CheckBox) row(all, "R-407C").findViewById(R.id.checkBox)).isChecked());

        // Position 0 is the single favourite.
        shadowOf(activity.refFavList).performItemClick(0);
        assertStored("R-407C", 24);
    }

    @Test
    public void untickRemovesTheFavourite() {
        // Marks R-22 as saved in the database, then rebuilds the activity so its favourites list
        // is built with it.
        db.updateUniqueRefrigerantSavedValue("R-22", true);
        activity = Robolectric.buildActivity(RefrigerantSelectActivity.class).setup().get();
        assertEquals(1, activity.refFavList.getAdapter().getCount());

        ((CheckBox) row(activity.refList.getAdapter(), "R-22").findViewById(R.id.checkBox)).performClick();
        assertEquals(0, activity.refFavList.getAdapter().getCount());
        // Index 5 of getRefList is R-22; unticking sets saved back to 0.
        assertEquals(0, db.getRefList().get(5).saved);
    }

    @Test
    public void tapInTheFullListStoresTheChoice() {
        // The click goes to the row's label view. R-410A sits at index 29.
        row(activity.refList.getAdapter(), "R-410A").findViewById(R.id.label).performClick();
        assertStored("R-410A", 29);
    }
}
