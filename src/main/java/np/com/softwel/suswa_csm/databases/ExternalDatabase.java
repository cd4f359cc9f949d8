/*
 * Holds one report's working SQLite database in a file at CommonActivity.CURRENT_DB_PATH, resolved
 * under the data directory. The file has three tables: initial details, observations and attached
 * files. Observation rows and file rows are linked only by matching form_id text; no foreign key
 * ties them. Each method that reads or writes rows gets a database, runs one statement or query,
 * and closes it before it returns, so no connection is held between calls. The schema is at
 * version 1, and any upgrade drops and recreates all three tables, which loses every row.
 */
package np.com.softwel.suswa_csm.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

import np.com.softwel.suswa_csm.CommonActivity;
import np.com.softwel.suswa_csm.models.File_Model;
import np.com.softwel.suswa_csm.models.Initial_details_Model;
import np.com.softwel.suswa_csm.models.Observation_Model;

/**
 * The working database of one report: its initial details, its observations and their files.
 * CommonActivity.exportDB copies this file into the report's folder, and importDBFromSdCard copies
 * a report back over it, so it lives at the path both of them name.
 */
public class ExternalDatabase extends SQLiteOpenHelper {

    /**
     * Raising this number runs onUpgrade on existing files, and onUpgrade deletes all report data.
     */
    private static final int KEY_DATABASE_VERSION = 1;

    public static final String TABLE_INITIAL_DETAILS = "tbl_initial_details";
    public static final String TABLE_OBSERVATION = "tbl_construction_observation_details";
    public static final String TABLE_FILE = "tbl_file";

    public ExternalDatabase(Context context) {
        // SQLiteOpenHelper takes the absolute path as its name and creates the file only on the
        // first getReadableDatabase or getWritableDatabase call. Because of that, making the
        // parent folders after super() still happens before the file is created.
        super(context, workingFile(CommonActivity.CURRENT_DB_PATH).getPath(), null, KEY_DATABASE_VERSION);
        workingFile(CommonActivity.CURRENT_DB_PATH).getParentFile().mkdirs();
    }

