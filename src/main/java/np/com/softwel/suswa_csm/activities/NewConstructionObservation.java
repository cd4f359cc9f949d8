/*
 * Lets the user set one observation's category and type. The category spinner is filled from the
 * internal reference tables. The type spinner is rebuilt from the chosen category each time the
 * category changes. When the external database already holds a row for the form_id, its category
 * is selected again, and its type is selected again after each reload. Saving needs real choices
 * in both spinners. It updates only the columns for category and type in the row that matches
 * form_id, then exports the database to the report named by dbName. Finally it opens
 * Observation_List with the same dbname, project_code and obsdate extras this screen was given.
 */
package np.com.softwel.suswa_csm.activities;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;

import np.com.softwel.suswa_csm.CommonActivity;
import np.com.softwel.suswa_csm.R;
import np.com.softwel.suswa_csm.Validation;
import np.com.softwel.suswa_csm.databases.ExternalDatabase;
import np.com.softwel.suswa_csm.databases.InternalDatabase;
import np.com.softwel.suswa_csm.models.Construction_type_Model;
import np.com.softwel.suswa_csm.models.Observation_Model;

/**
 * Fills one observation row, named by its form_id, with its category and type, then exports the
 * report and returns to Observation_List.
 */
public class NewConstructionObservation extends CommonActivity {
    public ExternalDatabase externalDatabase;
    public InternalDatabase internalDatabase;
    public Spinner categorySpinner;
    public Spinner typeSpinner;
    /**
     * All four come from the starting intent's extras; formId picks the row that is read and
     * updated, and dbName names the report that is exported.
     */
    public String dbName, formId, projectCode, observationDate;
    /**
     * The type saved earlier when editing, selected again each time the types reload; null for a
     * new observation.
     */
    public String savedType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_construction_observation);

        Intent prev = getIntent();
        dbName = prev.getStringExtra("dbname");
        formId = prev.getStringExtra("form_id");
        projectCode = prev.getStringExtra("project_code");
        observationDate = prev.getStringExtra("obsdate");

        externalDatabase = new ExternalDatabase(this);
        internalDatabase = new InternalDatabase(this);
        categorySpinner = (Spinner) findViewById(R.id.obs_category);
        typeSpinner = (Spinner) findViewById(R.id.obs_type);

        ArrayList<String> categories = new ArrayList<>();
        categories.add("Select");
        for (Construction_type_Model model : internalDatabase.getCategory()) {
            categories.add(model.getObservation_category());
        }
        categorySpinner.setAdapter(spinnerAdapter(categories));
        // Gives the type spinner an adapter, with "Select" in first place, before any category has
        // been chosen.
        loadType("Select");

        // getObservation returns null when no row has this form_id; savedType then stays null.
        Observation_Model saved = externalDatabase.getObservation(formId);
        if (saved != null) {
            savedType = saved.getType();
            // The listener is attached after this call. A Spinner reports its selection later, on
            // layout, so the listener still loads the types of the saved category.
            setSpinnerValue(saved.getObservation_category(), categorySpinner);
        }

        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Each category change replaces the type adapter, which drops any type picked
                // before. savedType is then selected again if the new list holds it.
                loadType(categorySpinner.getSelectedItem().toString());
                setSpinnerValue(savedType, typeSpinner);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        Button saveButton = (Button) findViewById(R.id.save_obs);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both spinners must hold an entry other than the "Select" placeholder; otherwise
                // the method stops here and nothing is written.
                if (!Validation.checkValidSelectedItem(categorySpinner, "Select")
                        || !Validation.checkValidSelectedItem(typeSpinner, "Select")) {
                    Toast.makeText(NewConstructionObservation.this, "Please select Category and Type", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only these two columns are written; the row's other columns keep their values.
                ContentValues values = new ContentValues();
                values.put("observation_category", getSpinnerValue(categorySpinner));
                values.put("type", getSpinnerValue(typeSpinner));
                // The export runs only if at least one row with this form_id was updated. Its
                // result picks the toast text, but the list screen opens either way.
                if (externalDatabase.updateObservation(values, formId)) {
                    Toast.makeText(NewConstructionObservation.this, exportDB(dbName) ? "Data Saved Successfully!!!" : "Data Not Saved!", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(NewConstructionObservation.this, Observation_List.class);
                    intent.putExtra("dbname", dbName);
                    intent.putExtra("project_code", projectCode);
                    intent.putExtra("obsdate", observationDate);
                    startActivity(intent);
                } else {
                    Toast.makeText(NewConstructionObservation.this, "Data Not Saved!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    // The types of the category, after the "Select" placeholder.
    private void loadType(String category) {
        // The "Select" placeholder is always at index 0, even when the category has no types.
        ArrayList<String> types = new ArrayList<>();
        types.add("Select");
        for (Construction_type_Model model : internalDatabase.getType(category)) {
            types.add(model.getType());
        }
        typeSpinner.setAdapter(spinnerAdapter(types));
    }

    /**
     * Shared by both spinners, so the category list and the type list look the same.
     */
    private ArrayAdapter<String> spinnerAdapter(ArrayList<String> items) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }
}
