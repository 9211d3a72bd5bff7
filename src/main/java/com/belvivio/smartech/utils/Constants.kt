/*
 * Holds names used with shared preferences: mypreference is the file NotesActivity opens, and each
 * other value is a key string ending in "Key".
 */
package com.belvivio.smartech.utils

class Constants {
    companion object {

        val mypreference = "mypref"

        val firstName = "firstNameKey"

        val lastName = "lastNameKey"

        val email = "emailKey"

        val phone = "phoneKey"

        val supplyAirEditText = "supplyAirEditTextKey"

        val returnAirEditText = "returnAirEditTextKey"

        val targetSuperheatField = "targetSuperheatFieldKey"

        val targetSubcoolField = "targetSubcoolFieldKey"

        val subcoolDifferenceField = "subcoolDifferenceFieldKey"

        val targetSuperheatDifferenceField = "targetSuperheatDifferenceFieldKey"
    }
}
