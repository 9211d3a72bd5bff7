/*
 * Drives a screen that compares measured refrigerant superheat and subcooling with target values.
 * onCreate binds the views and listeners and loads the database tables into the shared project on
 * a background thread. onResume reloads the pressure-temperature table for the stored refID and
 * refreshes every panel. Each edit to a pressure, temperature or air field is written into the
 * project and into SharedPreferences, and performCalcs then runs FormulaWrapper and redraws the
 * target, actual and difference values, whose backgrounds turn green, red or blue against a stored
 * tolerance. When manual input is off, a one-second timer copies Bluetooth meter readings into the
 * fields. Methods that use project!! need populateProject's background load to have set it first.
 */
package com.belvivio.smartech

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.View.OnClickListener
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.belvivio.smartech.calcs.FormulaLibrary.format
import com.belvivio.smartech.calcs.FormulaUnits.enum_UnitsType
import com.belvivio.smartech.calcs.FormulaWrapper
import com.belvivio.smartech.database.DBHelper
import com.belvivio.smartech.database.MDataSource
import com.belvivio.smartech.project.MPreferences
import com.belvivio.smartech.project.MProject
import com.belvivio.smartech.project.MUnitSystem
import com.belvivio.smartech.project.Utility
import com.belvivio.smartech.utils.Commons
import com.belvivio.smartech.utils.Constants
import com.belvivio.smartech.utils.ProgressDialog

import java.math.BigDecimal
import java.math.MathContext
import java.util.Timer
import java.util.TimerTask

import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.sdk27.coroutines.onFocusChange

class SuperheatSubcoolActivity : TopMenuBarActivity() {

    /**
     * Bound by grabPropertiesFromLayout in onCreate; reading any of these lateinit views before
     * then throws UninitializedPropertyAccessException.
     */
    lateinit var connectTextButton: Button
    lateinit var connectImageButton: ImageButton
    lateinit var refrigerantButton: Button
    lateinit var txvPushButton: Button
    lateinit var nonTxvPushButton: Button
    lateinit var subCoolDiffLayout: LinearLayout
    lateinit var superHeatDiffLayout: LinearLayout
    lateinit var txvValuesLayout: LinearLayout
    lateinit var nonTXVValuesLayout: LinearLayout
    lateinit var lowSideEditText: EditText
    lateinit var lowTempEditText: EditText
    lateinit var highSideEditText: EditText
    lateinit var highTempEditText: EditText
    lateinit var returnAirEditText: EditText
    lateinit var supplyAirEditText: EditText
    lateinit var outdoorDryBulbEditText: EditText
    lateinit var indoorWetBulbEditText: EditText
    lateinit var pressureUnitTextView1: TextView
    lateinit var pressureUnitTextView2: TextView
    lateinit var liqudSaturationTextView: TextView
    lateinit var vaporSaturationTextView: TextView
    lateinit var deltaTTextView: TextView
    lateinit var subCoolTargetTextView: TextView
    lateinit var subCoolActualTextView: TextView
    lateinit var subCoolDiffTextView: TextView
    lateinit var superHeatTargetTextView: TextView
    lateinit var superHeatActualTextView: TextView
    lateinit var superHeatDiffTextView: TextView
    var refresh: ImageView? = null
    /**
     * Holds the fifteen temperature unit labels, which populateUnitTextViews sets to the same ℉ or
     * ℃ symbol.
     */
    var tempUnitTextViewArray: ArrayList<TextView>? = null
    /**
     * Created in populateSideTempFields only when manual input is off. It is cancelled and nulled
     * in onPause and before each replacement, because a cancelled Timer cannot schedule again.
     */
    var meterReadTimer: Timer? = null
    /**
     * Holds the last unit state applied by populateUnitTextViews: -1 before the first call, then 1
     * for English and 0 otherwise, so the labels are rewritten only when the unit system changes.
     */
    var isEnglish = -1
    /**
     * Holds the last pressure unit code applied to the two pressure labels; the starting value of
     * -1 forces the first update.
     */
    var pressureUnits = -1
    /**
     * Set by txvPressed. It decides which of the project's superheat or subcool setters the dry
     * bulb and wet bulb watchers use, and which project value fills those fields.
     */
    var isInSuperheatMode = true
    internal var myDbHelper: DBHelper? = null
    /**
     * Holds the shared project from MDataSource; only populateProject assigns it, and it does so
     * on a background thread.
     */
    private var project: MProject? = null
    private var unitSystem: MUnitSystem? = null
    internal var dataSource: MDataSource? = null
    var temperaturePressArray: List<DBHelper.TemperaturePress>? = null
    private var dialog: Dialog? = null
    private var preferences: MPreferences? = null
    var mainActivity: MainActivity? = null
    var sharedpreferences: SharedPreferences? = null

    var lineSize: String? = null

    private var measuredDewPointTextView: TextView? = null
    var measuredLiqLeavingTemperatureTextView: TextView? = null
    private var lowSideTextView: TextView? = null
    private var highSideTextView: TextView? = null
    var connectButton: Button? = null

    private var measuredDewPointEditText: EditText? = null
    var measuredLiqLeavingTemperatureEditText: EditText? = null

    var vent: String? = null

    var oldMdewPoint = 0f
    var oldMliqLeavePo = 0f

    var meterType: String? = null
    private var timerTask: meterReadTimerTask? = null

    private var extraLargeIndoorWetBulb: TextView? = null
    private var indoorWetBulbTextView: TextView? = null
    private var outdoorDryBulbTextView: TextView? = null
    private var targetActualDiffTextView: TextView? = null


    /**
     * Binds views, wires the refresh button and field listeners, and starts loading the project
     * tables. The table load runs in the background and nothing here waits for it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.superheat_subcool_activity)
        // DBHelper is a per-package instance obtained through getInstance and is used for all
        // refrigerant and table lookups below.
        myDbHelper =
            DBHelper.getInstance(this@SuperheatSubcoolActivity, this@SuperheatSubcoolActivity.getApplicationContext().getPackageName())
        dataSource = MDataSource.getInstance()
        preferences = dataSource?.preferences
        unitSystem = dataSource?.unitSystem
        sharedpreferences = getSharedPreferences(
            Constants.mypreference,
            Context.MODE_PRIVATE
        )
        // populateProject starts its own doAsync, so this outer block only hands the work off.
        doAsync {
            populateProject()
        }
        // Views must be bound before the refresh listener and addListeners touch them.
        grabPropertiesFromLayout()
        refresh?.setOnClickListener(
            OnRefreshClickListener(
                showProgressLambda = { showProgress() },
                performCalcsLambda = { performCalcs() },
                populateSaturationTextViewsLambda = { populateSaturationTextViews() },
                hideProgressLambda = { hideProgress() },
                context = this@SuperheatSubcoolActivity
            )
        )
        addListeners()
        // The cast fails when this activity is not hosted by a MainActivity. The exception is
        // swallowed, mainActivity stays null, and connectOnClickListener checks for that.
        try {
            mainActivity = this.parent as MainActivity
        } catch (e: Exception) {
        }

        // Both flags are read by TopMenuBarActivity in onResume. Here, goBackIfHomePressed will
        // not call onBackPressed, and the top bar fragment is given showOnlyHomeButton false.
        goBackOnHomePressed = false
        showOnlyHomeButton = false
    }

    /**
     * Runs four steps in order on the click thread: open the progress dialog, recalculate, start
     * the saturation refresh, close the dialog. The saturation lookup runs in the background, so
     * the dialog can close before those texts change.
     */
    class OnRefreshClickListener(
        private val showProgressLambda: () -> Unit,
        private val performCalcsLambda: () -> Unit,
        private val populateSaturationTextViewsLambda: () -> Unit,
        private val hideProgressLambda: () -> Unit,
        context: Context
    ) : OnClickListener {
        override fun onClick(v: View) {
            showProgressLambda()
            performCalcsLambda()
            populateSaturationTextViewsLambda()
            hideProgressLambda()
        }
    }

