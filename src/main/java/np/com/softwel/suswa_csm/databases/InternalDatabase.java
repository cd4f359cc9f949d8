/*
 * Keeps a local SQLite store of province, district and municipality reference lists, project
 * records and construction-type categories, and answers the lookups built on them. Callers fill
 * tables in bulk through addProvinces, addDistricts, addMunicipality or the generic insertData,
 * each running one transaction, and clear them with the empty methods, which also reset the
 * AUTOINCREMENT counter. Reads chain from a province name to its code, from that code to its
 * districts, and from district plus province codes to municipalities, matching rows by shared code
 * columns since no foreign keys exist. Each read method closes the database before returning, so
 * the next call reopens it through the helper.
 */
package np.com.softwel.suswa_csm.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;

import np.com.softwel.suswa_csm.models.Construction_type_Model;
import np.com.softwel.suswa_csm.models.DistrictModel;
import np.com.softwel.suswa_csm.models.MunicipalityModel;
import np.com.softwel.suswa_csm.models.ProjectDetailsModel;
import np.com.softwel.suswa_csm.models.ProvinceModel;

/**
 * As a SQLiteOpenHelper, onCreate runs once when the database file does not yet exist, onUpgrade
 * when the stored version is lower than the one passed to super, and onOpen on every open.
 */
public class InternalDatabase extends SQLiteOpenHelper{

    private static final String KEY_DATABASE_NAME = "susuwa_csm_in.db";
    /**
     * Only a value higher than the version stored in the file makes the helper call onUpgrade,
     * which drops and rebuilds all five tables and so loses every row they hold.
     */
    private static final int KEY_DATABASE_VERSION = 1;

    public static final String TABLE_PROVINCE = "tbl_province";
    public static final String TABLE_DISTRICT = "tbl_district";
    public static final String TABLE_MUNICIPALITY = "tbl_municipality";
    /**
     * Unlike the other tables, this one uses camelCase columns, so queries against it must say
     * provinceCode, districtCode and munCode rather than province_code and the like.
     */
    public final static String PROJECT_DETAILS = "project_details";

