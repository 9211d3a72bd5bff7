/*
 * Builds a refrigeration service report in three forms from one data source: an HTML-tagged body
 * string, a one-page PDF drawn on a Canvas, and a two-row CSV string, all delivered to an
 * MEmailListener. createEmailString stores the project, preferences, unit system and DB helper,
 * registers a network location listener, and then calls sendEmailString directly. sendEmailString
 * fills dataToPrintMap through populateDataToPrint, and the HTML, PDF and CSV builders all read
 * their labels and values from that map, so the map must be filled before any of them runs. The
 * hasSent flag limits each createEmailString call to one delivery. The inner PDFArtist keeps its
 * Paint and a line cursor in fields that GeneratePdfDocument resets.
 */
package com.belvivio.smartech;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.belvivio.smartech.calcs.FormulaLibrary;
import com.belvivio.smartech.calcs.FormulaUnits;
import com.belvivio.smartech.database.DBHelper;
import com.belvivio.smartech.database.MDataSource;
import com.belvivio.smartech.project.MPreferences;
import com.belvivio.smartech.project.MProject;
import com.belvivio.smartech.project.MUnitSystem;
import com.belvivio.smartech.project.Utility;
import com.belvivio.smartech.utils.Constants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

/**
 * Holds report state between createEmailString and the builders: the map, the chosen input-key
 * arrays and the references taken from the data source all stay in fields until the next call
 * replaces them.
 */
public class MEmail {

    /**
     * Receives the finished report. sendEmailString calls it once per createEmailString call,
     * passing this instance, the data source, the HTML body, the PDF and the CSV.
     */
    public interface MEmailListener {
        public void onEmailCreated(MEmail email, MDataSource datasource, String calcResultsString, PdfDocument pdf, String csv);
    }

    /**
     * Set only by the constructor, and called by sendEmailString with no further check.
     */
    public MEmailListener emailListener;

    /**
     * Keys into dataToPrintMap for the superheat input rows. populateUserInputsArray chooses them,
     * and they stay null until populateDataToPrint first runs.
     */
    String[] userInputsSuper;
    /**
     * Subcool counterpart of userInputsSuper, chosen by the same branch so that both sides always
     * show the same input mode.
     */
    String[] userInputsSub;

    /**
     * Replaced by a new map on every populateDataToPrint. Heading entries carry an empty value,
     * and a key with no entry reads as null, which getCombinedStringFromData prints as an empty
     * string.
     */
    public HashMap<String, DataToPrint> dataToPrintMap;
    SharedPreferences sharedpreferences;
    MPreferences preferences;
    MProject project;
    MUnitSystem unitSystem;
    /**
     * Read once in the constructor, so changes to that preference made later are not seen by this
     * instance. It feeds the Target Superheat row and the left target value in the PDF.
     */
    String targetValue;
    /**
     * Label and value pair for one report row. Either field may be null, so every reader passes
     * them through Utility.populateStringIfNull.
     */
    public static class DataToPrint {
        public String title;
        public String value;
    }
    public MDataSource datasource;

    /**
     * Header rows, in the order the HTML body prints them and the first columns of the CSV.
     */
    String [] preferencesKeyArray = {
            "date",
            "manualInput",
            "refrigerantPref",
            "unitElevation"
    };

    /**
     * Map keys for the company rows. addCompanyDataToMap pairs index i here with index i of the DB
     * helper's company keys and of its label array, so all three orders must agree. PDFArtist also
     * reads these entries by fixed positions 0 through 12.
     */
    String [] companyDataToPrintKeyArray = {
            "companyName",
            "companyAddressLine1",
            "companyAddressLine2",
            "companyCity",
            "companyState",
            "companyZip",
            "companyPhoneNumber",
            "companyEmail",
            "website",
            "serviceTech1",
            "serviceTech2",
            "serviceTech3",
            "serviceTech4",
    };

    /**
     * Superheat output rows, printed under Outputs in the HTML body and as CSV columns ahead of
     * the superheat inputs.
     */
    String [] baseSuperArray = {
            "targetSuper",
            "actualSuper",
            "differenceSuper",
            "lookupTempSuper",
    };

    /**
     * Subcool output rows, used in the same way as baseSuperArray.
     */
    String [] baseSubArray = {
            "targetSub",
            "actualSub",
            "differenceSub",
            "lookupTempSub",
    };

    Context emailContext;
    /**
     * Only saves state: no report is built until createEmailString. targetValue falls back to an
     * empty string when the preference is absent. locationPings is reset only here, so its count
     * carries across later createEmailString calls.
     */
    public MEmail(Context context, MEmailListener listener) {
        emailListener = listener;
        locationPings = 0;
//  Get Location Manager
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        emailContext = context;
        sharedpreferences = context.getSharedPreferences(Constants.Companion.getMypreference(),
                Context.MODE_PRIVATE);
        targetValue =  sharedpreferences.getString("emailTargetSuperHeatField", "");
    }

    /**
     * Set by createEmailString, which must run before any method that reads project details,
     * company data, key arrays or saturation temperatures.
     */
    DBHelper myDbHelper = null;

    /*
        Builds the report (HTML body, PDF and CSV) and sends it to the listener.
        Also listens for network location updates; the report is only sent once.
     */

