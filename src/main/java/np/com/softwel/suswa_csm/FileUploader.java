package np.com.softwel.suswa_csm;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class FileUploader {

    public boolean uploadFile(String postUrl, String formId, File file, Callback callback) {
        // A new client is built for each upload, with 300-second connect, write and read timeouts.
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

            // True only means the request was queued. Success or failure of the upload arrives in
            // the callback.
            return true;

        }
        catch(Exception e)
        {
            e.printStackTrace();
            return false;
        }


    }
}
