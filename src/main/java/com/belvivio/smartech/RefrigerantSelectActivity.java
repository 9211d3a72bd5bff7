/*
 * Lets the user pick a refrigerant from the database list and mark favorites. It shows two lists:
 * the full list, whose rows carry a favorite checkbox, and a favorites list built from rows whose
 * saved flag is 1. Both come from refListArray, which is loaded from DBHelper.getRefList and
 * reloaded after every favorite change. Picking a refrigerant from either list stores its id, dew
 * id, index and name in the shared preferences file and in MPreferences, then closes the activity.
 */
package com.belvivio.smartech;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.belvivio.smartech.database.DBHelper;
import com.belvivio.smartech.database.MDataSource;
import com.belvivio.smartech.project.MPreferences;
import com.belvivio.smartech.project.Utility;
import com.belvivio.smartech.utils.Constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

//Activity that shows the list of refrigerants to User
public class RefrigerantSelectActivity extends TopMenuBarActivity {

    SharedPreferences sharedpreferences;

    RefrigerantArrayAdapter refAdapter;
    RefrigerantFavoriteArrayAdapter refFavAdapter;

    ListView refList;
    ListView refFavList;
    DBHelper myDbHelper = null;
    /**
     * Rows are kept in the order getRefList returns them; positions in the full adapter list are
     * used as indexes into this list.
     */
    List<DBHelper.RefList> refListArray;


