/*
 * Places a TopMenuBarFragment in R.id.topLayout and can send the user back after home was pressed.
 * onCreate creates the fragment, and the first onResume commits it with the subclass's
 * showOnlyHomeButton, so subclasses set that flag after super.onCreate. Each onResume then calls
 * onBackPressed when goBackOnHomePressed is true and MDataSource reports homePressed.
 */
package com.belvivio.smartech

import android.app.Activity
import android.os.Bundle
import com.belvivio.smartech.database.MDataSource

open class TopMenuBarActivity : Activity() {

    var mTopMenuBarFragment: TopMenuBarFragment? = null
    var fragmentAdded: Boolean? = null

    var goBackOnHomePressed: Boolean? = true // default is true
    var showOnlyHomeButton: Boolean? = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setUpTopMenuBar()
    }

    override fun onResume() {
        super.onResume()
        addTopMenuBar()
        goBackIfHomePressed()

    }

    fun setUpTopMenuBar() {
        mTopMenuBarFragment = TopMenuBarFragment()
        fragmentAdded = false

    }

    fun addTopMenuBar() {
        // fragmentAdded stops later resumes from committing the fragment again.
        if (!fragmentAdded!!) {
            val transaction = fragmentManager.beginTransaction()

            mTopMenuBarFragment!!.showOnlyHomeButton = showOnlyHomeButton!!

            // replace, so a bar restored with the saved state is not kept beside the new one
            transaction.replace(R.id.topLayout, mTopMenuBarFragment)
            transaction.commit()
            fragmentAdded = true
        }
    }

    fun goBackIfHomePressed() {
        if (goBackOnHomePressed!! && MDataSource.getInstance().homePressed)
            onBackPressed()

    }
}
