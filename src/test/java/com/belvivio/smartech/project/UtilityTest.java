/*
 * Covers Utility's input checks on Robolectric EditTexts and its sign-up CSV writer. The email and
 * filled-field checks remove spaces from the field's own text, so a caller sees the changed text
 * afterwards. The remaining checks are on plain strings.
 */
package com.belvivio.smartech.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

    /** isTheEmailStringInvalid answers true when the address is malformed; spaces are dropped first. */
    @Test
    public void emailCheckFlagsMalformedAddresses() {
        assertFalse(Utility.isTheEmailStringInvalid(field("jo.doe@mail.example.com")));
        EditText spaced = field(" jo@example.com ");
        assertFalse(Utility.isTheEmailStringInvalid(spaced));
        assertEquals("jo@example.com", spaced.getText().toString());
        // An address is flagged with no dot after the @, with no @, or with two @ signs.
        assertTrue(Utility.isTheEmailStringInvalid(field("jo@example")));
        assertTrue(Utility.isTheEmailStringInvalid(field("jo.example.com")));
        assertTrue(Utility.isTheEmailStringInvalid(field("jo@@example.com")));
        assertFalse(Utility.isTheEmailStringInvalid(field(""))); // empty is the other check's alert
    }

    @Test
    public void filledFieldCheckDropsSpaces() {
        assertFalse(Utility.checkIfEditTextIsValid(field("")));
        EditText name = field("Jo Ann");
        assertTrue(Utility.checkIfEditTextIsValid(name));
        // Spaces inside the text go too, not only at the ends.
        assertEquals("JoAnn", name.getText().toString());
    }

    @Test
    public void numberAndNullChecks() {
        assertTrue(Utility.isValidFloat("72.5"));
        assertTrue(Utility.isValidFloat("-3"));
        // Empty text and a bare point are not numbers; a leading minus is allowed.
        assertFalse(Utility.isValidFloat(""));
        assertFalse(Utility.isValidFloat("."));
        assertFalse(Utility.isValidFloat("7a"));
        assertEquals("", Utility.populateStringIfNull(null));
        // The text null is treated like a null reference and gives an empty string.
        assertEquals("", Utility.populateStringIfNull("null"));
        assertEquals("R-22", Utility.populateStringIfNull("R-22"));
    }

    /** A folder where the CSV should go makes the file unopenable; it comes back unwritten. */
    @Test
    public void csvThatCannotBeOpenedIsReturnedUnwritten() {
        Context app = RuntimeEnvironment.getApplication();
        File csv = new File(app.getExternalFilesDir(null), "SMARTECH APP EMAIL REGISTRATION.csv");
        // The directory made at the CSV's own path blocks the file. saveSignUpCSV still returns
        // that File, and the directory is left in place.
        assertTrue(csv.mkdirs());
        assertEquals(csv, Utility.saveSignUpCSV(app, Utility.getCSVString("Ann", "Lee", "ann@example.com", "5550100", app), false));
        assertTrue(csv.isDirectory());
    }

    /**
     * Each field is a real EditText so the checks can read and rewrite its text.
     */
    private static EditText field(String text) {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.setText(text);
        return field;
    }
}