    private final Context context;
    public  final static String TABLE_CONSTRUCTION_TYPE = "tbl_construction_type";
    private ArrayList<Construction_type_Model> cartList2 = new ArrayList<>();
    /**
     * The super call only records the name and version; the file is created or opened on the first
     * getReadableDatabase or getWritableDatabase call, and onCreate runs at that moment.
     */
    public InternalDatabase(Context context) {
        super(context, KEY_DATABASE_NAME, null, KEY_DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // IF NOT EXISTS keeps each statement from failing when a table is already there, so
        // onCreate can be rerun without error.
        try {
            String CREATE_TABLE_PROVINCE = "CREATE TABLE IF NOT EXISTS " + TABLE_PROVINCE
                    + "(id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "province_name   VARCHAR, "
                    + "province_code   VARCHAR);";
            db.execSQL(CREATE_TABLE_PROVINCE);

            String CREATE_TABLE_DISTRICT = "CREATE TABLE IF NOT EXISTS " + TABLE_DISTRICT
                    + "(id INTEGER  PRIMARY KEY AUTOINCREMENT, "
                    + "district_code   VARCHAR, "
                    + "district_name VARCHAR, "
                    + "province_code   VARCHAR);";
            db.execSQL(CREATE_TABLE_DISTRICT);

            // The table also has district_name and province_name, but addMunicipality binds only
            // the name, code, province_code and district_code, so rows it inserts leave those two
            // columns NULL.
            String CREATE_TABLE_MUNICIPALITY = "CREATE TABLE IF NOT EXISTS " + TABLE_MUNICIPALITY
                    + "(id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "district_code VARCHAR, "
                    + "district_name VARCHAR, "
                    + "province_code VARCHAR, "
                    + "province_name VARCHAR, "
                    + "mun_code VARCHAR, "
                    + "mun_name VARCHAR);";
            db.execSQL(CREATE_TABLE_MUNICIPALITY);

            // Latitude and longitude are stored as text, so callers receive and must parse
            // strings, not numbers.
            String CREATE_TABLE_PROJECTS_DETAILS = "CREATE TABLE IF NOT EXISTS " + PROJECT_DETAILS
                    + "(id INTEGER  PRIMARY KEY AUTOINCREMENT , uuid VARCHAR, "
                    + "projectCode VARCHAR, "
                    + "projectName VARCHAR, "
                    + "provinceCode VARCHAR, districtCode VARCHAR, munCode VARCHAR, "
                    + "latitude VARCHAR, longitude VARCHAR);";

            db.execSQL(CREATE_TABLE_PROJECTS_DETAILS);

            // cons_id is kept apart from the AUTOINCREMENT id; getType hands cons_id back as the
            // model's id.
            String CREATE_TABLE_CONSTRUCTION_TYPE = "CREATE TABLE IF NOT EXISTS " + TABLE_CONSTRUCTION_TYPE
                    + "(id INTEGER  PRIMARY KEY AUTOINCREMENT ,"
                    + "cons_id              INTEGER, "
                    + "type                 VARCHAR, "
                    + "observation_category VARCHAR);";
            db.execSQL(CREATE_TABLE_CONSTRUCTION_TYPE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // On API 28 and above this turns write-ahead logging off, so SQLite uses a rollback
        // journal and writes land in the main database file rather than in a -wal side file.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            db.disableWriteAheadLogging();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Order of the drops does not matter because no table references another; onCreate then
        // rebuilds all five tables empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PROVINCE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DISTRICT);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MUNICIPALITY);
        db.execSQL("DROP TABLE IF EXISTS " + PROJECT_DETAILS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONSTRUCTION_TYPE);
        onCreate(db);
    }

    /**
     * Every ContentValues must hold province_name and province_code; a missing key makes get
     * return null and toString throw, the finally block then ends the transaction without success,
     * so no row from this call is kept and the exception reaches the caller. An empty array
     * commits nothing.
     */
    public void addProvinces(ContentValues[] values) {
        SQLiteDatabase db = this.getWritableDatabase();
        // InsertHelper prepares one insert statement for the table and reuses it per row;
        // getColumnIndex maps a column name to its bind position.
        DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(db, InternalDatabase.TABLE_PROVINCE);
        try {
            // One transaction covers the whole batch, so all rows commit together instead of one
            // commit per insert.
            db.beginTransaction();
            for (ContentValues v : values) {
                // prepareForInsert clears the previous row's bindings so values never carry over
                // to the next row.
                ih.prepareForInsert();
                ih.bind(ih.getColumnIndex("province_name"), v.get("province_name").toString());
                ih.bind(ih.getColumnIndex("province_code"), v.get("province_code").toString());
                ih.execute();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            ih.close();
        }
    }

    /**
     * Same contract as addProvinces, with district_code, district_name and province_code all
     * required in every entry.
     */
    public void addDistricts(ContentValues[] values) {
        SQLiteDatabase db = this.getWritableDatabase();
        DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(db, InternalDatabase.TABLE_DISTRICT);
        try {
            db.beginTransaction();
            for (ContentValues v : values) {
                ih.prepareForInsert();
                ih.bind(ih.getColumnIndex("district_code"), v.get("district_code").toString());
                ih.bind(ih.getColumnIndex("district_name"), v.get("district_name").toString());
                ih.bind(ih.getColumnIndex("province_code"), v.get("province_code").toString());
                ih.execute();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            ih.close();
        }
    }

    /**
     * Requires mun_name, mun_code, province_code and district_code in every entry; the
     * district_name and province_name columns are not bound.
     */
    public void addMunicipality(ContentValues[] values) {
        SQLiteDatabase db = this.getWritableDatabase();
        DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(db, InternalDatabase.TABLE_MUNICIPALITY);
        try {
            db.beginTransaction();
            for (ContentValues v : values) {
                ih.prepareForInsert();
                ih.bind(ih.getColumnIndex("mun_name"), v.get("mun_name").toString());
                ih.bind(ih.getColumnIndex("mun_code"), v.get("mun_code").toString());
                ih.bind(ih.getColumnIndex("province_code"), v.get("province_code").toString());
                ih.bind(ih.getColumnIndex("district_code"), v.get("district_code").toString());
                ih.execute();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            ih.close();
        }
    }

    /**
     * Deleting rows leaves SQLite's AUTOINCREMENT counter untouched, so the sequence reset
     * follows: after seven provinces the counter is 7, and once set to 0 the next insert gets id 1
     * again. Any exception is printed, and the close is then skipped.
     */
    public void emptyProvince() {
        SQLiteDatabase db;
        try {
            db = this.getWritableDatabase();
            db.execSQL("delete from " + InternalDatabase.TABLE_PROVINCE);
            db.execSQL("UPDATE SQLITE_SEQUENCE SET SEQ=0 WHERE NAME='" + InternalDatabase.TABLE_PROVINCE + "'");
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

   /**
    * tableName is placed straight into both statements, so it must name an existing table such as
    * one of the constants; an unknown name makes the delete throw, which is printed. For a table
    * with no AUTOINCREMENT row in SQLITE_SEQUENCE the update simply matches nothing.
    */
   public void emptyTable(String tableName){
       SQLiteDatabase db;
       try {
           db = this.getWritableDatabase();
           db.execSQL("delete from " + tableName);
           db.execSQL("UPDATE SQLITE_SEQUENCE SET SEQ=0 WHERE NAME='" + tableName + "'");
           db.close();
       } catch (Exception e) {
           e.printStackTrace();
       }
   }

    /**
     * Same delete-then-reset as emptyProvince, for the district table.
     */
    public void emptyDistricts() {
        SQLiteDatabase db;
        try {
            db = this.getWritableDatabase();
            db.execSQL("delete from " + InternalDatabase.TABLE_DISTRICT);
            db.execSQL("UPDATE SQLITE_SEQUENCE SET SEQ=0 WHERE NAME='" + InternalDatabase.TABLE_DISTRICT + "'");
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same delete-then-reset as emptyProvince, for the municipality table.
     */
    public void emptyMunicipality() {
        SQLiteDatabase db;
        try {
            db = this.getWritableDatabase();
            db.execSQL("delete from " + InternalDatabase.TABLE_MUNICIPALITY);
            db.execSQL("UPDATE SQLITE_SEQUENCE SET SEQ=0 WHERE NAME='" + InternalDatabase.TABLE_MUNICIPALITY + "'");
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Generic bulk insert: for each ContentValues it binds every name in columns, so each name
     * must be both a column of tableName and a key in every entry. Unlike the add methods, an
     * exception here is caught and printed, so the whole batch rolls back while the caller sees no
     * error. For example, columns {"projectCode", "projectName"} fills only those two columns of
     * project_details.
     */
    public void insertData(ContentValues[] values, String tableName, String[] columns) {
        SQLiteDatabase db = getWritableDatabase();
        DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(db, tableName);
        try {
            db.beginTransaction();
            for (ContentValues v : values) {
                ih.prepareForInsert();
                // Bind values for each specified column
                for (String column : columns) {
                    // Every value is bound as text; SQLite's type affinity still stores numeric
                    // text in an INTEGER column such as cons_id as an integer.
                    ih.bind(ih.getColumnIndex(column), v.get(column).toString());
                }
                ih.execute();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            ih.close();
        }
    }

    /**
     * Returns each province name once, sorted ascending; duplicate names in the table collapse to
     * one entry, and an empty table gives an empty list.
     */
    public ArrayList<String> getAllStates() {
        ArrayList<String> labels = new ArrayList<String>();
        String selectQuery = "SELECT DISTINCT province_name FROM " + TABLE_PROVINCE + " ORDER BY province_name ASC";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    String name = cursor.getString(cursor.getColumnIndex("province_name"));
                    labels.add(name);
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        return labels;
    }

    /**
     * Returns every province row, with its id, in the order the query yields them and without
     * de-duplication.
     */
    public ArrayList<ProvinceModel> getProvinces() {
        ArrayList<ProvinceModel> labels = new ArrayList<ProvinceModel>();
        String selectQuery = "SELECT * FROM tbl_province";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    ProvinceModel model = new ProvinceModel();
                    model.id = cursor.getInt(cursor.getColumnIndex("id"));
                    model.province_name = cursor.getString(cursor.getColumnIndex("province_name"));
                    model.province_code = cursor.getString(cursor.getColumnIndex("province_code"));
                    labels.add(model);
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        return labels;
    }

    /**
     * If several rows share the code, the loop overwrites the fields each time, so the last row
     * wins; with no match the model comes back with its fields never set here.
     */
    public DistrictModel getDistrictNameFromDcode(String districtCode) {
        DistrictModel districtModel = new DistrictModel();

        SQLiteDatabase db = this.getReadableDatabase();
        String query = String.format("SELECT DISTINCT district_name, district_code, province_code" +
                " FROM %s WHERE district_code=?", TABLE_DISTRICT);
        Cursor cursor = db.rawQuery(query, new String[]{districtCode});

        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    districtModel.district_code = cursor.getString(cursor.getColumnIndex("district_code"));
                    districtModel.district_name = cursor.getString(cursor.getColumnIndex("district_name"));
                    districtModel.province_code = cursor.getString(cursor.getColumnIndex("province_code"));
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        return districtModel;
    }

    /**
     * Same last-row-wins lookup as getDistrictNameFromDcode, keyed by mun_code; the district and
     * province names are not selected, so they stay unset on the returned model.
     */
    public MunicipalityModel getFromMunCode(String municipalityCode) {
        MunicipalityModel municipalityModel = new MunicipalityModel();

        SQLiteDatabase db = this.getReadableDatabase();
        String query = String.format("SELECT DISTINCT province_code, district_code, mun_code," +
                " mun_name FROM %s WHERE mun_code=?", TABLE_MUNICIPALITY);
        Cursor cursor = db.rawQuery(query, new String[]{municipalityCode});

        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    municipalityModel.mun_name = cursor.getString(cursor.getColumnIndex("mun_name"));
                    municipalityModel.mun_code = cursor.getString(cursor.getColumnIndex("mun_code"));
                    municipalityModel.province_code = cursor.getString(cursor.getColumnIndex("province_code"));
                    municipalityModel.district_code = cursor.getString(cursor.getColumnIndex("district_code"));

                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        return municipalityModel;
    }

    /**
     * Returns "" when no province has that name; if several codes match, the last one read is
     * returned.
     */
    public String getCodeFromProvinceName(String provinceName) {
        String provinceCode = "";

        SQLiteDatabase db = this.getReadableDatabase();
        String query = String.format("SELECT DISTINCT province_code FROM %s WHERE province_name=?", TABLE_PROVINCE);
        Cursor cursor = db.rawQuery(query, new String[]{provinceName});

        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    provinceCode = cursor.getString(cursor.getColumnIndex("province_code"));
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        return provinceCode;
    }

    /**
     * Returns full district rows, with id, whose province_code equals the argument; an unknown
     * code gives an empty list.
     */
    public ArrayList<DistrictModel> getDistrictFromProvince(String provinceCode) {
        ArrayList<DistrictModel> districtModelArrayList = new ArrayList<DistrictModel>();

        SQLiteDatabase db = this.getReadableDatabase();
        String query = String.format("SELECT * FROM %s WHERE province_code=?", TABLE_DISTRICT);
        Cursor cursor = db.rawQuery(query, new String[]{provinceCode});
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    DistrictModel districtModel = new DistrictModel();
                    districtModel.id = cursor.getInt(cursor.getColumnIndex("id"));
                    districtModel.district_name = cursor.getString(cursor.getColumnIndex("district_name"));
                    districtModel.district_code = cursor.getString(cursor.getColumnIndex("district_code"));
                    districtModel.province_code = cursor.getString(cursor.getColumnIndex("province_code"));
                    districtModelArrayList.add(districtModel);
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        return districtModelArrayList;
    }

    /**
     * Reverse of getCodeFromProvinceName: a code in, name and code out, with the model left unset
     * when nothing matches.
     */
    public ProvinceModel getProvinceNameFromPcode(String pcode) {
        ProvinceModel provinceModel = new ProvinceModel();

        SQLiteDatabase db = this.getReadableDatabase();
        String query = String.format("SELECT DISTINCT province_name, province_code FROM %s WHERE province_code=?", TABLE_PROVINCE);
        Cursor cursor = db.rawQuery(query, new String[]{pcode});

        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    provinceModel.province_name = cursor.getString(cursor.getColumnIndex("province_name"));
                    provinceModel.province_code = cursor.getString(cursor.getColumnIndex("province_code"));
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        return provinceModel;
    }

    /**
     * Both codes must match, so a district code alone finds nothing; DISTINCT on the name and code
     * pair drops rows inserted twice, and only name and code are filled in each model.
     */
    public ArrayList<MunicipalityModel> getMunicipalityFromDistrictCode(String dcode, String pcode) {
        ArrayList<MunicipalityModel> municipalityModelArrayList = new ArrayList<MunicipalityModel>();

        SQLiteDatabase db = this.getReadableDatabase();
        String query = String.format("SELECT DISTINCT mun_name, mun_code FROM %s WHERE district_code=? AND province_code=?", TABLE_MUNICIPALITY);
        Cursor cursor = db.rawQuery(query, new String[]{dcode, pcode});

        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    MunicipalityModel municipalityModel = new MunicipalityModel();
                    municipalityModel.mun_name = cursor.getString(cursor.getColumnIndex("mun_name"));
                    municipalityModel.mun_code = cursor.getString(cursor.getColumnIndex("mun_code"));
                    municipalityModelArrayList.add(municipalityModel);
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        return municipalityModelArrayList;
    }

    /**
     * Name, district code and province code must all match; returns "" when none does and the last
     * code read when several do.
     */
    public String getMunicipalityCodeFromName(String m_name, String district_code, String province_code) {
        String municipalityCode = "";

        SQLiteDatabase db = this.getReadableDatabase();
        String query = String.format("SELECT DISTINCT mun_code FROM %s WHERE mun_name=? AND district_code=? AND province_code=?", TABLE_MUNICIPALITY);

        Cursor cursor = db.rawQuery(query, new String[]{m_name, district_code, province_code});

        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    municipalityCode = cursor.getString(cursor.getColumnIndex("mun_code"));

                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        return municipalityCode;
    }

    /**
     * Matches on district name alone, with no province filter, so if two rows share a name the
     * code read last is returned; "" when none matches.
     */
    public String getCodeFromDistrictName(String districtName) {
        String district_code = "";

        SQLiteDatabase db = this.getReadableDatabase();
        String query = String.format("SELECT DISTINCT district_code FROM %s WHERE district_name=?", TABLE_DISTRICT);
        Cursor cursor = db.rawQuery(query, new String[]{districtName});

        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    district_code = cursor.getString(cursor.getColumnIndex("district_code"));
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        return district_code;
    }

    /**
     * Generic single-value lookup: from and where are placed into the SQL text and only whereValue
     * is bound. When i is 1 the column is read as an integer and turned into text, so an id of 12
     * gives "12"; any other i reads it as text, where a NULL column comes back as the string
     * "null" through String.valueOf. With no match the result is "", and with several the last row
     * read wins.
     */
    public String getWhereValue(String dbtable, String from, String where, String whereValue, int i) {
        String where_name = "";

        SQLiteDatabase db = this.getReadableDatabase();
        String query = String.format("SELECT DISTINCT " + from + " FROM %s WHERE " + where + "=?", dbtable);
        Cursor cursor = db.rawQuery(query, new String[]{whereValue});

        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    if (i == 1) {
                        where_name = String.valueOf(cursor.getInt(cursor.getColumnIndex(from)));
                    } else {
                        where_name = String
                                .valueOf(cursor.getString(cursor.getColumnIndex(from)));
                    }
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        return where_name;
    }

    /**
     * The whole condition in wherecondn goes into the SQL text with no bind arguments, so the
     * caller must write any literals already quoted; the result follows the same last-row-wins and
     * "" rules as getWhereValue.
     */
    public String getUsingWherecondn(String dbtable, String from, String wherecondn) {
        String where_name = "";

        SQLiteDatabase db = this.getReadableDatabase();
        String query = String.format("SELECT DISTINCT " + from + " FROM %s WHERE " + wherecondn, dbtable);
        Cursor cursor = db.rawQuery(query, new String[]{});

        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    where_name = String
                            .valueOf(cursor.getString(cursor.getColumnIndex(from)));
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        return where_name;
    }

    /**
     * Reads every project row with codes and coordinates as stored text; the uuid column is not
     * copied into the model.
     */
    public ArrayList<ProjectDetailsModel> getProjectDetailsGPS() {
        ArrayList<ProjectDetailsModel> projectDetailsGpsArrayList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT * FROM " + PROJECT_DETAILS;
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    ProjectDetailsModel projectDetailsModel = new ProjectDetailsModel();
                    projectDetailsModel.id = cursor.getInt(cursor.getColumnIndex("id"));
                    projectDetailsModel.projectCode = (cursor.getString(cursor.getColumnIndex("projectCode")));
                    projectDetailsModel.projectName = cursor.getString(cursor.getColumnIndex("projectName"));
                    projectDetailsModel.provinceCode = cursor.getString(cursor.getColumnIndex("provinceCode"));
                    projectDetailsModel.districtCode = cursor.getString(cursor.getColumnIndex("districtCode"));
                    projectDetailsModel.munCode = cursor.getString(cursor.getColumnIndex("munCode"));
                    projectDetailsModel.latitude = cursor.getString(cursor.getColumnIndex("latitude"));
                    projectDetailsModel.longitude = cursor.getString(cursor.getColumnIndex("longitude"));

                    projectDetailsGpsArrayList.add(projectDetailsModel);
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        return projectDetailsGpsArrayList;
    }

    /**
     * Matches all three codes exactly and fills only projectCode and projectName through the
     * setters.
     */
    public ArrayList<ProjectDetailsModel> getProjects(String provinceCode, String districtCode,
                                                      String municipalityCode) {
        ArrayList<ProjectDetailsModel> projectsArrayList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();

        String columns[] = {"projectCode", "projectName"};
        String selection = "provinceCode=? AND districtCode=? AND munCode=?";
        String selectionArgs[] = {provinceCode, districtCode, municipalityCode};

        Cursor cursor = db.query(PROJECT_DETAILS, columns, selection, selectionArgs,
                null, null, null);

        // moveToFirst returns false on an empty result, which sends control to the else branch,
        // where the cursor is still closed and the unmatched codes are logged.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String projectCode = cursor.getString(cursor.getColumnIndex("projectCode"));
                String projectName = cursor.getString(cursor.getColumnIndex("projectName"));

                ProjectDetailsModel projectDetails = new ProjectDetailsModel();
                projectDetails.setProjectCode(projectCode);
                projectDetails.setProjectName(projectName);

                projectsArrayList.add(projectDetails);

            } while (cursor.moveToNext());
            cursor.close();
        } else {
            if (cursor != null) cursor.close();
            Log.d("DEBUG", "No projects found for: province=" + provinceCode +
                    ", district=" + districtCode + ", municipality=" + municipalityCode);
        }
        db.close();
        // The log loop runs over the list already in memory, so it works after the database is
        // closed.
        for (ProjectDetailsModel model : projectsArrayList) {
            Log.d("DEBUG", "Project: " + model.getProjectName());
        }
        return projectsArrayList;
    }

    /**
     * The sort is on text, so projectCode "10" comes before "9"; only code and name are filled in
     * each model.
     */
    public ArrayList<ProjectDetailsModel> getAllProjectCodes() {
        ArrayList<ProjectDetailsModel> projectsArrayList = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String projectCodeSql = "SELECT * FROM " + PROJECT_DETAILS + " ORDER BY projectCode ASC";
        Cursor cursor = db.rawQuery(projectCodeSql, null);

        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    ProjectDetailsModel projectDetailsModel = new ProjectDetailsModel();
                    projectDetailsModel.projectCode = (cursor.getString(cursor.getColumnIndex("projectCode")));
                    projectDetailsModel.projectName = cursor.getString(cursor.getColumnIndex("projectName"));

                    projectsArrayList.add(projectDetailsModel);
                } while (cursor.moveToNext());
            }
        }

        cursor.close();
        db.close();
        return projectsArrayList;
    }

    /**
     * Each category appears once, sorted ascending; only observation_category is filled in each
     * model.
     */
    public ArrayList<Construction_type_Model> getCategory() {
        ArrayList<Construction_type_Model> constructionTypeModelArrayList = new ArrayList<>();

        SQLiteDatabase db = this.getWritableDatabase();
        String priorityStatusSql = "SELECT DISTINCT observation_category FROM " + TABLE_CONSTRUCTION_TYPE + " ORDER BY observation_category ASC";
        Cursor cursor = db.rawQuery(priorityStatusSql, null);

        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    Construction_type_Model constructionTypeModel = new Construction_type_Model();
                    constructionTypeModel.observation_category = (cursor.getString(cursor.getColumnIndex("observation_category")));
                    constructionTypeModelArrayList.add(constructionTypeModel);
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        return constructionTypeModelArrayList;
    }

    /**
     * The CASE gives 'Other' a key of 1 and every other type 0, so 'Other' sorts last and the rest
     * alphabetically: Wall, Other and Beam come back as Beam, Wall, Other. A null argument becomes
     * the text "null" through String.valueOf before it is bound.
     */
    public ArrayList<Construction_type_Model> getType(String priority_status) {
        ArrayList<Construction_type_Model> constructionTypeModelArrayList = new ArrayList<>();

        SQLiteDatabase db = this.getWritableDatabase();
        String priorityStatusSql = "SELECT * FROM " + TABLE_CONSTRUCTION_TYPE + " WHERE observation_category=? ORDER BY CASE WHEN type='Other' THEN 1 ELSE 0 END ASC, type ASC";
        Cursor cursor = db.rawQuery(priorityStatusSql, new String[]{String.valueOf(priority_status)});
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    Construction_type_Model constructionTypeModel = new Construction_type_Model();
                    // The model's id takes cons_id, not the table's AUTOINCREMENT id.
                    constructionTypeModel.id = cursor.getInt(cursor.getColumnIndex("cons_id"));
                    constructionTypeModel.type = (cursor.getString(cursor.getColumnIndex("type")));
                    constructionTypeModelArrayList.add(constructionTypeModel);
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        return constructionTypeModelArrayList;
    }

}
