/*
 * Shows the settings screen and keeps three stores in step with it: the model objects from
 * MDataSource, the private SharedPreferences file, and the on-screen widgets. onCreate loads the
 * model, binds the views and attaches listeners, then fills the fields (updateInputTexts) and sets
 * the radio buttons (updateSettings) from stored values. Most widgets write straight back to both
 * stores as the user edits them, and onPause pushes everything once more through
 * updateModelFromTexts and updateModelFromRadioButtons. The update button checks the profile
 * fields, saves them, and opens an email chooser with an HTML body and a CSV attachment.
 */
package com.belvivio.smartech

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.InputType
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import com.belvivio.smartech.calcs.FormulaUnits
import com.belvivio.smartech.database.MDataSource
import com.belvivio.smartech.project.MPreferences
import com.belvivio.smartech.project.MProject
import com.belvivio.smartech.project.MUnitSystem
import com.belvivio.smartech.project.Utility
import com.belvivio.smartech.utils.Constants

class SettingsActivity : TopMenuBarActivity() {
  /**
   * Model objects taken from MDataSource in initModel; the listeners dereference them with !!, so
   * initModel must run before any view can fire a callback.
   */
  private var preferences: MPreferences? = null
  private var unitSystem: MUnitSystem? = null
  private var project: MProject? = null

  private var dataSource: MDataSource? = null

  private lateinit var meterInputRadioButton: RadioButton
  private lateinit var manualInputRadioButton: RadioButton
  private lateinit var tempRadioGroup: RadioGroup
  private lateinit var pressureRadioGroup: RadioGroup
  private lateinit var inputRadioGroup: RadioGroup
  private lateinit var fTempRadioButton: RadioButton
  private lateinit var cTempRadioButton: RadioButton
  private lateinit var psigPressureRadioButton: RadioButton
  private lateinit var barPressureRadioButton: RadioButton
  private lateinit var kpaPressureRadioButton: RadioButton
  private lateinit var kgcmPressureRadioButton: RadioButton
  private lateinit var atmPressureValueTextView: TextView
  private lateinit var elevationValueEditText: EditText
  private lateinit var allowableDifferenceValueEditText: EditText
  private lateinit var manualTargetRadioButton: RadioButton
  private lateinit var autoTargetRadioButton: RadioButton
  private lateinit var autoAmbTempRadioButton: RadioButton
  private lateinit var manualAmbTempRadioButton: RadioButton
  private lateinit var updateButton: Button
  private lateinit var temperatureCalibrationButton: Button
  private lateinit var pressureZeroingButton: Button
  private lateinit var pressureCalibrationButton: Button
  private lateinit var selectMeasurementButton: Button
  private lateinit var targetSuperheatLayout: LinearLayout
  private lateinit var targetSubcoolLayout: LinearLayout
  private lateinit var targetRadioGroup: RadioGroup
  private lateinit var emailPreferenceRadioGroup: RadioGroup
  private lateinit var targetSuperheatField: EditText
  private lateinit var targetSubcoolField: EditText
  private lateinit var targetSuperheatDifferenceField: EditText
  private lateinit var subcoolDifferenceField: EditText
  private lateinit var tempLayout: LinearLayout
  private lateinit var pressureLayout: LinearLayout
  private lateinit var csvCheckBox: CheckBox
  private lateinit var pdfCheckBox: CheckBox
  private lateinit var firstNameField: EditText
  private lateinit var lastNameField: EditText
  private lateinit var emailField: EditText
  private lateinit var phoneField: EditText

  /**
   * Request code passed to startActivityForResult for the email chooser; getEmailTag and
   * setEmailTag read and replace it.
   */
  private var emailTag: Int = 12345

  /**
   * Private preferences file named by Constants.mypreference; the keys written here ("temp",
   * "pressure", "target", "manualInput", "file", "subcooldiff", …) are the ones updateSettings and
   * updateInputTexts read back.
   */
  private var sharedpreferences: SharedPreferences? = null

  //Guards against running overlapping UI operations.
  private var operationInProgress: Boolean = false