    /**
     * Opens the refrigerant picker. When this screen returns, onResume reloads the pressure table
     * using whatever refID is then stored.
     */
    var refrigerantOnClickListener: OnClickListener = object : OnClickListener {
        override fun onClick(v: View) {
            val intent = Intent(this@SuperheatSubcoolActivity, RefrigerantSelectActivity::class.java)
            startActivity(intent)
        }
    }

    /**
     * Asks the hosting MainActivity to show its Bluetooth tab; it does nothing when there is no
     * host.
     */
    var connectOnClickListener: OnClickListener = object : OnClickListener {
        override fun onClick(v: View) {
            if (mainActivity != null)
                mainActivity!!.showBluetoothTab()
        }
    }

    /**
     * Passes false, so txvPressed shows the TXV values layout and swaps this button for the
     * non-TXV one.
     */
    var txvOnClickListener: OnClickListener = object : OnClickListener {
        override fun onClick(v: View) {
            txvPressed(false)
        }
    }

    /**
     * Passes true, which turns on superheat mode, shows the non-TXV values and swaps this button
     * for the TXV one.
     */
    var nonTXVOnClickListener: OnClickListener = object : OnClickListener {
        override fun onClick(v: View) {
            txvPressed(true)
        }
    }

    /**
     * Refreshes every panel from stored state. The table reload runs in the background while the
     * steps below run at once, so performCalcs runs now and again after the new table is set.
     */
    override fun onResume() {
        super.onResume()
        doAsync {
            // refID defaults to 0 when nothing has been stored.
            val refId = sharedpreferences?.getInt("refID", 0)
            project!!.setTemperaturePressArray(myDbHelper!!.getTemperaturePress(refId!!))
            // The calculations below may have run on the previous table, so they run again on this one.
            runOnUiThread { performCalcs() }
        }
        // Draws backgrounds from whatever diff text is already shown; performCalcs below redraws
        // them after recomputing.
        populateDiffBackgrounds()
        populateRefrigerantButton()
        populateConnectButton()
        performCalcs()
        // Fills the air fields before populateDeltaT, which reads the return and supply strings
        // from the project.
        populateTextViews()
        populateDeltaT()
        populateSaturationTextViews()
        // Cleared after super.onResume, where TopMenuBarActivity has already read it in
        // goBackIfHomePressed.
        dataSource!!.homePressed = false

    }

    /**
     * Stops meter polling while the screen is not in front; on the next resume,
     * populateSideTempFields starts a new timer through populateTextViews.
     */
    override fun onPause() {
        super.onPause()
        cancelTimer()
    }

    /**
     * Nulling the field makes a second call do nothing and lets populateSideTempFields create a
     * fresh Timer.
     */
    fun cancelTimer() {
        if (meterReadTimer != null) {
            meterReadTimer!!.cancel()
            meterReadTimer = null
        }
    }



    /**
     * isNonTXV true selects superheat mode and stores the opposite flag as inSubcoolMode. It then
     * reloads the dry and wet bulb fields for that mode and shows the matching values layout,
     * together with the button that switches back.
     */
    fun txvPressed(isNonTXV: Boolean) {
        isInSuperheatMode = isNonTXV
        preferences!!.inSubcoolMode = !isNonTXV
        // Must run after isInSuperheatMode changes, because populateSuperSubSpecificTextViews
        // branches on it.
        populateSuperSubSpecificTextViews()
        if (isNonTXV) {
            txvPushButton.visibility = View.VISIBLE
            nonTxvPushButton.visibility = View.GONE
            txvValuesLayout.visibility = View.GONE
            nonTXVValuesLayout.visibility = View.VISIBLE
        } else {
            txvPushButton.visibility = View.GONE
            nonTxvPushButton.visibility = View.VISIBLE
            txvValuesLayout.visibility = View.VISIBLE
            nonTXVValuesLayout.visibility = View.GONE
        }
    }

    /**
     * Copies the shared project reference and fills its superheat, subcool and
     * pressure-temperature tables from the database, all off the UI thread. The pressure table is
     * read into temperaturePressArray even when project is null; only the project setters are
     * skipped.
     */
    fun populateProject() {
        doAsync {
            project = dataSource!!.project
            if (project != null)
                project!!.setSuperheatArray(myDbHelper!!.getSuperheat())
            if (project != null)
                project!!.setSubcoolArray(myDbHelper!!.getSubcool())
            // refID defaults to 0 when it was never stored.
            val refId = sharedpreferences?.getInt("refID", 0)!!
            temperaturePressArray = myDbHelper!!.getTemperaturePress(refId)
            if (project != null)
                project!!.setTemperaturePressArray(temperaturePressArray)

        }
    }

    /**
     * Shows the stored refrigerant name. On first use it picks entry 46 of refList as the default
     * and stores that entry's id, dewId, index and name.
     */
    fun populateRefrigerantButton() {
        // This dialog is closed by the hideProgress call in populateDeltaT, which onResume runs
        // afterwards.
        showProgress()
        val refrerigantString = sharedpreferences?.getString("refString", "")
        if (refrerigantString == null || refrerigantString.isEmpty()) {
            val refList = myDbHelper!!.refList
            refrigerantButton.text = refList[46].refrigerant
            // Each edit is applied separately. apply updates the in-memory preferences at once, so
            // populateRefString and later reads already see these values.
            sharedpreferences!!.edit().putInt("refID", refList[46].ref_id).apply()
            sharedpreferences!!.edit().putInt("dewId", refList[46].dewId).apply()
            sharedpreferences!!.edit().putInt("refIndex", 46).apply()
            sharedpreferences!!.edit().putString("refString", refList[46].refrigerant).apply()
        } else {
            refrigerantButton.text = refrerigantString
        }
        // Started after the default is stored, so it reads the stored refIndex.
        populateRefString()
    }

    /**
     * Rewrites refString from the refList entry at the stored refIndex, in the background, so the
     * name kept in preferences follows refIndex. refIndex defaults to 0.
     */
    fun populateRefString() {
        doAsync {
            val refIndex = sharedpreferences?.getInt("refIndex", 0)
            val refList = myDbHelper!!.refList
            sharedpreferences!!.edit().putString("refString", refList[refIndex!!].refrigerant).apply()
        }
    }

