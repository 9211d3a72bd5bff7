/*
 * Formats a float with at most two decimals, e.g. 3.14159 becomes "3.14".
 */
package com.belvivio.smartech.utils

import java.text.DecimalFormat

object Commons {
    fun getRoundValue(d: Float): String {
        return DecimalFormat("#.##").format(d).toString()
    }
}