  /**
   * The order matters: initModel supplies the objects the listeners use, initViews assigns the
   * lateinit views and attaches the listeners, and only then are texts and checks set. This means
   * those listeners fire and write the loaded values straight back.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setContentView(R.layout.settings_activity)

    sharedpreferences = getSharedPreferences(Constants.mypreference, Context.MODE_PRIVATE)

    initModel()
    initViews()
    updateInputTexts()
    updateSettings()
  }

  /**
   * Looks up every view, sets the checkbox states, attaches the listeners, and adds one
   * TextWatcher per target field that copies each edit into preferences and SharedPreferences.
   */
  fun initViews() {
    meterInputRadioButton = findViewById(R.id.meterInputRadioButton)
    manualInputRadioButton = findViewById(R.id.manualInputRadioButton)
    tempRadioGroup = findViewById(R.id.tempRadioGroup)
    pressureRadioGroup = findViewById(R.id.pressureRadioGroup)
    inputRadioGroup = findViewById(R.id.inputRadioGroup)
    fTempRadioButton = findViewById(R.id.fTempRadioButton)
    cTempRadioButton = findViewById(R.id.cTempRadioButton)
    psigPressureRadioButton = findViewById(R.id.psigPressureRadioButton)
    barPressureRadioButton = findViewById(R.id.barPressureRadioButton)
    kpaPressureRadioButton = findViewById(R.id.kpaPressureRadioButton)
    kgcmPressureRadioButton = findViewById(R.id.kgcmPressureRadioButton)
    atmPressureValueTextView = findViewById(R.id.atmPressureValueTextView)
    elevationValueEditText = findViewById(R.id.elevationValueEditText)
    // Digits and a decimal point only, with no sign flag, so a minus sign cannot be typed.
    elevationValueEditText.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
    allowableDifferenceValueEditText = findViewById(R.id.allowableDifferenceValueEditText)
    allowableDifferenceValueEditText.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
    manualTargetRadioButton = findViewById(R.id.manualTargetRadioButton)
    autoTargetRadioButton = findViewById(R.id.autoTargetRadioButton)
    autoAmbTempRadioButton = findViewById(R.id.autoAmbTempRadioButton)
    manualAmbTempRadioButton = findViewById(R.id.manualAmbTempRadioButton)
    updateButton = findViewById(R.id.updateButton)
    temperatureCalibrationButton = findViewById(R.id.temperatureCalibrationButton)
    pressureZeroingButton = findViewById(R.id.pressureZeroingButton)
    pressureCalibrationButton = findViewById(R.id.pressureCalibrationButton)
    selectMeasurementButton = findViewById(R.id.selectMeasurementButton)
    targetSuperheatLayout = findViewById(R.id.targetSuperheatLayout)
    targetSubcoolLayout = findViewById(R.id.targetSubcoolLayout)
    targetRadioGroup = findViewById(R.id.targetRadioGroup)
    emailPreferenceRadioGroup = findViewById(R.id.emailPreferenceRadioGroup)
    targetSuperheatField = findViewById(R.id.targetSuperheatField)
    targetSubcoolField = findViewById(R.id.targetSubcoolField)
    targetSuperheatDifferenceField = findViewById(R.id.targetSuperheatDifferenceField)
    subcoolDifferenceField = findViewById(R.id.subcoolDifferenceField)
    csvCheckBox = findViewById(R.id.csvCheckBox)
    // Checked unless "emailCSV" is stored as something other than 1, so a missing key means
    // checked. The state is set before addListeners, so this first assignment does not trigger the
    // write-back listener.
    csvCheckBox.isChecked = sharedpreferences?.getInt("emailCSV", 1) == 1
    pdfCheckBox = findViewById(R.id.pdfCheckBox)
    pdfCheckBox.isChecked = sharedpreferences?.getInt("emailPDF", 1) == 1

    addListeners()

    firstNameField = findViewById(R.id.firstNameField)
    lastNameField = findViewById(R.id.lastNameField)
    emailField = findViewById(R.id.emailField)
    phoneField = findViewById(R.id.phoneField)
    tempLayout = findViewById(R.id.tempLayout)
    pressureLayout = findViewById(R.id.pressureLayout)

    // Fires on every keystroke, so the stored value always equals the current text, even a partial
    // entry such as "1." or an empty string.
    targetSuperheatField.addTextChangedListener(object : TextWatcher {
      override fun afterTextChanged(s: Editable?) {
        Log.d("targetSuperheatVal", s.toString())
        preferences!!.targetSuperheatField = s.toString()
        sharedpreferences?.edit()?.putString("targetSuperheatField", s.toString())?.apply()
      }

      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    })

    targetSubcoolField.addTextChangedListener(object : TextWatcher {
      override fun afterTextChanged(s: Editable?) {
        Log.d("targetSubcoolVal", s.toString())
        preferences!!.targetSubcoolField = s.toString()
        sharedpreferences?.edit()?.putString("targetSubcoolField", s.toString())?.apply()
      }

      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
      }

      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    })

