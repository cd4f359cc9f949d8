/*
 * Collects the opening details of a site visit: cascading province, district, municipality and
 * project spinners filled from the internal database, plus a visit date prefilled with the current
 * time. A GPS button takes one fix, ranks the stored projects by great-circle distance, shows the
 * nearest two, and on a tap selects their province, district and municipality in timed steps. Save
 * validates the form, inserts one row with a fresh UUID and timestamped database name into the
 * external database, stores that UUID in preferences, calls exportDB and opens the observation
 * list. The spinner listeners share provinceCode, districtCode and projectCode, which the loaders
 * and save_details read.
 */
package np.com.softwel.suswa_csm.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import np.com.softwel.suswa_csm.CommonActivity;
import np.com.softwel.suswa_csm.R;
import np.com.softwel.suswa_csm.Validation;
import np.com.softwel.suswa_csm.databases.ExternalDatabase;
import np.com.softwel.suswa_csm.databases.InternalDatabase;
import np.com.softwel.suswa_csm.models.DistrictModel;
import np.com.softwel.suswa_csm.models.MunicipalityModel;
import np.com.softwel.suswa_csm.models.ProjectDetailsModel;
import np.com.softwel.suswa_csm.models.ProvinceModel;

/**
 * Fields are public and mutable because the anonymous listeners declared in onCreate read and
 * write them after onCreate returns.
 */
public class InitialDetailsActivity extends CommonActivity {
    /**
     * Written only by MyLocationListener; the GPS button's one-shot listener declares local
     * latitude and longitude that shadow these fields.
     */
    public double longitude;
    public double latitude;

    public LocationManager locationManager;
    public ExternalDatabase externalDatabase;
    public InternalDatabase internalDatabase;

    /**
     * Both update thresholds are used only in locationmanager(), as the minimum time and distance
     * arguments of requestLocationUpdates.
     */
    private static final long MINIMUM_DISTANCE_CHANGE_FOR_UPDATES = 1; // 1 meter
    private static final long MINIMUM_TIME_BETWEEN_UPDATES = 1000; // 1 second

    /**
     * Filled by save_details from the date field and then passed to the observation list as the
     * "obsdate" extra.
     */
    public String visitDate = "";
    /**
     * Empty until the province listener maps the selected province name to a code; loadDistrict
     * and loadMunicipality both read it.
     */
    public String provinceCode = "";
    /**
     * Set by the district listener from the trimmed district name and read by loadMunicipality and
     * the municipality listener.
     */
    public String districtCode = "";

    public Button getLocationButton;
    public Button saveButton;
    public Spinner provinceSpinner;
    public Spinner districtSpinner;
    public Spinner municipalitySpinner;
    public Spinner projectSpinner;
    public EditText visitDateField;
    /**
     * Stays null until loadProjects finds at least one project; save_details and the save handler
     * call trim() on it, so a project must have been loaded before saving.
     */
    public String projectCode;
    public SharedPreferences preferences;
    public SharedPreferences.Editor preferencesEditor;

    /**
     * Backing lists for the spinner adapters, cleared and refilled on each load; the province,
     * district and municipality lists start with a "--select--" placeholder at index 0, while the
     * project list has none.
     */
    public ArrayList<String> provinceModel = new ArrayList<>();
    public ArrayList<String> districtsModel = new ArrayList<>();
    public ArrayList<String> municipalityModel = new ArrayList<>();
    public ArrayList<String> projectsModel = new ArrayList<>();

    public String username, databaseName;
    /**
     * The single instance registered by locationmanager(); its constructor is private, so this
     * initializer is the only place it is created.
     */
    public MyLocationListener locationListener = new MyLocationListener();
    /**
     * Holds the activity so that the anonymous listener classes can use it for toasts and dialogs,
     * where this would refer to the listener.
     */
    public final Context context = this;

    // Progress dialog
    public ProgressDialog progressDialog;

