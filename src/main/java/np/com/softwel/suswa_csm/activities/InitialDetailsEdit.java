/*
 * Shows the stored initial visit details as read-only fields and passes them on to the observation
 * list. onCreate fills the province spinner from the internal database. It then reads every
 * initial-detail row from the external database into the fields; each row overwrites the previous
 * one, so the last row's values are the ones shown and kept. The Continue button saves that row's
 * uuid to the default shared preferences under "uuid", where Observation_List reads it. It then
 * opens Observation_List with the database name, project code and visit date as extras.
 */
package np.com.softwel.suswa_csm.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;

import np.com.softwel.suswa_csm.CommonActivity;
import np.com.softwel.suswa_csm.R;
import np.com.softwel.suswa_csm.databases.ExternalDatabase;
import np.com.softwel.suswa_csm.databases.InternalDatabase;
import np.com.softwel.suswa_csm.models.Initial_details_Model;
import np.com.softwel.suswa_csm.models.ProvinceModel;

public class InitialDetailsEdit extends CommonActivity {
    public static EditText visitDateEdit;
    public static EditText districtEdit;
    public static EditText municipalityEdit;
    public Spinner provinceSpinner;
    public EditText projectCodeEdit;
    public String projectCode;
    public String projectName;
    public Button saveButton;
    public ExternalDatabase externalDatabase;
    public InternalDatabase internalDatabase;
    public SharedPreferences preferences;
    public SharedPreferences.Editor preferencesEditor;
    public String dbName = "";
    public ArrayList<String> provinceNames = new ArrayList<>();
    public String provinceCode = "";
    public String districtCode = "";
    public String municipalityCode = "";
    /**
     * These stay empty when the external database has no initial-detail rows; the static getters
     * then return empty strings and Continue passes them on unchanged.
     */
    private String uuid = "";
    private String _date = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_initial_details_edit);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayUseLogoEnabled(true);
        }

        // Keeps the keyboard hidden when the screen opens; apart from the visit date, every field
        // is disabled below.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Get the database name from the intent
        dbName = getIntent().getStringExtra("dbname");
        Log.d("InitialDetailsEdit", "Database name received: " + dbName);

        externalDatabase = new ExternalDatabase(getApplicationContext());
        internalDatabase = new InternalDatabase(getApplicationContext());

        visitDateEdit = (EditText) findViewById(R.id.visit_date);

        // The location and project fields are display-only: they are filled from the stored record
        // and cannot be changed on this screen.
        provinceSpinner = (Spinner) findViewById(R.id.provinceE);
        provinceSpinner.setEnabled(false);
        districtEdit = (EditText) findViewById(R.id.districtE);
        districtEdit.setEnabled(false);
        municipalityEdit = (EditText) findViewById(R.id.municipalityE);
        municipalityEdit.setEnabled(false);
        projectCodeEdit = (EditText) findViewById(R.id.projectCodeEdit);
        projectCodeEdit.setEnabled(false);

        // The spinner needs its adapter before the loop below, because setSpinnerValue searches
        // the adapter's items.
        loadProvince();

        // With several rows, each pass overwrites the fields and the codes, so only the last row
        // stays on screen and in the values the button reads. With no rows nothing is set and
        // projectCode stays null.
        ArrayList<Initial_details_Model> records = externalDatabase.getInitialDetail();
        for (int i = 0; i < records.size(); i++) {
            int id = records.get(i).getIni_id();
            uuid = records.get(i).getUuid();
            _date = records.get(i).getVisit_date();

            // Get the actual codes
            districtCode = records.get(i).getDistrict_code();
            municipalityCode = records.get(i).getMuni_code();
            provinceCode = records.get(i).getProvince_code();
            projectCode = records.get(i).getProject_code();
            projectName = records.get(i).getProject_name();

            Log.d("InitialDetailsEdit", "Retrieved codes: province=" + provinceCode +
                    ", district=" + districtCode +
                    ", municipality=" + municipalityCode);

            // The spinner holds province names, so a position is selected only when provinceCode
            // equals an item's text exactly; otherwise it stays on "--select--". District and
            // municipality show the raw codes as text.
            setSpinnerValue(provinceCode, provinceSpinner);
            setEditTextValue(districtCode, districtEdit);
            setEditTextValue(municipalityCode, municipalityEdit);
            // The project shows as "(code) name"; for example, code P12 and name Bridge give
            // "(P12) Bridge".
            setEditTextValue(String.format("(%s) %s", projectCode, projectName), projectCodeEdit);
            setEditTextValue(_date, visitDateEdit);
        }

        saveButton = (Button) findViewById(R.id.saveE);
        saveButton.setText("Continue");
        // Nothing on the form is saved here; the click only passes the loaded record on. apply()
        // writes to disk in the background, but the value is readable at once by
        // Observation_List's getString.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                preferencesEditor = preferences.edit();
                preferencesEditor.putString("uuid", getUuid2(InitialDetailsEdit.this));
                preferencesEditor.apply();
                Intent i = new Intent(InitialDetailsEdit.this, Observation_List.class);
                i.putExtra("dbname", dbName);
                i.putExtra("project_code", projectCode);
                i.putExtra("obsdate", getVisitDate(InitialDetailsEdit.this));
                startActivity(i);
            }
        });

    }

    private String getSelectedCodeFromSpinner(String spinnerText) {
        // Extract code from format "name (code)"
        int startIndex = spinnerText.lastIndexOf("(") + 1;
        int endIndex = spinnerText.length() - 1;
        return spinnerText.substring(startIndex, endIndex);
    }

    /**
     * Scans the adapter items for an exact equals match and stops at the first one; a null value
     * matches nothing. The value "0" then forces position 0, the "--select--" placeholder, even if
     * an item matched.
     */
    @Override
    public void setSpinnerValue(String value, Spinner spinner) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(value)) {
                spinner.setSelection(i);
                break;
            }
        }

        if (value != null && value.equals("0")) {
            spinner.setSelection(0);
        }
    }

    /**
     * Rebuilds the list from scratch, so calling it again does not duplicate entries. Position 0
     * is always "--select--", and province names follow in the order getProvinces returns them.
     */
    private void loadProvince() {
        provinceNames.clear();
        ArrayList<ProvinceModel> pedata = internalDatabase.getProvinces();
        provinceNames.add("--select--");
        if (pedata.size() > 0) {
            for (int i = 0; i < pedata.size(); i++) {
                String provincename = pedata.get(i).getProvince_name();
                provinceNames.add(provincename);
            }
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, provinceNames);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        provinceSpinner.setAdapter(dataAdapter);
    }

    private void setEditTextValue(String code, EditText editText) {
        editText.setText(code);
    }

    /**
     * These static accessors read the given instance's last-loaded values; both return "" before
     * any record is loaded or when none exists.
     */
    public static String getVisitDate(InitialDetailsEdit View) {
        return View._date;
    }

    public static String getUuid2(InitialDetailsEdit initialDetailsEdit) {
        return initialDetailsEdit.uuid;
    }
}
