/*
 * Holds one district's code and name, plus the code of its province.
 */
package np.com.softwel.suswa_csm.models;

public class DistrictModel {
    public int id;
    public String district_code;
    public String district_name;
    public String province_code;

    public String getDistrict_name() {
        return district_name;
    }
}
