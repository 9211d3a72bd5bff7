package com.belvivio.smartech

import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.PopupMenu
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.belvivio.smartech.database.DBHelper
import com.belvivio.smartech.database.MDataSource
import com.belvivio.smartech.project.MPreferences
import com.belvivio.smartech.project.MProject
import com.belvivio.smartech.utils.Commons
import org.jetbrains.anko.doAsync
import java.math.BigDecimal
import java.math.MathContext
import java.util.TimerTask

class SuperheatSubcoolActivity : TopMenuBarActivity() {

    var lineSize: String? = null

    var sharedpreferences: SharedPreferences? = null
    private var measuredDewPointTextView: TextView? = null
    var measuredLiqLeavingTemperatureTextView: TextView? = null
    private var lowSideTextView: TextView? = null
    private var highSideTextView: TextView? = null
    var connectButton: Button? = null
    private var refrigerantButton: Button? = null

    private var measuredDewPointEditText: EditText? = null
    var measuredLiqLeavingTemperatureEditText: EditText? = null
    var lowSideEditText: EditText? = null
    private var highSideEditText: EditText? = null

    private var project: MProject? = null
    internal var ultrunProject: UltrunProject? = null

    private var dataSource: MDataSource? = null
    private var myDbHelper: DBHelper? = null

    var vent: String? = null

    var oldMdewPoint = 0f
    var oldMliqLeavePo = 0f

    private var preferences: MPreferences? = null
    var meterType: String? = null
    private var timerTask: meterReadTimerTask? = null

    var vaporSaturationTextView: TextView? = null
    var liqudSaturationTextView: TextView? = null

    private var extraLargeIndoorWetBulb: TextView? = null
    private var indoorWetBulbTextView: TextView? = null
    private var outdoorDryBulbTextView: TextView? = null
    var indoorWetBulbEditText: EditText? = null
    var outdoorDryBulbEditText: EditText? = null
    var superHeatTargetTextView: TextView? = null
    var subCoolTargetTextView: TextView? = null
    private var targetActualDiffTextView: TextView? = null
    internal var ultrunConnect: UltrunConnect? = null

    private inner class meterReadTimerTask : TimerTask() {

        override fun run() {
            val handler = Handler()
            handler.post {
                checkForAmbientTempChange()
                grabDefaultValuesFromMeter()
            }
        }


    }

    override fun onCreate(savedInstanceState: Bundle?) {

        showOnlyHomeButton = false
        goBackOnHomePressed = false

        preferences = MPreferences(this)
        val fc = FindButtonCreator(preferences!!, this)
        val mainLayoutId = fc.findMainLayout()

        setContentView(mainLayoutId)

        // Runs after setContentView so the layout, which holds R.id.topLayout, exists before the
        // bar is set up. Both flags above are read later, when onResume adds the bar and checks
        // the home flag.
        super.onCreate(savedInstanceState)

        vent = ""

        showConnectPopup()

        lowSideEditText = findViewById(R.id.lowSideEditText) as EditText

        measuredDewPointEditText = findViewById(R.id.measuredDewPointEditText) as EditText

        populateRefrigerantButton()


        refrigerantButton!!.setOnClickListener {
            showRefrigerantMenu(refrigerantButton)
        }

        // reload the refrigerant table and refresh all values
        connectButton?.setOnClickListener {
            // The table reload runs in the background. The calls below do not wait for it, so they
            // may still use the previous table.
            doAsync {
                val refId = sharedpreferences?.getInt("refID", 0)
                project!!.temperaturePressArray = myDbHelper!!.getTemperaturePress(refId!!)
            }
            populateRefrigerantButton()
            populateConnectButton()
            performCalcs()
            populateTextViews()
            populateDeltaT()
            dataSource!!.homePressed = false
        }

        ultrunConnect = UltrunConnect(this)
        ultrunConnect!!.populateConnectButton()








        addListeners(true)


    }

    fun showRefrigerantMenu(v: View?) {
        val popup = PopupMenu(this, v)
        popup.menuInflater.inflate(R.menu.refrigerant_menu, popup.menu)
        popup.setOnMenuItemClickListener { item ->


            val id = item.itemId
            // Each menu item sets a dew id and a refrigerant id as a pair. An item not listed
            // leaves both at 0, which is also the default read back elsewhere.
            var dewId = 0
            var refrigerantId = 0
            if (id == R.id.action_410a) {
                dewId = 2
                refrigerantId = 1
            } else if (id == R.id.action_407c) {
                dewId = 3
                refrigerantId = 2
            } else if (id == R.id.action_134a) {
                dewId = 5
                refrigerantId = 3
            } else if (id == R.id.action_404a) {
                dewId = 7
                refrigerantId = 4
            } else if (id == R.id.action_22) {
                dewId = 9
                refrigerantId = 5
            }

            val editor = sharedpreferences!!.edit()
            editor.putInt("refID", refrigerantId)
            editor.putInt("dewId", dewId)
            // apply() writes to disk later, but the in-memory preferences update at once, so
            // populateRefrigerantButton sees the new refID.
            editor.apply()

            populateRefrigerantButton()
            // The table reload finishes after this listener returns, so a calculation started
            // right away may still use the previous refrigerant's table.
            doAsync {
                project?.temperaturePressArray = myDbHelper!!.getTemperaturePress(refrigerantId)
            }

            true
        }
        popup.show()
    }

