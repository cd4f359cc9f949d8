/*
 * Holds one observation row, keyed by form_id text, as ExternalDatabase.readObservation fills it.
 * readObservation assigns the public fields directly, so the setters are not needed to load a row.
 * observation_category can be read through its getter but has no setter.
 */
package np.com.softwel.suswa_csm.models;

public class Observation_Model {
    public int id;
    public String form_id;
    public String type;
    public String bridge_code;
    public String observation_category;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getForm_id() {
        return form_id;
    }

    public void setForm_id(String form_id) {
        this.form_id = form_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBridge_code() {
        return bridge_code;
    }

    public void setBridge_code(String bridge_code) {
        this.bridge_code = bridge_code;
    }

    public String getObservation_category() {
        return observation_category;
    }
}