    targetSuperheatDifferenceField.addTextChangedListener(object : TextWatcher {
      override fun afterTextChanged(s: Editable?) {
        preferences!!.targetSuperheatDifferenceField = s.toString()
        sharedpreferences?.edit()?.putString("targetSuperheatDifferenceField", s.toString())?.apply()
      }

      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
      }

      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    })

    subcoolDifferenceField.addTextChangedListener(object : TextWatcher {
      override fun afterTextChanged(s: Editable?) {
        preferences!!.subcoolDifferenceField = s.toString()
        // Stored under "subcooldiff" rather than the field name; updateInputTexts reads the same
        // key.
        sharedpreferences?.edit()?.putString("subcooldiff", s.toString())?.apply()
      }

      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
      }

      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    })
  }

  /**
   * Wires the buttons to the click listeners defined as properties below and attaches change
   * listeners to the elevation field, checkboxes and radio groups.
   */
  fun addListeners() {
    updateButton.setOnClickListener(updateOnClickListener)
    temperatureCalibrationButton.setOnClickListener(tempCaliOnClickListener)
    pressureZeroingButton.setOnClickListener(pressureZeroOnClickListener)
    pressureCalibrationButton.setOnClickListener(pressureCaliOnClickListener)
    selectMeasurementButton.setOnClickListener(selectMeasurementOnClickListener)
    elevationValueEditText.addTextChangedListener(object : TextWatcher {
      override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

      override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
      }

      // updateModelFromTexts re-parses every field, including elevation, so the model's barometric
      // pressure is recomputed before it is shown in the label here.
      override fun afterTextChanged(s: Editable) {
        updateModelFromTexts()
        atmPressureValueTextView.text =
            (getString(R.string.atm_pressure_psia_caps) + preferences!!.getm_BaroPressureString())
        sharedpreferences?.edit()?.putString("elevation", s.toString())?.apply()
      }
    })

    csvCheckBox.setOnCheckedChangeListener { _, isChecked ->
      if (isChecked) {
        preferences!!.emailCSV = 1
        sharedpreferences?.edit()?.putInt("emailCSV", 1)?.apply()
      } else {
        preferences!!.emailCSV = 0
        sharedpreferences?.edit()?.putInt("emailCSV", 0)?.apply()
      }
    }

    pdfCheckBox.setOnCheckedChangeListener { _, isChecked ->
      if (isChecked) {
        preferences!!.emailPDF = 1
        sharedpreferences?.edit()?.putInt("emailPDF", 1)?.apply()
      } else {
        preferences!!.emailPDF = 0
        sharedpreferences?.edit()?.putInt("emailPDF", 0)?.apply()
      }
    }

    // Choosing one format sets it to 1 and the other to 0 in preferences only. SharedPreferences
    // gets "file" = 0 for CSV or 1 for PDF, and the "emailCSV"/"emailPDF" keys are left as they
    // were.
    emailPreferenceRadioGroup
        .setOnCheckedChangeListener { _, checkedId ->
          if (checkedId == R.id.csvRadioButton) {
            preferences!!.emailCSV = 1
            preferences!!.emailPDF = 0
            sharedpreferences?.edit()?.putInt("file", 0)?.apply()
            Log.d("emailPdfDataCsv", preferences!!.emailCSV.toString())
          } else if (checkedId == R.id.pdfRadioButton) {
            preferences!!.emailPDF = 1
            preferences!!.emailCSV = 0
            sharedpreferences?.edit()?.putInt("file", 1)?.apply()
            Log.d("emailPdfDataPdf", preferences!!.emailPDF.toString())
          }
        }

    // Both target fields are clamped to 0–50 when they lose focus; see checkMinMax.
    targetSuperheatField.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
      checkMinMax(
          v,
          hasFocus,
          0.0f,
          50.0f,
          getString(R.string.target_superheat)
      )
    }

    targetSubcoolField.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
      checkMinMax(
          v,
          hasFocus,
          0.0f,
          50.0f,
          getString(R.string.target_subcool)
      )
    }

    // Meter input hides the manual temperature and pressure layouts, and manual input shows them.
    // What is stored in preferences here is the checked view id; the 0/1 manualInput flag is set
    // only in updateModelFromRadioButtons.
    inputRadioGroup
        .setOnCheckedChangeListener { _, checkedId ->
          if (checkedId == R.id.meterInputRadioButton) {
            tempLayout.visibility = View.GONE
            pressureLayout.visibility = View.GONE
            preferences!!.meterInputRadioButton = checkedId
            sharedpreferences?.edit()?.putBoolean("manualInput", false)?.apply()
          } else if (checkedId == R.id.manualInputRadioButton) {
            tempLayout.visibility = View.VISIBLE
            pressureLayout.visibility = View.VISIBLE
            preferences!!.manualInputRadioButton = checkedId
            sharedpreferences?.edit()?.putBoolean("manualInput", true)?.apply()
          }
        }

    // Auto target stores "target" = 0 and manual stores 1, matching what updateSettings reads
    // back.
    targetRadioGroup
        .setOnCheckedChangeListener { _, checkedId ->
          if (checkedId == R.id.autoTargetRadioButton) {
            updateTargetInputsVisibility(false)
            sharedpreferences?.edit()?.putInt("target", 0)?.apply()
          } else if (checkedId == R.id.manualTargetRadioButton) {
            updateTargetInputsVisibility(true)
            sharedpreferences?.edit()?.putInt("target", 1)?.apply()
          }
        }

    // Fahrenheit selects English units and Celsius selects metric units, and the choice is
    // persisted as "temp" = "f" or "c". The tolerance text is then re-read so the field shows the
    // value as preferences report it after the unit change.
    tempRadioGroup
        .setOnCheckedChangeListener { _, _ ->
          if (fTempRadioButton.isChecked) {
            sharedpreferences?.edit()?.putString("temp", "f")?.apply()
            unitSystem!!.setUnitsType(FormulaUnits.enum_Units.enum_Units_English)
          } else if (cTempRadioButton.isChecked) {
            sharedpreferences?.edit()?.putString("temp", "c")?.apply()
            unitSystem!!.setUnitsType(FormulaUnits.enum_Units.enum_Units_Metric)
          }

          allowableDifferenceValueEditText.setText(preferences!!.getm_SuperheatTolaranceString())
        }
  }

  /**
   * Takes the shared preferences, unit system and project objects from the MDataSource instance;
   * edits made here change those objects for the rest of the app.
   */
  fun initModel() {
    dataSource = MDataSource.getInstance()

    preferences = dataSource?.preferences
    unitSystem = dataSource?.unitSystem
    project = dataSource?.project
  }

  /**
   * Re-applies the stored radio selections and the Bluetooth-based enabling each time the screen
   * returns; on first launch this runs right after onCreate's own call.
   */
  override fun onResume() {
    super.onResume()
    updateSettings()
  }

  override fun onPause() {
    // The guard skips the flush if another guarded operation is still marked as running.
    if (startUiOperation()) {
      updateModelFromTexts()
      updateModelFromRadioButtons()
      endUiOperation()
    }

    super.onPause()
  }

  /**
   * Returns true and marks an operation as running only if none was marked. Each caller that gets
   * true must call endUiOperation afterwards, or later guarded calls are skipped.
   */
  fun startUiOperation(): Boolean {
    if (!operationInProgress) {
      operationInProgress = true

      return true
    } else
      return false
  }

  fun endUiOperation() {
    operationInProgress = false
  }

  /**
   * Copies all text fields into the model and SharedPreferences. The project targets, tolerance
   * and elevation are parsed by their setters; the absolute pressure in the unit system is then
   * taken from the barometric pressure string that preferences derive after the elevation is set,
   * so the elevation must be set first.
   */
  fun updateModelFromTexts() {
    project!!.setm_TargetSubcoolWithString(targetSubcoolField.text.toString())
    sharedpreferences?.edit()?.putString("targetSubcoolField", targetSubcoolField.text.toString())?.apply()
    sharedpreferences
        ?.edit()
        ?.putString("targetSuperheatDifferenceField", targetSuperheatDifferenceField.text.toString())?.apply()
    sharedpreferences
        ?.edit()
        ?.putString("targetSuperheatField", targetSuperheatField.text.toString())?.apply()
    project!!.setm_TargetSuperheatWithString(targetSuperheatField.text.toString())
    preferences!!
        .setm_SuperheatTolaranceWithString(allowableDifferenceValueEditText.text.toString())
    preferences!!.setElevationWithString(elevationValueEditText.text.toString())
    unitSystem!!.setkAbsolutePressure(preferences!!.getm_BaroPressureString().toFloat())
  }

  /**
   * Translates the checked buttons into model values and persisted keys. Pressure units map
   * PSIG→0, BAR→1, KPA→2, KGCM→3, both in the unit system and under "pressure". The ambient
   * temperature choice goes only to preferences, not to SharedPreferences.
   */
  fun updateModelFromRadioButtons() {
    if (meterInputRadioButton.isChecked) {
      preferences!!.manualInput = 0
      tempLayout.visibility = View.GONE
      pressureLayout.visibility = View.GONE
      sharedpreferences?.edit()?.putBoolean("manualInput", false)?.apply()

    } else if (manualInputRadioButton.isChecked) {
      preferences!!.manualInput = 1
      tempLayout.visibility = View.VISIBLE
      pressureLayout.visibility = View.VISIBLE
      sharedpreferences?.edit()?.putBoolean("manualInput", true)?.apply()

    }


    if (psigPressureRadioButton.isChecked) {
      unitSystem!!.setPressureUnitsType(MUnitSystem.PressureUnits.PSIG)
      unitSystem!!.setPressureUnitsTypeInt(0)
      sharedpreferences?.edit()?.putInt("pressure", 0)?.apply()

    } else if (barPressureRadioButton.isChecked) {
      unitSystem!!.setPressureUnitsType(MUnitSystem.PressureUnits.BAR)
      unitSystem!!.setPressureUnitsTypeInt(1)
      sharedpreferences?.edit()?.putInt("pressure", 1)?.apply()

    } else if (kpaPressureRadioButton.isChecked) {
      unitSystem!!.setPressureUnitsType(MUnitSystem.PressureUnits.KPA)
      unitSystem!!.setPressureUnitsTypeInt(2)
      sharedpreferences?.edit()?.putInt("pressure", 2)?.apply()

    } else if (kgcmPressureRadioButton.isChecked) {
      unitSystem!!.setPressureUnitsType(MUnitSystem.PressureUnits.KGCM)
      unitSystem!!.setPressureUnitsTypeInt(3)
      sharedpreferences?.edit()?.putInt("pressure", 3)?.apply()

    }

    // The manual target gives 1 and auto gives 0, in both preferences and the "target" key.
    if (manualTargetRadioButton.isChecked) {
      preferences!!.setM_GetTarget(1)
      sharedpreferences?.edit()?.putInt("target", 1)?.apply()

    } else if (autoTargetRadioButton.isChecked) {
      preferences!!.setM_GetTarget(0)
      sharedpreferences?.edit()?.putInt("target", 0)?.apply()

    }

    if (autoAmbTempRadioButton.isChecked) {
      preferences!!.autoPopAmbientTemp = true
    } else if (manualAmbTempRadioButton.isChecked) {
      preferences!!.autoPopAmbientTemp = false
    }
  }

  /**
   * Only the subcool layout switches between VISIBLE and GONE; the superheat layout is set VISIBLE
   * in both branches.
   */
  fun updateTargetInputsVisibility(visible: Boolean) {
    if (visible) {
      targetSubcoolLayout.visibility = View.VISIBLE
      targetSuperheatLayout.visibility = View.VISIBLE
    } else {
      targetSubcoolLayout.visibility = View.GONE
      targetSuperheatLayout.visibility = View.VISIBLE
    }
  }

  fun updateInputTexts() {

    // The logging call is wrapped so that a NullPointerException from it cannot stop the fields
    // from being filled.
    try {
      Log.d("valueOftargetsuperheat", preferences!!.targetSuperheatField)
    } catch (e: NullPointerException) {
      e.printStackTrace()
    }

    // If the model holds no value yet, the value is taken from SharedPreferences with defaults of
    // "18.5", "0.0", "5" and "1" for the four target fields. Because the watchers are already
    // attached, each setText writes the value back into preferences and SharedPreferences.
    if (preferences!!.targetSuperheatField == null) {
      targetSuperheatField.setText(
          sharedpreferences?.getString("targetSuperheatField", "18.5")
      )
    } else {
      targetSuperheatField.setText(preferences!!.targetSuperheatField)
    }


    if (preferences!!.targetSubcoolField == null) {
      targetSubcoolField.setText(sharedpreferences?.getString("targetSubcoolField", "0.0"))
    } else {
      targetSubcoolField.setText(preferences!!.targetSubcoolField)
    }

    if (preferences!!.targetSuperheatDifferenceField == null) {
      targetSuperheatDifferenceField.setText(
          sharedpreferences?.getString("targetSuperheatDifferenceField", "5")
      )
    } else {
      targetSuperheatDifferenceField.setText(preferences!!.targetSuperheatDifferenceField)
    }

    if (preferences!!.subcoolDifferenceField == null) {
      subcoolDifferenceField.setText(sharedpreferences?.getString("subcooldiff", "1"))
    } else {
      subcoolDifferenceField.setText(preferences!!.subcoolDifferenceField)
    }


    allowableDifferenceValueEditText.setText(preferences!!.getm_SuperheatTolaranceString())
    // Setting the elevation text triggers its watcher, which runs updateModelFromTexts over all
    // fields. This is why the target and tolerance fields are filled above before this line.
    elevationValueEditText.setText(preferences!!.m_ElevationString)
    atmPressureValueTextView.text =
        (getString(R.string.atm_pressure_psia_caps) + preferences!!.getm_BaroPressureString())

    sharedpreferences?.getString(Constants.firstName, "")?.let {
      Log.d("getFirstNameFromPref", it)
    }
    // Each profile field is filled from SharedPreferences (default "") only when the matching
    // preferences value is not the literal string "null".
    preferences?.let {
      if (it.firstName != "null"){
        firstNameField.setText( sharedpreferences?.getString(Constants.firstName,""))
      }
      if (it.lastName != "null") {
        lastNameField.setText(sharedpreferences?.getString(Constants.lastName,""))
      }
      if (it.emailProfile != "null"){
        emailField.setText(sharedpreferences?.getString(Constants.email,""))
      }
      if (it.phone != "null") {
        phoneField.setText( sharedpreferences?.getString(Constants.phone,""))
      }
    }

  }

  /**
   * Sets the radio buttons from SharedPreferences: "manualInput" false or missing means meter
   * input, "temp" other than "c" means Fahrenheit, and "target" 0 or missing means auto. A
   * "pressure" value outside 0–3 leaves all pressure buttons unchanged. Checking a button runs its
   * group listener, which persists the state again.
   */
  fun updateSettings() {
    if (!sharedpreferences!!.getBoolean("manualInput", false)) {
      meterInputRadioButton.isChecked = true
      tempLayout.visibility = View.GONE
      pressureLayout.visibility = View.GONE
    } else {
      manualInputRadioButton.isChecked = true
      tempLayout.visibility = View.VISIBLE
      pressureLayout.visibility = View.VISIBLE
    }

    if (sharedpreferences?.getString("temp","f")=="c" ){
      cTempRadioButton.isChecked = true
    } else {
      fTempRadioButton.isChecked = true
    }

    when (sharedpreferences?.getInt("pressure",0)) {
      0 -> psigPressureRadioButton.isChecked = true
      1 -> barPressureRadioButton.isChecked = true
      2 -> kpaPressureRadioButton.isChecked = true
      3 -> kgcmPressureRadioButton.isChecked = true
    }

    if (sharedpreferences?.getInt("target",0)==0) {
      autoTargetRadioButton.isChecked = true
      updateTargetInputsVisibility(false)
    } else {
      manualTargetRadioButton.isChecked = true
      updateTargetInputsVisibility(true)
    }

    if (preferences!!.autoPopAmbientTemp) {
      autoAmbTempRadioButton.isChecked = true
    } else
      manualAmbTempRadioButton.isChecked = true

    val bluetooth = dataSource?.bluetooth

    // While at least one Bluetooth device is connected, the unit and input-mode choices are
    // locked.
    if (bluetooth != null && bluetooth.numConnectedDevices() >= 1) {
      enableRadioGroups(false)
    } else {
      enableRadioGroups(true)
    }
  }

  /**
   * Enables or disables every child of the temperature, pressure and input radio groups; a null
   * argument throws at the first !!.
   */
  fun enableRadioGroups(enabled: Boolean?) {
    var i = 0
    while (i < tempRadioGroup.childCount) {
      tempRadioGroup.getChildAt(i)
          .isEnabled = enabled!!
      ++i
    }

    var j = 0
    while (j < pressureRadioGroup.childCount) {
      pressureRadioGroup.getChildAt(j)
          .isEnabled = enabled!!
      ++j
    }

    var k = 0
    while (k < inputRadioGroup.childCount) {
      inputRadioGroup.getChildAt(k)
          .isEnabled = enabled!!
      ++k
    }
  }

  /**
   * Each button opens CalibrationInfoActivity with a different "viewId": 0 for temperature
   * calibration, 1 for pressure zeroing, 2 for pressure calibration, 3 for measurement selection.
   */
  var tempCaliOnClickListener: View.OnClickListener = View.OnClickListener { presentCalibrationInfo(0) }

  var pressureZeroOnClickListener: View.OnClickListener = View.OnClickListener { presentCalibrationInfo(1) }

  var pressureCaliOnClickListener: View.OnClickListener = View.OnClickListener { presentCalibrationInfo(2) }

  var selectMeasurementOnClickListener: View.OnClickListener = View.OnClickListener { presentCalibrationInfo(3) }

  private fun presentCalibrationInfo(viewId: Int) {
    val i = Intent(this, CalibrationInfoActivity::class.java)
    i.putExtra("viewId", viewId)
    // Request code 1 for every calibration screen.
    startActivityForResult(i, 1)
  }

  /**
   * Checks the profile fields, then saves and sends them. The email check runs second, so when
   * both checks fail the dialog shows the invalid-email message. For example, empty name fields
   * plus "abc" in the email field gives enter_valid_email. Nothing is saved unless both checks
   * pass.
   */
  var updateOnClickListener: View.OnClickListener = object : View.OnClickListener {
    override fun onClick(view: View?) {
      var isThereAnyError = false
      var errMsg = ""
      if (!(Utility.checkIfEditTextIsValid(firstNameField)
              && Utility.checkIfEditTextIsValid(lastNameField)
              && Utility.checkIfEditTextIsValid(emailField)
              && Utility.checkIfEditTextIsValid(phoneField))
      ) {
        isThereAnyError = true
        errMsg = getString(R.string.make_sure_fields_filled_out)
      }

      if (Utility.isTheEmailStringInvalid(emailField)) {
        isThereAnyError = true
        errMsg = getString(R.string.enter_valid_email)
      }

      if (isThereAnyError) {
        displayAlertDialog(getString(R.string.invalid_input), errMsg)
      } else {

        preferences!!.firstName =  firstNameField.text.toString()
        preferences!!.lastName = lastNameField.text.toString()
        preferences!!.emailProfile = emailField.text.toString()
        preferences!!.phone = phoneField.text.toString()

        // API 29 and above use the ACTION_SEND builder, which also closes this screen; older
        // versions use ACTION_SENDTO.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
          sendEmailForAndroidTen()
        } else {
          sendEmail()
        }
      }
    }
  }

  /**
   * Shows a one-button alert; the button only dismisses the dialog.
   */
  fun displayAlertDialog(title: String?, msg: String?) {
    AlertDialog.Builder(this)
        .setTitle(title)
        .setMessage(msg)
        .setPositiveButton(android.R.string.yes, DialogInterface.OnClickListener { _, _ -> })
        .setIcon(android.R.drawable.ic_dialog_alert)
        .show()
  }

  /**
   * Builds a mailto SENDTO intent with the subject, the HTML body converted by Html.fromHtml, and
   * the CSV that Utility.saveSignUpCSV writes and returns as a File. The intent is launched
   * through a chooser with emailTag as the request code.
   */
  private fun sendEmail() {
    val emailIntent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:signup@company.example"))
    emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.smartech_app_update))

    val firstNamePref = firstNameField.text.toString()
    val lastNamePref = lastNameField.text.toString()
    val emailPref = emailField.text.toString()
    val phonePref = phoneField.text.toString()
    emailIntent.putExtra(
        Intent.EXTRA_TEXT,
        Html.fromHtml(
            Utility.getSignUpEmailBody(
                firstNamePref, lastNamePref, emailPref, phonePref, applicationContext, true
            )
        )
    )
    emailIntent.putExtra(
        Intent.EXTRA_STREAM, Uri.fromFile(
        Utility
            .saveSignUpCSV(
                this, Utility.getCSVString(
                firstNamePref, lastNamePref, emailPref, phonePref, applicationContext
            ), true
            )
    )
    )

    startActivityForResult(
        Intent.createChooser(
            emailIntent, getString(R.string.smartech_app_update)
        ), emailTag
    )
  }

  /**
   * Same content as sendEmail, but uses ACTION_SEND with type message/rfc822 and an EXTRA_EMAIL
   * recipient array, plus URI grant and new-task flags for the attachment.
   */
  private fun sendEmailForAndroidTen() {
    val emailIntent = Intent(Intent.ACTION_SEND,
        Uri.parse("mailto:signup@company.example")
    )
    emailIntent.type = "message/rfc822"
    emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    emailIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
    emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("signup@company.example"))
    emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.smartech_app_update))

    val firstNamePref = firstNameField.text.toString()
    val lastNamePref = lastNameField.text.toString()
    val emailPref = emailField.text.toString()
    val phonePref = phoneField.text.toString()


    emailIntent.putExtra(
        Intent.EXTRA_TEXT,
        Html.fromHtml(
            Utility.getSignUpEmailBody(
                firstNamePref, lastNamePref, emailPref, phonePref, applicationContext, true
            )
        )
    )

    emailIntent.putExtra(
        Intent.EXTRA_STREAM, Uri.fromFile(
        Utility.saveSignUpCSV(
            this, Utility.getCSVString(
            firstNamePref, lastNamePref, emailPref, phonePref, applicationContext
        ), true
        )
    )
    )
    // If no app can take the chooser intent, the exception is ignored and the activity still
    // finishes below.
    try {
      startActivityForResult(
          Intent.createChooser(
              emailIntent, getString(R.string.smartech_app_update)
          ), emailTag
      )
    } catch (ex: ActivityNotFoundException) {

    }
    finish()
  }

  fun getEmailTag():Int{
    return emailTag
  }

  fun setEmailTag(tag:Int){
    emailTag = tag
  }

  /**
   * Runs on focus changes but acts only when focus is lost, replacing an out-of-range value with
   * the bound and showing a toast. For example, with max 50, an entry of "60" becomes "50.0". Text
   * that does not parse as a float, including empty text, returns early with no change.
   */
  private fun checkMinMax(
      v: View,
      hasFocus: Boolean,
      min: Float,
      max: Float,
      valueType: String
  ) {
    val text = v as EditText
    val value: Float = try {
      text.text.toString()
          .toFloat()
    } catch (e: NumberFormatException) {
      return
    }

    if (!hasFocus) {
      if (value < min) {
        Toast.makeText(
            this, valueType + getString(R.string.cannotbelessthan) + min.toString(), Toast.LENGTH_SHORT
        )
            .show()
        text.setText(min.toString())
      } else if (value > max) {
        Toast.makeText(
            this, valueType + getString(R.string.cannotexceed) + max.toString(), Toast.LENGTH_SHORT
        )
            .show()
        text.setText(max.toString())
      }
    }
  }
}
