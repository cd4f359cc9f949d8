/*
 * Exercises the app's HTTP code under Robolectric against ServiceStandIn, which each test starts
 * directly or through home() before any request. JSONParser is called with GET and POST forms.
 * FileUploader's outcome is gathered in a list that waitFor polls while the main looper runs.
 * HomeActivity$CheckConnectivity$1 is fed hand-built responses, CallApi runs before and after a
 * real upload, and MyTransferListener is stepped through its events. ServiceStandIn stays running
 * once started and keeps one uploads folder, so a file stored by one test is still there for later
 * ones.
 */
package np.com.softwel.suswa_csm;

import static np.com.softwel.suswa_csm.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import np.com.softwel.suswa_csm.activities.HomeActivity;
import np.com.softwel.suswa_csm.activities.HomeActivity$CheckConnectivity$1;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.ForwardingSource;
import okio.Okio;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.ServiceStandIn;

/** The calls that reach the web service: JSONParser, FileUploader and HomeActivity's upload parts. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    private static final String SERVICE = "https://service.example/api/Service/";

    /**
     * Takes the arguments two at a time as name and value. For example, form("email", USER,
     * "password", "bad") gives two pairs and form() gives an empty list, while an odd count fails
     * at pairs[i + 1].
     */
    private static List<NameValuePair> form(String... pairs) {
        List<NameValuePair> form = new ArrayList<>();
        for (int i = 0; i < pairs.length; i += 2) {
            form.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
        }
        return form;
    }

    @Test
    public void jsonParser_getsAndPosts_andGivesNullWhenThereIsNoAnswer() throws Exception {
        ServiceStandIn.start();
        // Both fields are static on JSONParser and are cleared here, so state left by an earlier
        // test does not carry into this one.
        JSONParser.jsonResult = null;
        JSONParser.responseBody = "";
        assertNull(new JSONParser().makeHttpRequest("https://unknown.example/api", "GET", null));
        JSONObject provinces = new JSONParser().makeHttpRequest(SERVICE + "Province", "GET", null);
        assertEquals("Koshi", provinces.getJSONArray("Result").getJSONObject(0).getString("ProvinceName"));
        // USER is a known account and bad is a wrong password, for which ServiceStandIn's
        // CheckUser answers success 3.
        JSONObject user = new JSONParser().makeHttpRequest(SERVICE + "CheckUser", "POST", form("email", USER, "password", "bad"));
        assertEquals(3, user.getInt("success"));
        // With no answer after an answered call, the earlier result is not given again.
        assertNull(new JSONParser().makeHttpRequest("https://unknown.example/api", "POST", form()));
    }

    /** Uploads a file through FileUploader and gives what reached the callback, and on which thread. */
    private static List<Object> upload(String username, File file) throws Exception {
        // The callback fills this with three entries: the outcome label, the HTTP code or error
        // message, and whether it ran on the main looper.
        List<Object> outcome = new ArrayList<>();
        assertTrue(new FileUploader().uploadFile(SERVICE + "SyncApi", username, file, new FileUploader.FileUploadCallback() {
            public void onFileUploadSuccess(Response response) {
                outcome.addAll(Arrays.asList("success", response.code(), Looper.myLooper() == Looper.getMainLooper()));
            }

            public void onFileUploadFailure(Exception e) {
                outcome.addAll(Arrays.asList("failure", e.getMessage(), Looper.myLooper() == Looper.getMainLooper()));
            }

            public void onProgressUpdate(int progress) {
            }
        }));
        // waitFor runs the main looper between checks, so a callback posted to the main thread
        // gets to run and fill the list.
        waitFor(() -> !outcome.isEmpty());
        return outcome;
    }

    @Test
    public void fileUploader_reportsTheOutcomeOnTheMainThread() throws Exception {
        ServiceStandIn.start();
        File report = new File(context().getFilesDir(), "R7_2024-01-01_10-00-00.db");
        try (FileOutputStream out = new FileOutputStream(report)) {
            out.write(new byte[]{1, 2, 3});
        }
        assertEquals(Arrays.asList("success", 200, true), upload("monitor", report));
        // ServiceStandIn keeps each upload under the username's folder with the sent file name, so
        // this shows the bytes reached it.
        assertTrue(ServiceStandIn.storedFile("monitor", report.getName()).isFile());
        // With an empty username, ServiceStandIn answers success 0 with an error_message and no
        // message, and sends that with status 400. FileUploader reports it as Server Error: 400,
        // still on the main thread.
        assertEquals(Arrays.asList("failure", "Server Error: 400", true), upload("", report));
    }

    /**
     * Builds a 200 OK response for the SyncApi address carrying the given JSON, so the upload
     * callback can be driven without any network call.
     */
    private static Response answer(String json) {
        return new Response.Builder().request(new Request.Builder().url(SERVICE + "SyncApi").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.parse("application/json"), json)).build();
    }

    @Test
    public void uploadCallback_renamesOnSuccessAndShowsTheServersError() throws Exception {
        HomeActivity home = home();
        HomeActivity.setPDialog(home, new ProgressDialog(home));
        File source = home.getFile("R1_a_b", "R1_a_b.db");
        assertTrue(source.createNewFile());
        File target = new File(source.getParentFile(), "U_R1_a_b.db");
        // The callback gets its outer CheckConnectivity plus the source and target files. Given a
        // null call and success 1, it must rename source to target and toast success once the
        // looper runs.
        new HomeActivity$CheckConnectivity$1(home.new CheckConnectivity(), source, target).onResponse(null, answer("{\"success\":1}"));
        idle();
        assertTrue(target.isFile());
        assertEquals("Upload Successful!", ShadowToast.getTextOfLatestToast());
        // The roles are reversed here. With success 0 and an error_message the file is not
        // renamed, so source stays absent, and the toast carries the server's error text.
        new HomeActivity$CheckConnectivity$1(home.new CheckConnectivity(), target, source)
                .onResponse(null, answer("{\"success\":0,\"error_message\":\"Disk full\"}"));
        idle();
        assertFalse(source.exists());
        assertEquals("Upload Failed: Disk full", ShadowToast.getTextOfLatestToast());

        // An answer that breaks off is read off the main thread and told as a failed upload.
        boolean[] readOnMain = {true};
        // This body declares 10 bytes, but its source throws on the first read and records whether
        // that read ran on the main looper.
        ResponseBody dropped = ResponseBody.create(null, 10, Okio.buffer(new ForwardingSource(new Buffer()) {
            @Override
            public long read(Buffer sink, long count) throws IOException {
                readOnMain[0] = Looper.myLooper() == Looper.getMainLooper();
                throw new IOException("Connection reset");
            }
        }));
        HomeActivity$CheckConnectivity$1 callback = new HomeActivity$CheckConnectivity$1(home.new CheckConnectivity(), target, source);
        // onResponse is called from a separate thread, so the test can tell where the body is
        // read. join then makes sure the read is over before readOnMain is checked.
        Thread okHttp = new Thread(() -> callback.onResponse(null, answer("{}").newBuilder().body(dropped).build()));
        okHttp.start();
        okHttp.join();
        idle();
        assertFalse(readOnMain[0]);
        assertEquals("File Upload Failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void callApi_completesAnUploadedReportAndReportsAnUnknownOne() throws Exception {
        ServiceStandIn.start();
        HomeActivity home = home();
        home.loginUsername = USER;
        home.selectedReport = "P5_2024-01-01_10-00-00";
        File report = home.getFile(home.selectedReport, home.selectedReport + ".db");
        assertTrue(report.createNewFile());
        HomeActivity.CallApi call = home.new CallApi();
        call.activity = home;
        call.execute();
        // The report is not uploaded yet, so ServiceStandIn answers success 0 with a message and
        // status 200, and the app shows that message as a toast.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("File P5_2024-01-01_10-00-00.db has not been uploaded by field.officer", ShadowToast.getTextOfLatestToast());

        // Uploading the report under USER stores it with ServiceStandIn, so the next CallApi gets
        // success 1 and the report folder reappears with a U_ prefix.
        upload(USER, report);
        call = home.new CallApi();
        call.activity = home;
        call.execute();
        waitFor(() -> new File(home.getFileFolder(""), "U_" + home.selectedReport).isDirectory());
        assertEquals("File Upload Complete", message(latestDialog()));
    }

    @Test
    public void transferListener_hidesTheUploadCardWhileATransferRuns() throws Exception {
        HomeActivity home = home();
        HomeActivity.setPDialog(home, new ProgressDialog(home));
        HomeActivity.getPDialog(home).show();
        HomeActivity.MyTransferListener listener = home.new MyTransferListener();
        listener.started();
        assertEquals(View.GONE, home.uploadCard.getVisibility());
        // transferred and completed bring the upload card back and dismiss the dialog shown above.
        // Abort and failure restore the card too.
        listener.transferred(512);
        listener.completed();
        assertEquals(View.VISIBLE, home.uploadCard.getVisibility());
        assertFalse(HomeActivity.getPDialog(home).isShowing());
        listener.started();
        listener.aborted();
        assertEquals(View.VISIBLE, home.uploadCard.getVisibility());
        assertEquals(" transfer aborted please try again...", ShadowToast.getTextOfLatestToast());
        listener.started();
        listener.failed();
        assertEquals(View.VISIBLE, home.uploadCard.getVisibility());
    }
}
