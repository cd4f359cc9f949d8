/*
 * Holds one project's code and name, the codes of its province, district and municipality, and its
 * coordinates. All of them, latitude and longitude included, are stored as strings.
 */
package np.com.softwel.suswa_csm.models;

public class ProjectDetailsModel {
    public int id;
    public String projectCode;
    public String projectName;
    /**
     * The sync test expects this field to read "Bagmati" for one project, so it can hold a
     * province name and not only a numeric code.
     */
    public String provinceCode;
    public String districtCode;
    public String munCode;
    public String latitude;
    public String longitude;

    public String getProjectCode() {
        return projectCode;
    }

    public void setProjectCode(String projectCode) {
        this.projectCode = projectCode;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public String getDistrictCode() {
        return districtCode;
    }

    public String getMunCode() {
        return munCode;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
