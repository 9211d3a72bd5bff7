/*
 * Shows a sign-up form behind a license-acceptance gate and, once the user accepts and submits
 * valid details, stores them in shared preferences and hands them to an email app as an HTML body
 * plus a CSV attachment. onCreate binds the views, disables every input and both buttons, and
 * fills in the license text, and the radio group listener then enables or disables them all
 * together. Submitting validates the fields, commits the four values, then builds one of two share
 * intents depending on whether the device runs Android 10 or later. When the chooser returns with
 * emailTag, or when the user taps skip, a firstLoad flag is stored and MainActivity is started
 * before this activity finishes.
 */
package com.belvivio.smartech

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Paint
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.core.content.FileProvider

import com.belvivio.smartech.database.MDataSource
import com.belvivio.smartech.project.MPreferences
import com.belvivio.smartech.project.Utility
import com.belvivio.smartech.utils.Constants

import org.jetbrains.anko.intentFor

@Suppress("DEPRECATION")
class SignUpActivity : Activity() {

    /**
     * PREFS_NAME names a preference file separate from Constants.mypreference; in this activity it
     * holds only the firstLoad flag, which both exit paths write.
     */
    companion object {
        const val PREFS_NAME = "MyPrefsFile"
    }

    /**
     * The view fields stay null until onCreate binds them, and the listeners dereference them with
     * !!, so they depend on onCreate having run first.
     */
    var firstNameField: EditText? = null
    var lastNameField: EditText? = null
    var emailField: EditText? = null
    var phoneField: EditText? = null

    var submitButton: Button? = null

    private var dataSource: MDataSource? = null
    private var preferences: MPreferences? = null

    private var sharedpreferences: SharedPreferences? = null

    var legalText: TextView? = null
    var acceptButton: RadioButton? = null
    var doNotAcceptButton: RadioButton? = null
    var termsRadioGroup: RadioGroup? = null

    /**
     * Request code passed with the chooser in both send paths; onActivityResult reacts only when
     * it sees this value and ignores any other code.
     */
    var emailTag = 12345