    public void createEmailString(MDataSource ds, DBHelper dbHelper) {
        // The data source's project, preferences and unit system are taken by reference, so their
        // values are read at build time, not at the moment of this call.
        datasource = ds;
        myDbHelper = dbHelper;
        project = ds.project;
        preferences = ds.preferences;
        unitSystem = ds.unitSystem;
        // Reset so that this call delivers once, even if an earlier call already set the flag.
        hasSent = false;
        // Platform location callbacks arrive on the calling thread's looper after this method
        // returns. By then the direct call below has already set hasSent, so the sendEmailString
        // call in this listener returns at once, and its real effect is to unregister after the
        // second ping.
        final LocationListener locationListener = new LocationListener() {
            public void onLocationChanged(Location location) {
                // Counts fixes over the lifetime of the instance, not per listener, so a listener
                // from a later call may stop after a single new ping.
                locationPings++;
                if (locationPings >= 2) {
                    sendEmailString();
                    locationManager.removeUpdates(this);
                }
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {}

            public void onProviderEnabled(String provider) {}

            public void onProviderDisabled(String provider) {}
        };
        // Updates are requested with a zero interval and zero distance, so every network fix
        // reaches the listener until it has counted two pings. Without location permission the
        // platform throws a SecurityException here, before any report is sent.
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
        // Delivers at once, without waiting for a fix. Nothing in the report reads the location.
        sendEmailString();
    }
    /**
     * Java evaluates the listener arguments from left to right, so the HTML body is built first,
     * then the PDF, then the CSV. All three read the map that populateDataToPrint fills just
     * before.
     */
    private void sendEmailString(){
        if(hasSent){
            return;
        }
        // Set before any building begins, so a call that arrives during the build returns without
        // building a second report.
        hasSent = true;
        populateDataToPrint();
        PDFArtist pdfArtist = new PDFArtist();
        // A new PDFArtist is used for each send. The open PdfDocument goes to the listener, which
        // then owns writing and closing it.
        emailListener.onEmailCreated(this, datasource, getCalcResultsString(), pdfArtist.GeneratePdfDocument(), getCSVString());
    }
    private LocationManager locationManager;
    private int locationPings;
    private boolean hasSent;
    /**
     * Small factory that keeps the many map puts in populateDataToPrint to one line each.
     */
    private DataToPrint getDataField(String title, String value) {
        DataToPrint dataTPrint = new DataToPrint();
        dataTPrint.title = title;
        dataTPrint.value = value;
        return dataTPrint;
    }
    /**
     * Joins the title, the separator and the value, each passed through
     * Utility.populateStringIfNull. For title Date, separator ": " and a value of 5/2, the result
     * is "Date: 5/2". A missing map entry gives an empty string, so absent keys print blank rather
     * than failing.
     */
    private String getCombinedStringFromData(DataToPrint data, String separator) {
        if (data == null) {
            return "";
        }
        return Utility.populateStringIfNull(data.title) + separator + Utility.populateStringIfNull(data.value);
    }

    /**
     * Must run first in sendEmailString, because the input-key arrays it sets and the entries it
     * adds are what every builder reads. Later puts replace earlier ones with the same key, so the
     * project detail, note and company entries added at the end win over any fixed key they share.
     */
    private void populateDataToPrint() {
        // Runs before the map is rebuilt, and does not depend on it, so the key arrays are ready
        // by the time the CSV and HTML builders walk them.
        populateUserInputsArray();
        dataToPrintMap = new HashMap<>();
        dataToPrintMap.put("emailTitle", getDataField("Belvivio SmarTech Report", ""));
        dataToPrintMap.put("date", getDataField("Date", getDateString()));
        // Only a manualInput of exactly 0 is labelled as verified data; any other value is
        // labelled as manual input.
        dataToPrintMap.put("manualInput", getDataField("Data Entry Mode", preferences.manualInput == 0 ? "SmarTech Verified Data" : "Manual Input Data"));
        dataToPrintMap.put("refrigerantPref", getDataField("Refrigerant Type", sharedpreferences.getString("refString","")));
        dataToPrintMap.put("unitElevation", getDataField("Unit Elevation", preferences.getM_ElevationString()));
        // Section headings are stored as entries with empty values, so getCalcResultsString can
        // print them through the same join helper as the data rows.
        dataToPrintMap.put("superheatResults", getDataField("Superheat Results", ""));
        dataToPrintMap.put("subcoolResults", getDataField("Subcool Results", ""));
        dataToPrintMap.put("superheatOutputs", getDataField("Superheat Outputs", ""));
        dataToPrintMap.put("subcoolOutputs", getDataField("Subcool Outputs", ""));
        dataToPrintMap.put("dataInputs", getDataField("Data Inputs",""));
        dataToPrintMap.put("outputs", getDataField("Outputs",""));
        dataToPrintMap.put("projectDetails", getDataField("Project Details",""));
        dataToPrintMap.put("companyInfo", getDataField("Company Info",""));
        // The target comes from the preference value read in the constructor, unlike the actual
        // and difference values, which come from the project. Each value has its unit in
        // parentheses, so a target of 10 in degrees F reads "10 (F)", with the unit text taken
        // from getTemperature.
        dataToPrintMap.put("targetSuper", getDataField("Target Superheat", targetValue + " (" + unitSystem.getTemperature() + ")"));
        dataToPrintMap.put("actualSuper", getDataField("Actual Superheat", project.getm_ActualSuperheatString() + " (" + unitSystem.getTemperature() + ")"));
        dataToPrintMap.put("differenceSuper", getDataField("Difference", project.getm_DifferenceSuperheatString() + " (" + unitSystem.getTemperature() + ")"));
        // The row title is built from the refrigerant string, the measured suction pressure and
        // the pressure unit, so refString X, pressure 120.0 and unit PSIG give the title "X Temp.
        // at 120.0 PSIG".
        dataToPrintMap.put("lookupTempSuper", getDataField(preferences.refString + " Temp. at "+project.getm_MeasuredSuctionLinePressureString()+" "+ unitSystem.getPressure(),  project.getm_TempAtInputPressureSuperString() + " (" + unitSystem.getTemperature() + ")"));

        dataToPrintMap.put("measuredSuctionLineTemp", getDataField("Suction Line Temp", project.getm_MeasuredSuctionLineTempString() + " ("+unitSystem.getTemperature()+")"));
        dataToPrintMap.put("measuredSuctionLinePress", getDataField("Suction Line Pressure", project.getm_MeasuredSuctionLinePressureString() + " ("+unitSystem.getPressure()+")"));
        dataToPrintMap.put("indoorDryBulbSuper", getDataField("Indoor Dry Bulb Temp", project.getm_IndoorDryBulbSuperheatString()+ " ("+unitSystem.getTemperature()+")"));
        dataToPrintMap.put("indoorWetBulbSuper", getDataField("Indoor Wet Bulb Temp", project.getm_IndoorWetBulbSuperheatString() + " ("+unitSystem.getTemperature()+")"));
        dataToPrintMap.put("outdoorDryBulbSuper", getDataField("Outdoor Dry Bulb Temp", project.getm_OutdoorDryBulbSuperheatString() + " ("+unitSystem.getTemperature()+")"));
        dataToPrintMap.put("indoorRelHumSuper", getDataField("Indoor Relative Hum",  project.getm_IndoorRelHumSuperheatString() + " (%)"));
        dataToPrintMap.put("manufactureTargetSuper", getDataField("Manufacturer Target Superheat", project.getm_ManufTargetSuperheatString() + " (" + unitSystem.getTemperature() + ")"));

        dataToPrintMap.put("targetSub", getDataField("Target Subcool", project.getm_TargetSubcoolString() +  " ("+unitSystem.getTemperature()+")"));
        dataToPrintMap.put("actualSub", getDataField("Actual Subcool", project.getm_ActualSubcoolString() +  " ("+unitSystem.getTemperature()+")"));
        dataToPrintMap.put("differenceSub", getDataField("Difference", project.getm_DifferenceSubcoolString() + " ("+unitSystem.getTemperature()+")"));
        // Uses the measured liquid-leaving pressure in the title, mirroring the superheat lookup
        // row.
        dataToPrintMap.put("lookupTempSub", getDataField(preferences.refString + " Temp. at "+project.getm_MeasuredLiquidLeavingPressureString()+" "+ unitSystem.getPressure(),  project.getm_TempAtInputPressureSubString() + " ("+unitSystem.getTemperature()+")"));

        dataToPrintMap.put("measuredLiquidLeavingTemp", getDataField("Liquid Leaving Temp", project.getm_MeasuredLiquidLeavingTempString() + " ("+unitSystem.getTemperature()+")"));
        dataToPrintMap.put("measuredLiquidLeavingPress", getDataField("Liquid Leaving Pressure", project.getm_MeasuredLiquidLeavingPressureString() + " ("+unitSystem.getPressure()+")"));
        dataToPrintMap.put("indoorDryBulbSub", getDataField("Indoor Dry Bulb Temp", project.getm_IndoorDryBulbSubcoolString() + " ("+unitSystem.getTemperature()+")"));
        dataToPrintMap.put("indoorWetBulbSub", getDataField("Indoor Wet Bulb Temp", project.getm_IndoorWetBulbSubcoolString() + " ("+unitSystem.getTemperature()+")"));
        dataToPrintMap.put("outdoorDryBulbSub", getDataField("Outdoor Dry Bulb Temp", project.getm_OutdoorDryBulbSubcoolString() + " ("+unitSystem.getTemperature()+")"));
        dataToPrintMap.put("indoorRelHumSub", getDataField("Indoor Relative Hum",  project.getm_IndoorRelHumSubcoolString() + " (%)"));
        dataToPrintMap.put("manufactureTargetSub", getDataField("Manufacturer Target Subcool", project.getm_ManufTargetSubcoolString() + " (" + unitSystem.getTemperature() + ")"));
        // These three calls depend on myDbHelper and sharedpreferences, so they come after the
        // fixed rows, and their entries replace any fixed entry with the same key.
        addProjectDetailToMap();
        addNotesToMap();
        addCompanyDataToMap();
    }

    /**
     * Chooses which measured inputs the report lists. A getM_GetTarget of 0 means manufacturer
     * targets with line temperature and pressure. Otherwise a getm_WB_RH of 0 selects indoor wet
     * bulb, and any other value selects indoor dry bulb with relative humidity. Every key chosen
     * here must also be put into dataToPrintMap.
     */
    private void populateUserInputsArray() {
        if (preferences.getM_GetTarget() == 0) {
            userInputsSuper = new String[]{
                    "manufactureTargetSuper",
                    "measuredSuctionLineTemp",
                    "measuredSuctionLinePress"
            };
            userInputsSub = new String[]{
                    "manufactureTargetSub",
                    "measuredLiquidLeavingTemp",
                    "measuredLiquidLeavingPress"
            };
        } else if (preferences.getm_WB_RH() == 0) {
            userInputsSuper = new String[]{
                    "indoorWetBulbSuper",
                    "outdoorDryBulbSuper",
                    "measuredSuctionLineTemp",
                    "measuredSuctionLinePress"
            };
            userInputsSub = new String[]{
                    "indoorWetBulbSub",
                    "outdoorDryBulbSub",
                    "measuredLiquidLeavingTemp",
                    "measuredLiquidLeavingPress"
            };
        } else { // RH Input Data
            userInputsSuper = new String[]{
                    "indoorDryBulbSuper",
                    "indoorRelHumSuper",
                    "outdoorDryBulbSuper",
                    "measuredSuctionLineTemp",
                    "measuredSuctionLinePress"
            };
            userInputsSub = new String[]{
                    "indoorDryBulbSub",
                    "indoorRelHumSub",
                    "outdoorDryBulbSub",
                    "measuredLiquidLeavingTemp",
                    "measuredLiquidLeavingPress"
            };
        }
    }

    /**
     * Pairs the DB helper's key i with label i, so the helper's key array may hold at most the 15
     * labels, in this order. A key absent from the helper's data map gets a null value, which
     * prints blank.
     */
    private void addProjectDetailToMap() {
        HashMap<String, String> projectDetailsDataMap = myDbHelper.getProjectDetailsDataMap();
        String[] projectDetailsKeyArray = myDbHelper.getProjectDetailsKeyArray();
        String[] projectDetailsLabelArray = {
                "Project Name",
                "Customer Name",
                "Address Line 1",
                "Address Line 2",
                "City",
                "State/Province/Region",
                "Zip",
                "Phone Number",
                "Email",
                "Refrigerant",
                "Manufacturer",
                "Condenser Model #",
                "Condenser Serial #",
                "Evaporator Model #",
                "Evaporator Serial #",
        };
        for (int i = 0; i < projectDetailsKeyArray.length; i++) {
            String value = projectDetailsDataMap.get(projectDetailsKeyArray[i]);
            dataToPrintMap.put(projectDetailsKeyArray[i], getDataField(projectDetailsLabelArray[i], value));
        }

    }

    /**
     * An absent or empty note becomes a fixed placeholder, so the notes entry always exists and
     * always holds text. The PDF relies on this when it reads the note's value without a null
     * check.
     */
    private void addNotesToMap() {
        String value = sharedpreferences.getString("note", "");
        if(value == null || value.isEmpty()) {
            value = "No notes added.";
        }
        dataToPrintMap.put("notes", getDataField("Project Notes", value));
    }

    /**
     * Values are read under the DB helper's company keys but stored under this class's
     * companyDataToPrintKeyArray keys. The loop bound is the helper's array length, which must not
     * exceed the 13 entries of the local arrays.
     */
    private void addCompanyDataToMap() {
        HashMap<String, String> companyDataMap  = myDbHelper.getCompanyDataMap();
        String [] companyKeyArray = myDbHelper.getCompanyKeyArray();
        String [] companyLabelArray = {
                "Company Name",
                "Address Line 1",
                "Address Line 2",
                "City",
                "State/Province/Region",
                "Zip",
                "Phone Number",
                "Company Email",
                "Company Website",
                "Service Technician 1",
                "Service Technician 2",
                "Service Technician 3",
                "Service Technician 4",
        };

        for(int i = 0; i < companyKeyArray.length; i++) {
            String value = companyDataMap.get(companyKeyArray[i]);
            dataToPrintMap.put(companyDataToPrintKeyArray[i], getDataField(companyLabelArray[i], value));
        }

    }

    /**
     * Converts the 24-hour clock to a 12-hour clock: HOUR_OF_DAY 0 gives 12 AM, 12 gives 12 PM,
     * and 15 gives 3 PM. Minutes under 10 get a leading zero, so 7 prints as 07. Calendar months
     * start at 0, hence the plus one. Month and day are not padded. This string appears in the
     * HTML body and the CSV; the PDF formats its own date and time.
     */
    private String getDateString(){
        Calendar c = Calendar.getInstance();
        String minutes;
        String amPm = "AM";
        int hours = c.get(Calendar.HOUR_OF_DAY);
        if(hours >= 12){
            hours -= 12;
            amPm = "PM";
        }
        hours = hours == 0 ? 12 : hours;
        int intminute = c.get(Calendar.MINUTE);
        if(intminute > 9){
            minutes = "" + intminute;
        } else {
            minutes = "0" + intminute;
        }
        return (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.DAY_OF_MONTH) + "/" + c.get(Calendar.YEAR) + " " + hours + ":" + minutes + " " + amPm;
    }

    /**
     * Builds one quoted title row and one quoted value row, in the column order set below. The
     * result is the two rows joined by a single newline, with no trailing newline.
     */
    private String getCSVString(){
        StringBuilder titles = new StringBuilder();
        StringBuilder values = new StringBuilder();
        final String [] notesKeyArray = {
                "notes",
        };
        // Project detail keys come straight from the DB helper here, while company columns use the
        // local key array, matching how each group was stored in the map.
        ArrayList<String> csvKeyArray = new ArrayList<>();
        addStringsToList(preferencesKeyArray, csvKeyArray);
        addStringsToList(baseSuperArray, csvKeyArray);
        addStringsToList(userInputsSuper, csvKeyArray);
        addStringsToList(baseSubArray, csvKeyArray);
        addStringsToList(userInputsSub, csvKeyArray);
        addStringsToList(myDbHelper.getProjectDetailsKeyArray(), csvKeyArray);
        addStringsToList(companyDataToPrintKeyArray, csvKeyArray);
        addStringsToList(notesKeyArray, csvKeyArray);

        // Walks the keys in order so that column i of the title row always matches column i of the
        // value row.
        for(int i = 0; i < csvKeyArray.size(); i++){
            String key = csvKeyArray.get(i);
            DataToPrint data = dataToPrintMap.get(key);
            if(data == null){
                // The first key with no map entry ends the loop, so that column and every column
                // after it are left out of both rows.
                break;
            }
            // A comma is written before every field, so both rows begin with a leading comma and
            // hold the same number of fields.
            titles.append(",");
            values.append(",");
            titles.append("\"");
            titles.append(data.title);
            titles.append("\"");
            values.append("\"");
            // A quote inside a field is doubled, as CSV reads it.
            values.append(Utility.populateStringIfNull(data.value).replace("\"", "\"\""));
            values.append("\"");
        }
        return titles + "\n" + values;
    }

    /**
     * Collections.addAll adds the elements in array order and throws on a null array. The user
     * input arrays are safe here only because populateDataToPrint has already set them.
     */
    private void addStringsToList(String [] strings, ArrayList<String> list){
        Collections.addAll(list, strings);
    }

    /**
     * Lays out the HTML body in this order: title, header rows, superheat section with inputs then
     * outputs, subcool section the same way, notes, project details and company info. A heading is
     * wrapped as <b>Title</b><br />. For notes, the closing tag sequence itself is the separator,
     * so the note text follows the bold title on its own line.
     */
    private String getCalcResultsString(){
        final String subTitle = "</b><br />";
        final String detailBreak = "<br /><br />";
        final String underlineTitle = "<b>";
        final String lineBreak = "<br />";
        return "<p>" + underlineTitle + getCombinedStringFromData(dataToPrintMap.get("emailTitle"), "") + subTitle + lineBreak +
                getForEmailBodyFromKeyArray(preferencesKeyArray) + detailBreak +
                underlineTitle + getCombinedStringFromData(dataToPrintMap.get("superheatResults"), "") + subTitle +
                underlineTitle + getCombinedStringFromData(dataToPrintMap.get("dataInputs"), ":") + subTitle +
                getForEmailBodyFromKeyArray(userInputsSuper) +
                (underlineTitle + getCombinedStringFromData(dataToPrintMap.get("outputs"), ":") + subTitle + getForEmailBodyFromKeyArray(baseSuperArray)) + lineBreak +
                underlineTitle + getCombinedStringFromData(dataToPrintMap.get("subcoolResults"), "") + subTitle +
                underlineTitle + getCombinedStringFromData(dataToPrintMap.get("dataInputs"), ":") + subTitle +
                getForEmailBodyFromKeyArray(userInputsSub) +
                (underlineTitle + getCombinedStringFromData(dataToPrintMap.get("outputs"), ":") + subTitle + getForEmailBodyFromKeyArray(baseSubArray)) + lineBreak +
                "<p>" + underlineTitle + getCombinedStringFromData(dataToPrintMap.get("notes"), subTitle) + detailBreak +
                underlineTitle + getCombinedStringFromData(dataToPrintMap.get("projectDetails"), ":") + subTitle +
                getForEmailBodyFromKeyArray(myDbHelper.getProjectDetailsKeyArray()) + lineBreak +
                underlineTitle + getCombinedStringFromData(dataToPrintMap.get("companyInfo"), ":") + subTitle +
                getForEmailBodyFromKeyArray(companyDataToPrintKeyArray) + "</p>";
    }

    /**
     * Writes one "Title: value<br />" line per key, in array order. A key with no entry still adds
     * a bare <br />, so the line count always matches the key count.
     */
    private String getForEmailBodyFromKeyArray(String [] keyArray){
        StringBuilder stringBuilder = new StringBuilder();
        for(String key : keyArray){
            DataToPrint data = dataToPrintMap.get(key);
            stringBuilder.append(getCombinedStringFromData(data, ": "));
            stringBuilder.append("<br />");
        }
        return stringBuilder.toString();
    }

    /**
     * Looks up the saturation temperature for a refrigerant id and pressure through the DB helper,
     * converts it with the unit system's convertToMetric for temperature, and formats it to one
     * decimal place.
     */
    public String getSaturationText(int refId, float pressure) {
        float temp = myDbHelper.getTemperatureForRefrigerantAndPressure(refId, pressure);
        float tempToDisplay = unitSystem.convertToMetric(temp, FormulaUnits.enum_UnitsType.enum_UnitsType_Temp);

        return FormulaLibrary.format(tempToDisplay, 1);
    }

    /**
     * Only two results: Fahrenheit when the unit system is English, Celsius otherwise. Each starts
     * with a leading space so it can be appended directly after a number.
     */
    public String getTempUnitString() {
        return unitSystem.unitSystemIsEnglish() ? " ℉" : " ℃";
    }

    /**
     * Maps the four known pressure units to their labels, each with a leading space. Any other
     * unit type gets an empty string, so the number prints bare.
     */
    public String getPressureUnitString() {
        if (unitSystem.getPressureUnitsType() == MUnitSystem.PressureUnits.PSIG) return  " PSIG";
        else if (unitSystem.getPressureUnitsType() == MUnitSystem.PressureUnits.BAR) return  " BAR";
        else if (unitSystem.getPressureUnitsType() == MUnitSystem.PressureUnits.KPA) return  " kPa";
        else if (unitSystem.getPressureUnitsType() == MUnitSystem.PressureUnits.KGCM) return  " Kg/cm\u00B2";
        else return  "";
    }


    //    Class to create PDF with Canvas
    public class PDFArtist {
        /**
         * Prints the joined "Title: value" text for a map key at the next cursor line.
         */
        private void printDataWithKeyInCanvas(String key, Canvas canvas, int x){
            printStringInCanvas(getCombinedStringFromData(dataToPrintMap.get(key), ": " ), canvas, x);
        }
        /**
         * The baseline is titleBaseLine plus linePadding times lineIndex, and the index is
         * advanced after use. With the values set in GeneratePdfDocument (80, 18 and 3), the first
         * call draws at y 134 and the next at y 152.
         */
        private void printStringInCanvas(String string, Canvas canvas, int x){
            canvas.drawText(string, x, titleBaseLine + (linePadding * (lineIndex++)), paint);
        }
        /**
         * Draws a single page at fixed coordinates: header and footer images, a bordered box with
         * three shaded heading bands, company info at the top right, and then the project,
         * performance, air-side and notes blocks. Every map lookup here reads .value directly, so
         * each key used must have an entry, which populateDataToPrint provides.
         */
        private PdfDocument GeneratePdfDocument () {
            // The cursor fields are reset on each call, so the line helpers always start from the
            // same position.
            titleBaseLine = 80;
            linePadding = 18;
            lineIndex = 3;
            int secondX = 320;
            PdfDocument pdfDocument = new PdfDocument();

            // create the paint
            paint = new Paint();
            paint.setTypeface(Typeface.SANS_SERIF);

            // 612 by 792 PostScript points is an 8.5 by 11 inch page.
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(612, 792, 1).create();
            // start a page
            PdfDocument.Page page = pdfDocument.startPage(pageInfo);
            Canvas canvas = page.getCanvas();

            //draw the bitmap
            canvas.drawBitmap(BitmapFactory.decodeResource(emailContext.getResources(), R.drawable.email_pdf_header), new Rect(0, 0, 562, 192), new Rect (25, 8, 587, 200), null);
            canvas.drawBitmap(BitmapFactory.decodeResource(emailContext.getResources(), R.drawable.email_pdf_footer), new Rect(0, 0, 562, 62), new Rect (25, 715, 562, 777), null);
            paint.setColor(Color.parseColor("#d3d3d3"));


            // Four lines form the border of the body box, from x 30 to 582 and y 210 to 709. The
            // three filled bands sit behind the heading texts drawn below at baselines 280, 410
            // and 595.
            canvas.drawLine(30, 210, 30, 709, paint);
            canvas.drawLine(30, 210, 582, 210, paint);
            canvas.drawLine(582, 709, 582, 210, paint);
            canvas.drawLine(582, 709, 30, 709, paint);
            canvas.drawRect(30, 260, 582, 290, paint);
            canvas.drawRect(30, 390, 582, 420, paint);
            canvas.drawRect(30, 575, 582, 605, paint);
            paint.setColor(Color.BLACK);
            paint.setTextSize(16);
            paint.setFakeBoldText(true);
            canvas.drawText("Project Details", 248,280, paint);
            canvas.drawText("System Performance", 225,410, paint);
            canvas.drawText("Project Notes", 252,595, paint);
            paint.setTextSize(10);
            // Company Details
            DataToPrint companyName = dataToPrintMap.get(companyDataToPrintKeyArray[0]);
            // Company lines start at y 32 and 44, and then step 12 units through addressLine.
            // Starting from 2, the next line lands at 32 plus 2 times 12, which is 56.
            canvas.drawText(Utility.populateStringIfNull(companyName.value), secondX,32, paint);
            DataToPrint companyAddress1 = dataToPrintMap.get(companyDataToPrintKeyArray[1]);
            canvas.drawText(Utility.populateStringIfNull(companyAddress1.value), secondX,44, paint);
            DataToPrint companyAddress2 = dataToPrintMap.get(companyDataToPrintKeyArray[2]);
            int addressLine = 2;
            String address2Value = Utility.populateStringIfNull(companyAddress2.value);
            // The second address line is drawn only if it is longer than 3 characters. When it is
            // skipped, the city line moves up to y 56 and every line after it moves up by 12.
            if(address2Value.length() > 3){
                canvas.drawText(address2Value, secondX,32+(addressLine++*12), paint);
            }
            DataToPrint companyCity = dataToPrintMap.get(companyDataToPrintKeyArray[3]);
            DataToPrint companyState = dataToPrintMap.get(companyDataToPrintKeyArray[4]);
            DataToPrint companyZip = dataToPrintMap.get(companyDataToPrintKeyArray[5]);
            // Written as "City, State Zip". With all three values empty, only the comma and the
            // spaces are drawn.
            String cityStateZip = Utility.populateStringIfNull(companyCity.value) + ", " + Utility.populateStringIfNull(companyState.value) + " " + Utility.populateStringIfNull(companyZip.value);
            canvas.drawText(cityStateZip, secondX,32+(addressLine++*12), paint);
            DataToPrint companyPhoneNumber = dataToPrintMap.get(companyDataToPrintKeyArray[6]);
            canvas.drawText(Utility.populateStringIfNull(companyPhoneNumber.value), secondX,32+(addressLine++*12), paint);
            DataToPrint companyEmail = dataToPrintMap.get(companyDataToPrintKeyArray[7]);
            canvas.drawText(Utility.populateStringIfNull(companyEmail.value), secondX,32+(addressLine++*12), paint);
            DataToPrint companyWebsite = dataToPrintMap.get(companyDataToPrintKeyArray[8]);
            canvas.drawText(Utility.populateStringIfNull(companyWebsite.value), secondX,32+(addressLine++*12), paint);


            paint.setFakeBoldText(false);
            // Leaves one blank line before the technician block. With the second address line
            // shown, addressLine reaches 8 here, so the divider sits at y 131 and "Technician(s)"
            // at y 128.
            addressLine++;
            paint.setColor(Color.parseColor("#d3d3d3"));
            // The divider sits 3 units below the label drawn next, because the label uses the same
            // addressLine before it is incremented.
            canvas.drawLine(320, 35+(addressLine*12), 400, 35+(addressLine*12), paint);
            paint.setColor(Color.BLACK);
            canvas.drawText("Technician(s)", 320,32+(addressLine++*12), paint);
            DataToPrint techName = dataToPrintMap.get(companyDataToPrintKeyArray[9]);
            canvas.drawText(Utility.populateStringIfNull(techName.value), secondX,32+(addressLine++*12), paint);
            DataToPrint techName2 = dataToPrintMap.get(companyDataToPrintKeyArray[10]);
            canvas.drawText(Utility.populateStringIfNull(techName2.value), secondX,32+(addressLine++*12), paint);
            DataToPrint techName3 = dataToPrintMap.get(companyDataToPrintKeyArray[11]);
            canvas.drawText(Utility.populateStringIfNull(techName3.value), secondX,32+(addressLine++*12), paint);
            DataToPrint techName4 = dataToPrintMap.get(companyDataToPrintKeyArray[12]);
            canvas.drawText(Utility.populateStringIfNull(techName4.value), secondX,32+(addressLine++*12), paint);

            paint.setFakeBoldText(true);
            canvas.drawText("Date of Service:", 45,227, paint);
            canvas.drawText("Time of Service:", 45,239, paint);
            canvas.drawText("Data Entry Mode:", 45,251, paint);
            paint.setFakeBoldText(false);
            Calendar cal = Calendar.getInstance();
            // Uses a fresh Calendar and the default-locale patterns, so the PDF shows padded
            // values with seconds, unlike the date text from getDateString.
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
            canvas.drawText(sdf.format(cal.getTime()), 135,227, paint);
            sdf = new SimpleDateFormat("hh:mm:ss a", Locale.getDefault());
            canvas.drawText(sdf.format(cal.getTime()), 135,239, paint);
            canvas.drawText(preferences.manualInput == 0 ? "SmarTech Verified Data" : "Manual Input Data", 135,251, paint);


            paint.setFakeBoldText(true);
            paint.setColor(Color.parseColor("#d3d3d3"));
            // 306 plus 2 is 308, which puts the underline 2 units below the heading's baseline.
            canvas.drawLine(65, 306 + (1 * 2), 180, 306 + (1 * 2), paint);
            paint.setColor(Color.BLACK);
            canvas.drawText("Customer Information", 65,306, paint);
            paint.setFakeBoldText(false);

            canvas.drawText("Project Name:",65, 318, paint);
            canvas.drawText("Customer Name:",65, 330, paint);
            canvas.drawText("Address:",65, 342, paint);
            canvas.drawText("Phone #:",65, 366, paint);
            canvas.drawText("Email:",65, 378, paint);

            // Positions refer to the label order in addProjectDetailToMap: 0 is the project name,
            // 2 and 4 to 8 are the address, city, state, zip, phone and email, and 9 to 14 are the
            // equipment fields. Position 3 is not drawn, and the city line at y 354 has no label
            // of its own.
            DataToPrint projectNameData = dataToPrintMap.get(myDbHelper.getProjectDetailsKeyArray()[0]);
            canvas.drawText(Utility.populateStringIfNull(projectNameData.value),160, 318, paint);
            DataToPrint customerNameData = dataToPrintMap.get(myDbHelper.getProjectDetailsKeyArray()[1]);
            canvas.drawText(Utility.populateStringIfNull(customerNameData.value),160, 330, paint);
            DataToPrint customerAddress = dataToPrintMap.get(myDbHelper.getProjectDetailsKeyArray()[2]);
            canvas.drawText(Utility.populateStringIfNull(customerAddress.value),160, 342, paint);
            DataToPrint customerCity = dataToPrintMap.get(myDbHelper.getProjectDetailsKeyArray()[4]);
            DataToPrint customerState = dataToPrintMap.get(myDbHelper.getProjectDetailsKeyArray()[5]);
            DataToPrint customerZip = dataToPrintMap.get(myDbHelper.getProjectDetailsKeyArray()[6]);
            String cityStateZip2 = Utility.populateStringIfNull(customerCity.value) + ", " + Utility.populateStringIfNull(customerState.value) + " " + Utility.populateStringIfNull(customerZip.value);
            canvas.drawText(cityStateZip2,160, 354, paint);
            DataToPrint customerPhone = dataToPrintMap.get(myDbHelper.getProjectDetailsKeyArray()[7]);
            canvas.drawText(Utility.populateStringIfNull(customerPhone.value),160, 366, paint);
            DataToPrint customerEmail = dataToPrintMap.get(myDbHelper.getProjectDetailsKeyArray()[8]);
            canvas.drawText(Utility.populateStringIfNull(customerEmail.value),160, 378, paint);

            paint.setFakeBoldText(true);
            paint.setColor(Color.parseColor("#d3d3d3"));
            canvas.drawLine(320, 306 + (1 * 2), 440, 306 + (1 * 2), paint);
            paint.setColor(Color.BLACK);
            canvas.drawText("Equipment Information", 320,306, paint);
            paint.setFakeBoldText(false);

            canvas.drawText("Refrigerant:",320, 318, paint);
            canvas.drawText("Manufacturer:",320, 330, paint);
            canvas.drawText("Condenser Model #:",320, 342, paint);
            canvas.drawText("Condenser Serial #:",320, 354, paint);
            canvas.drawText("Evaporator Model #:",320, 366, paint);
            canvas.drawText("Evaporator Serial #:",320, 378, paint);

            DataToPrint refName = dataToPrintMap.get(myDbHelper.getProjectDetailsKeyArray()[9]);
            canvas.drawText(Utility.populateStringIfNull(refName.value),425, 318, paint);
            DataToPrint manuName = dataToPrintMap.get(myDbHelper.getProjectDetailsKeyArray()[10]);
            canvas.drawText(Utility.populateStringIfNull(manuName.value),425, 330, paint);
            DataToPrint condModel = dataToPrintMap.get(myDbHelper.getProjectDetailsKeyArray()[11]);
            canvas.drawText(Utility.populateStringIfNull(condModel.value),425, 342, paint);
            DataToPrint condSerial = dataToPrintMap.get(myDbHelper.getProjectDetailsKeyArray()[12]);
            canvas.drawText(Utility.populateStringIfNull(condSerial.value),425, 354, paint);
            DataToPrint evapModel = dataToPrintMap.get(myDbHelper.getProjectDetailsKeyArray()[13]);
            canvas.drawText(Utility.populateStringIfNull(evapModel.value),425, 366, paint);
            DataToPrint evapSerial = dataToPrintMap.get(myDbHelper.getProjectDetailsKeyArray()[14]);
            canvas.drawText(Utility.populateStringIfNull(evapSerial.value),425, 378, paint);

            canvas.drawText("Low Side Pressure:", 65, 436, paint);
            canvas.drawText("Vapor Saturation:", 65, 448, paint);
            canvas.drawText("Low Side Temperature:", 65, 460, paint);
            canvas.drawText(project.getm_MeasuredSuctionLinePressureString() +
                    getPressureUnitString(), 200, 436, paint);
            // Both saturation values are display text read from shared preferences, not computed
            // here, so they appear exactly as stored, with the temperature unit appended.
            canvas.drawText(sharedpreferences.getString("vaporSaturationTextView","") +
                    getTempUnitString(), 200, 448, paint);
            canvas.drawText(project.getm_MeasuredSuctionLineTempString() + getTempUnitString(), 200, 460, paint);
            canvas.drawText("High Side Pressure:", 320, 436, paint);
            canvas.drawText("Liquid Saturation:", 320, 448, paint);
            canvas.drawText("High Side Temperature:", 320, 460, paint);
            canvas.drawText(project.getm_MeasuredLiquidLeavingPressureString() +
                    getPressureUnitString(), 465, 436, paint);
            if (preferences.dewId>0){
                canvas.drawText(sharedpreferences.getString("liqudSaturationTextView","") +
                        getTempUnitString(), 465, 448, paint);
            }else{
                canvas.drawText(sharedpreferences.getString("liqudSaturationTextView","") +
                        getTempUnitString(), 465, 448, paint);
            }
            canvas.drawText(project.getm_MeasuredLiquidLeavingTempString() + getTempUnitString(), 465, 460, paint);

            paint.setFakeBoldText(true);
            paint.setColor(Color.parseColor("#d3d3d3"));
            canvas.drawLine(65, 492, 180, 492, paint);
            paint.setColor(Color.BLACK);

            // The left column follows inSubheatMode and the right column follows inSubcoolMode.
            // The two flags are read independently, so both columns can show the same mode.
            canvas.drawText(preferences.inSubheatMode?" SUPERHEAT":"SUBCOOLING", 65, 490, paint);
            paint.setFakeBoldText(false);
            canvas.drawText(preferences.inSubheatMode?"Target Superheat :":
                    "Target Subcooling:", 65, 514, paint);
            canvas.drawText(preferences.inSubheatMode ?"Actual Superheat:":
                    "Actual Subcooling", 65, 526, paint);
            canvas.drawText("Difference:",65, 538, paint);
            // The left column's superheat target comes from targetValue, while the right column's
            // superheat target comes from project.getm_TargetSuperheatString.
            canvas.drawText((preferences.inSubheatMode ?
                    targetValue:
                    project.getm_TargetSubcoolString()) + getTempUnitString(), 200, 514, paint);
            canvas.drawText(preferences.inSubheatMode ?
                    project.getm_ActualSuperheatString() + getTempUnitString():
                    project.getm_ActualSubcoolString() + getTempUnitString(), 200, 526, paint);
            canvas.drawText(preferences.inSubheatMode?
                    project.getm_DifferenceSuperheatString() + getTempUnitString():
                    project.getm_DifferenceSubcoolString() + getTempUnitString(), 200, 538, paint);

            paint.setFakeBoldText(true);
            paint.setColor(Color.parseColor("#d3d3d3"));
            canvas.drawLine(320, 492, 440, 492, paint);
            paint.setColor(Color.BLACK);
            // Same block as the left column, but selected by inSubcoolMode and drawn at x 320 and
            // 465.
            canvas.drawText(preferences.inSubcoolMode?"SUBCOOLING":"SUPERHEAT", 320, 490, paint);
            paint.setFakeBoldText(false);
            canvas.drawText(preferences.inSubcoolMode?"Target Subcooling:":
                    "Target Superheat:", 320, 514, paint);
            canvas.drawText(preferences.inSubcoolMode ?"Actual Subcooling:":
                    "Actual Superheat", 320, 526, paint);
            canvas.drawText("Difference:",320, 538, paint);
            canvas.drawText((preferences.inSubcoolMode ?
                    project.getm_TargetSubcoolString():
                    project.getm_TargetSuperheatString()) + getTempUnitString(), 465, 514, paint);
            canvas.drawText(preferences.inSubcoolMode ?
                    project.getm_ActualSubcoolString() + getTempUnitString():
                    project.getm_ActualSuperheatString() + getTempUnitString(), 465, 526, paint);
            canvas.drawText(preferences.inSubcoolMode?
                    project.getm_DifferenceSubcoolString() + getTempUnitString():
                    project.getm_DifferenceSuperheatString() + getTempUnitString(), 465, 538, paint);

            paint.setFakeBoldText(true);
            paint.setColor(Color.parseColor("#d3d3d3"));
            canvas.drawLine(65, 623, 180, 623, paint);
            paint.setColor(Color.BLACK);
            canvas.drawText("Air Side Measurements", 65, 621, paint);
            paint.setFakeBoldText(false);
            canvas.drawText("Outdoor Dry Bulb:", 65, 645, paint);
            canvas.drawText("Indoor Wet Bulb:", 65, 657, paint);
            canvas.drawText("Return Air Dry Bulb:", 65, 669, paint);
            canvas.drawText("Supply Air Dry Bulb:",65, 681, paint);
            canvas.drawText("Delta T:",65, 693, paint);

            // Outdoor dry bulb and indoor wet bulb switch between the subcool and superheat fields
            // by inSubcoolMode. Return air, supply air and delta T come from the project with no
            // mode choice.
            canvas.drawText((preferences.inSubcoolMode?
                    project.getm_OutdoorDryBulbSubcoolString():
                    project.getm_OutdoorDryBulbSuperheatString())
                    + getTempUnitString(), 200, 645, paint);
            canvas.drawText((preferences.inSubcoolMode?
                    project.getm_IndoorWetBulbSubcoolString():
                    project.getm_IndoorWetBulbSuperheatString())
                    + getTempUnitString(), 200, 657, paint);
            canvas.drawText(project.getReturnAirDryBulbString()
                    + getTempUnitString(), 200, 669, paint);
            canvas.drawText(project.getSupplyAirDryBulbString()
                    + getTempUnitString(), 200, 681, paint);
            canvas.drawText(project.getDeltaTString()
                    + getTempUnitString(), 200, 693, paint);

            // This entry always exists, because addNotesToMap puts it with a placeholder when no
            // note is saved.
            DataToPrint notesData = dataToPrintMap.get("notes");
            String shortNotes = Utility.populateStringIfNull(notesData.value);
            // split(" ") keeps empty tokens between repeated spaces, and each one counts as a
            // word. Notes of only spaces give one empty token, so a single blank line is drawn.
            String [] notesArray = shortNotes.trim().split(" ");

            // Notes are printed six words per line
            StringBuilder outputString = new StringBuilder();
            // numPrinted counts the words already in the current line. Words one to five only
            // append. The sixth word appends and then flushes the line. With 7 words, words 1 to 6
            // are drawn at y 620 and word 7 at y 632 by the final draw. Every line starts with a
            // space.
            int numPrinted = 0;
            int stringLine = 0;
            for (String str : notesArray) {
                outputString = outputString.append(" ").append(str);
                if (numPrinted < 5) {
                    numPrinted++;
                    continue;
                }
                // Lines step down 12 units from y 620, and the number of lines is not capped.
                canvas.drawText(String.valueOf(outputString), secondX, 620 + (stringLine * 12), paint);
                outputString = new StringBuilder();
                stringLine++;
                numPrinted = 0;
            }
            // Draws the partial last line. When the word count is a multiple of six, this draws an
            // empty string.
            canvas.drawText(String.valueOf(outputString), secondX, 620 + (stringLine * 12), paint);

            // finish the page
            pdfDocument.finishPage(page);
            return pdfDocument;
        }

        /**
         * Created anew in each GeneratePdfDocument and shared with the line helpers, so colour,
         * size and bold settings carry over from one draw call to the next.
         */
        Paint paint;    // Paint to create Canvas stuff.
        /**
         * Cursor state for printStringInCanvas, set at the start of GeneratePdfDocument.
         */
        int titleBaseLine, linePadding, lineIndex;
    }
}
