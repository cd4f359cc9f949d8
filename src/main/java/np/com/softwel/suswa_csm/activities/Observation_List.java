/*
 * Lists the construction observations stored in the external database and lets the user add, edit
 * or delete them. onCreate reads the uuid from shared preferences and the database name, project
 * code and visit date from the intent. It then builds the database and adapter and sets up
 * refreshRunnable. onResume runs that runnable, so the list loads after creation and again each
 * time the user comes back from the form. Adding inserts a row with a new form id before opening
 * NewConstructionObservation, and editing opens the same screen with the row's ids. Deleting
 * removes the row, its image rows and image files, then exports the database and reloads the list.
 */
package np.com.softwel.suswa_csm.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import np.com.softwel.suswa_csm.CommonActivity;
import np.com.softwel.suswa_csm.R;
import np.com.softwel.suswa_csm.databases.ExternalDatabase;
import np.com.softwel.suswa_csm.models.File_Model;
import np.com.softwel.suswa_csm.models.Observation_Model;

public class Observation_List extends CommonActivity {
    private static final String EXTERNAL_DATABASE_NAME = "bridge_site_db.db";
    private static final String INTERNAL_DATABASE_NAME = "bridge_site_internal.db";
    public ExternalDatabase externalDatabase;
    /**
     * These are the full rows as the database returns them. The add button reads the category from
     * here because the copies in _list_model keep only four fields.
     */
    public ArrayList<Observation_Model> observations;
    public ListView listView;
    public ListAdapter adapter;
    public String formId, dbName, observationId, projectCode, observationDate;
    /**
     * Set on an add tap and cleared in onResume or when no form opens, so a double tap cannot
     * insert two rows.
     */
    public boolean isClickInProgress = false;
    public Runnable refreshRunnable;
    public Context context = this;
    public String uuid = "";
    /**
     * The copies shown by the adapter. The list is cleared and refilled on each refresh, so it
     * never holds a row twice.
     */
    public ArrayList<Observation_Model> _list_model = new ArrayList<>();


    /**
     * Reloads every row of tbl_construction_observation_details and appends a copy with only the
     * id, form id, type and bridge code to _list_model. Because it appends rather than replaces,
     * callers must clear _list_model first, as refreshRunnable does. It also attaches the adapter,
     * so listView must already exist.
     */
    public void getAllObservations() {
        observations = externalDatabase.getObservationList("tbl_construction_observation_details");
        for (int i = 0; i < observations.size(); i++) {
            int id = observations.get(i).getId();
            String formId = observations.get(i).getForm_id();
            String type = observations.get(i).getType();
            String bridgeCode = observations.get(i).getBridge_code();

            Observation_Model observation_model = new Observation_Model();
            observation_model.setId(id);
            observation_model.setForm_id(formId);
            observation_model.setType(type);
            observation_model.setBridge_code(bridgeCode);

            _list_model.add(observation_model);
        }
        listView.setAdapter(adapter);
    }

    /**
     * Must run before getAllObservations and the add button, because both use externalDatabase and
     * adapter.
     */
    public void init() {
        externalDatabase = new ExternalDatabase(context);
        adapter = new ListAdapter(Observation_List.this);
    }