    /**
     * Delta T is return air minus supply air. For example, return "75.0" and supply "55.0" give
     * 20.0, which is stored through the project's string setter and shown as deltaTString.
     */
    fun populateDeltaT() {
        val differenceInFloat = project!!.returnAirDryBulbString.toFloat() - project!!.supplyAirDryBulbString.toFloat()
        project!!.setDeltaTWithString(differenceInFloat.toString())
        deltaTTextView.text = project!!.deltaTString
        // Also closes the dialog opened by populateRefrigerantButton. On later calls from the
        // air-field watchers there may be no dialog, and hideProgress tolerates that.
        hideProgress()
    }

    /**
     * Has three states. With manual input on, the disabled manual_caps text button shows.
     * Otherwise the image button shows when Bluetooth reports at least one connected device, and
     * if not, an enabled connect_caps text button shows.
     */
    fun populateConnectButton() {
        if (!sharedpreferences?.getBoolean("manualInput", false)!!) {
            if (dataSource != null && dataSource!!.bluetooth != null && dataSource!!.bluetooth!!.numConnectedDevices() >= 1) {
                connectImageButton.visibility = View.VISIBLE
                connectTextButton.visibility = View.GONE
            } else {
                connectImageButton.visibility = View.GONE
                connectTextButton.visibility = View.VISIBLE
                connectTextButton.isEnabled = true
                connectTextButton.text = getString(R.string.connect_caps)
            }
        } else {
            connectImageButton.visibility = View.GONE
            connectTextButton.visibility = View.VISIBLE
            connectTextButton.isEnabled = false
            connectTextButton.text = getString(R.string.manual_caps)
        }
    }

