/*
 * Lets the user keep a single free-text note across visits to this screen. onCreate reads the note
 * from shared preferences into the text field. The clear button asks for confirmation before
 * blanking the field. onStop saves the field and closes the activity, so a cleared note is stored
 * only when the screen stops.
 */
package com.belvivio.smartech.Info

import android.app.AlertDialog
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText

import com.belvivio.smartech.R
import com.belvivio.smartech.TopMenuBarActivity
import com.belvivio.smartech.database.MDataSource
import com.belvivio.smartech.utils.Constants

class NotesActivity : TopMenuBarActivity() {
    var sharedpreferences: SharedPreferences? = null
    var btnOnClickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            displayClearDialog()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.notes_activity)

        sharedpreferences = getSharedPreferences(Constants.mypreference, Context.MODE_PRIVATE)
        val loadedNote = sharedpreferences?.getString("note", "")
        findViewById<Button>(R.id.clearButton)!!.setOnClickListener(btnOnClickListener)

        var showPreviousNote = "";

        // Treats the literal text "null" like a real null, so neither appears in the field.
        if (loadedNote != null && loadedNote != "null") {
            showPreviousNote = loadedNote;
        }
        val notes = findViewById<EditText>(R.id.noteText)
        notes?.setText(showPreviousNote)
    }

    private fun saveAndFinish() {
        val notes = findViewById<EditText>(R.id.noteText)
        // Each store gets a different form: MDataSource gets the text untrimmed with every
        // apostrophe removed, while shared preferences get it trimmed with apostrophes kept, e.g.
        // " it's " becomes " its " here and "it's" below.
        MDataSource.getInstance().preferences.notes = notes.text.toString().replace("'", "")
        sharedpreferences?.edit()?.putString("note", notes.text.trim().toString())?.apply()
        finish()
    }

    private fun displayClearDialog() {
        AlertDialog.Builder(this)
                .setTitle(getString(R.string.clear_all_questions))
                .setPositiveButton(getString(R.string.yes_caps))
                { _, _ ->
                    val noteText = findViewById<EditText>(R.id.noteText)
                    noteText?.setText("")
                }
                .setNegativeButton(getString(R.string.no_caps))
                { _, _ ->

                }
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show()

    }

    override fun onStop() {
        super.onStop()
        // Since saving also finishes, any move off this screen, even to another app, closes the
        // activity.
        saveAndFinish()
    }
}
