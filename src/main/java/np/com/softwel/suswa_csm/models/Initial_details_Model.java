/*
 * Holds one tbl_initial_details row as ExternalDatabase.getInitialDetail reads it. ini_id takes
 * the row id, and province_code, district_code and muni_code take the province, district and
 * municipality columns. The row's db_name, username and observer_name columns have no field here.
 */
package np.com.softwel.suswa_csm.models;

public class Initial_details_Model {
    public int ini_id;
    public String uuid;
    public String visit_date;
    public String province_code;
    public String district_code;
    public String muni_code;
    public String project_code;
    public String project_name;

    public int getIni_id() {
        return ini_id;
    }

    public String getUuid() {
        return uuid;
    }

    public String getVisit_date() {
        return visit_date;
    }

    public String getProvince_code() {
        return province_code;
    }

    public String getDistrict_code() {
        return district_code;
    }

    public String getMuni_code() {
        return muni_code;
    }

    public String getProject_code() {
        return project_code;
    }

    public String getProject_name() {
        return project_name;
    }
}
