/*
 * Holds one category–type pair from the reference tables, which fill the category and type
 * spinners.
 */
package np.com.softwel.suswa_csm.models;

public class Construction_type_Model {
    public int id;
    public String type;
    public String observation_category;

    public String getType() {
        return type;
    }

    public String getObservation_category() {
        return observation_category;
    }
}