    /**
     * dyear and observer_name are read from the default shared preferences in onCreate; uuid is
     * replaced on every save_details call.
     */
    private String dyear = "";
    private String uuid = "";
    private String observer_name = "";
    /**
     * Haversine formula on a sphere of radius 6371 km; for two points on one meridian 1 degree
     * apart, dLat is 0.017453 rad, a is about 7.615e-5, c is about 0.017453, and the result is
     * about 111.19 km.
     */
    private double calculateDistance(double startLat, double startLon, double endLat, double endLon) {
        double R = 6371; // Radius of the Earth in km
        double dLat = Math.toRadians(endLat - startLat);
        double dLon = Math.toRadians(endLon - startLon);
        double a =
                Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                        Math.cos(Math.toRadians(startLat)) * Math.cos(Math.toRadians(endLat)) *
                                Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // c is the central angle in radians between the two points, so multiplying by the radius
        // gives the arc length.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return R * c; // Distance in km
    }
    /**
     * The else-if chain stops at the first failing check, so at most one toast appears; when
     * Validation.hasText rejects the visit date, the method returns false without any toast.
     */
    private boolean checkValidation() {
        boolean formValid = true;

        if (!Validation.checkValidSelectedItem(provinceSpinner, "Select")) {
            formValid = false;
            Toast.makeText(context, "Please select Province", Toast.LENGTH_SHORT).show();
        } else if (!Validation.checkValidSelectedItem(districtSpinner, "Select")) {
            formValid = false;
            Toast.makeText(context, "Please select District", Toast.LENGTH_SHORT).show();
        } else if (!Validation.checkValidSelectedItem(municipalitySpinner, "Select")) {
            formValid = false;
            Toast.makeText(context, "Please select Municipality", Toast.LENGTH_SHORT).show();
        } else if (!Validation.checkValidSelectedItem(projectSpinner, "Project Code:Project Name")) {
            formValid = false;
            Toast.makeText(context, "Please Select Project OR\nNo Project For Selected Province, District and Municipality ", Toast.LENGTH_SHORT).show();
        } else if (!Validation.hasText(visitDateField)) {
            formValid = false;
        }

        return formValid;
    }

    /**
     * Linear scan that compares each item's text with the given string, ignoring case; when
     * nothing matches it returns 0, which on the three location spinners is the "--select--"
     * placeholder.
     */
    private int getSpinnerIndex(Spinner spinner, String code) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(code)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Must run after setContentView, since it looks up views; onCreate also relies on it to create
     * internalDatabase before loadProvince runs.
     */
    private void init() {
        externalDatabase = new ExternalDatabase(context);
        internalDatabase = new InternalDatabase(context);
        boolean checkdb = externalDatabase.checkDataBase(CURRENT_DB_PATH);

        // The three tables are emptied only when checkDataBase reports a database at
        // CURRENT_DB_PATH, so each visit starts with no rows left in them from an earlier one.
        if (checkdb) {
            externalDatabase.emptyTable("tbl_initial_details");
            externalDatabase.emptyTable("tbl_construction_observation_details");
            externalDatabase.emptyTable("tbl_file");
        }

        progressDialog = new ProgressDialog(this);

        visitDateField = findViewById(R.id.visit_date);
        // The pattern puts a tab character between the date and the time, so the field shows the
        // date, a tab, then hours and minutes.
        @SuppressLint("SimpleDateFormat") String setdate = new SimpleDateFormat("yyyy-MM-dd\tHH:mm").format(new Date());
        visitDateField.setText(setdate);

        getLocationButton = findViewById(R.id.get_location);
        saveButton = findViewById(R.id.save);
    }

