/*
 * Holds one tbl_file row: a form_id and the name of a file attached to it.
 */
package np.com.softwel.suswa_csm.models;

public class File_Model {
    public String form_id;
    public String file_name;

    public String getForm_id() {
        return form_id;
    }

    public String getFile_name() {
        return file_name;
    }
}