    private MPreferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.refrigerant_select_activity);

        sharedpreferences = getSharedPreferences(Constants.Companion.getMypreference(), Context.MODE_PRIVATE);
        myDbHelper = DBHelper.getInstance(this, getApplicationContext().getPackageName());
        preferences = MDataSource.getInstance().preferences;


        refFavList = findViewById(R.id.refrigerantFavoriteList);
        refList = findViewById(R.id.refrigerantList);
        // Loads refListArray on first use, so it is already filled before the favorites list and
        // the selection methods read it.
        String[] refListItems = getFullRefrigerantList();

        ArrayList<String> refArray = new ArrayList<String>(Arrays.asList(refListItems));

        refAdapter = new RefrigerantArrayAdapter(this, refArray);
        refList.setAdapter(refAdapter);

        reloadFavRefrigerantList();

        refFavList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Favorites hold only names, so the name is looked up in the full list to get an
                // index into refListArray. This works because both lists are built from
                // refListArray in the same order.
                String theRef = refFavAdapter.favRefrigerantlist.get(position);
                int newPosition = refAdapter.refrigerantlist.indexOf(theRef);
                returnSelectedRefrigerant(newPosition);
            }
        });

        return;
    }

    public void populateRefListArray() {
        if (myDbHelper == null) {
            myDbHelper = DBHelper.getInstance(this, getApplicationContext().getPackageName());
        }
        refListArray = myDbHelper.getRefList();

        return;
    }

    public void returnSelectedRefrigerant(Integer position) {
        // Each key is written with its own edit and an asynchronous apply. The same four values
        // are then set on the MPreferences object taken from MDataSource.
        sharedpreferences.edit().putInt("refID",refListArray.get(position).ref_id).apply();
        sharedpreferences.edit().putInt("dewId",refListArray.get(position).dewId).apply();
        sharedpreferences.edit().putInt("refIndex", position).apply();
        sharedpreferences.edit().putString("refString", refListArray.get(position).refrigerant).apply();

        preferences.refID = refListArray.get(position).ref_id;
        preferences.dewId = refListArray.get(position).dewId;
        preferences.refIndex = position;
        preferences.refString = refListArray.get(position).refrigerant;

        this.finish();
    }

    public String[] getFullRefrigerantList() {
        if (refListArray == null) {
            populateRefListArray();
        }
        String refList[] = new String[refListArray.size()];
        for (int i = 0; i < refListArray.size(); i++) {
            refList[i] = refListArray.get(i).refrigerant;

        }
        return refList;
    }

    public String[] getSavedRefrigerantList() {
        if (refListArray == null) {
            populateRefListArray();
        }
        // The temporary array is sized for the whole list because the number of saved rows is not
        // known yet. Saved names are packed at the front and then copied into an exact-size array;
        // for example, saved flags 1,0,1 for A,B,C give A,C.
        String unformatedRefList[] = new String[refListArray.size()];
        Integer savedCount = 0;
        for (int i = 0; i < refListArray.size(); i++) {
            if (refListArray.get(i).saved == 1) {
                unformatedRefList[savedCount] = refListArray.get(i).refrigerant;
                savedCount++;
            }
        }
        String refList[] = new String[savedCount];
        for (int i = 0; i < savedCount; i++) {
            refList[i] = unformatedRefList[i];
        }
        return refList;
    }

    public void reloadFavRefrigerantList() {
        String[] favRefListItems = getSavedRefrigerantList();
        // A fresh adapter replaces the old one, so favorites appear in refListArray order rather
        // than in the order they were checked.
        ArrayList<String> favRefArray = new ArrayList<String>(Arrays.asList(favRefListItems));
        refFavAdapter = new RefrigerantFavoriteArrayAdapter(this, favRefArray);
        refFavList.setAdapter(refFavAdapter);
    }

    /**
     * Reads the saved flag from the current refListArray, which addItem and removeItem reload, so
     * redrawn rows show the latest database state.
     */
    public Boolean isRefrigerantSaved(Integer position) {
        Boolean result = false;

        if (refListArray.get(position).saved == 1) {
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    //Init ArrayAdapter class for Full Refrigerant List
    public class RefrigerantArrayAdapter extends ArrayAdapter<String> {
        private final Context context;
        private final ArrayList<String> refrigerantlist;

        public RefrigerantArrayAdapter(Context context, ArrayList<String> values) {
            super(context, R.layout.refrigerant_fav_list_activity, values);
            this.context = context;
            this.refrigerantlist = values;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call and convertView is ignored, so no listener from
            // an earlier row carries over.
            View rowView = inflater.inflate(R.layout.refrigerant_fav_list_activity, parent, false);
            //Set text for list label
            final TextView textView = rowView.findViewById(R.id.label);
            textView.setText(refrigerantlist.get(position));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    returnSelectedRefrigerant(position);
                }

            });

            //Set background color for specific refrigerant
            rowView.setBackgroundColor(Utility.FindRefColor(refrigerantlist.get(position)));

            final CheckBox cb = rowView.findViewById(R.id.checkBox);
            // The checked state is set before the listener is attached, so merely showing a row
            // does not write to the database.
            cb.setChecked(isRefrigerantSaved(position));
            cb.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // if the checkbox is checked
                    if (isChecked) {
                        // The name at this position in the full list is passed to the favorites
                        // adapter, which updates the database and the favorites list.
                        refFavAdapter.addItem(refAdapter.refrigerantlist.get(position));
                    } else {
                        refFavAdapter.removeItem(refAdapter.refrigerantlist.get(position));
                    }
                }
            });

            return rowView;
        }
    }

    public class RefrigerantFavoriteArrayAdapter extends ArrayAdapter<String> {
        private final Context context;
        public ArrayList<String> favRefrigerantlist;

        public RefrigerantFavoriteArrayAdapter(Context context, ArrayList<String> values) {
            super(context, R.layout.refrigerant_fav_list_activity, values);
            this.context = context;
            this.favRefrigerantlist = values;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.refrigerant_list, parent, false);

            //Set text for list label
            final TextView textView = rowView.findViewById(R.id.label);
            textView.setText(favRefrigerantlist.get(position));

            //Set background color for specific refrigerant
            rowView.setBackgroundColor(Utility.FindRefColor(favRefrigerantlist.get(position)));

            return rowView;
        }

        public void removeItem(String name) {
            // The database is updated first and refListArray is reloaded, so isRefrigerantSaved
            // and later selections use the new flag.
            myDbHelper.updateUniqueRefrigerantSavedValue(name, false);
            populateRefListArray();

            // This is the same list given to the ArrayAdapter constructor, so removing the first
            // matching name changes the adapter's data, and notifyDataSetChanged redraws the list.
            favRefrigerantlist.remove(name);
            notifyDataSetChanged();
        }

        public void addItem(String name) {
            myDbHelper.updateUniqueRefrigerantSavedValue(name, true);
            populateRefListArray();

            // When the name is new, the whole favorites adapter is rebuilt from the reloaded saved
            // flags; when it is already present, nothing else changes.
            if (!favRefrigerantlist.contains(name)) {
                reloadFavRefrigerantList();
            }
        }
    }
}