    /**
     * Runs FormulaWrapper on the shared data source twice, with project.calcMode 0 and then 1,
     * fetching bounds before results each time, and leaves calcMode at 1. Any exception, including
     * a null project, is printed and swallowed, so the target and difference views below are still
     * refreshed.
     */
    fun performCalcs() {
        try {
            // The local copy lets the null check smart-cast, which the mutable field would not
            // allow.
            val dataSource = dataSource
            if (dataSource != null) {
                project!!.calcMode = 0
                FormulaWrapper.getBounds(dataSource)
                FormulaWrapper.calculateResults(dataSource)
                project!!.calcMode = 1
                FormulaWrapper.getBounds(dataSource)
                FormulaWrapper.calculateResults(dataSource)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The actual and diff texts are set 100 ms later inside that runnable, so the call below
        // draws from the previous diff. The two target-actual methods redraw once they update.
        populateTargetActualDiffTextViews()
        populateDiffBackgrounds()
    }


    /**
     * Looks up each view once. A null result or an id bound to a different widget type makes the
     * cast throw here.
     */
    fun grabPropertiesFromLayout() {
        refrigerantButton = findViewById<View>(R.id.refrigerantButton) as Button
        txvPushButton = findViewById<View>(R.id.txvPushButton) as Button
        nonTxvPushButton = findViewById<View>(R.id.nonTxvPushButton) as Button
        connectTextButton = findViewById<View>(R.id.connectTextButton) as Button
        connectImageButton = findViewById<View>(R.id.connectImageButton) as ImageButton
        superHeatDiffLayout = findViewById<View>(R.id.superHeatDiffLayout) as LinearLayout
        subCoolDiffLayout = findViewById<View>(R.id.subCoolDiffLayout) as LinearLayout
        txvValuesLayout = findViewById<View>(R.id.txvValuesLayout) as LinearLayout
        nonTXVValuesLayout = findViewById<View>(R.id.nonTXVValuesLayout) as LinearLayout
        lowSideEditText = findViewById<View>(R.id.lowSideEditText) as EditText
        lowTempEditText = findViewById<View>(R.id.lowTempEditText) as EditText
        highSideEditText = findViewById<View>(R.id.highSideEditText) as EditText
        highTempEditText = findViewById<View>(R.id.highTempEditText) as EditText
        returnAirEditText = findViewById<View>(R.id.returnAirEditText) as EditText
        supplyAirEditText = findViewById<View>(R.id.supplyAirEditText) as EditText
        outdoorDryBulbEditText = findViewById<View>(R.id.outdoorDryBulbEditText) as EditText
        indoorWetBulbEditText = findViewById<View>(R.id.indoorWetBulbEditText) as EditText
        pressureUnitTextView1 = findViewById<View>(R.id.pressureUnitTextView1) as TextView
        pressureUnitTextView2 = findViewById<View>(R.id.pressureUnitTextView2) as TextView
        vaporSaturationTextView = findViewById<View>(R.id.vaporSaturationTextView) as TextView
        liqudSaturationTextView = findViewById<View>(R.id.liqudSaturationTextView) as TextView
        subCoolTargetTextView = findViewById<View>(R.id.subCoolTargetTextView) as TextView
        subCoolActualTextView = findViewById<View>(R.id.subCoolActualTextView) as TextView
        subCoolDiffTextView = findViewById<View>(R.id.subCoolDiffTextView) as TextView
        superHeatTargetTextView = findViewById<View>(R.id.superHeatTargetTextView) as TextView
        superHeatActualTextView = findViewById<View>(R.id.superHeatActualTextView) as TextView
        superHeatDiffTextView = findViewById<View>(R.id.superHeatDiffTextView) as TextView
        deltaTTextView = findViewById<View>(R.id.deltaTTextView) as TextView
        refresh = findViewById<View>(R.id.refresh) as ImageView
        // Builds a fresh list on each call, with the fifteen labels in id order.
        tempUnitTextViewArray = ArrayList()
        tempUnitTextViewArray!!.add(findViewById<View>(R.id.tempUnitTextView1) as TextView)
        tempUnitTextViewArray!!.add(findViewById<View>(R.id.tempUnitTextView2) as TextView)
        tempUnitTextViewArray!!.add(findViewById<View>(R.id.tempUnitTextView3) as TextView)
        tempUnitTextViewArray!!.add(findViewById<View>(R.id.tempUnitTextView4) as TextView)
        tempUnitTextViewArray!!.add(findViewById<View>(R.id.tempUnitTextView5) as TextView)
        tempUnitTextViewArray!!.add(findViewById<View>(R.id.tempUnitTextView6) as TextView)
        tempUnitTextViewArray!!.add(findViewById<View>(R.id.tempUnitTextView7) as TextView)
        tempUnitTextViewArray!!.add(findViewById<View>(R.id.tempUnitTextView8) as TextView)
        tempUnitTextViewArray!!.add(findViewById<View>(R.id.tempUnitTextView9) as TextView)
        tempUnitTextViewArray!!.add(findViewById<View>(R.id.tempUnitTextView10) as TextView)
        tempUnitTextViewArray!!.add(findViewById<View>(R.id.tempUnitTextView11) as TextView)
        tempUnitTextViewArray!!.add(findViewById<View>(R.id.tempUnitTextView12) as TextView)
        tempUnitTextViewArray!!.add(findViewById<View>(R.id.tempUnitTextView13) as TextView)
        tempUnitTextViewArray!!.add(findViewById<View>(R.id.tempUnitTextView14) as TextView)
        tempUnitTextViewArray!!.add(findViewById<View>(R.id.tempUnitTextView15) as TextView)
    }

    /**
     * Treats a project value of exactly "0.0" as unset; the saved field text is used instead, or
     * "0.0" when nothing was saved. Setting text here fires the air-field watchers, which write
     * the value back to the project and the preferences.
     */
    fun populateTextViews() {
        if (project!!.returnAirDryBulbString != "0.0") {
            returnAirEditText.setText(project!!.returnAirDryBulbString)
        } else {
            if (sharedpreferences != null && !sharedpreferences!!.contains("returnAirEditText")) {
                returnAirEditText.setText("0.0")
            } else {
                returnAirEditText.setText(sharedpreferences?.getString("returnAirEditText", ""))
            }
        }
        if (project!!.supplyAirDryBulbString != "0.0") {
            supplyAirEditText.setText(project!!.supplyAirDryBulbString)
        } else {
            if (sharedpreferences != null && !sharedpreferences!!.contains("supplyAirEditText")) {
                supplyAirEditText.setText("0.0")
            } else {
                supplyAirEditText.setText(
                    sharedpreferences?.getString(
                        "supplyAirEditText",
                        ""
                    )
                )
            }
        }

        // Shows the stored delta T; onResume then recomputes it in populateDeltaT.
        deltaTTextView.text = project!!.deltaTString


        // Order of the remaining steps: mode-specific fields, unit labels, side fields (which also
        // restart the meter timer), then the saturation texts.
        populateSuperSubSpecificTextViews()
        populateUnitTextViews()
        populateSideTempFields()
        populateSaturationTextViews()
    }

    /**
     * Runs the lookup in PopulateSaturationTextViews on a background thread.
     */
    fun populateSaturationTextViews() {
        doAsync(task = PopulateSaturationTextViews(this@SuperheatSubcoolActivity))
    }

    /**
     * Looks up saturation temperatures on the background thread and posts each result to the UI
     * thread. The vapor text uses refID with the measured suction line pressure; the liquid text
     * uses the measured liquid leaving pressure. Each posted text is also saved in preferences
     * under the view's name.
     */
    inner class PopulateSaturationTextViews(activity: SuperheatSubcoolActivity) : (AnkoAsyncContext<SuperheatSubcoolActivity>) -> Unit {
        override fun invoke(context: AnkoAsyncContext<SuperheatSubcoolActivity>) {
            // Both ids default to 0 when they were never stored.
            val refId = sharedpreferences?.getInt("refID", 0)
            val dewId = sharedpreferences?.getInt("dewId", 0)

            // vaporSaturationText is null when the preferences are not loaded, which clears the text view.
            val vaporSaturationText = if (refId != null) getSaturationText(refId, project!!.getm_MeasuredSuctionLinePressure()) else null
            runOnUiThread {
                vaporSaturationTextView!!.text = vaporSaturationText
                sharedpreferences?.edit()?.putString("vaporSaturationTextView", vaporSaturationTextView?.text.toString())?.apply()
            }

            // the liquid side uses the dew id when one is set, otherwise the refrigerant id
            if (dewId!! > 0) {
                // Computed off the UI thread; only the view update and the save are posted.
                val liquidSaturationText = getSaturationText(dewId, project!!.getm_MeasuredLiquidLeavingPressure())
                runOnUiThread {
                    liqudSaturationTextView!!.text = liquidSaturationText
                    sharedpreferences?.edit()?.putString("liqudSaturationTextView", liqudSaturationTextView?.text.toString())?.apply()
                }
            } else {
                val liquidSaturationText = getSaturationText(refId!!, project!!.getm_MeasuredLiquidLeavingPressure())
                runOnUiThread {
                    liqudSaturationTextView!!.text = liquidSaturationText
                    sharedpreferences?.edit()?.putString("liqudSaturationTextView", liqudSaturationTextView?.text.toString())?.apply()
                }
            }
        }
    }

    /**
     * BigDecimal(Double) starts from the exact binary value. For very small magnitudes toString
     * switches to exponent form, so 1e-10 gives "1.000000E-10".
     */
    fun formatTextFieldNumber(value1: Double): String {
        // Rounds to 7 significant digits: 123.456789 gives "123.4568", and 0.1 gives "0.1000000".
        return BigDecimal(value1, MathContext(7)).toString()
    }

    /**
     * Gets the saturation temperature for the refrigerant id at the given pressure from the
     * database, passes it through the unit system's convertToMetric, and formats it to one
     * decimal.
     */
    fun getSaturationText(ref_id: Int, userPressure: Float): String {
        val saturationTemperature =
            (unitSystem!!.convertToMetric(
                myDbHelper!!.getTemperatureForRefrigerantAndPressure(
                    ref_id,
                    userPressure
                ), enum_UnitsType.enum_UnitsType_Temp))
        return format(saturationTemperature, 1)
    }

    /**
     * Subcool actual is liquid saturation temperature minus measured liquid temperature, and the
     * difference is actual minus target. For example, saturation 110.0, liquid 100.0 and target
     * 8.0 give actual 10.0 and difference 2.0. A blank, lone "-" or unparsable input counts as 0.
     */
    fun populateSubcoolTargetActual() {
        var highSide = 0f
        if (liqudSaturationTextView.text.toString().length > 0) {
            try {
                highSide = liqudSaturationTextView.text.toString().toFloat()
            } catch (e: NumberFormatException) {
                highSide = 0f
            }

        }
        var highTemp = 0f
        if (highTempEditText?.text.toString() == "" || highTempEditText?.text.toString() == "-") {

        } else {
            try {
                highTemp = highTempEditText?.text.toString().toFloat()
            } catch (e: NumberFormatException) {
                highTemp = 0f
            }

        }
        // A non-numeric target throws before any view or project value changes, so the previous
        // actual and difference stay on screen.
        try {
            val subcoolActual = highSide - highTemp
            val subcoolDifference = subcoolActual - subCoolTargetTextView?.text.toString().toFloat()

            if (subCoolActualTextView != null) {
                subCoolActualTextView.text = String.format("%.1f", subcoolActual)
            }
            if (subCoolDiffTextView != null) {
                subCoolDiffTextView.text = String.format("%.1f", subcoolDifference)
            }
            // Redraws the background once the diff text is current.
            populateDiffBackgrounds()
            project!!.setm_ActualSubcool(subcoolActual)
            project!!.setm_TargetSubcool(subCoolTargetTextView?.text.toString().toFloat())
            project!!.setm_DifferenceSubcool(subcoolDifference)
        } catch (e: NumberFormatException) {
         }
    }

    /**
     * Superheat actual is suction line temperature minus vapor saturation temperature. For
     * example, suction 55.0, saturation 45.0 and target 12.0 give actual 10.0 and difference -2.0.
     * It uses the same zero defaults and the same early exit on a bad target as the subcool
     * version.
     */
    fun populateSuperheatTargetActual() {
        var lowSide = 0f
        if (vaporSaturationTextView?.text.toString().length > 0) {
            try {
                lowSide = vaporSaturationTextView?.text.toString().toFloat()
            } catch (e: NumberFormatException) {
                lowSide = 0f
            }

        }
        var lowTemp = 0f
        if (lowTempEditText?.text.toString() == "" || lowTempEditText?.text.toString() == "-") {

        } else {
            try {
                lowTemp = lowTempEditText?.text.toString().toFloat()
            } catch (e: NumberFormatException) {
                lowTemp = 0f
            }
        }
        try {
            val superHeatActual = lowTemp - lowSide
            val superHeatDiifference = superHeatActual - superHeatTargetTextView?.text.toString().toFloat()

            if (superHeatActualTextView != null) {
                superHeatActualTextView.text = String.format("%.1f", superHeatActual)
            }
            if (superHeatDiffTextView != null) {
                superHeatDiffTextView.text = String.format("%.1f", superHeatDiifference)
            }
            populateDiffBackgrounds()
            project!!.setm_TargetSuperheat(superHeatTargetTextView?.text.toString().toFloat())
            project!!.setm_ActualSuperheat(superHeatActual)
            project!!.setm_DifferenceSuperheat(superHeatDiifference)
        } catch (e: NumberFormatException) {
         }
    }


    /**
     * runOnUiThread runs the update immediately when already on the UI thread and posts it
     * otherwise. LowSideEditTextWatcher calls performCalcs from a background thread.
     */
    fun populateTargetActualDiffTextViews() {
        runOnUiThread(PopulateTargetActualDiffTextViewsRunnable(this))
    }

    /**
     * Sets the subcool target from the saved field. The superheat target comes either from the
     * saved field or from the wet and dry bulb formula, and is saved as emailTargetSuperHeatField.
     * After 100 ms, actual and difference values are recomputed from these targets.
     */
    inner class PopulateTargetActualDiffTextViewsRunnable(activity: SuperheatSubcoolActivity) : Runnable {
        override fun run() {
            Log.v("subCoolTargetTextView", preferences!!.getm_SubCoolTarget())
            subCoolTargetTextView!!.text = sharedpreferences?.getString("targetSubcoolField", "").toString()

            // target 1 uses the stored superheat target, otherwise it is computed from the wet and dry bulb values
            if (sharedpreferences?.getInt("target", 0) == 1) {
                try {
                    // Commons.getRoundValue formats the parsed value; an unparsable saved value
                    // leaves the previous text.
                    superHeatTargetTextView!!.text = Commons.getRoundValue(sharedpreferences?.getString("targetSuperheatField", "").toString().toFloat())
                    sharedpreferences?.edit()?.putString("emailTargetSuperHeatField",
                            Commons.getRoundValue(sharedpreferences?.getString("targetSuperheatField", "").toString().toFloat()))?.apply()
                } catch (e: NumberFormatException) {
                }
            } else {
                var outdoorDryBulb = 0f
                var indoorWetBulb = 0f
                try {
                    indoorWetBulb = indoorWetBulbEditText?.text.toString().toFloat()
                    outdoorDryBulb = outdoorDryBulbEditText?.text.toString().toFloat()
                } catch (e: NumberFormatException) {
                }
                // For example, indoor wet bulb 63.0 and outdoor dry bulb 85.0 give (189 - 80 - 85)
                // / 2 = 12.0. Wet bulb is parsed first, so if it fails both stay 0.
                val superheatTarget = (3 * indoorWetBulb - 80 - outdoorDryBulb) / 2
                superHeatTargetTextView!!.text = Commons.getRoundValue(superheatTarget)
                sharedpreferences?.edit()?.putString("emailTargetSuperHeatField", Commons.getRoundValue(superheatTarget))?.apply()
            }

            // The two methods read the target texts set above, so they must run after them.
            // Handler() uses this UI thread's looper, and the delay is 100 ms.
            Handler().postDelayed({
                populateSubcoolTargetActual()
                populateSuperheatTargetActual()
            }, 100L)
        }
    }

    /**
     * Colours each diff panel by comparing the shown diff with a stored tolerance t: green within
     * -t..t, red above t, blue below -t. With t = 5, a diff of 6.2 is red, -5.0 is green and -7 is
     * blue. A blank diff skips that panel, and an unparsable tolerance or diff leaves its
     * background as it was.
     */
    fun populateDiffBackgrounds() {
        if (superHeatDiffTextView?.text.toString() != "") {
            try {
                // With the default "0", only a diff of exactly 0 is green, and a negative t makes
                // the green range empty. If sharedpreferences is null, toString yields "null",
                // which fails to parse and is caught.
                val superheatdiffInterval = (sharedpreferences?.getString("targetSuperheatDifferenceField", "0")).toString().toFloat()
                Log.v("superheatdiffInterval", superheatdiffInterval.toString())
                val greenFieldFrom = -superheatdiffInterval
                Log.v("greenFieldFrom", greenFieldFrom.toString())
                val greenFieldTo = superheatdiffInterval
                Log.v("greenFieldTo", greenFieldTo.toString())
                val getColorValue = superHeatDiffTextView?.text.toString().toFloat()
                Log.v("getColorValue", getColorValue.toString())


                when {

                    getColorValue in greenFieldFrom..greenFieldTo -> superHeatDiffLayout.setBackgroundResource(R.drawable.rounded_green_button)
                    getColorValue > greenFieldTo -> superHeatDiffLayout.setBackgroundResource(R.drawable.rounded_red_button)
                    else -> superHeatDiffLayout.setBackgroundResource(R.drawable.rounded_blue_button)
                }

            } catch (e: NumberFormatException) {
                 }

        }
        if (subCoolDiffTextView?.text.toString() != "") {
            try {
                // The subcool tolerance comes from the subcooldiff key, not the superheat key
                // above.
                val subcooldiffInterval = (sharedpreferences?.getString("subcooldiff", "0")).toString().toFloat()
                val greenFieldFrom = -subcooldiffInterval
                Log.v("greenFieldFrom", greenFieldFrom.toString())
                val greenFieldTo = subcooldiffInterval
                Log.v("greenFieldTo", greenFieldTo.toString())
                val getColorValue = subCoolDiffTextView?.text.toString().toFloat()


                when {
                    getColorValue in greenFieldFrom..greenFieldTo -> subCoolDiffLayout.setBackgroundResource(R.drawable.rounded_green_button)
                    getColorValue > greenFieldTo -> subCoolDiffLayout.setBackgroundResource(R.drawable.rounded_red_button)
                    else -> subCoolDiffLayout.setBackgroundResource(R.drawable.rounded_blue_button)
                }
            } catch (e: NumberFormatException) {
                 }

        }

    }

    /**
     * Fills the outdoor dry bulb and indoor wet bulb fields for the current mode. Saved field text
     * wins; otherwise the project's value for the mode is used, except that superheat mode with no
     * saved wet bulb shows a fixed "57.0". In both modes, saved values are passed to the project's
     * subcool setters, and each setText fires the watcher, which writes the mode's own value.
     */
    fun populateSuperSubSpecificTextViews() {

        // The field is locked while autoPopAmbientTemp is on, and checkForAmbientTempChange then
        // fills it on each meter timer tick.
        outdoorDryBulbEditText.setEnabled(!preferences!!.autoPopAmbientTemp)

        if (isInSuperheatMode) {
            if (sharedpreferences != null && sharedpreferences!!.contains("outdoorDryBulbEditText")) {
                outdoorDryBulbEditText.setText(sharedpreferences?.getString("outdoorDryBulbEditText", ""))
                try {
                    project!!.setm_OutdoorDryBulbSubcool(
                        sharedpreferences?.getString(
                            "outdoorDryBulbEditText",
                            ""
                        ).toString().toFloat()
                    )
                } catch (e: NumberFormatException) {
                 }

            } else {
                outdoorDryBulbEditText.setText(project!!.getm_OutdoorDryBulbSuperheatString().toString())
            }
            if (sharedpreferences != null && sharedpreferences!!.contains("indoorWetBulbEditText")) {
                indoorWetBulbEditText.setText(
                    sharedpreferences?.getString(
                        "indoorWetBulbEditText",
                        ""
                    )
                )
                project!!.setm_IndoorWetBulbSubcoolWithString(
                    sharedpreferences?.getString(
                        "indoorWetBulbEditText",
                        ""
                    ).toString()
                )
            } else {
                indoorWetBulbEditText.setText("57.0")
            }
        } else {
            if (sharedpreferences != null && sharedpreferences!!.contains("outdoorDryBulbEditText")) {
                outdoorDryBulbEditText.setText(sharedpreferences?.getString("outdoorDryBulbEditText", ""))
                try {
                    project!!.setm_OutdoorDryBulbSubcool(
                        sharedpreferences?.getString(
                            "outdoorDryBulbEditText",
                            ""
                        ).toString().toFloat()
                    )
                } catch (e: NumberFormatException) {
                }

            } else {
                outdoorDryBulbEditText.setText(project!!.getm_OutdoorDryBulbSubcoolString().toString())
            }
            if (sharedpreferences != null && sharedpreferences!!.contains("indoorWetBulbEditText")) {
                indoorWetBulbEditText.setText(
                    sharedpreferences?.getString(
                        "indoorWetBulbEditText",
                        ""
                    )
                )
                project!!.setm_IndoorWetBulbSubcoolWithString(
                    sharedpreferences?.getString(
                        "indoorWetBulbEditText",
                        ""
                    ).toString()
                )
            } else {
                indoorWetBulbEditText.setText(project!!.getm_IndoorWetBulbSubcoolString().toString())
            }
        }
    }

    /**
     * Does nothing unless autoPopAmbientTemp is on. Then it shows the preferences' outdoor dry
     * bulb text, falling back to the project's value for the current mode when that text is null.
     */
    fun checkForAmbientTempChange() {
        if (dataSource!!.preferences.autoPopAmbientTemp == false) return
        if (isInSuperheatMode) {
            if (preferences!!.outdoorDryBulbEditText != null)
                outdoorDryBulbEditText.setText(preferences!!.outdoorDryBulbEditText)
            else
                outdoorDryBulbEditText.setText(project!!.getm_OutdoorDryBulbSuperheatString().toString())
        } else {
            if (preferences!!.outdoorDryBulbEditText != null)
                outdoorDryBulbEditText.setText(preferences!!.outdoorDryBulbEditText)
            else
                outdoorDryBulbEditText.setText(project!!.getm_OutdoorDryBulbSubcoolString().toString())
        }
    }

    /**
     * On the first call with English units, isEnglish -1 differs from 1, so all fifteen labels get
     * ℉. A later call with the same units skips the loop.
     */
    fun populateUnitTextViews() {

        if (isEnglish != if (unitSystem!!.unitSystemIsEnglish()) 1 else 0) {
            val tempUnit = if (unitSystem!!.unitSystemIsEnglish()) "℉" else "℃"
            for (i in tempUnitTextViewArray!!.indices) {
                tempUnitTextViewArray!![i].text = tempUnit
            }
        }
        isEnglish = if (unitSystem!!.unitSystemIsEnglish()) 1 else 0

        // Any pressure unit type not listed below gets the psig labels.
        if (unitSystem!!.pressureUnitsTypeInt != pressureUnits) {
            if (unitSystem!!.pressureUnitsType == MUnitSystem.PressureUnits.PSIG) {
                pressureUnitTextView1.text = getString(R.string.psig_caps)
                pressureUnitTextView2.text = getString(R.string.psig_caps)
            } else if (unitSystem!!.pressureUnitsType == MUnitSystem.PressureUnits.BAR) {
                pressureUnitTextView1.text = getString(R.string.bar_caps)
                pressureUnitTextView2.text = getString(R.string.bar_caps)
            } else if (unitSystem!!.pressureUnitsType == MUnitSystem.PressureUnits.KPA) {
                pressureUnitTextView1.text = getString(R.string.kpa)
                pressureUnitTextView2.text = getString(R.string.kpa)
            } else if (unitSystem!!.pressureUnitsType == MUnitSystem.PressureUnits.KGCM) {
                pressureUnitTextView1.text = getString(R.string.kgcm)
                pressureUnitTextView2.text = getString(R.string.kgcm)
            } else {
                pressureUnitTextView1.text = getString(R.string.psig_caps)
                pressureUnitTextView2.text = getString(R.string.psig_caps)
            }
        }
        pressureUnits = unitSystem!!.pressureUnitsTypeInt
    }

    /**
     * The four side fields are editable only in manual input mode and are refilled from saved
     * text, defaulting to "0.0". In meter mode, a new timer fires after 1 s and then every 1 s.
     * Any earlier timer is cancelled first, so repeated calls do not leave two running.
     */
    fun populateSideTempFields() {
        val enabled = sharedpreferences?.getBoolean("manualInput", false)!!
        lowSideEditText?.isEnabled = enabled
        lowTempEditText?.isEnabled = enabled
        highSideEditText?.isEnabled = enabled
        highTempEditText?.isEnabled = enabled
        if (lowSideEditText != null)
            lowSideEditText?.setText(sharedpreferences?.getString("lowSideEditText", "0.0"))
        if (lowTempEditText != null)
            lowTempEditText?.setText(sharedpreferences?.getString("lowTempEditText", "0.0"))
        if (highSideEditText != null)
            highSideEditText?.setText(sharedpreferences?.getString("highSideEditText", "0.0"))
        if (highTempEditText != null)
            highTempEditText?.setText(sharedpreferences?.getString("highTempEditText", "0.0"))
        if (meterReadTimer != null) {
            meterReadTimer!!.cancel()
            meterReadTimer = null
        }
        if (!enabled) {
            // Timer(true) runs on a daemon thread; the task itself only hands work to the UI
            // thread.
            meterReadTimer = Timer(true)
            meterReadTimer!!.schedule(meterReadTimerTask(), 1000, 1000)
        }
    }

    /**
     * manualInput is read once here and captured by the watchers, so a later change to the setting
     * reaches them only when the activity is created again.
     */
    fun addListeners() {
        val manualInput = sharedpreferences?.getBoolean("manualInput", false)
        refrigerantButton!!.setOnClickListener(refrigerantOnClickListener)
        connectTextButton!!.setOnClickListener(connectOnClickListener)
        connectImageButton!!.setOnClickListener(connectOnClickListener)
        txvPushButton!!.setOnClickListener(txvOnClickListener)
        nonTxvPushButton!!.setOnClickListener(nonTXVOnClickListener)
        // LowSideEditTextWatcher receives the same captured manualInput.
        lowSideEditText!!.addTextChangedListener(LowSideEditTextWatcher(this@SuperheatSubcoolActivity, manualInput))


        // On losing focus, append ".0" to a value typed without a decimal part
        lowSideEditText?.onFocusChange { view, hasFocus ->
            if (!hasFocus) {
                // For example, "45" becomes "45.0" and "45.5" is left alone. The setText fires the
                // text watcher again with the new value.
                if (!(lowSideEditText?.text.toString()).contains(".")) {
                    if (lowSideEditText != null)
                        lowSideEditText?.setText((lowSideEditText?.text ?: "").toString() + ".0")

                    populateDiffBackgrounds()
                }
            }
        }


        lowTempEditText!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                // Returns early when the text already matches the project's stored string, so
                // nothing is saved or recalculated.
                if (s.toString() == project!!.getm_MeasuredSuctionLineTempString())
                    return

                project!!.setm_MeasuredSuctionLineTempWithString(s.toString())
                if (sharedpreferences != null)
                    sharedpreferences?.edit()?.putString("lowTempEditText", s.toString())?.apply()

                // In meter mode, the timer's grabDefaultValuesFromMeter recalculates instead, so
                // only manual edits recalculate here.
                if (manualInput!!) {
                    performCalcs()
                    populateDiffBackgrounds()
                }
            }
        })
        highSideEditText!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                if (s.toString() == project!!.getm_MeasuredLiquidLeavingPressureString())
                    return

