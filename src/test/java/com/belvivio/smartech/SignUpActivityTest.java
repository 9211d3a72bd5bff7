/*
 * Robolectric tests of the sign-up screen. The accepted helper builds the activity, clicks accept
 * so the form is enabled, and fills the four fields; the tests then submit, follow the privacy
 * link or skip. wentToMain checks the shared way out: firstLoad set in SignUpActivity's
 * preferences, MainActivity started with FLAG_ACTIVITY_CLEAR_TOP, and the sign-up finishing. A
 * valid submit stores the profile and writes the registration CSV. It then starts a mail chooser
 * for result and moves on to MainActivity only when that result comes back.
 */
package com.belvivio.smartech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.TextView;

import com.belvivio.smartech.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

/** Job 4: the sign-up (licence, form checks, profile, mail chooser with the CSV, the way on to MainActivity). */
@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {

    private static SignUpActivity accepted(String first, String last, String email, String phone) {
        SignUpActivity a = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        a.getAcceptButton().performClick();
        fill(a, first, last, email, phone);
        return a;
    }

    private static void fill(SignUpActivity a, String first, String last, String email, String phone) {
        a.getFirstNameField().setText(first);
        a.getLastNameField().setText(last);
        a.getEmailField().setText(email);
        a.getPhoneField().setText(phone);
    }

    private static SharedPreferences profile(Activity a) {
        return a.getSharedPreferences(Constants.Companion.getMypreference(), 0);
    }

    private static void wentToMain(SignUpActivity a) {
        assertTrue(a.getSharedPreferences(SignUpActivity.PREFS_NAME, 0).getBoolean("firstLoad", false));
        Intent main = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The flag is tested as a bit, so other flags on the intent do not matter.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(a.isFinishing());
    }

    @Test
    public void acceptedFormStoresTheProfileMailsItAndGoesToMainOnReturn() throws Exception {
        SignUpActivity a = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        assertTrue(a.getLegalText().getText().toString().startsWith("IMPORTANT: PLEASE READ THIS LICENSE"));
        // Before accept, the fields and submit are disabled. Accept enables them and skip;
        // do-not-accept disables them all again.
        assertFalse(a.getFirstNameField().isEnabled() || a.getSubmitButton().isEnabled());
        a.getAcceptButton().performClick();
        assertTrue(a.getPhoneField().isEnabled() && a.getSubmitButton().isEnabled() && a.findViewById(R.id.skipButton).isEnabled());
        a.getDoNotAcceptButton().performClick();
        assertFalse(a.getEmailField().isEnabled() || a.getSubmitButton().isEnabled() || a.findViewById(R.id.skipButton).isEnabled());

        a.getAcceptButton().performClick();
        fill(a, "Ann", "Lee", "ann.lee@example.com", "555 0100");
        a.getSubmitButton().performClick();

        SharedPreferences p = profile(a);
        assertEquals("Ann", p.getString(Constants.Companion.getFirstName(), null));
        assertEquals("Lee", p.getString(Constants.Companion.getLastName(), null));
        assertEquals("ann.lee@example.com", p.getString(Constants.Companion.getEmail(), null));
        // The phone was typed as "555 0100" and is stored as "5550100", with the space removed.
        assertEquals("5550100", p.getString(Constants.Companion.getPhone(), null));

        ShadowActivity.IntentForResult chooser = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(a.getEmailTag(), chooser.requestCode);
        Intent mail = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The first entry of the recipient array is checked.
        assertEquals("signup@acme-tooling.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(body, body.startsWith(a.getString(R.string.smartech_app_sign_up)) && body.contains("Lee") && body.contains("5550100"));
        // The Uri uses the app's file provider authority, and its last segment names the file in
        // the external files directory.
        Uri csv = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.belvivio.smartech.provider", csv.getAuthority());
        File file = new File(a.getExternalFilesDir(null), csv.getLastPathSegment());
        assertEquals("SMARTECH APP EMAIL REGISTRATION.csv", file.getName());
        assertTrue(new String(Files.readAllBytes(file.toPath())).endsWith("\n\"Ann\", \"Lee\", \"ann.lee@example.com\", \"5550100\""));

        // A cancelled result from the chooser still leads on to MainActivity.
        shadowOf(a).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        wentToMain(a);
    }

    @Test
    public void emptyFieldOrBadEmailGivesItsAlertAndStoresNothing() {
        // The last name is empty, so the fill-out alert shows first.
        SignUpActivity a = accepted("Ann", "", "ann.lee@example.com", "5550100");
        a.getSubmitButton().performClick();
        assertEquals(a.getString(R.string.make_sure_fields_filled_out), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        a.getLastNameField().setText("Lee");
        // An address with nothing after the domain name is rejected with the valid-email alert.
        a.getEmailField().setText("ann.lee@example");
        a.getSubmitButton().performClick();
        assertEquals(a.getString(R.string.enter_valid_email), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // Neither failed submit starts anything or stores a first name.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertNull(profile(a).getString(Constants.Companion.getFirstName(), null));
    }

    @Test
    public void privacyLinkOpensTheBrowserAndSkipGoesToMain() {
        // Empty fields are enough here, because neither the link nor skip checks the form.
        SignUpActivity a = accepted("", "", "", "");
        ((TextView) a.findViewById(R.id.privacypolicy)).performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://acme-tooling.example/privacy-policy/", web.getDataString());

        a.findViewById(R.id.skipButton).performClick();
        wentToMain(a);
    }
}