    /**
     * Validation runs every check in order before deciding, so error ends up holding the message
     * of the last check that failed.
     */
    var submitOnClickListener: View.OnClickListener =
        View.OnClickListener {
            var inValidInput = false
            var error = ""

            if (!Utility.checkIfEditTextIsValid(firstNameField) ||
                !Utility.checkIfEditTextIsValid(lastNameField) ||
                !Utility.checkIfEditTextIsValid(emailField) ||
                !Utility.checkIfEditTextIsValid(phoneField)
            ) {
                inValidInput = true
                error = getString(R.string.make_sure_fields_filled_out)
            }

            // This check runs even when a field is empty, so its message replaces the fill-out
            // message: with an empty phone and a rejected email, the dialog shows the valid-email
            // text.
            if (Utility.isTheEmailStringInvalid(emailField)) {
                inValidInput = true
                error = getString(R.string.enter_valid_email)
            }

            if (inValidInput) {
                displayAlertDialog(getString(R.string.invalid_input), error)
            } else {


                // sharedpreferences is assigned in onCreate, so it is non-null by the time a click
                // can arrive.
                val editor: SharedPreferences.Editor = sharedpreferences!!.edit()
                editor.putString(Constants.firstName, firstNameField!!.text.toString())
                editor.putString(Constants.lastName, lastNameField!!.text.toString())
                editor.putString(Constants.email, emailField!!.text.toString())
                editor.putString(Constants.phone, phoneField!!.text.toString())

                // commit writes synchronously, so the four values are stored before the email app
                // takes over; its boolean result is not checked.
                editor.commit()

                // Android 10 and later take the FileProvider path with a content URI; older
                // releases take the mailto path with a file URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    sendEmailForAndroidTen()
                } else {
                    sendEmail()
                }
            }
        }

    /**
     * The group and checked-id arguments are ignored and both buttons are read again; if neither
     * is checked, for example after a cleared selection, the enabled state is left as it was.
     */
    private var radioClickListener: RadioGroup.OnCheckedChangeListener =
        RadioGroup.OnCheckedChangeListener { _, _ ->
            if (acceptButton!!.isChecked) {
                enableButtons(true)
            } else if (doNotAcceptButton!!.isChecked) {
                enableButtons(false)
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout must be set before any findViewById call below, or those lookups return null
        // and the !! calls throw.
        setContentView(R.layout.sign_up_activity)

        submitButton = findViewById(R.id.submitButton)
        submitButton!!.setOnClickListener(submitOnClickListener)

        firstNameField = findViewById(R.id.firstNameField)
        lastNameField = findViewById(R.id.lastNameField)
        emailField = findViewById(R.id.emailField)
        phoneField = findViewById(R.id.phoneField)

        legalText = findViewById(R.id.legalText)
        termsRadioGroup = findViewById(R.id.termsRadioGroup)
        // The listener is attached before acceptButton and doNotAcceptButton are assigned, which
        // works because it only fires on a later user selection, after onCreate has finished.
        termsRadioGroup!!.setOnCheckedChangeListener(radioClickListener)
        acceptButton = findViewById(R.id.acceptButton)
        doNotAcceptButton = findViewById(R.id.doNotAcceptButton)

        dataSource = MDataSource.getInstance()

        preferences = dataSource?.preferences

        // Private preference file that receives the four sign-up values when the form is
        // submitted.
        sharedpreferences = getSharedPreferences(Constants.mypreference, Context.MODE_PRIVATE)

        // Everything starts disabled, so neither the form nor skip can be used until the accept
        // button is checked.
        enableButtons(false)
        populateLegalText()
        setupHyperlink()

        val skipButton = findViewById<Button>(R.id.skipButton)
        // Skip follows the same exit as onActivityResult but saves no sign-up data and sends
        // nothing.
        skipButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {

                val preferences: SharedPreferences = getSharedPreferences(
                    PREFS_NAME,
                    0
                )
                // apply writes asynchronously, unlike the commit used for the sign-up fields.
                preferences.edit().putBoolean("firstLoad", true).apply()

                // CLEAR_TOP removes any activities above an existing MainActivity in the task, and
                // finish then drops this screen, so back does not return to sign-up.
                startActivity(
                    intentFor<MainActivity>()
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                )
                finish()
            }

        })
    }

    /**
     * Makes the privacy-policy label look like a link and opens a fixed web page in a viewer app
     * when it is tapped.
     */
    private fun setupHyperlink() {
        var privacySectionTextView = findViewById<TextView>(R.id.privacypolicy)
        privacySectionTextView.movementMethod = LinkMovementMethod.getInstance()
        // OR-ing keeps the existing paint flags and adds only the underline.
        privacySectionTextView.paintFlags = privacySectionTextView.paintFlags or Paint.UNDERLINE_TEXT_FLAG

        privacySectionTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val privacypolicy = Intent(Intent.ACTION_VIEW)
                privacypolicy.data = Uri.parse("https://acme-tooling.example/privacy-policy/")
                startActivity(privacypolicy)
            }

        })
    }

    /**
     * resultCode and data are not checked, so any return from the chooser with emailTag, sent or
     * cancelled, marks firstLoad and moves on to MainActivity.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)


        if (requestCode == emailTag) {

            val preferences: SharedPreferences = getSharedPreferences(
                PREFS_NAME,
                0
            )
            preferences.edit().putBoolean("firstLoad", true).apply()

            startActivity(
                intentFor<MainActivity>()
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            )
            finish()


        }
    }

    /**
     * Toggles the four text fields and both buttons together; the skip button is looked up again
     * on each call and null-checked instead of being kept in a field.
     */
    private fun enableButtons(enable: Boolean) {
        enableEditText(firstNameField, enable)
        enableEditText(lastNameField, enable)
        enableEditText(emailField, enable)
        enableEditText(phoneField, enable)

        if (submitButton != null) submitButton!!.isEnabled = enable
        val mSkipButton = findViewById<Button>(R.id.skipButton)
        if (mSkipButton != null) mSkipButton.isEnabled = enable
    }

    /**
     * Throws a NullPointerException if textField is null; otherwise switches the field's
     * focusability and enabled state together.
     */
    private fun enableEditText(textField: EditText?, enable: Boolean) {
        if (enable) {
            textField!!.isFocusableInTouchMode = enable
        } else {
            textField!!.clearFocus()
        }
        // setFocusable(false) also clears focusable-in-touch-mode, which is why the enable branch
        // restores it before re-enabling.
        textField.isFocusable = enable
        textField.isEnabled = enable
    }

    /////////////////The use of this method will make it easier to display alert dialogs///////////
    fun displayAlertDialog(title: String?, message: String?) {
        // The positive button's handler is empty, so tapping it only dismisses the dialog; the
        // submit listener is the caller in this activity.
        AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(
                android.R.string.yes
            ) { _, _ ->

            }
            .setIcon(android.R.drawable.ic_dialog_alert)
            .show()
    }

    @Suppress("DEPRECATION")
    private fun sendEmail() {
        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mailto, and the
        // recipient is carried in the URI rather than in EXTRA_EMAIL.
        val emailIntent = Intent(Intent.ACTION_SENDTO)
        emailIntent.data = Uri.parse("mailto:signup@acme-tooling.example")
        emailIntent.putExtra(
            Intent.EXTRA_SUBJECT,
            getString(R.string.smartech_app_sign_up)
        )

        // Utility.getSignUpEmailBody returns HTML that Html.fromHtml turns into styled text before
        // it is put in the intent.
        emailIntent.putExtra(
            Intent.EXTRA_TEXT,
            Html.fromHtml(
                Utility.getSignUpEmailBody(
                    firstNameField!!.text.toString(), lastNameField!!.text.toString(),
                    emailField!!.text.toString(), phoneField!!.text.toString(), applicationContext, false
                )
            )
        )
        // The CSV text is written to a file by saveSignUpCSV, and that file is attached through a
        // file URI.
        emailIntent.putExtra(
            Intent.EXTRA_STREAM, Uri.fromFile(
                Utility.saveSignUpCSV(
                    this,
                    Utility.getCSVString(
                        firstNameField!!.text.toString(), lastNameField!!.text.toString(),
                        emailField!!.text.toString(), phoneField!!.text.toString(), applicationContext
                    ), false
                )
            )
        )

        // Started for a result with emailTag so that onActivityResult runs once the user returns
        // from the chooser or the chosen app.
        startActivityForResult(
            Intent.createChooser(
                emailIntent, resources.getString(R.string.smartech_app_sign_up)
            ), emailTag
        )
    }

    /**
     * Uses ACTION_SEND with the message/rfc822 type, passes the recipient as an EXTRA_EMAIL array,
     * and attaches the CSV through a content URI.
     */
    private fun sendEmailForAndroidTen() {
        val emailIntent = Intent(Intent.ACTION_SEND)
        emailIntent.type = "message/rfc822"
        val destination = arrayOf("signup@acme-tooling.example")
        emailIntent.putExtra(Intent.EXTRA_EMAIL, destination)
        emailIntent.putExtra(
            Intent.EXTRA_SUBJECT,
            getString(R.string.smartech_app_sign_up)
        )

        // The first name is wrapped in a font tag only for the HTML body; the CSV below still uses
        // the raw field text.
        val firstName = "<font color=#ff0000>" + firstNameField!!.text.toString() + "</font>"
        val lastName = lastNameField!!.text.toString()
        val email = emailField!!.text.toString()
        val phone = phoneField!!.text.toString()

        emailIntent.putExtra(
            Intent.EXTRA_TEXT,
            Html.fromHtml(
                Utility.getSignUpEmailBody(
                    firstName, lastName,
                    email, phone, applicationContext, false
                )
            )
        )

        var uri: Uri


        // The authority, package name plus ".provider", must match a FileProvider declared in the
        // manifest whose paths cover the CSV's location, otherwise getUriForFile throws
        // IllegalArgumentException.
        uri = FileProvider.getUriForFile(
            this@SignUpActivity,
            applicationContext.packageName.toString() + ".provider",
            Utility.saveSignUpCSV(
                this@SignUpActivity, Utility.getCSVString(
                    firstNameField!!.text.toString(), lastNameField!!.text.toString(),
                    emailField!!.text.toString(), phoneField!!.text.toString(), applicationContext
                )
                , false
            )
        )


        emailIntent.putExtra(
            Intent.EXTRA_STREAM, uri
        )
        // If ActivityNotFoundException is thrown, it is swallowed: the user stays on this screen
        // with the values already committed, and onActivityResult does not run.
        try {
            startActivityForResult(
                Intent.createChooser(
                    emailIntent, resources.getString(R.string.smartech_app_sign_up)
                ), emailTag
            )


        } catch (exception: ActivityNotFoundException) {
            // no app can handle the e-mail; ignored
        }
    }

    private fun populateLegalText() {
        // Fills the legal view with a fixed license text built by string concatenation, using
        // blank lines between sections and non-breaking spaces in a few places.
        legalText!!.text =
            "IMPORTANT: PLEASE READ THIS LICENSE CAREFULLY BEFORE USING THIS SOFTWARE.\n\n" +
                    "1. LICENSE\n" +
                    "\n" +
                    "By installing and/or using SmarTech Digital Manifold App (\"Software\") containing this software, you (\u201cLicensee\u201d) agree that this End User License Agreement (EULA) is a legally binding and valid contract and agree to be bound by it. You agree to abide by the intellectual property laws and all of the terms and conditions of this Agreement.\n" +
                    "\n" +
                    "Your use of SmarTech Digital Manifold App indicates your acceptance of this license agreement and warranty.\n" +
                    "Subject to the terms of this Agreement, Acme Tooling Corp. grants to you a limited, non-exclusive, non-transferable license, without right to sub-license, to use SmarTech Digital Manifold App in accordance with this Agreement and any other written agreement with Acme Tooling Corp. Acme Tooling Corp. does not transfer the title of SmarTech Digital Manifold App to you; the license granted to you is not a sale.\n" +
                    "\n" +
                    "If you do not agree to be bound by this agreement, the SmarTech Digital Manifold App must be immediately removed from your device.\n" +
                    "\n" +
                    "2. DISTRIBUTION\n" +
                    "\n" +
                    "SmarTech Digital Manifold App and the license herein granted shall not be copied, shared, distributed, re-sold, offered for re-sale, transferred or sub-licensed in whole or in part.\u00a0Licensee acknowledges that the Software and its structure, organization, and source code constitute valuable Intellectual Property of Acme Tooling Corp. and Licensee agrees that it shall not, nor shall it permit, assist or encourage any third party to: (a) copy, modify adapt, alter, translate or create derivative works from the Software; (b) merge the Software into any other software or use the Software to develop any application or program having the same primary function as the Software; (c) sublicense, distribute, sell, lease, rent, loan, or otherwise transfer the Software; (d) \"share\" use of the Software with anyone else; (e) make the Software available over the Internet, a company or institutional intranet, or any similar networking technology; (f) reverse compile, reverse engineer, decompile, disassemble, or otherwise attempt to derive the source code for the Software; or (g) otherwise exercise any rights in or to the Software, except as permitted in this Agreement.\n" +
                    "\n" +
                    "3. USER AGREEMENT\n" +
                    "\n" +
                    "3.1 Use\n" +
                    "\n" +
                    "Your license to use SmarTech Digital Manifold App is limited to the number of licenses acquired by you. You shall not allow others to use, copy or evaluate copies of SmarTech Digital Manifold App.\n" +
                    "\n" +
                    "3.2 Use Restrictions\n" +
                    "\n" +
                    "You shall use SmarTech Digital Manifold App in compliance with all applicable laws and not for any unlawful purpose.\n" +
                    "\n" +
                    "3.3 Copyright Restriction\n" +
                    "\n" +
                    "This Software contains copyrighted material, trade secrets and other proprietary material. You shall not, and shall not attempt to, modify, reverse engineer, disassemble or decompile SmarTech Digital Manifold App. Nor can you create any derivative works or other works that are based upon or derived from SmarTech Digital Manifold App in whole or in part.\n" +
                    "\n" +
                    "Acme Tooling Corp. name, logo and graphics file that represents SmarTech Digital Manifold App shall not be used in any way to promote products developed with SmarTech Digital Manifold App. Acme Tooling Corp. retains sole and exclusive ownership of all right, title and interest in and to SmarTech Digital Manifold App and all Intellectual Property rights relating thereto.\n" +
                    "\n" +
                    "Copyright law and international copyright treaty provisions protect all parts of SmarTech Digital Manifold App, products and services. No program, code, part, image, audio sample, or text may be copied or used in any way by the user except as intended within the bounds of the single user program. All rights not expressly granted hereunder are reserved for Acme Tooling Corp..\n" +
                    "\n" +
                    "3.4 Limitation of Responsibility\n" +
                    "\n" +
                    "You hereby agree to indemnify, hold harmless, and defend Acme Tooling Corp., its employees, agents and distributors against any and all claims, proceedings, demand and costs resulting from or in any way connected with your use of Acme Tooling Corp. Software.\n" +
                    "\n" +
                    "In no event (including, without limitation, in the event of negligence) will Acme Tooling Corp., its employees, agents or distributors be liable for any direct, consequential, incidental, indirect, special, exemplary or punitive damages whatsoever(including, without limitation, damages for loss of profits, loss of use, business interruption, loss of information or data, or pecuniary loss), however caused and under any theory of liability, in connection with or arising in any way out of or related to this Agreement, SmarTech Digital Manifold App or the use or inability to use SmarTech Digital Manifold App or the furnishing, performance or use of any other matters hereunder whether based upon contract, tort or any other theory including negligence.\n" +
                    "\n" +
                    "3.5 Warranties\n" +
                    "\n" +
                    "Except as expressly stated in writing, Acme Tooling Corp. makes no representation or warranties in respect of this Software and expressly excludes all other warranties, expressed or implied, oral or written, including, without limitation, any implied warranties of merchantable quality or fitness for a particular purpose.\n" +
                    "\n" +
                    "3.6 Governing Law\n" +
                    "\n" +
                    "This Agreement shall be governed by the laws of the state of Florida. You hereby irrevocably agree to and submit to the non-exclusive jurisdiction of the courts of Florida. If any provision shall be considered unlawful, void or otherwise unenforceable, then that provision shall be deemed severable from this License and not affect the validity and enforceability of any other provisions.\n" +
                    "\n" +
                    "3.7 Termination\n" +
                    "\n" +
                    "Any failure to comply with the terms and conditions of this Agreement will result in automatic and immediate termination of this license. Upon termination of this license granted herein for any reason, you agree to immediately cease use of SmarTech Digital Manifold App and destroy all copies of SmarTech Digital Manifold App supplied under this Agreement.\u00a0\n" +
                    "\n" +
                    "4. DISCLAIMER OF WARRANTY\n" +
                    "\n" +
                    "THIS SOFTWARE AND THE ACCOMPANYING FILES ARE SOLD \"AS IS\" AND WITHOUT WARRANTIES AS TO PERFORMANCE OR MERCHANTABILITY OR ANY OTHER WARRANTIES WHETHER EXPRESSED OR IMPLIED. THIS DISCLAIMER CONCERNS ALL FILES GENERATED AND EDITED BY SMARTECH DIGITAL MANIFOLD APP AS WELL.\n" +
                    "\n" +
                    "5. CONSENT OF USE OF DATA\n" +
                    "\n" +
                    "You agree that Acme Tooling Corp. may collect and use information gathered in any manner as part of the product support services provided to you, if any, related to SmarTech Digital Manifold App. Acme Tooling Corp. may also use this information to provide notices to you which may be of use or interest to you.\n" +
                    "\n"


    }
}