                project!!.setm_MeasuredLiquidLeavingPressureWithString(s.toString())
                try {
                    if (sharedpreferences != null)
                        // The value is stored after a round trip through Double, so "45" is saved
                        // as "45.0". Text that fails to parse is not saved, although the project
                        // has already received it.
                        sharedpreferences?.edit()?.putString("highSideEditText", s.toString().toDouble().toString())?.apply()
                } catch (e: NumberFormatException) {
                 }

                if (manualInput!!) {
                    performCalcs()
                    // The liquid pressure drives the liquid saturation text, so that text is
                    // refreshed as well.
                    populateSaturationTextViews()
                }
            }
        })

        highSideEditText?.onFocusChange { view, hasFocus ->
            if (!hasFocus) {
                if (!(highSideEditText?.text.toString()).contains(".")) {
                    if (highSideEditText != null)
                        highSideEditText?.setText((highSideEditText?.text ?: "").toString() + ".0")
                }
            }
        }

        highTempEditText!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                if (s.toString() == project!!.getm_MeasuredLiquidLeavingTempString())
                    return

                project!!.setm_MeasuredLiquidLeavingTempWithString(s.toString())
                if (sharedpreferences != null)
                    sharedpreferences?.edit()?.putString("highTempEditText", s.toString())?.apply()

                if (manualInput!!) {
                    performCalcs()
                    populateDiffBackgrounds()
                }
            }
        })
        returnAirEditText!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            // Only valid numbers reach the project, but delta T, the backgrounds and the saved
            // text update on every edit.
            override fun afterTextChanged(s: Editable) {
                if (Utility.isValidFloat(s.toString()))
                    project!!.setReturnAirDryBulbWithString(s.toString())
                populateDeltaT()
                populateDiffBackgrounds()
                preferences!!.returnAirEditText = s.toString()
                if (sharedpreferences != null)
                    sharedpreferences?.edit()?.putString("returnAirEditText", s.toString())?.apply()

                if (s.toString() != project!!.getReturnAirDryBulbString())
                    return
            }
        })
        supplyAirEditText!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                if (Utility.isValidFloat(s.toString()))
                    project!!.setSupplyAirDryBulbWithString(s.toString())
                populateDeltaT()
                populateDiffBackgrounds()
                preferences!!.supplyAirEditText = s.toString()
                if (sharedpreferences != null)
                    sharedpreferences?.edit()?.putString("supplyAirEditText", s.toString())?.apply()
                if (s.toString() == project!!.getSupplyAirDryBulbString())
                    return
                populateDiffBackgrounds()

            }
        })
        outdoorDryBulbEditText!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            // The raw text is always saved. The project and the calculations update only for a
            // valid float that differs from the current mode's stored value.
            override fun afterTextChanged(s: Editable) {
                preferences!!.outdoorDryBulbEditText = s.toString()
                if (sharedpreferences != null)
                    sharedpreferences?.edit()?.putString("outdoorDryBulbEditText", s.toString())?.apply()
                if (Utility.isValidFloat(s.toString())) {
                    if (isInSuperheatMode) {
                        if (s.toString() == project!!.getm_OutdoorDryBulbSuperheatString())
                            return
                        project!!.setm_OutdoorDryBulbSuperheatWithString(s.toString())
                    } else {
                        if (s.toString() == project!!.getm_OutdoorDryBulbSubcoolString())
                            return
                        project!!.setm_OutdoorDryBulbSubcoolWithString(s.toString())
                    }
                    performCalcs()
                    populateDiffBackgrounds()
                }
            }
        })
        indoorWetBulbEditText!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                // Follows the same rule as the dry bulb watcher, using the mode's wet bulb getter
                // and setter.
                preferences!!.indoorWetBulbEditText = s.toString()
                if (sharedpreferences != null)
                    sharedpreferences?.edit()?.putString("indoorWetBulbEditText", s.toString())?.apply()
                Log.d("preferencewetbulb", s.toString())
                if (Utility.isValidFloat(s.toString())) {
                    if (isInSuperheatMode) {
                        if (s.toString() == project!!.getm_IndoorWetBulbSuperheatString())
                            return
                        project!!.setm_IndoorWetBulbSuperheatWithString(s.toString())
                    } else {
                        if (s.toString() == project!!.getm_IndoorWetBulbSubcoolString())
                            return
                        project!!.setm_IndoorWetBulbSubcoolWithString(s.toString())
                    }

                    performCalcs()
                    populateDiffBackgrounds()

                }
            }
        })

        // Moves the cursor to the end of the text when the field gains focus.
        outdoorDryBulbEditText!!.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                outdoorDryBulbEditText!!.setSelection(outdoorDryBulbEditText!!.text.length)
            }
        }
        // Runs on both focus gain and loss with the project's wet bulb limits for the current
        // mode; checkMinMaxTemp acts only on loss.
        indoorWetBulbEditText!!.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                indoorWetBulbEditText!!.setSelection(indoorWetBulbEditText!!.text.length)
            }

            if (isInSuperheatMode) {
                checkMinMaxTemp(
                    view,
                    hasFocus,
                    project!!.IndoorWetBulbSuperheatMin,
                    project!!.IndoorWetBulbSuperheatMax,
                    getString(R.string.indoorwetbulb)
                )
            } else {
                checkMinMaxTemp(
                    view,
                    hasFocus,
                    project!!.IndoorWetBulbSubcoolMin,
                    project!!.IndoorWetBulbSubcoolMax,
                    getString(R.string.indoorwetbulb)
                )
            }

        }
        lowTempEditText!!.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                lowTempEditText!!.setSelection(lowTempEditText!!.text.length)
            }
        }
        highTempEditText!!.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                highTempEditText!!.setSelection(highTempEditText!!.text.length)
            }
        }
        returnAirEditText!!.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                returnAirEditText!!.setSelection(returnAirEditText!!.text.length)
            }
        }
        supplyAirEditText!!.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                supplyAirEditText!!.setSelection(supplyAirEditText!!.text.length)
            }
        }


    }

    /**
     * Does the same job as the high-side watcher for suction line pressure. In manual mode,
     * performCalcs and the saturation refresh start inside doAsync, so performCalcs begins off the
     * UI thread.
     */
    inner class LowSideEditTextWatcher(activity: SuperheatSubcoolActivity, private val manualInput: Boolean?) : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            if (s.toString() == project!!.getm_MeasuredSuctionLinePressureString()) {
                return
            }
            project!!.setm_MeasuredSuctionLinePressureWithString(s.toString())
            try {
                // The value is stored after a round trip through Double, so "60" is saved as
                // "60.0"; text that fails to parse is not saved.
                sharedpreferences?.edit()?.putString("lowSideEditText", s.toString().toDouble().toString())?.apply()
            } catch (e: NumberFormatException) {
            }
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
    }

    /**
     * Converts min and max with convertToMetric and rounds each to one decimal. On focus loss, a
     * value below min is replaced by min and a value above max by max, each with a toast; a value
     * equal to a bound is accepted. For example, with min 40.0 a typed 35 shows the less-than
     * toast and sets "40.0".
     */
    private fun checkMinMaxTemp(
        v: View, hasFocus: Boolean, min: Float, max: Float,
        valueType: String
    ) {
        //check for min value (F)
        val minCelsius = unitSystem!!.convertToMetric(
            min,
            enum_UnitsType.enum_UnitsType_Temp
        )
        val minValue = format(minCelsius, 1).toFloat()
        //check for max value (F)
        val maxCelsius = unitSystem!!.convertToMetric(
            max,
            enum_UnitsType.enum_UnitsType_Temp
        )
        val maxValue = format(maxCelsius, 1).toFloat()
        val editText = v as EditText
        var value = 0f
        try {
            value = editText.text.toString().toFloat()
        } catch (e: NumberFormatException) {
            return//Cannot validate number format while empty
        }

        if (!hasFocus) {
            when {
                value < minValue -> {
                    Toast.makeText(
                        this@SuperheatSubcoolActivity, valueType + getString(R.string.cannotbelessthan)
                                + minValue.toString(), Toast.LENGTH_SHORT
                    ).show()
                    // This setText fires the wet bulb watcher, which saves and applies the clamped
                    // value.
                    editText.setText(minValue.toString())
                }
                value > maxValue -> {
                    Toast.makeText(
                        this@SuperheatSubcoolActivity, valueType + getString(R.string.cannotexceed)
                                + maxValue.toString(), Toast.LENGTH_SHORT
                    ).show()
                    editText.setText(maxValue.toString())
                }
            }
        }

    }

    /**
     * Copies the meter's P1, T1, P2 and T2 readings into the low pressure, low temperature, high
     * pressure and high temperature fields, converting and formatting each through the unit
     * system. It then refreshes the labels, calculations and saturation texts. Without a unit
     * system, data source or Bluetooth object, it only updates the connect button.
     */
    internal fun grabDefaultValuesFromMeter() {
        if (unitSystem == null || dataSource == null || dataSource!!.bluetooth == null) {
            populateConnectButton()
            return
        }

        // Each setText fires that field's watcher, which stores the value in the project and the
        // preferences. With manual input off, the watchers do not recalculate, so performCalcs
        // below does it once.
        lowSideEditText!!.setText(
            unitSystem!!.stringFromNumberBLE(
                unitSystem!!.convertToMetric(
                    dataSource!!.bluetooth.readingP1,
                    enum_UnitsType.enum_UnitsType_SatPressure
                ),
                enum_UnitsType.enum_UnitsType_SatPressure
            )
        )
        lowTempEditText!!.setText(
            unitSystem!!.stringFromNumberBLE(
                unitSystem!!.convertToMetric(dataSource!!.bluetooth.readingT1, enum_UnitsType.enum_UnitsType_Temp),
                enum_UnitsType.enum_UnitsType_Temp
            )
        )
        highSideEditText!!.setText(
            unitSystem!!.stringFromNumberBLE(
                unitSystem!!.convertToMetric(dataSource!!.bluetooth.readingP2, enum_UnitsType.enum_UnitsType_SatPressure),
                enum_UnitsType.enum_UnitsType_SatPressure
            )
        )
        highTempEditText!!.setText(
            unitSystem!!.stringFromNumberBLE(
                unitSystem!!.convertToMetric(dataSource!!.bluetooth.readingT2, enum_UnitsType.enum_UnitsType_Temp),
                enum_UnitsType.enum_UnitsType_Temp
            )
        )
        populateUnitTextViews()
        performCalcs()
        populateSaturationTextViews()

    }

    /**
     * Each call creates a new dialog and keeps only the latest one in the field, so hideProgress
     * closes only that one.
     */
    private fun showProgress() {
        dialog = ProgressDialog.progressDialog(this@SuperheatSubcoolActivity)
        if (dialog != null) {
            dialog!!.show()
        }
    }


    /**
     * With no dialog, isShowing!! throws and the catch ignores it, so the call has no effect.
     */
    private fun hideProgress() {
        try {
            if (dialog?.isShowing!!) {
                dialog!!.dismiss()
            }
        } catch (e: Exception) {
         }

    }


    /**
     * Runs on the timer thread once a second and hands the work to the UI thread.
     */
    inner class meterReadTimerTask : TimerTask() {
        override fun run() {
            runOnUiThread(MeterReadTimerRunnable(this))
        }
    }

    /**
     * Already on the UI thread, it posts once more through a Handler, then applies the ambient
     * temperature and copies the meter readings into the fields.
     */
    inner class MeterReadTimerRunnable(timerTask: TimerTask) : Runnable {
        override fun run() {
            val handler = Handler()
            handler.post {
                checkForAmbientTempChange()
                grabDefaultValuesFromMeter()
            }
        }
    }

}
