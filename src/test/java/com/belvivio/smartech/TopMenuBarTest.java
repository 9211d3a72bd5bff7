/*
 * Robolectric tests of the top menu bar fragment that the app's screens show in their
 * R.id.topLayout container. The main test drives the mail button: project and company details go
 * into the database, settings go into the "mypref" preferences, and calculate() fills the
 * superheat calculator. The test then reads the chooser intent's subject, body and attachments,
 * and the CSV and PDF files written beside them. Other tests check that the web, info and settings
 * buttons start their screens, and that home finishes screens through the shared
 * MDataSource.homePressed flag. They also cover the bar on a recreated screen and the reduced bar
 * on the Bluetooth tab. Each test starts from loadModel's fresh process and database.
 */
package com.belvivio.smartech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.belvivio.smartech.Info.InfoMenuActivity;
import com.belvivio.smartech.Info.ProjectDetailsActivity;
import com.belvivio.smartech.bluetooth.BluetoothActivity;
import com.belvivio.smartech.database.DBHelper;
import com.belvivio.smartech.database.MDataSource;
import com.belvivio.smartech.web.ActivityWeb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Job 11: the top menu bar; its mail button sends the report (MEmail). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowPdfDocument.class)
public class TopMenuBarTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private DBHelper db;
    private MDataSource model;
    /**
     * The same "mypref" file the app reads, so keys written here (note, manualInput, target,
     * refID, emailPDF, emailCSV) steer the screens under test.
     */
    private SharedPreferences prefs;

    /**
     * Runs before each test. It resets process-wide state, reloads the database and clears
     * homePressed, so a home press in one test cannot finish screens in the next. Fine location is
     * granted because mailing a report listens for location fixes.
     */
    @Before
    public void loadModel() throws Exception {
        AppTestSupport.newProcess();
        db = AppTestSupport.loadModel(app);
        model = MDataSource.getInstance();
        model.homePressed = false;
        prefs = app.getSharedPreferences("mypref", 0);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Clicks and then idles the main looper, so work the click posts has run before the caller
     * asserts.
     */
    private static void click(View button) {
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /**
     * Finds the bar through the framework FragmentManager by its container id; the cast fails if
     * another fragment sits there.
     */
    private static TopMenuBarFragment bar(Activity screen) {
        return (TopMenuBarFragment) screen.getFragmentManager().findFragmentById(R.id.topLayout);
    }

    /**
     * Collects the text inside each pair of double quotes, so the row "A","","B" gives [A, "", B].
     * Empty fields stay in place, which keeps titles and values aligned by index.
     */
    private static List<String> quoted(String row) {
        List<String> fields = new ArrayList<>();
        Matcher m = Pattern.compile("\"([^\"]*)\"").matcher(row);
        while (m.find()) {
            fields.add(m.group(1));
        }
        return fields;
    }

    /**
     * Each call consumes the next activity started for result, so repeated calls see successive
     * mails. The real mail intent is the one wrapped in the chooser's EXTRA_INTENT.
     */
    private Intent mail(SuperheatSubcoolActivity screen) {
        click(bar(screen).getMailButton());
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void mailButtonSendsTheReportWithItsAttachments() throws Exception {
        // Details are saved through DBHelper, because the report reads them from the database, not
        // from any screen.
        HashMap<String, String> details = db.getProjectDetailsDataMap();
        details.put("projectName", "Maple School");
        details.put("customerName", "Ann Lee");
        db.saveProjectDetails(details);
        HashMap<String, String> company = db.getCompanyDataMap();
        company.put("companyName", "Polar Air Co");
        company.put("serviceTech1", "Sam Ortiz");
        db.saveCompanyDetails(company);
        // manual input and the manual target, as the settings store them
        prefs.edit().putString("note", "Coil cleaned").putBoolean("manualInput", true).putInt("target", 1)
                .putString("targetSuperheatField", "12.0").commit();
        // The model's copy of the target choice is set to match the stored "target" of 1.
        model.preferences.setM_GetTarget(1);
        SuperheatSubcoolActivity screen = calculate("R-410A", "118.0", "55.0");

        Intent email = mail(screen);
        assertEquals("SmarTech Report (Maple School)", email.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        // The stored "12.0" target appears as "12", and 15.0 is 55 °F minus R-410A's 40 °F
        // saturation at 118 psig.
        for (String line : new String[] {"Belvivio SmarTech Report", "Refrigerant Type: R-410A",
                "Superheat Results", "Target Superheat: 12 (F)", "Actual Superheat: 15.0 (F)",
                "Subcool Results", "Project Notes", "Coil cleaned", "Project Name: Maple School",
                "Customer Name: Ann Lee", "Company Name: Polar Air Co", "Service Technician 1: Sam Ortiz"}) {
            assertTrue(line, body.contains(line));
        }
        ArrayList<Uri> files = email.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, files.size()); // first use: both, and both choices stored
        // Attachments come PDF first, then CSV.
        assertTrue(files.get(0).getPath().endsWith("Belvivio_SmarTech_Report.pdf"));
        assertTrue(files.get(1).getPath().endsWith("Belvivio_SmarTech_Report.csv"));
        // Mailing with no stored choice records both attachment flags as 1.
        assertEquals(1, prefs.getInt("emailPDF", 0));
        assertEquals(1, prefs.getInt("emailCSV", 0));

        String[] rows = csvRows();
        List<String> titles = quoted(rows[0]), values = quoted(rows[1]);
        // Equal counts show that no column lost or gained a field.
        assertEquals(titles.size(), values.size());
        assertEquals("R-410A", values.get(titles.indexOf("Refrigerant Type")));
        assertEquals("15.0 (F)", values.get(titles.indexOf("Actual Superheat"))); // 55 F less R-410A's 40 F at 118 psig
        assertEquals("Maple School", values.get(titles.indexOf("Project Name")));
        assertEquals("Sam Ortiz", values.get(titles.indexOf("Service Technician 1")));
        assertEquals("Coil cleaned", values.get(titles.indexOf("Project Notes")));
        byte[] pdf = Files.readAllBytes(new File(app.getExternalFilesDir(null), "Belvivio_SmarTech_Report.pdf").toPath());
        // ISO-8859-1 maps every byte to one character, so binary PDF content decodes without error
        // before the header check.
        assertTrue(new String(pdf, StandardCharsets.ISO_8859_1).startsWith("%PDF-"));
        new File("target/screens").mkdirs();
        // Keeps a copy of the generated PDF under target/screens for inspection.
        Files.write(new File("target/screens/report.pdf").toPath(), pdf); // to look at

        // Clearing emailPDF leaves only the CSV attached; the next block clears emailCSV instead
        // and leaves only the PDF.
        prefs.edit().putInt("emailPDF", 0).commit();
        files = mail(screen).getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, files.size());
        assertTrue(files.get(0).getPath().endsWith(".csv"));
        prefs.edit().putInt("emailPDF", 1).putInt("emailCSV", 0).commit();
        files = mail(screen).getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, files.size());
        assertTrue(files.get(0).getPath().endsWith(".pdf"));

        // the automatic target lists the manufacturer's targets as inputs; every column stays
        prefs.edit().putInt("emailCSV", 1).commit();
        // Switches to the automatic target before the fourth mail.
        model.preferences.setM_GetTarget(0);
        mail(screen);
        rows = csvRows();
        titles = quoted(rows[0]);
        values = quoted(rows[1]);
        assertEquals(titles.size(), values.size());
        // The automatic target adds a manufacturer column while notes still line up with their
        // title.
        assertTrue(titles.contains("Manufacturer Target Superheat"));
        assertEquals("Coil cleaned", values.get(titles.indexOf("Project Notes")));

        // each report listens for network fixes until its second one
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (int i = 0; i < 2; i++) {
            shadowOf(locations).simulateLocation(new Location(LocationManager.NETWORK_PROVIDER));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Four reports have been mailed by this point, and two fixes leave none of their location
        // listeners registered.
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    /** A report file that cannot be opened is left out of it; the report is still mailed. */
    @Test
    public void mailingGoesOnWhenTheCsvCannotBeWritten() {
        // A directory created at the CSV's path means the report cannot write a file there.
        assertTrue(new File(app.getExternalFilesDir(null), "Belvivio_SmarTech_Report.csv").mkdirs());
        SuperheatSubcoolActivity screen = Robolectric.buildActivity(SuperheatSubcoolActivity.class).setup().get();
        // The mail intent is still produced despite the unwritable CSV.
        assertEquals(2, mail(screen).getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    /** Stores the refrigerant as RefrigerantSelectActivity does, then types the low side into the calculator. */
    private SuperheatSubcoolActivity calculate(String refrigerant, String pressure, String temperature) throws Exception {
        List<DBHelper.RefList> refs = db.getRefList();
        // The index into getRefList for the given refrigerant name; it is stored as refIndex
        // alongside the row's ids.
        int i = AppTestSupport.refIndex(refs, refrigerant);
        prefs.edit().putInt("refID", refs.get(i).ref_id).putInt("dewId", refs.get(i).dewId)
                .putInt("refIndex", i).putString("refString", refrigerant).commit();
        // The loaded model is updated directly too, since it was read before these preferences
        // changed.
        model.preferences.refID = refs.get(i).ref_id;
        model.preferences.refString = refrigerant;
        SuperheatSubcoolActivity screen = Robolectric.buildActivity(SuperheatSubcoolActivity.class).setup().get();
        type(screen, R.id.lowSideEditText, pressure);
        type(screen, R.id.lowTempEditText, temperature);
        // Real-time wait: the screen's background work is not driven by the Robolectric looper, so
        // idling alone does not finish it.
        Thread.sleep(500); // the screen's background loads and calculations
        // Refresh after typing, so the calculation uses both fields; idleFor then runs posts
        // delayed up to 200 ms.
        click(screen.findViewById(R.id.refresh));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return screen;
    }

    /** 68.0 psig is 82.7 psia, just below R-22's 40 F row at 83.1 psia: the report reads that row, as the screen does. */
    @Test
    public void reportSaturationLineAgreesWithTheCalculator() throws Exception {
        // Manual input is turned on before the screen is built.
        prefs.edit().putBoolean("manualInput", true).commit();
        SuperheatSubcoolActivity screen = calculate("R-22", "68.0", "52.5");
        assertEquals(40.0f, model.project.getm_TempAtInputPressureSuper(), 0.01f);
        String body = mail(screen).getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(body, body.contains("R-22 Temp. at 68.0 psig: 40.0 (F)"));
        // 52.5 °F minus the 40.0 °F row gives 12.5, so body and screen use the same saturation
        // row.
        assertTrue(body, body.contains("Actual Superheat: 12.5 (F)"));
    }

    /**
     * Row 0 holds the column titles and row 1 the values of the last written report.
     */
    private String[] csvRows() throws Exception {
        return new String(Files.readAllBytes(new File(app.getExternalFilesDir(null),
                "Belvivio_SmarTech_Report.csv").toPath()), StandardCharsets.UTF_8).split("\n");
    }

    @Test
    public void webInfoAndSettingsOpenTheirScreens() {
        SuperheatSubcoolActivity screen = Robolectric.buildActivity(SuperheatSubcoolActivity.class).setup().get();
        TopMenuBarFragment bar = bar(screen);
        // The web button starts ActivityWeb, which is then built from that intent to check the URL
        // its WebView loads.
        click(bar.getWebButton());
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityWeb.class.getName(), web.getComponent().getClassName());
        ActivityWeb site = Robolectric.buildActivity(ActivityWeb.class, web).setup().get();
        assertEquals(ActivityWeb.SITE_URL, shadowOf((WebView) site.findViewById(R.id.webView)).getLastLoadedUrl());
        click(bar.getInfoButton());
        // getNextStartedActivity removes the intent it returns, so each button's start is checked
        // on its own.
        assertEquals(InfoMenuActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        click(bar.getSettingsButton());
        assertEquals(SettingsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** Home on a screen goes back, and every screen under it that resumes goes back too. */
    @Test
    public void homeGoesBackToTheCalculator() {
        ActivityController<SuperheatSubcoolActivity> calculator = Robolectric.buildActivity(SuperheatSubcoolActivity.class).setup();
        ActivityController<InfoMenuActivity> menu = Robolectric.buildActivity(InfoMenuActivity.class).setup();
        ProjectDetailsActivity details = Robolectric.buildActivity(ProjectDetailsActivity.class).setup().get();
        // Home finishes the top screen and raises homePressed for the screens below it.
        click(bar(details).getHomeButton());
        assertTrue(details.isFinishing());
        assertTrue(model.homePressed);
        // The info menu resuming with the flag set finishes itself, passing the flag further down.
        menu.pause().resume();
        assertTrue(menu.get().isFinishing());
        // The calculator stays open on resume and clears the flag, ending the chain there.
        calculator.pause().resume();
        assertFalse(calculator.get().isFinishing());
        assertFalse(model.homePressed);
    }

    @Test
    public void recreatedScreenHasOneBar() {
        ActivityController<InfoMenuActivity> menu = Robolectric.buildActivity(InfoMenuActivity.class).setup();
        menu.recreate();
        // One child in the container shows the fragment was not added a second time when the
        // screen was rebuilt.
        assertEquals(1, ((ViewGroup) menu.get().findViewById(R.id.topLayout)).getChildCount());
    }

    @Test
    public void bluetoothTabBarShowsOnlyHomeWhichReturnsToTheCalculatorTab() throws Exception {
        // A second reset, because MainActivity builds its model itself; awaitModel waits for that
        // before the activity is started.
        AppTestSupport.newProcess();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).create();
        AppTestSupport.awaitModel(main.get());
        main.start().resume().visible();
        ActivityController<BluetoothActivity> tab = Robolectric.buildActivity(BluetoothActivity.class);
        // The parent link lets the Bluetooth activity reach MainActivity's tab host, as a tab
        // inside it would.
        shadowOf(tab.get()).setParent(main.get());
        tab.setup();
        shadowOf(Looper.getMainLooper()).idle();
        main.get().showBluetoothTab();
        assertEquals("bluetooth", MainActivity.Companion.getTabHost().getCurrentTabTag());

        TopMenuBarFragment bar = bar(tab.get());
        // On this tab, mail and info stay in the layout but are hidden, settings takes no space,
        // and only home is shown.
        assertEquals(View.INVISIBLE, bar.getMailButton().getVisibility());
        assertEquals(View.INVISIBLE, bar.getInfoButton().getVisibility());
        assertEquals(View.GONE, bar.getSettingsButton().getVisibility());
        assertEquals(View.VISIBLE, bar.getHomeButton().getVisibility());
        // Home here switches the tab host back to the calculator tab instead of finishing the
        // activity.
        click(bar.getHomeButton());
        assertEquals("superheatsubcool", MainActivity.Companion.getTabHost().getCurrentTabTag());
    }
}