    /**
     * Returns true only for a non-null, non-empty string that Double.parseDouble accepts; for
     * example " 27.7 " passes because parseDouble trims whitespace, while "27,7" and "" fail.
     */
    private boolean isValidDouble(String str) {
        if (str == null || str.isEmpty()) {
            return false;
        }
        try {
            Double.parseDouble(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Rebuilds the district list for the current provinceCode and installs a new adapter; when the
     * province has no districts, the spinner holds only the placeholder.
     */
    private void loadDistrict() {
        districtsModel.clear();
        ArrayList<DistrictModel> districts = internalDatabase.getDistrictFromProvince(provinceCode);
        districtsModel.add("--select--");

        if (districts.size() > 0) {
            for (int i = 0; i < districts.size(); i++) {
                String districtName = districts.get(i).getDistrict_name();
                districtsModel.add(districtName);
            }
        }

        ArrayAdapter<String> districtsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, districtsModel);
        districtsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        districtSpinner.setAdapter(districtsAdapter);
    }

    /**
     * Looks up municipalities by both districtCode and provinceCode, so both codes must already be
     * set by the earlier listeners; the list is rebuilt in the same way as the districts.
     */
    private void loadMunicipality() {
        municipalityModel.clear();
        ArrayList<MunicipalityModel> municipalities = internalDatabase.getMunicipalityFromDistrictCode(districtCode, provinceCode);
        municipalityModel.add("--select--");

        if (municipalities.size() > 0) {
            for (int i = 0; i < municipalities.size(); i++) {
                String municipalityName = municipalities.get(i).getMun_name();
                municipalityModel.add(municipalityName);
            }
        }

        ArrayAdapter<String> municipalityAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, municipalityModel);
        municipalityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        municipalitySpinner.setAdapter(municipalityAdapter);
    }

    /**
     * Queries projects by the three selected display names, not by codes, and builds one
     * "(code)name" entry per project, so spinner position i is projects.get(i); when the query
     * returns nothing, the spinner becomes empty and projectCode keeps its previous value.
     */
    private void loadProjects() {
        projectsModel.clear();
        // When a spinner still shows its placeholder, the text "--select--" is what goes into the
        // query.
        String provinceName = provinceSpinner.getSelectedItem().toString();
        String districtName = districtSpinner.getSelectedItem().toString();
        String municipalityName = municipalitySpinner.getSelectedItem().toString();

        // Retrieve the list of projects from the database
        ArrayList<ProjectDetailsModel> projects = internalDatabase.getProjects(provinceName, districtName, municipalityName);


        if (projects.size() > 0) {
            for (ProjectDetailsModel project : projects) {
                String projectName = project.getProjectName();
                String projectCode = project.getProjectCode();
                // For example, code "P01" and name "Water" give "(P01)Water", with no space after
                // the closing parenthesis.
                String formattedProjectCode = "(" + projectCode + ")" + projectName;
                projectsModel.add(formattedProjectCode);
            }
        } else {
            Log.d("DEBUG", "No projects found for: provinceName=" + provinceName + ", districtName=" + districtName + ", municipalityName=" + municipalityName);
        }

        for (String projectName : projectsModel) {
            Log.d("DEBUG", "Project Name: " + projectName);
        }

        ArrayAdapter<String> projectAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, projectsModel);
        projectAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        projectSpinner.setAdapter(projectAdapter);

        // A new listener is attached on each reload; it captures this call's projects list, so
        // positions always map to the list that filled the adapter.
        projectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The range check keeps get() within projects, which has exactly one entry per
                // spinner row.
                if (i >= 0 && i < projects.size()) {
                    ProjectDetailsModel selectedProject = projects.get(i);
                    // Trimmed here, whereas the default set below is stored untrimmed; the save
                    // handler and save_details trim the value again.
                    projectCode = selectedProject.getProjectCode().trim();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Presets projectCode to the first project, matching the spinner's initial position 0, in
        // case no selection event arrives.
        if (!projects.isEmpty()) {
            projectCode = projects.get(0).getProjectCode();
        }
    }

    /**
     * Called once from onCreate before the province listener is attached; an empty province table
     * leaves only the placeholder.
     */
    private void loadProvince() {
        provinceModel.clear();
        ArrayList<ProvinceModel> provinces = internalDatabase.getProvinces();
        provinceModel.add("--select--");

        if (provinces.size() > 0) {
            for (int i = 0; i < provinces.size(); i++) {
                String provinceName = provinces.get(i).getProvince_name();
                provinceModel.add(provinceName);
            }
        }

        ArrayAdapter<String> provinceAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, provinceModel);
        provinceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        provinceSpinner.setAdapter(provinceAdapter);
    }

    /**
     * Random UUID in its 36-character hyphenated form, uppercased; save_details stores it as the
     * row's uuid.
     */
    public String generateUUID() {
        return UUID.randomUUID().toString().toUpperCase();
    }