    /**
     * Replaces the default back action with a confirmation: Yes opens HomeActivity, and No only
     * closes the dialog and leaves the list open.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Observation_List.this);
        builder.setTitle("Warning!!");
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setMessage("Are you sure you want to go to Home Page?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent(getApplicationContext(), HomeActivity.class);
                startActivity(i);


            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_observation__list);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayUseLogoEnabled(true);
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // InitialDetailsEdit's Continue button stores this uuid. If it is absent, the field keeps
        // its initial "" and new rows are inserted with an empty uuid.
        uuid = preferences.getString("uuid", uuid);

        Intent prev = getIntent();
        dbName = prev.getStringExtra("dbname");
        projectCode = prev.getStringExtra("project_code");
        observationDate = prev.getStringExtra("obsdate");
        // Order matters: init() creates the database and adapter, and listView must exist before
        // onResume's refreshRunnable loads the rows and attaches the adapter.
        init();
        listView = (ListView) findViewById(R.id.listview);


        // onResume and the delete action share this runnable, so every reload starts from an empty
        // _list_model and reads the table again.
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                _list_model.clear();

                getAllObservations();
                // Notify the adapter that the data has changed
                adapter.notifyDataSetChanged();
                // If the adapter is attached to a ListView, you can also refresh the ListView
                listView.invalidateViews();
                listView.refreshDrawableState(); // Force the ListView to redraw
            }
        };

        Button addObs = (Button) findViewById(R.id.add_obs);
        addObs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks repeat taps so one press inserts one row. The flag is cleared in onResume,
                // and at once when no form opens.
                if (isClickInProgress) {
                    return;
                }
                isClickInProgress = true;
                // A new observation is allowed only when the row at index 0 already has a
                // category. A row that was added but whose form was left without a category blocks
                // further adds. With no rows, the else branch inserts at once.
                if (observations.size() != 0) {
                    String obsCat = observations.get(0).getObservation_category();
                    if (obsCat == null || obsCat.equals("")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(Observation_List.this);
                        builder.setTitle("Alert!!");
                        builder.setIcon(android.R.drawable.ic_dialog_alert);
                        builder.setMessage("Please fill the added observation first.");
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                            }
                        });
                        builder.show();
                        isClickInProgress = false;
                    }
                    else {
                        // The row is inserted before the form opens, so the form receives a
                        // form_id that already exists in the table. If the insert fails, no form
                        // opens and the flag is cleared so the user can try again.
                        String formId = createFormId(dbName);
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("uuid", uuid);
                        contentValues.put("form_id", formId);
                        contentValues.put("project_code", projectCode);
                        contentValues.put("obsdate", observationDate);

                        boolean inserted = externalDatabase.insertDataInTable(contentValues, "tbl_construction_observation_details");

                        if (inserted) {
                            Log.d("Debug", "Starting NewConstructionObservation with project_code: " + projectCode);
                            Intent i = new Intent(Observation_List.this, NewConstructionObservation.class);
                            i.putExtra("dbname", dbName);
                            i.putExtra("form_id", formId);
                            i.putExtra("project_code", projectCode);
                            i.putExtra("obsdate", observationDate);
                            startActivity(i);
                        } else {
                            isClickInProgress = false;
                        }
                    }
                } else {
                    // An empty list has no row to check, so this branch runs the same insert and
                    // launch without the category test.
                    String formId = createFormId(dbName);
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("uuid", uuid);
                    contentValues.put("form_id", formId);
                    contentValues.put("project_code", projectCode);
                    contentValues.put("obsdate", observationDate);

                    boolean inserted = externalDatabase.insertDataInTable(contentValues, "tbl_construction_observation_details");

                    if (inserted) {
                        Log.d("Debug", "Starting NewConstructionObservation with project_code: " + projectCode);
                        Intent i = new Intent(Observation_List.this, NewConstructionObservation.class);
                        i.putExtra("dbname", dbName);
                        i.putExtra("form_id", formId);
                        i.putExtra("project_code", projectCode);
                        i.putExtra("obsdate", observationDate);
                        startActivity(i);
                    } else {
                        isClickInProgress = false;
                    }

                }
            }

        });


        // Returning false leaves the event to the list itself, so its own scrolling and row clicks
        // still work while the parent is kept from taking the gesture.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow ScrollView to intercept touch events.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
    }


    @Override
    @SuppressLint({"NewApi", "NewApi", "NewApi"})
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.obs_home, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Despite its id, this item exports rather than searches: it opens HomeActivity and then
        // calls exportDB with the current database name.
        if (id == R.id.action_search) {
            // Go back to the home page and export the database
            Intent i = new Intent(getApplicationContext(), HomeActivity.class);
            startActivity(i);
            exportDB(dbName);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reset the flag when the user returns to this screen, and show what the form saved
        isClickInProgress = false;
        // This runs directly on the main thread. Since onResume follows onCreate, this call is
        // also the first load of the list.
        refreshRunnable.run();
    }

    public class ViewHolder {
        public TextView nameText;

        private ViewHolder() {}
    }

    /**
     * The adapter reads _list_model directly, so any change to that list must be followed by
     * notifyDataSetChanged, as refreshRunnable does. getItem returns the position, not the model;
     * rows are looked up in _list_model by index instead.
     */
    public class ListAdapter extends BaseAdapter {
        public LayoutInflater inflater;
        /**
         * A single field is reused for every row. getView reassigns it before each use, so it only
         * ever refers to the row being bound.
         */
        public ViewHolder viewHolder;

