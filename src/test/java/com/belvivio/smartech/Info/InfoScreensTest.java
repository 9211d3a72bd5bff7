/*
 * Robolectric tests of the info screens, each run on a freshly loaded database. Fields are found
 * by name: each database key K maps to the view id K + "Field", so DBHelper's key arrays drive
 * both the typing and the checks. Pausing and stopping an activity triggers its save. The test
 * then reads the stored row or preference, and opens a new instance to see the values loaded back.
 */
package com.belvivio.smartech.Info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import com.belvivio.smartech.AppTestSupport;
import com.belvivio.smartech.R;
import com.belvivio.smartech.database.DBHelper;
import com.belvivio.smartech.database.MDataSource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;
import java.util.function.Supplier;

/** Job 10: the info menu, project details and company info (database), notes (preferences). */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    private DBHelper db;

    @Before
    public void loadModel() throws Exception {
        AppTestSupport.newProcess();
        db = AppTestSupport.loadModel(RuntimeEnvironment.getApplication());
        MDataSource.getInstance().homePressed = false;
    }

    private static EditText field(Activity a, String key) {
        // The id is looked up by name at run time. A key with no matching layout id resolves to 0,
        // and findViewById then finds no view.
        return a.findViewById(a.getResources().getIdentifier(key + "Field", "id", a.getPackageName()));
    }

    private static void answer(int button) {
        // Clicks a button on the newest dialog, then idles the main looper so the click handler
        // has run before the caller checks the fields.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void opened(Activity from, Class<?> screen) {
        // The menu starts its screens for a result, so the test checks the started-for-result
        // record rather than plain started activities.
        assertEquals(screen.getName(), shadowOf(from).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void infoMenuOpensEachScreen() {
        InfoMenuActivity menu = Robolectric.buildActivity(InfoMenuActivity.class).setup().get();
        menu.projectDetailsButton.performClick();
        opened(menu, ProjectDetailsActivity.class);
        menu.projectNotesButton.performClick();
        opened(menu, NotesActivity.class);
        menu.companyInfoButton.performClick();
        opened(menu, CompanyInfoActivity.class);
    }

    private static void savedAndLoaded(Class<? extends Activity> screen, String[] keys, Supplier<Map<String, String>> saved) {
        ActivityController<? extends Activity> c = Robolectric.buildActivity(screen).setup();
        // Each value contains an apostrophe, and the assertions below expect it removed in both
        // the stored row and the reloaded field. For example, "name O'Neil" becomes "name ONeil".
        for (String key : keys) field(c.get(), key).setText(key + " O'Neil");
        // Pausing and stopping is what makes the screen save its fields, finish, and set
        // RESULT_OK.
        c.pause().stop();
        assertTrue(c.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(c.get()).getResultCode());

        Map<String, String> row = saved.get();
        // A new instance shows that the values come back from the database rather than staying in
        // the old views.
        Activity again = Robolectric.buildActivity(screen).setup().get();
        for (String key : keys) {
            assertEquals(key + " ONeil", row.get(key));
            assertEquals(key + " ONeil", field(again, key).getText().toString());
        }
    }

    @Test
    public void projectDetailsAndCompanyInfoAreSavedToAndLoadedFromTheDatabase() {
        // These counts fix how many fields each screen has: 15 project detail keys and 13 company
        // keys.
        assertEquals(15, db.getProjectDetailsKeyArray().length);
        savedAndLoaded(ProjectDetailsActivity.class, db.getProjectDetailsKeyArray(), db::getProjectDetailsDataMap);
        assertEquals(13, db.getCompanyKeyArray().length);
        savedAndLoaded(CompanyInfoActivity.class, db.getCompanyKeyArray(), db::getCompanyDataMap);
    }

    @Test
    public void notesAreKeptInThePreferences() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("mypref", 0);
        // The literal text "null" stored as the note must appear as an empty note.
        prefs.edit().putString("note", "null").commit();
        ActivityController<NotesActivity> c = Robolectric.buildActivity(NotesActivity.class).setup();
        EditText note = c.get().findViewById(R.id.noteText);
        assertEquals("", note.getText().toString());

        // The leading and trailing spaces and the apostrophe test how each store cleans the note.
        note.setText(" Check the TXV's bulb ");
        c.pause().stop();
        assertTrue(c.get().isFinishing());
        // The preferences get the trimmed text with the apostrophe kept. The model keeps the
        // untrimmed text with the apostrophe removed.
        assertEquals("Check the TXV's bulb", prefs.getString("note", ""));
        assertEquals(" Check the TXVs bulb ", MDataSource.getInstance().preferences.notes);
        NotesActivity again = Robolectric.buildActivity(NotesActivity.class).setup().get();
        assertEquals("Check the TXV's bulb", ((EditText) again.findViewById(R.id.noteText)).getText().toString());
    }

    @Test
    public void clearAllEmptiesTheFieldsOnlyAfterYes() {
        ProjectDetailsActivity details = Robolectric.buildActivity(ProjectDetailsActivity.class).setup().get();
        String[] keys = db.getProjectDetailsKeyArray();
        for (String key : keys) field(details, key).setText(key);
        details.clearButton.performClick();
        // Answering No keeps every field. Only Yes clears them.
        answer(AlertDialog.BUTTON_NEGATIVE);
        for (String key : keys) assertEquals(key, field(details, key).getText().toString());
        details.clearButton.performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        for (String key : keys) assertEquals("", field(details, key).getText().toString());

        // The notes screen follows the same rule: its clear button empties the note only after
        // Yes.
        NotesActivity notes = Robolectric.buildActivity(NotesActivity.class).setup().get();
        EditText note = notes.findViewById(R.id.noteText);
        note.setText("Check the TXV");
        notes.findViewById(R.id.clearButton).performClick();
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Check the TXV", note.getText().toString());
        notes.findViewById(R.id.clearButton).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("", note.getText().toString());
    }
}
