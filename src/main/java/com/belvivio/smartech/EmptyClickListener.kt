/*
 * A dialog click listener that does nothing, shared as one object.
 */
package com.belvivio.smartech

import android.content.DialogInterface

internal object EmptyClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {}
}