        public ListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return _list_model.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // A ViewHolder keeps references to children views to avoid unneccessary calls
            // to findViewById() on each row.
            if (view == null) {
                view = inflater.inflate(R.layout.listview_row_obslist, null);

                // Creates a ViewHolder and stores a reference to the child view
                // we want to bind data to.
                viewHolder = new ViewHolder();
                viewHolder.nameText = (TextView) view.findViewById(R.id.txtdisplaypname);

                view.setTag(viewHolder);
            } else {
                // Get the ViewHolder back to get fast access to the TextView.
                viewHolder = (ViewHolder) view.getTag();
            }
            // Labels count down from the list size: with three rows, position 0 is numbered 3 and
            // position 2 is numbered 1. A type of " Deck " at position 0 shows as "Obs3 (Deck)",
            // while a row without a type shows "Observation 3". The i == 0 branch gives the same
            // text as the last branch, since size - 0 is the size.
            if (_list_model.get(i).getType() != null && !(_list_model.get(i).getType().equals(""))) {
                String glance = _list_model.get(i).getType().trim();
                viewHolder.nameText.setText("Obs" + (_list_model.size() - i) + " (" + glance + ")");
            } else if (i == 0) {
                viewHolder.nameText.setText("Observation " + _list_model.size());
            } else {
                viewHolder.nameText.setText("Observation " + (_list_model.size() - i));
            }

            // The listener is set again on each bind and captures this call's position i, so a
            // recycled row view always acts on the row it currently shows.
            view.findViewById(R.id.txtdisplaypname).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Observation_List.this);
                    // Add the buttons
                    builder.setCancelable(true);
                    builder.setMessage("Update / Delete Record");
                    builder.setPositiveButton("Edit", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // User chose to edit the observation
                            String constType = String.valueOf(_list_model.get(i).getType());
                            // String.valueOf turns a null type into the text "null", so the form
                            // always receives a non-null const_type; the int id becomes its
                            // decimal text.
                            formId = String.valueOf(_list_model.get(i).getForm_id());
                            observationId = String.valueOf(_list_model.get(i).getId());

                            final String bridgeCode = _list_model.get(i).getBridge_code();
                            Intent update = new Intent(Observation_List.this, NewConstructionObservation.class);
                            update.putExtra("dbname", dbName);
                            update.putExtra("const_type", constType);
                            update.putExtra("form_id", formId);
                            update.putExtra("id", observationId);
                            update.putExtra("project_code", projectCode);
                            update.putExtra("obsdate", observationDate);
                            Toast.makeText(Observation_List.this, "Please retake the coordinate of observation again to edit", Toast.LENGTH_SHORT).show();
                            startActivity(update);

                        }
                    });
                    builder.setNegativeButton("Delete", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            observationId = String.valueOf(_list_model.get(i).getId());
                            formId = String.valueOf(_list_model.get(i).getForm_id());

                            // Remove the observation from the database
                            externalDatabase.removeObservation(formId);

                            // Get the images associated with the observation form
                            ArrayList<File_Model> images = externalDatabase.getImagesOfObservation(formId);

                            // Loop through each image and delete the corresponding files
                            for (int j = 0; j < images.size(); j++) {
                                // removeImagesOfObservation deletes by form id, so with several
                                // images the same call repeats for each. A file on disk is deleted
                                // only when the image's form id matches the removed row, using the
                                // path built from dbName and the file name. A missing file is
                                // skipped.
                                String imageFormId = images.get(j).getForm_id();
                                String fileName = images.get(j).getFile_name();
                                externalDatabase.removeImagesOfObservation(imageFormId);

                                if (imageFormId.equals(formId)) {
                                    String filePath = dbName + "/";
                                    File imageFile = getFile(filePath, fileName);

                                    if (imageFile.exists()) {
                                        imageFile.delete();
                                    }
                                }
                            }

                            // The export runs after the deletions, so the exported copy no longer
                            // holds the row. refreshRunnable then reloads the list from the table.
                            exportDB(dbName);
                            runOnUiThread(refreshRunnable);
                            Toast.makeText(getApplicationContext(), "Record Deleted...", Toast.LENGTH_SHORT).show();

                        }
                    });
                    // Create the AlertDialog
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            });
            return view;
        }
    }
}
