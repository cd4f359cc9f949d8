/*
 * Sends a file to a server as a multipart form POST through OkHttp and reports the result through
 * a callback. uploadFile builds a client with 300-second timeouts, attaches the file as db_file
 * and the form id as username, and queues the call, returning before any answer arrives. When the
 * callback is a FileUploadCallback, its default methods carry the outcome to the main thread.
 */
package np.com.softwel.suswa_csm;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class FileUploader {

    /**
     * The upload's outcome on the main thread: a success status reaches onFileUploadSuccess, and a
     * failed call or an error status reaches onFileUploadFailure.
     */
    public interface FileUploadCallback extends Callback {
        void onFileUploadSuccess(Response response);

        void onFileUploadFailure(Exception e);

        void onProgressUpdate(int progress);

        @Override
        default void onFailure(Call call, IOException e) {
            // OkHttp calls this on its own thread, so the failure handler is posted to the main
            // looper, where it can touch views.
            new Handler(Looper.getMainLooper()).post(() -> onFileUploadFailure(e));
        }

        @Override
        default void onResponse(Call call, Response response) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (response.isSuccessful()) {
                    onFileUploadSuccess(response);
                } else {
                    // Any code outside 200 to 299 becomes an IOException that carries the code,
                    // for example "Server Error: 500".
                    onFileUploadFailure(new IOException("Server Error: " + response.code()));
                }
                // The response is closed once either handler returns, so a handler must read what
                // it needs before it returns.
                response.close();
            });
        }
    }

    public boolean uploadFile(String postUrl, String formId, File file, Callback callback) {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(300, TimeUnit.SECONDS)
                .writeTimeout(300, TimeUnit.SECONDS)
                .readTimeout(300, TimeUnit.SECONDS)
                .build();

        try
        {

            MultipartBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("db_file", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file))
                    .addFormDataPart("username", formId)
                    .build();

            Request request = new Request.Builder()
                    .url(postUrl)
                    .post(requestBody)
                    .build();

            okHttpClient.newCall(request).enqueue(callback);

            // True only means the call was queued. If building the request throws, for example on
            // a malformed URL, the exception is printed and false is returned.
            return true;

        }
        catch(Exception e)
        {
            e.printStackTrace();
            return false;
        }


    }
}
