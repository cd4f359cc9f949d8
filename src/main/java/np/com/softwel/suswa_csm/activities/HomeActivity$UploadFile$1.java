package np.com.softwel.suswa_csm.activities;

import java.util.HashMap;

/**
 * A map of headers that is preset with an octet-stream Content-Type for the raw file upload.
 */
public class HomeActivity$UploadFile$1 extends HashMap<String, String> {
    public HomeActivity$UploadFile$1(HomeActivity.UploadFile uploadFile) {
        put("Content-Type", "application/octet-stream");
    }
}
