/*
 * Shows a bar of five image buttons and handles each tap. Web, info and settings each open another
 * activity. Home either goes back or switches a tab on a main activity. Mail asks MEmail to build
 * a report; MEmail then calls onEmailCreated with the message body, a PDF and a CSV string. That
 * callback writes both files to the app's external files directory, turns them into FileProvider
 * URIs and offers them in a send chooser, choosing attachments from shared-preference flags.
 * onCreateView must run before any click or setUpHomeButtonMode, because it fills the activity and
 * button fields those use with non-null assertions.
 */
package com.belvivio.smartech

import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.pdf.PdfDocument
import android.net.Uri
import android.os.Bundle
import android.os.StrictMode
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton

import androidx.core.content.FileProvider

import com.belvivio.smartech.Info.InfoMenuActivity
import com.belvivio.smartech.database.DBHelper
import com.belvivio.smartech.database.MDataSource
import com.belvivio.smartech.project.MPreferences
import com.belvivio.smartech.utils.Constants
import com.belvivio.smartech.web.ActivityWeb

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.ArrayList

/**
 * Implementing the MEmail listener lets showEmail pass this fragment as the callback target.
 */
class TopMenuBarFragment : Fragment(), MEmail.MEmailListener {
    private var dataSource: MDataSource? = null
    private var myDbHelper: DBHelper? = null

    private var preferences: MPreferences? = null

    /**
     * Opened in onCreateView on the private preference file; it holds the emailPDF and emailCSV
     * flags that choose attachments.
     */
    var sharedPreferences: SharedPreferences? = null
    var callingActivity: Activity? = null

    var webButton: ImageButton? = null

    var mailButton: ImageButton? = null

    var infoButton: ImageButton? = null

    var settingsButton: ImageButton? = null

    var homeButton : ImageButton? = null

    /**
     * Set from outside; while it is null, the home button does a back press instead of switching
     * tabs.
     */
    var mainActivity: MainActivity? = null