    fun populateRefrigerantButton() {
        // grab a refrigerant id based on id stored in shared preferences, use it to populate refrigerant button text

        sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this)
        val refId = sharedpreferences!!.getInt("refID", 0)

        // refId is 0 when no refrigerant has been chosen yet.
        val refrigerantName = myDbHelper!!.getRefrigerantName(refId)

        refrigerantButton!!.text = refrigerantName
    }

    private fun showConnectPopup() {
        project!!.setVessel(vent!!)
        val fragment = FragmentManager.findFragment<Fragment>(connectButton!!)
        if (fragment != null) {
            fragment.fragmentManager!!.popBackStackImmediate()
        }
        dataSource!!.homePressed = false
        ultrunConnect!!.showConnectPopup()
    }

    fun checkForAmbientTempChange() {
        sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this)

        //check if we have new dew and liq temps available to display
        if (project!!.m_MeasuredDewPoint != oldMdewPoint || project!!.getm_MeasuredLiquidLeavingPressure() != oldMliqLeavePo) {

            populateSaturationTextViews()

            //backup current values as old values
            oldMdewPoint = project!!.m_MeasuredDewPoint
            oldMliqLeavePo = project!!.getm_MeasuredLiquidLeavingPressure()
        }
    }



    fun populateConnectButton() {

    }


    fun grabDefaultValuesFromMeter() {

    }

    private fun addListeners(manualInput: Boolean?) {
        lowSideEditText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Text that already matches the project's value is ignored, so writing the
                // project's own value into the field neither stores it nor recalculates.
                if (s.toString() == project!!.getm_MeasuredSuctionLinePressureString()) {
                    return
                }
                project!!.setm_MeasuredSuctionLinePressureWithString(s.toString())
                try {
                    // Stores the parsed value, so "50" is saved as "50.0". Text that doesn't
                    // parse, such as empty or "-", leaves the saved value as it was, though the
                    // project has already taken the raw string.
                    sharedpreferences?.edit()?.putString("lowSideEditText", s.toString().toDouble().toString())?.apply()
                } catch (e: NumberFormatException) {
                }
                // Only manual input triggers recalculation.
                if (manualInput!!) {
                    doAsync {
                        performCalcs()
                        populateSaturationTextViews()
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })
    }

    private fun populateSaturationTextViews() {
        doAsync {
            val refId = sharedpreferences?.getInt("refID", 0)
            val dewId = sharedpreferences?.getInt("dewId", 0)

            // value1 is null when the preferences are not loaded, which clears the text view.
            val value1 = if (refId != null) getSaturationText(refId, project!!.getm_MeasuredSuctionLinePressure()) else null
            runOnUiThread {
                vaporSaturationTextView!!.text = value1
                sharedpreferences?.edit()?.putString("vaporSaturationTextView", vaporSaturationTextView?.text.toString())?.apply()
            }

            // the liquid side uses the dew id when one is set, otherwise the refrigerant id
            if (dewId!! > 0) {
                val value2 = getSaturationText(dewId, project!!.getm_MeasuredLiquidLeavingPressure())
                runOnUiThread {
                    liqudSaturationTextView!!.text = value2
                    sharedpreferences?.edit()?.putString("liqudSaturationTextView", liqudSaturationTextView?.text.toString())?.apply()
                }
            } else {
                val value3 = getSaturationText(refId!!, project!!.getm_MeasuredLiquidLeavingPressure())
                runOnUiThread {
                    liqudSaturationTextView!!.text = value3
                    sharedpreferences?.edit()?.putString("liqudSaturationTextView", liqudSaturationTextView?.text.toString())?.apply()
                }
            }
        }
    }



    fun performCalcs() {
        doAsync {
            project!!.performSuctionCalc(true)
            project!!.performLiquidLeaveCalc(true)

            sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this@SuperheatSubcoolActivity)

            val mdewPoint = project!!.getm_MeasuredSuctionLinePressure()

            // This call starts its own background work and returns before the saturation views
            // change.
            populateSaturationTextViews()

            runOnUiThread {
                // Shows the suction line pressure plus the same 14.7 offset used in
                // getSaturationText, e.g. 118 becomes 132.7.
                measuredDewPointTextView!!.text = (mdewPoint.toFloat() + 14.7f).toString()
            }


            val editor = sharedpreferences!!.edit()

            editor.putString("measuredDewPointTextView", measuredDewPointTextView!!.text.toString())

            editor.putString("measuredLiqLeavingTemperatureEditText", measuredLiqLeavingTemperatureEditText!!.text.toString())


            runOnUiThread {
                // Values below 14 show "Low" and values above 80.5 show "High". Anything in
                // between is rounded.
                if (project!!.m_TemperatureConvertedFromTrim < 14)
                    extraLargeIndoorWetBulb!!.text = "Low"
                else if (project!!.m_TemperatureConvertedFromTrim > 80.5)
                    extraLargeIndoorWetBulb!!.text = "High"
                else
                    extraLargeIndoorWetBulb!!.text = Commons.getRoundValue(project!!.m_TemperatureConvertedFromTrim)

                var outdoor = 0f

                try {
                    // Every character except digits and dots is stripped before parsing, so "95°F"
                    // reads as 95. Empty text fails to parse and leaves 0.
                    outdoor = outdoorDryBulbEditText!!.text.toString().replace("[^\\d.]".toRegex(), "").toFloat()
                } catch (e: NumberFormatException) {

                }

                outdoorDryBulbTextView!!.text = Commons.getRoundValue(outdoor)
            }
        }
    }


    private fun populateTextViews() {

    }



    private fun populateDeltaT() {

    }

    fun populateTargetActualDiffTextViews() {
        runOnUiThread {
            Log.v("subCoolTargetTextView", preferences!!.getm_SubCoolTarget())
            subCoolTargetTextView!!.text = sharedpreferences?.getString("targetSubcoolField", "").toString()

            // target 1 uses the stored superheat target, otherwise it is computed from the wet and dry bulb values
            if (sharedpreferences?.getInt("target", 0) == 1) {
                try {
                    // When the stored target does not parse, both the view and the email field
                    // keep their previous text.
                    superHeatTargetTextView!!.text = Commons.getRoundValue(sharedpreferences?.getString("targetSuperheatField", "").toString().toFloat())
                    sharedpreferences?.edit()?.putString("emailTargetSuperHeatField",
                            Commons.getRoundValue(sharedpreferences?.getString("targetSuperheatField", "").toString().toFloat()))?.apply()
                } catch (e: NumberFormatException) {
                }
            } else {
                var outdoorDryBulb = 0f
                var indoorWetBulb = 0f
                // If the wet bulb parses but the dry bulb fails, the wet bulb keeps its value and
                // the dry bulb stays 0.
                try {
                    indoorWetBulb = indoorWetBulbEditText?.text.toString().toFloat()
                    outdoorDryBulb = outdoorDryBulbEditText?.text.toString().toFloat()
                } catch (e: NumberFormatException) {
                }
                // Example: wet bulb 63 and dry bulb 95 give (189 - 80 - 95) / 2 = 7.
                val superheatTarget = (3 * indoorWetBulb - 80 - outdoorDryBulb) / 2
                superHeatTargetTextView!!.text = Commons.getRoundValue(superheatTarget)
                sharedpreferences?.edit()?.putString("emailTargetSuperHeatField", Commons.getRoundValue(superheatTarget))?.apply()
            }

            // The actual-versus-target comparisons run 100 ms after the targets above are written.
            Handler().postDelayed({
                populateSubcoolTargetActual()
                populateSuperheatTargetActual()
            }, 100L)
        }
    }

    fun populateSubcoolTargetActual() {

        runOnUiThread {
        }
    }

    fun populateSuperheatTargetActual() {

        runOnUiThread {
        }
    }

    fun formatTextFieldNumber(value1: Double): String {
        var format = "$0.00"
        // Rounds to 7 significant digits: 123.456789 gives "123.4568", and 0.1 gives "0.1000000".
        // The "$0.00" starting value is always replaced.
        val fmt = BigDecimal(value1, MathContext(7))
        format = fmt.toString()
        return format
    }

    /**
     * Get saturation value in degrees fahrenheit of specified temp and pressure float in parameters
     */
    fun getSaturationText(id: Int, pressureValue: Float): String {
        //get the corresponding saturation value for this pressure value
        //convert the value from PSIG to PSIA by adding +14.7
        return Commons.getRoundValue(TempPressCalculator.returnSaturation(id, pressureValue + 14.7f, MDataSource.getInstance())) + "°"

    }


}