    // The path is resolved under the data directory, as importDBFromSdCard resolves it.
    private static File workingFile(String path) {
        // The same relative path always maps to the same File, so the constructor and
        // checkDataBase look at one location.
        return new File(Environment.getDataDirectory(), path);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // db_name, username and observer_name are created here but never read by getInitialDetail.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_INITIAL_DETAILS
                + "(id INTEGER PRIMARY KEY AUTOINCREMENT, uuid VARCHAR, db_name VARCHAR, "
                + "username VARCHAR, observer_name VARCHAR, province VARCHAR, district VARCHAR, "
                + "municipality VARCHAR, project_code VARCHAR, project_name VARCHAR, visit_date VARCHAR);");
        // uuid, project_code and obsdate are stored but not read by readObservation. form_id is
        // plain text with no uniqueness constraint.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_OBSERVATION
                + "(id INTEGER PRIMARY KEY AUTOINCREMENT, uuid VARCHAR, form_id VARCHAR, "
                + "project_code VARCHAR, obsdate VARCHAR, observation_category VARCHAR, "
                + "type VARCHAR, bridge_code VARCHAR);");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_FILE
                + "(id INTEGER PRIMARY KEY AUTOINCREMENT, form_id VARCHAR, file_name VARCHAR);");
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // The exported copy is this one file, so no data may wait in a -wal side file.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            db.disableWriteAheadLogging();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops all three tables with their rows, then rebuilds the version-1 schema.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_INITIAL_DETAILS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_OBSERVATION);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FILE);
        onCreate(db);
    }

    /**
     * The path is resolved the same way as the constructor's, so passing CURRENT_DB_PATH checks
     * the working file itself.
     */
    public boolean checkDataBase(String path) {
        return workingFile(path).exists();
    }

    public void emptyTable(String tableName) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(tableName, null, null);
        // Resets the AUTOINCREMENT counter. For example, after ids 1 to 5 and a call to
        // emptyTable, the next insert gets id 1. If the table has never had a row, it has no
        // sequence row, and this update changes nothing.
        db.execSQL("UPDATE SQLITE_SEQUENCE SET SEQ=0 WHERE NAME=?", new Object[]{tableName});
        db.close();
    }

    public boolean insertDataInTable(ContentValues values, String tableName) {
        SQLiteDatabase db = this.getWritableDatabase();
        // insert returns -1 when the row cannot be written; that becomes false.
        long id = db.insert(tableName, null, values);
        db.close();
        return id != -1;
    }

    public int getRowCount(String tableName) {
        SQLiteDatabase db = this.getReadableDatabase();
        // queryNumEntries returns a long; it is cast to int.
        int count = (int) DatabaseUtils.queryNumEntries(db, tableName);
        db.close();
        return count;
    }

    // Observations whose category or type is still empty.
    public int getEmptyObservationCount() {
        SQLiteDatabase db = this.getReadableDatabase();
        // IFNULL makes NULL count the same as an empty string. For rows that are filled, have
        // category '', and have neither column set (NULL), the count is 2.
        int count = (int) DatabaseUtils.queryNumEntries(db, TABLE_OBSERVATION,
                "IFNULL(observation_category, '') = '' OR IFNULL(type, '') = ''");
        db.close();
        return count;
    }

    public ArrayList<Initial_details_Model> getInitialDetail() {
        ArrayList<Initial_details_Model> list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // Columns are looked up by name, so a different column order in an imported file still
        // maps. ini_id takes the row id.
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_INITIAL_DETAILS, null);
        while (cursor.moveToNext()) {
            Initial_details_Model model = new Initial_details_Model();
            model.ini_id = cursor.getInt(cursor.getColumnIndex("id"));
            model.uuid = cursor.getString(cursor.getColumnIndex("uuid"));
            model.visit_date = cursor.getString(cursor.getColumnIndex("visit_date"));
            model.province_code = cursor.getString(cursor.getColumnIndex("province"));
            model.district_code = cursor.getString(cursor.getColumnIndex("district"));
            model.muni_code = cursor.getString(cursor.getColumnIndex("municipality"));
            model.project_code = cursor.getString(cursor.getColumnIndex("project_code"));
            model.project_name = cursor.getString(cursor.getColumnIndex("project_name"));
            list.add(model);
        }
        cursor.close();
        db.close();
        return list;
    }

    // Newest first: row 0 is the latest observation.
    public ArrayList<Observation_Model> getObservationList(String tableName) {
        ArrayList<Observation_Model> list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // tableName is placed into the SQL text and must name a table with the columns
        // readObservation reads. ORDER BY id DESC puts the highest id first.
        Cursor cursor = db.rawQuery("SELECT * FROM " + tableName + " ORDER BY id DESC", null);
        while (cursor.moveToNext()) {
            list.add(readObservation(cursor));
        }
        cursor.close();
        db.close();
        return list;
    }

    // The observation with this form_id, or null.
    public Observation_Model getObservation(String formId) {
        SQLiteDatabase db = this.getReadableDatabase();
        // form_id is a bound parameter. If several rows share it, only the first row the cursor
        // yields is read.
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_OBSERVATION + " WHERE form_id=?", new String[]{formId});
        Observation_Model model = cursor.moveToFirst() ? readObservation(cursor) : null;
        cursor.close();
        db.close();
        return model;
    }

    /**
     * Reads the cursor's current row; the caller must already have moved the cursor onto a row.
     */
    private Observation_Model readObservation(Cursor cursor) {
        Observation_Model model = new Observation_Model();
        model.id = cursor.getInt(cursor.getColumnIndex("id"));
        model.form_id = cursor.getString(cursor.getColumnIndex("form_id"));
        model.type = cursor.getString(cursor.getColumnIndex("type"));
        model.bridge_code = cursor.getString(cursor.getColumnIndex("bridge_code"));
        model.observation_category = cursor.getString(cursor.getColumnIndex("observation_category"));
        return model;
    }

    public boolean updateObservation(ContentValues values, String formId) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Updates every row with this form_id, and reports true if at least one changed.
        int rows = db.update(TABLE_OBSERVATION, values, "form_id=?", new String[]{formId});
        db.close();
        return rows > 0;
    }

    public void removeObservation(String formId) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes only the observation row. File rows with the same form_id remain until
        // removeImagesOfObservation is called.
        db.delete(TABLE_OBSERVATION, "form_id=?", new String[]{formId});
        db.close();
    }

    public ArrayList<File_Model> getImagesOfObservation(String formId) {
        ArrayList<File_Model> list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // Returns every file row for the form_id, or an empty list when there is none.
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_FILE + " WHERE form_id=?", new String[]{formId});
        while (cursor.moveToNext()) {
            File_Model model = new File_Model();
            model.form_id = cursor.getString(cursor.getColumnIndex("form_id"));
            model.file_name = cursor.getString(cursor.getColumnIndex("file_name"));
            list.add(model);
        }
        cursor.close();
        db.close();
        return list;
    }

    public void removeImagesOfObservation(String formId) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_FILE, "form_id=?", new String[]{formId});
        db.close();
    }
}