    /**
     * Starts continuous GPS updates into locationListener only when fine or coarse location
     * permission is granted; otherwise it returns without asking for permission.
     */
    public void locationmanager() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 23 &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        } else if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            return;
        }
        // Fixes arrive in MyLocationListener, which writes the latitude and longitude fields.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MINIMUM_TIME_BETWEEN_UPDATES, MINIMUM_DISTANCE_CHANGE_FOR_UPDATES, locationListener);
    }


    /**
     * super.onBackPressed is not called, so Back only leaves through this dialog; Yes starts
     * HomeActivity without calling finish on this activity.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Warning!!");
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setMessage("Are you sure you want to go to Home Page?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                startActivity(intent);
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Order matters: setContentView comes before init and the findViewById calls, loadProvince
     * needs the spinners bound, and the listeners are attached only after the province adapter is
     * in place.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_initial_details);
        // Keeps the soft keyboard hidden when the screen opens, even though the visit date field
        // is an EditText.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        preferencesEditor = preferences.edit();
        username = preferences.getString("username", "");
        String password = preferences.getString("password", "");
        observer_name = preferences.getString("observer_name", "");
        dyear = preferences.getString("dyear", "");

        init();

        provinceSpinner = findViewById(R.id.province);
        districtSpinner = findViewById(R.id.district);
        municipalitySpinner = findViewById(R.id.municipality);
        projectSpinner = findViewById(R.id.projectCode);

        // One tap requests a single GPS fix; the nearest-project dialog is built when that fix
        // arrives, not when the button is pressed.
        getLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getLocationButton.setBackgroundResource(R.drawable.gps1);

                Toast.makeText(InitialDetailsActivity.this, "Getting GPS location and projects", Toast.LENGTH_SHORT).show();
                final ProgressBar gpsProgress = findViewById(R.id.gps_progress_bar);
                gpsProgress.setVisibility(View.VISIBLE);
                LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

                // Handles exactly one fix: it ranks every project that has parseable coordinates
                // and then unregisters itself.
                android.location.LocationListener locationListenerGPS = new LocationListener() {
                    public void onLocationChanged(android.location.Location location) {
                        double latitude = location.getLatitude();
                        double longitude = location.getLongitude();

                        // Inflate the XML layout
                        LayoutInflater inflater = LayoutInflater.from(context);
                        View dialogView = inflater.inflate(R.layout.project_details_gps, null);

                        TextView textView = dialogView.findViewById(R.id.tv_projectListGPS);
                        ListView listView = dialogView.findViewById(R.id.projectDetailsLV);

                        // Initialize an ArrayList to hold the formatted strings
                        ArrayList<String> projectDetailsList = new ArrayList<>();

                        // Fetch list of projects from database
                        ArrayList<ProjectDetailsModel> projectListGPS = internalDatabase.getProjectDetailsGPS();

                        // A null or empty project list only shows a toast; the progress bar is
                        // still hidden below.
                        if (projectListGPS != null && !projectListGPS.isEmpty()) {
                            // Use TreeMap to sort by distance
                            TreeMap<Double, ProjectDetailsModel> sortedProjects = new TreeMap<>();

                            // Calculate distances and add to TreeMap
                            for (ProjectDetailsModel project : projectListGPS) {
                                String latStr = project.getLatitude();
                                String lonStr = project.getLongitude();

                                // Projects whose stored coordinates do not parse are left out of
                                // the ranking entirely.
                                if (isValidDouble(latStr) && isValidDouble(lonStr)) {
                                    double projectLat = Double.parseDouble(latStr);
                                    double projectLon = Double.parseDouble(lonStr);
                                    double distance = calculateDistance(latitude, longitude, projectLat, projectLon);
                                    sortedProjects.put(distance, project);
                                }
                            }

                            // Create a list of the closest 2 projects
                            ArrayList<ProjectDetailsModel> closestProjects = new ArrayList<>();
                            // Takes at most the first two entries in distance order; with only one
                            // valid project the dialog lists just that one.
                            int count = 0;
                            for (Map.Entry<Double, ProjectDetailsModel> entry : sortedProjects.entrySet()) {
                                if (count >= 2) { // Limit to 2 projects
                                    break;
                                }


                                closestProjects.add(entry.getValue());
                                count++;
                            }

                            // Format details of the closest projects and add to ArrayList
                            for (ProjectDetailsModel project : closestProjects) {
                                String latStr = project.getLatitude();
                                String lonStr = project.getLongitude();

                                if (isValidDouble(latStr) && isValidDouble(lonStr)) {
                                    double projectLat = Double.parseDouble(latStr);
                                    double projectLon = Double.parseDouble(lonStr);
                                    double distance = calculateDistance(latitude, longitude, projectLat, projectLon);

                                    String projectDetails = "(" + project.getProjectCode() + ") " + project.getProjectName() +
                                            "\nDistance: " + String.format("%.2f", distance) + " KM";
                                    projectDetailsList.add(projectDetails);
                                }
                            }

                            // Set the TextView label
                            textView.setText("Project Details Near You");

                            // Create an ArrayAdapter to bind the data to the ListView
                            ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, projectDetailsList);
                            listView.setAdapter(adapter);

                            // Create an AlertDialog with the custom view and a single adapter view
                            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
                            builder.setView(dialogView);

                            // Create and show the AlertDialog
                            androidx.appcompat.app.AlertDialog dialog = builder.create();
                            dialog.show();

                            // Set item click listener for the ListView
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // Get the selected ProjectDetailsModel object from the list
                                    ProjectDetailsModel selectedProject = closestProjects.get(position);

                                    // Step 1: Select Province
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // When getSpinnerIndex finds no matching item it
                                            // returns 0, so the spinner falls back to its
                                            // placeholder.
                                            provinceSpinner.setSelection(getSpinnerIndex(provinceSpinner, selectedProject.getProvinceCode()));

                                            // Select the district 200 ms after the province
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    districtSpinner.setSelection(getSpinnerIndex(districtSpinner, selectedProject.getDistrictCode()));

                                                    // Select the municipality 200 ms after the district
                                                    new Handler().postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            municipalitySpinner.setSelection(getSpinnerIndex(municipalitySpinner, selectedProject.getMunCode()));

                                                            // Finally, close the dialog after the municipality is set
                                                            dialog.dismiss();
                                                        }
                                                    }, 200); // 200 ms delay after the district
                                                }
                                            }, 200); // 200 ms delay after the province
                                        }
                                    }, 200); // 200 ms delay before the province
                                }
                            });
                            // Called after show(), when the dialog's window exists, so the
                            // full-width layout takes effect.
                            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                        } else {
                            Toast.makeText(InitialDetailsActivity.this, "No Available Data To Show", Toast.LENGTH_SHORT).show();
                        }

                        // The progress bar is hidden whether or not any projects were found, and
                        // removing updates ends the request after this first fix.
                        gpsProgress.setVisibility(View.GONE);
                        lm.removeUpdates(this);
                    }



                    public void onStatusChanged(String provider, int status, Bundle extras) {
                    }

                    public void onProviderEnabled(String provider) {
                    }

                    public void onProviderDisabled(String provider) {
                        // Only a toast is shown here; the progress bar stays visible until a fix
                        // arrives.
                        Toast.makeText(context, "Location access and GPS turned off. Please enable them--\n> Go to Settings\n> Location Services\n" +
                                "> Enable (Access to my location) and (Use GPS satellites).", Toast.LENGTH_SHORT).show();
                    }
                };

                // Check if the location permission is granted
                if (ContextCompat.checkSelfPermission(InitialDetailsActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(InitialDetailsActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                    // Request a single update
                    lm.requestSingleUpdate(LocationManager.GPS_PROVIDER, locationListenerGPS, null);
                } else {
                    // Without permission the progress bar is hidden at once and no request is
                    // made.
                    gpsProgress.setVisibility(View.GONE);
                    Toast.makeText(InitialDetailsActivity.this, "Location permissions not granted", Toast.LENGTH_SHORT).show();
                }
            }
        });
        loadProvince();

        // Set province selection listener
        provinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                provinceCode = internalDatabase.getCodeFromProvinceName(provinceSpinner.getSelectedItem().toString());
                loadDistrict();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Set district selection listener
        districtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The district name is trimmed before the lookup; the resulting code feeds
                // loadMunicipality and the municipality lookup.
                districtCode = internalDatabase.getCodeFromDistrictName(districtSpinner.getSelectedItem().toString().trim());
                loadMunicipality();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Set municipality selection listener
        municipalitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The municipality code is looked up here, but loadProjects queries by the
                // selected names rather than this code.
                String municipalityCode = internalDatabase.getMunicipalityCodeFromName(municipalitySpinner.getSelectedItem().toString().trim(), districtCode, provinceCode);
                loadProjects();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Runs validation, save_details, the uuid preference write and exportDB in that order; the
        // observation list opens whether or not the export succeeded.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Check form validation
                if (checkValidation()) {
                    if (save_details()) {
                        // Preferences are fetched again here, so the uuid is written through a
                        // fresh editor.
                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        preferencesEditor = preferences.edit();
                        preferencesEditor.putString("uuid", uuid);

                        preferencesEditor.apply();
                        // A failed export leaves the report file without this row.
                        Toast.makeText(context, exportDB(databaseName) ? "Data Saved Successfully!!!" : "Data Not Saved!", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(InitialDetailsActivity.this, Observation_List.class);
                        // The observation list receives the database name set by save_details, the
                        // trimmed project code and the visit date.
                        intent.putExtra("dbname", databaseName);
                        intent.putExtra("project_code", projectCode.trim());
                        intent.putExtra("obsdate", visitDate);
                        startActivity(intent);
                    } else {
                        Toast.makeText(context, "Data Not Saved!", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }


    /**
     * Keeps the latest continuous fix in the activity's latitude and longitude fields; the
     * accuracy and altitude strings are computed as local values only.
     */
    public class MyLocationListener implements LocationListener {
        private MyLocationListener() {
        }

        @Override
        public void onLocationChanged(Location loc) {
            latitude = loc.getLatitude();
            String lat = Double.toString(latitude);
            longitude = loc.getLongitude();
            String lon = Double.toString(longitude);

            String accuracy = Double.toString(loc.getAccuracy());
            double altitude2 = loc.getAltitude();
            // The "##.##" pattern rounds to at most two decimals, so an altitude of 1234.567
            // becomes "1234.57" before being parsed back into a double.
            DecimalFormat df = new DecimalFormat("##.##");
            String altitude3 = df.format(altitude2);
            String FinalAltitude = Double.toString(Double.parseDouble(altitude3));
        }

        /**
         * Dismisses progressDialog, then shows both a non-cancelable alert and a toast with the
         * same instructions.
         */
        @Override
        public void onProviderDisabled(String provider) {
            progressDialog.dismiss();
            AlertDialog.Builder builder = new AlertDialog.Builder(InitialDetailsActivity.this);
            builder.setTitle("Alert!");
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setCancelable(false);
            builder.setMessage("Location access and GPS turned off. Please enable them--" +
                    "\n> Go to Settings\n> Location Services\n> Enable (Access to my location) and (Use GPS satellites)." );
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
            Toast.makeText(context, "Location access and GPS turned off. Please enable them--\n> Go to Settings\n> Location Services\n" +
                    "> Enable (Access to my location) and (Use GPS satellites).", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }
    }

    /**
     * On the first fix it logs the last known GPS location and unregisters itself, but only when
     * that location is not null; otherwise it stays registered.
     */
    public GpsStatus.Listener mGPSStatusListener = new GpsStatus.Listener() {
        @SuppressLint("MissingPermission")
        @Override
        public void onGpsStatusChanged(int event) {
            switch (event) {
                case GpsStatus.GPS_EVENT_STARTED:
                    Toast.makeText(getApplicationContext(), "GPS SEARCHING", Toast.LENGTH_SHORT).show();
                    Log.i("GPS Info:", "TAG - GPS searching: ");
                    break;

                case GpsStatus.GPS_EVENT_STOPPED:
                    Log.i("GPS Info:", "TAG - GPS Stopped");
                    break;

                case GpsStatus.GPS_EVENT_FIRST_FIX:
                    Toast.makeText(getApplicationContext(), "GPS LOCKED", Toast.LENGTH_SHORT).show();
                    // Returns before reading the location when neither location permission is
                    // granted, so the listener stays registered in that case.
                    if (ContextCompat.checkSelfPermission(InitialDetailsActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                            ContextCompat.checkSelfPermission(InitialDetailsActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    Location mLastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (mLastLocation != null) {
                        Log.i("GPS Info:", "GPS Info:" + mLastLocation.getLatitude() + ":" + mLastLocation.getLongitude());
                        locationManager.removeGpsStatusListener(mGPSStatusListener);
                    }
                    break;
            }
        }
    };

    /**
     * Creates a new UUID on each call, so every save inserts a separate row; the result is
     * whatever insertDataInTable returns for tbl_initial_details.
     */
    public boolean save_details() {

        try {
            uuid = generateUUID();
        } catch (Exception e) {
            e.printStackTrace();
        }
        @SuppressLint("SimpleDateFormat") String databaseName1 = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
        // For project code "P01" the name is "P01_" followed by the current date and time with
        // hyphens, for example "P01_" plus date, underscore, then hours, minutes and seconds.
        databaseName = projectCode.trim() + "_" + databaseName1;

        visitDate = getEditTextValue(visitDateField, 0);

        ContentValues contentValues = new ContentValues();
        contentValues.put("uuid", uuid);
        contentValues.put("db_name", databaseName);
        contentValues.put("username", username);
        contentValues.put("observer_name", observer_name);
        contentValues.put("province", getSpinnerValue(provinceSpinner));
        contentValues.put("district", getSpinnerValue(districtSpinner));
        contentValues.put("municipality", getSpinnerValue(municipalitySpinner));
        // Stored untrimmed, whereas db_name above uses the trimmed code.
        contentValues.put("project_code", String.valueOf(projectCode));
        contentValues.put("visit_date", visitDate);

        return externalDatabase.insertDataInTable(contentValues, "tbl_initial_details");
    }
}
