/*
 * Holds a municipality's code and name, plus the codes of its district and province.
 */
package np.com.softwel.suswa_csm.models;

public class MunicipalityModel {
    public String district_code;
    public String mun_code;
    public String mun_name;
    public String province_code;

    public String getMun_name() {
        return mun_name;
    }
}
