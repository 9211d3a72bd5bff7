/*
 * Builds a loading dialog from the view_loading layout without showing it, so the caller must call
 * show and later dismiss.
 */
package com.belvivio.smartech.utils

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater

import com.belvivio.smartech.R

class ProgressDialog {

    companion object {

        fun progressDialog(context: Context): Dialog {
            val dialog = Dialog(context)
            dialog.setContentView(LayoutInflater.from(context).inflate(R.layout.view_loading, null))
            // Back presses and outside taps cannot close it; only code can.
            dialog.setCancelable(false)
            // The transparent window lets only the inflated layout appear.
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            return dialog
        }
    }
}