    /**
     * Only read inside onCreateView, so it must be set before the view is created.
     */
    var showOnlyHomeButton = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.top_menu_bar, container, false)

        // Kept so the click handlers and the email callback can start activities from the hosting
        // activity.
        callingActivity = activity

        // The helper is handed to MEmail to build the report, and later supplies the project name
        // for the email subject.
        this.myDbHelper = DBHelper.getInstance(callingActivity, callingActivity?.applicationContext?.packageName)
        dataSource = MDataSource.getInstance()
        preferences = dataSource?.preferences

        webButton = rootView.findViewById<View>(R.id.webButton) as ImageButton
        webButton!!.setOnClickListener(webOnClickListener)

        mailButton = rootView.findViewById<View>(R.id.mailButton) as ImageButton
        mailButton!!.setOnClickListener(mailOnClickListener)

        infoButton = rootView.findViewById<View>(R.id.infoButton) as ImageButton
        infoButton!!.setOnClickListener(infoOnClickListener)

        settingsButton = rootView.findViewById<View>(R.id.settingsButton) as ImageButton
        settingsButton!!.setOnClickListener(settingsOnClickListener)

        homeButton = rootView.findViewById<View>(R.id.homeButton) as ImageButton
        homeButton!!.setOnClickListener(homeOnClickListener)

        sharedPreferences = activity?.getSharedPreferences(Constants.mypreference, Context.MODE_PRIVATE)

        if (showOnlyHomeButton) {
            setUpHomeButtonMode()
        }

        // Replace the VM policy with an empty one
        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())

        return rootView
    }

    var webOnClickListener =
        View.OnClickListener {
            val openWebActivity = Intent(callingActivity!!, ActivityWeb::class.java)
            callingActivity!!.startActivity(openWebActivity)
        }

    var mailOnClickListener =
        View.OnClickListener {
            showEmail()
        }

    var infoOnClickListener =
        View.OnClickListener {
            val infoActivity = Intent(callingActivity!!, InfoMenuActivity::class.java)
            callingActivity!!.startActivity(infoActivity)
        }

    var settingsOnClickListener =
        View.OnClickListener {
            val settingsActivity = Intent(callingActivity!!, SettingsActivity::class.java)
            callingActivity!!.startActivity(settingsActivity)
        }

    var homeOnClickListener =
        View.OnClickListener {
            // The homePressed flag on the shared MDataSource is set before the back press, so it
            // is already in place when navigation happens.
            if (mainActivity == null) {
                MDataSource.getInstance().homePressed = true
                callingActivity!!.onBackPressed()
            } else {
                mainActivity!!.showSuperheatSubcoolTab()
            }
        }

    /**
     * INVISIBLE keeps the mail and info slots in the layout, while GONE frees the settings slot;
     * the web button is left as it was.
     */
    fun setUpHomeButtonMode() {
        mailButton!!.visibility = View.INVISIBLE
        infoButton!!.visibility = View.INVISIBLE
        settingsButton!!.visibility = View.GONE
        homeButton!!.visibility = View.VISIBLE
    }

    /**
     * The result does not come back from this call; MEmail delivers it through onEmailCreated.
     */
    private fun showEmail() {
        val mEmail = MEmail(callingActivity, this)
        mEmail.createEmailString(dataSource, myDbHelper)
    }

    override fun onEmailCreated(email: MEmail, datasource: MDataSource, emailString: String, pdfAttachment: PdfDocument, csvString: String) {
        val projectDetailsMap = myDbHelper!!.projectDetailsDataMap
        val projectName: String? = projectDetailsMap["projectName"] as String?

        val emailSubject = if (projectName != null && projectName.isNotEmpty()) {
            getString(R.string.email_subject) + " (" + projectName + ")"
        } else {
            getString(R.string.email_subject)
        }

        // SEND_MULTIPLE with an EXTRA_STREAM list carries zero, one or two attachments in the same
        // intent.
        val emailIntent = Intent(Intent.ACTION_SEND_MULTIPLE)
        emailIntent.type = "text/plain"

        emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject)
        emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(emailString))

        val uris = ArrayList<Uri>()

        // Both files are written and turned into URIs on every send, whatever the flags say. The
        // authority is the package name plus ".provider".
        val savePdf = savePdf(activity, pdfAttachment)
        val authorities_pdf = activity.applicationContext.packageName.toString() + ".provider"
        val uri = FileProvider.getUriForFile(activity, authorities_pdf, savePdf)

        val saveCSV = saveCSV(activity, csvString)
        val authorities_csv = activity.applicationContext.packageName.toString() + ".provider"
        val uri_csv = FileProvider.getUriForFile(activity, authorities_csv, saveCSV)

        // Only a stored value of 1 attaches the file; any other value, or a missing key read as 0,
        // leaves it out.
        if (sharedPreferences != null && sharedPreferences!!.getInt("emailPDF", 0) == 1
        ) {
            uris.add(uri)
        }

        if (sharedPreferences != null && sharedPreferences!!.getInt("emailCSV", 0) == 1) {
            uris.add(uri_csv)
        }

        // When neither key exists, both files are attached and both flags are saved as 1, so later
        // sends follow the saved flags. If only emailPDF exists, this branch is skipped and a
        // missing emailCSV reads as 0.
        if (sharedPreferences != null && !sharedPreferences!!.contains("emailPDF")) {
            if (sharedPreferences != null && !sharedPreferences!!.contains("emailCSV")) {
                uris.add(uri)
                uris.add(uri_csv)
                sharedPreferences?.edit()?.putInt("emailPDF", 1)?.apply()
                sharedPreferences?.edit()?.putInt("emailCSV", 1)?.apply()
            }
        }

        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)

        // The chooser is started for a result with request code 12345.
        startActivityForResult(
            Intent.createChooser(emailIntent, getString(R.string.email_subject)),
            12345
        )
    }

    /**
     * Writes the PDF under a fixed name, replacing the previous report. On FileNotFoundException
     * or IOException the error is logged and the same File is still returned.
     */
    private fun savePdf(context: Context, pdfAttachment: PdfDocument): File {
        val fileName = "/Belvivio_SmarTech_Report.pdf"

        // getExternalFilesDir(null) is the app-specific external root; File joins the name beneath
        // it as a child.
        val file = File(context.getExternalFilesDir(null), fileName)

        try {
            val outputStream: OutputStream = FileOutputStream(file)
            pdfAttachment.writeTo(outputStream)
            outputStream.flush()
            outputStream.close()
        } catch (e: FileNotFoundException) {
            Log.e("TAG", e.message, e)
        } catch (e: IOException) {
            Log.e("TAG", e.message, e)
        }

        return file
    }

    /**
     * Open, write and close each have their own try block. If the open fails, fos stays null, the
     * safe calls skip the write and close, and the path is still returned.
     */
    private fun saveCSV(context: Context, csvString: String):File {
        var fos: FileOutputStream? = null
        val fileName = "/Belvivio_SmarTech_Report.csv"

        val file = File(context.getExternalFilesDir(null), fileName)

        try {
            fos = FileOutputStream(file)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }
        try {
            // Kotlin's toByteArray encodes the text as UTF-8 by default.
            fos?.write(csvString.toByteArray())
        } catch (e: IOException) {
            e.printStackTrace()
        }
        try {
            fos?.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return file
    }
}
