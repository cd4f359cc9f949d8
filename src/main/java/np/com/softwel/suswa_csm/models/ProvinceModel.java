/*
 * Holds a province's code and its display name.
 */
package np.com.softwel.suswa_csm.models;

public class ProvinceModel {
    public int id;
    public String province_name;
    public String province_code;

    public String getProvince_name() {
        return province_name;
    }
}
