package np.com.softwel.suswa_csm.activities;

import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the result of an upload request for one report file. OkHttp calls it on a background
 * thread, and it hands every UI update to the activity's UI thread. A network or read failure
 * dismisses the progress dialog and shows a failure toast. A JSON reply with success 1 renames
 * sourceFile to targetFile and reloads the upload list. Any other reply is reported with its error
 * message or status code.
 */
public class HomeActivity$CheckConnectivity$1 implements Callback {
    /**
     * The enclosing task, used to reach the activity's progress dialog, selected report and list
     * reload.
     */
    public final HomeActivity.CheckConnectivity checkConnectivity;
    public final File sourceFile;
    public final File targetFile;

    public HomeActivity$CheckConnectivity$1(HomeActivity.CheckConnectivity checkConnectivity, File sourceFile, File targetFile) {
        this.checkConnectivity = checkConnectivity;
        this.sourceFile = sourceFile;
        this.targetFile = targetFile;
    }

    /**
     * Must run on the UI thread, because it touches the dialog and a toast; onFailure posts it
     * there.
     */
    private void onUploadFailed() {
        // Dismiss progress dialog and show failure message
        checkConnectivity.homeActivity.pDialog.dismiss();
        Toast.makeText(checkConnectivity.homeActivity, "File Upload Failed", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFailure(Call call, IOException e) {
        e.printStackTrace();
        checkConnectivity.homeActivity.runOnUiThread(() -> onUploadFailed());
    }

    @Override
    public void onResponse(Call call, Response response) {
        // The body is read here, off the UI thread, and the response closed; a read that fails is
        // reported as a failed upload.
        String body = null;
        try {
            // The body is read only for a 2xx response. For any other status, body stays null and
            // only response.code() is used later.
            if (response.isSuccessful()) body = response.body().string();
        } catch (IOException e) {
            onFailure(call, e);
            return;
        } finally {
            // Runs on every path, including the IOException return, so the response is always
            // closed here.
            response.close();
        }
        final String responseData = body;
        // Handle the upload result on the UI thread
        checkConnectivity.homeActivity.runOnUiThread(() -> {
            checkConnectivity.homeActivity.pDialog.dismiss();

            // Check if the upload was successful
            if (response.isSuccessful()) {
                try {
                    // Throws JSONException when the body is not a JSON object or has no "success"
                    // key. That case is caught below and shown as a parsing error.
                    JSONObject jsonObject = new JSONObject(responseData);

                    if (jsonObject.getInt("success") == 1) {
                        Toast.makeText(checkConnectivity.homeActivity, "Uploading is about to complete", Toast.LENGTH_SHORT).show();
                        // The rename result is only logged. The list is reloaded even if it
                        // returns false, in which case the file stays in its old place.
                        boolean isUploaded = sourceFile.renameTo(targetFile);
                        Log.d("Upload", "File name: " + checkConnectivity.homeActivity.selectedReport + ", isUploaded: " + isUploaded);
                        checkConnectivity.homeActivity.tabLoadListViewDataForUpload();
                        Toast.makeText(checkConnectivity.homeActivity, "Upload Successful!", Toast.LENGTH_SHORT).show();
                    } else {
                        String errorMsg = jsonObject.getString("error_message");
                        Toast.makeText(checkConnectivity.homeActivity, "Upload Failed: " + errorMsg, Toast.LENGTH_SHORT).show();
                        Log.e("Upload Error", "Error: " + errorMsg);
                    }
                } catch (JSONException  e) {
                    e.printStackTrace();
                    Toast.makeText(checkConnectivity.homeActivity, "JSON Parsing Error", Toast.LENGTH_SHORT).show();
                    Log.e("Upload Error", "JSON Parsing Error: " + e.getMessage());
                }
            } else {
                // Server error response
                Toast.makeText(checkConnectivity.homeActivity, "Server Error: " + response.code(), Toast.LENGTH_SHORT).show();
                // The progress dialog has already been dismissed above, whatever the outcome.
                Log.e("Upload Error", "Server Error: " + response.code());
            }
        });
    }
}
