/*
 * Sends a form request with the Apache HTTP client and parses the whole reply as one JSON object.
 * makeHttpRequest sends the parameters as a URL-encoded body for POST or appends them to the URL
 * for GET. It reads the reply line by line into responseBody and then parses that text. The
 * stream, body and result are static, so every instance and caller sees the latest call's values,
 * and any failure makes the method return null.
 */
package np.com.softwel.suswa_csm;

import app.log.LogMessageBuilder;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {
    /**
     * These are shared by all instances; each makeHttpRequest call resets them and then overwrites
     * them.
     */
    public static InputStream responseStream = null;
    public static JSONObject jsonResult = null;
    public static String responseBody = "";

    //constructor
    public JSONParser() {

    }

    //get content from server and convert to json object
    public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
        // Each call starts empty, so a failed call gives null and never an earlier call's answer.
        responseStream = null;
        responseBody = "";
        jsonResult = null;
        // defaultHttpClient
        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {
            HttpResponse httpResponse = null;

            //post or get
            if(method.equals("POST")){
                HttpPost httpPost = new HttpPost(url);
                if(params !=null)
                    httpPost.setEntity(new UrlEncodedFormEntity(params));
                httpResponse = httpClient.execute(httpPost);
            }else if(method.equals("GET")){
                String paramString = url;
                //use URLEncode utility for parameterized url
                if(params != null)
                    paramString = url+"?"+ URLEncodedUtils.format(params, "utf-8");

                HttpGet httpGet = new HttpGet(paramString);
                httpResponse = httpClient.execute(httpGet);

            }

            //get response content
            HttpEntity httpEntity = httpResponse.getEntity();
            responseStream = httpEntity.getContent();

            //build response body
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(responseStream, "utf-8"), 8);
            StringBuilder stringBuilder = new StringBuilder();
            String responseLine;
            while ((responseLine = bufferedReader.readLine()) != null) {
                stringBuilder.append(responseLine + "\n");
            }
            // This closes the stream on success; the finally block closes it again on every path,
            // which covers the failure cases.
            responseStream.close();
            responseBody = stringBuilder.toString();

        } catch (UnsupportedEncodingException e) {
            Log.e("JSONParser", LogMessageBuilder.begin("UnsupportedEncodingException: ").append(e.getMessage()).toString());
        } catch (ClientProtocolException e) {
            Log.e("JSONParser", LogMessageBuilder.begin("ClientProtocolException: ").append(e.getMessage()).toString());
        } catch (IOException e) {
            Log.e("JSONParser", LogMessageBuilder.begin("IOException: ").append(e.getMessage()).toString());
        } catch (Exception e) {
            Log.e("JSONParser", LogMessageBuilder.begin("Exception: ").append(e.getMessage()).toString());
        } finally {
            try {
                if (responseStream != null) responseStream.close();
            } catch (IOException e) {
                Log.e("JSONParser", LogMessageBuilder.begin("IOException: ").append(e.getMessage()).toString());
            }
            // Shutting down the connection manager releases this client's connections; every call
            // builds a new client.
            httpClient.getConnectionManager().shutdown();
        }

        // Runs even when the request failed. responseBody is then empty, and the parse failure
        // returns null.
        try {
            Log.d("JSONParser", "Response: "+ responseBody);
            // An empty or non-JSON body, such as an HTML error page, throws here and leaves
            // jsonResult null.
            jsonResult = new JSONObject(responseBody);

        } catch (JSONException e) {
            Log.e("JSONParser", LogMessageBuilder.begin("Error parsing data ").append(e.toString()).toString());

        }
        return jsonResult;
    }
}
