/*
 * Static helpers for the sign-up and form screens: null-safe string checks, numeric and e-mail
 * validation of input fields, and building the registration CSV and HTML e-mail body from the same
 * four values. They also write the CSV to app storage and map a refrigerant name to a display
 * color. The methods share no state. The CSV and e-mail builders label the values with localized
 * resource strings, and the isUpdatePresent flag picks the file name in saveSignUpCSV just as it
 * picks the heading in getSignUpEmailBody.
 */
package com.belvivio.smartech.project;

import android.content.Context;
import android.graphics.Color;
import android.widget.EditText;

import com.belvivio.smartech.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utility {

    public static String populateStringIfNull(String value){
        // The literal text "null", such as String.valueOf gives for a null reference, is blanked
        // as well as a real null.
        if (value==null || value.equals("null")){
            return "";
        }
        else{
            return value;
        }
    }

    public static Boolean checkForEmptyString(String text){
        // Only null or zero length count as empty; a string of spaces returns false.
        if(text!=null && text.length()>0){
            return false;
        }
        else{
            return true;
        }
    }
    /**
     * Writes into the app's external files directory, replacing any file of the same name; the
     * text is encoded with the platform default charset. A file that cannot be opened is returned
     * unwritten.
     */
    public static File saveSignUpCSV(Context context, String csvString, Boolean isUpdatePresent){
        FileOutputStream outputStream = null;
        String fileName;
        // Unboxing a null isUpdatePresent throws NullPointerException; true selects the update
        // file name.
        if(isUpdatePresent) {
            fileName = "/SMARTECH APP EMAIL REGISTRATION UPDATE.csv";
        } else {
            fileName = "/SMARTECH APP EMAIL REGISTRATION.csv";
        }
        File file = new File(context.getExternalFilesDir(null), fileName);
        try {
            outputStream = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return file;
        }
        try {
            outputStream.write(csvString.getBytes());
        } catch (IOException e) {
            // A failed write is only logged; the stream is still closed below and the file
            // returned.
            e.printStackTrace();
        }
        try {
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }
    public static String getCSVString(String firstNameString, String lastNameString, String emailString, String phoneNumberString, Context context){
        // Header row: the four localized labels, each wrapped in double quotes and separated by a
        // comma and a space.
        String csv_header_string = "\"" + context.getString(R.string.first_name_caps) + "\", \"" + context.getString(R.string.last_name_caps) + "\", \"" + context.getString(R.string.email_caps) + "\", \"" + context.getString(R.string.phone_number_caps) + "\"";
        String csv_values_string = "\""+firstNameString+"\", \""+lastNameString+"\", \""+emailString+"\", \""+phoneNumberString+"\"";
        return csv_header_string +'\n'+csv_values_string;
    }

    public static Boolean checkIfEditTextIsValid(EditText field){
        // Besides checking, this strips every space from the field's text when it is non-empty, so
        // " " becomes "" yet still returns true, and "a b" becomes "ab".
        if(field.getText().toString()!=null && field.getText().toString().length()>0){
            field.setText(field.getText().toString().replace(" ", ""));
            return true;
        }
        else{
            return false;
        }
    }



    public static boolean isValidFloat(String text){
        try{
            // Float.parseFloat also accepts forms such as " 1.5 ", "NaN", "Infinity" and "2f"; a
            // null argument throws NullPointerException, which is not caught here.
            Float.parseFloat(text);
            return true;
        }catch (NumberFormatException nfe){
            return false;
        }
    }

    // Returns true when the field is filled but does not hold a well-formed e-mail address
    public static Boolean isTheEmailStringInvalid(EditText editTextField){
        // An empty field returns false here, so blank input is not reported as invalid; the call
        // also removes spaces from the field before the match.
        if(checkIfEditTextIsValid(editTextField)) {
            String stringEmail = editTextField.getText().toString();
            Pattern pattern =Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$",Pattern.CASE_INSENSITIVE);
            Matcher m = pattern.matcher(stringEmail);

            Boolean isEmailIdValid = m.matches();

            if (!isEmailIdValid) {
                return true;
            } else {
                return false;
            }
        }
        else{
            return false;
        }
    }
    public static String getSignUpEmailBody(String firstNameString, String lastNameString, String emailString, String phoneNumberString, Context context, Boolean isUpdatePresent){
        String signUpEmailBody;
        int heading_id;
        // The flag selects the heading resource; a null Boolean throws on unboxing.
        if(isUpdatePresent){
            heading_id = R.string.smartech_app_update;
        }
        else {
            heading_id = R.string.smartech_app_sign_up;
        }
        // HTML body: the heading, a blank line, then one labelled line per value joined by <br />.
        // Each label is followed directly by its value, so any separator must come from the label
        // text itself.
        signUpEmailBody = context.getString(heading_id) +"<br /><br />"+
                context.getString(R.string.first_name_caps)+firstNameString+"<br />"+
                context.getString(R.string.last_name_caps)+lastNameString+"<br />"+
                context.getString(R.string.email_caps)+emailString+"<br />"+
                context.getString(R.string.phone_number_caps)+phoneNumberString;
        return signUpEmailBody;
    }
    public static int FindRefColor(String refName){
        // Exact, case-sensitive match, so "r-22" or "R-22 " falls to the default, and a null name
        // throws NullPointerException. Checks run top to bottom, the first equal name wins, and
        // several names share a color.
        if (refName.equals("R-22")){
            return Color.parseColor("#99E5B2");
        } else if (refName.equals("R-134A")){
            return Color.parseColor("#BAE0E2");
        } else if (refName.equals("R-410A")){
            return Color.parseColor("#D8899B");
        } else if (refName.equals("R-11")){
            return Color.parseColor("#FE5000");
        } else if (refName.equals("R-12")){
            return Color.parseColor("#FFFFFF");
        } else if (refName.equals("R-13")){
            return Color.parseColor("#BAE0E2");
        } else if (refName.equals("R-14")){
            return Color.parseColor("#E0AA0F");
        } else if (refName.equals("R-23")){
            return Color.parseColor("#D1CEC6");
        } else if (refName.equals("R-113")){
            return Color.parseColor("#6D28AA");
        } else if (refName.equals("R-114")){
            return Color.parseColor("#004F6D");
        } else if (refName.equals("R-116")){
            return Color.parseColor("#827F77");
        } else if (refName.equals("R-123")){
            return Color.parseColor("#D1CEC6");
        } else if (refName.equals("R-124")){
            return Color.parseColor("#007C66");
        } else if (refName.equals("R-125")){
            return Color.parseColor("#C1A875");
        } else if (refName.equals("R-500")){
            return Color.parseColor("#F9D616");
        } else if (refName.equals("R-502")){
            return Color.parseColor("#E29ED6");
        } else if (refName.equals("R-503")){
            return Color.parseColor("#00AF99");
        } else if (refName.equals("R-13B1")){
            return Color.parseColor("#F9827F");
        } else if (refName.equals("R-236fa")){
            return Color.parseColor("#827F77");
        } else if (refName.equals("R-245fa")){
            return Color.parseColor("#992135");
        } else if (refName.equals("R-401B")){
            return Color.parseColor("#E0AA0F");
        } else if (refName.equals("R-401C")){
            return Color.parseColor("#00AF99");
        } else if (refName.equals("R-402A")){
            return Color.parseColor("#EDE5AD");
        } else if (refName.equals("R-402B")){
            return Color.parseColor("#707014");
        } else if (refName.equals("R-403B")){
            return Color.parseColor("#E29ED6");
        } else if (refName.equals("R-404A")){
            return Color.parseColor("#fe5000");
        } else if (refName.equals("R-407A")){
            return Color.parseColor("#5BBF21");
        } else if (refName.equals("R-407B")){
            return Color.parseColor("#F2C68C");
        } else if (refName.equals("R-407C")){
            return Color.parseColor("#BC5E1E");
        } else if (refName.equals("R-407D")){
            return Color.parseColor("#60542B");
        } else if (refName.equals("R-407F")){
            return Color.parseColor("#CEEA82");
        } else if (refName.equals("R-408A")){
            return Color.parseColor("#A3057F");
        } else if (refName.equals("R-409A")){
            return Color.parseColor("#C1A875");
        } else if (refName.equals("R-410A")){
            return Color.parseColor("#D8899B");
        } else if (refName.equals("R-411A")){
            return Color.parseColor("#6D28AA");
        } else if (refName.equals("R-411B")){
            return Color.parseColor("#00B2AA");
        } else if (refName.equals("R-413A")){
            return Color.parseColor("#00709E");
        } else if (refName.equals("R-414A")){
            return Color.parseColor("#B28260");
        } else if (refName.equals("R-414B")){
            return Color.parseColor("#00A5DB");
        } else if (refName.equals("R-416A")){
            return Color.parseColor("#CCE226");
        } else if (refName.equals("R-417A")){
            return Color.parseColor("#00B760");
        } else if (refName.equals("R-422A")){
            return Color.parseColor("#F4DB60");
        } else if (refName.equals("R-422D")){
            return Color.parseColor("#8CD600");
        } else if (refName.equals("R-423A")){
            return Color.parseColor("#75B2DD");
        } else if (refName.equals("R-427A")){
            return Color.parseColor("#00B27A");
        } else if (refName.equals("R-437A")){
            return Color.parseColor("#0038A8");
        } else if (refName.equals("R-438A")){
            return Color.parseColor("#5E68C4");
        } else if (refName.equals("R-507A")){
            return Color.parseColor("#00B2AA");
        } else if (refName.equals("R-508B")){
            return Color.parseColor("#004F6D");
        } else {
            // Any name not listed gets this fallback color; Color.parseColor turns each #RRGGBB
            // string into an opaque ARGB int.
            return Color.parseColor("#C6C1B2");
        }
    }


}
