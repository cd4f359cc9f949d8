// Stand-in for the app's web service (https://service.example/api/Service/), which can't be had
// here. It listens with TLS on 127.0.0.1:443 and serves the reference data, users and app download
// named in stubs/service-data.json; uploads are kept in a folder of its own. The JVM's
// jdk.net.hosts.file (stubs/hosts) points service.example here, and its trust store holds the
// certificate that the build makes (pom.xml).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ServiceStandIn {
    private static HttpsServer server;
    private static File dataFile;
    private static File uploads;

    // Starts the service once; later calls find it running.
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        dataFile = new File(System.getProperty("stub.data", "stubs/service-data.json"));
        uploads = Files.createTempDirectory("stub-service-uploads").toFile();
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-service.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/api/Service/", ServiceStandIn::handle);
        server.start();
    }

    // Stops the service, as a server that can't be reached; start() brings it back.
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    // The file that a user's upload of that name was stored as (it exists once uploaded).
    public static File storedFile(String username, String fileName) {
        return new File(new File(uploads, username), fileName);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/api/Service/".length());
        byte[] body = readAll(exchange.getRequestBody());
        int status = 200;
        byte[] answer;
        try {
            JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
            JSONObject downloads = data.getJSONObject("downloads");
            if (downloads.has(name)) {
                answer = Files.readAllBytes(new File(dataFile.getParentFile(), downloads.getString(name)).toPath());
            } else if (name.equals("CheckUser")) {
                answer = checkUser(data, form(body)).toString().getBytes(StandardCharsets.UTF_8);
            } else if (name.equals("SyncApi")) {
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                JSONObject result = type != null && type.startsWith("multipart/form-data")
                        ? upload(multipart(body, type.substring(type.indexOf("boundary=") + 9)))
                        : synced(form(body));
                status = result.optInt("success") == 1 || result.has("message") ? 200 : 400;
                answer = result.toString().getBytes(StandardCharsets.UTF_8);
            } else {
                JSONArray rows = fetch(data, name);
                JSONObject result = rows == null ? new JSONObject().put("Success", 0).put("Message", "Unknown service " + name)
                        : rows.length() == 0 ? new JSONObject().put("Success", 0).put("Message", "No data found")
                        : new JSONObject().put("Success", 1).put("Result", rows);
                status = rows == null ? 404 : 200;
                answer = result.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (JSONException e) {
            status = 500;
            answer = ("{\"success\":0,\"error_message\":\"" + e.getMessage().replace("\"", "'") + "\"}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    // CheckUser: 0 for a known user with the right password, 3 for a wrong password, 1 for an
    // unknown user.
    private static JSONObject checkUser(JSONObject data, Map<String, String> form) throws JSONException {
        JSONArray users = data.getJSONArray("users");
        int success = 1;
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (user.getString("username").equals(form.get("email"))) {
                success = user.getString("password").equals(form.get("password")) ? 0 : 3;
            }
        }
        return new JSONObject().put("success", success);
    }

    private static JSONObject upload(Map<String, Object> parts) throws JSONException {
        Object file = parts.get("db_file");
        Object username = parts.get("username");
        if (!(file instanceof Object[]) || !(username instanceof String) || ((String) username).isEmpty()) {
            return new JSONObject().put("success", 0).put("error_message", "db_file and username are required");
        }
        Object[] upload = (Object[]) file;
        File target = storedFile((String) username, new File((String) upload[0]).getName());
        target.getParentFile().mkdirs();
        try {
            Files.write(target.toPath(), (byte[]) upload[1]);
        } catch (IOException e) {
            return new JSONObject().put("success", 0).put("error_message", "File not stored: " + e.getMessage());
        }
        return new JSONObject().put("success", 1);
    }

    // CallApi's form: success 1 once that user has uploaded that file.
    private static JSONObject synced(Map<String, String> form) throws JSONException {
        String username = form.get("username");
        String fileName = form.get("file_name");
        if (username == null || fileName == null) {
            return new JSONObject().put("success", 0).put("error_message", "username and file_name are required");
        }
        if (storedFile(username, new File(fileName).getName()).isFile()) {
            return new JSONObject().put("success", 1);
        }
        return new JSONObject().put("success", 0).put("message", "File " + fileName + " has not been uploaded by " + username);
    }

    // The rows of one reference fetch, with the field names the app reads; null for an unknown one.
    private static JSONArray fetch(JSONObject data, String name) throws JSONException {
        Map<String, JSONObject> provinces = byCode(data.getJSONArray("provinces"));
        Map<String, JSONObject> districts = byCode(data.getJSONArray("districts"));
        Map<String, JSONObject> municipalities = byCode(data.getJSONArray("municipalities"));
        JSONArray rows = new JSONArray();
        switch (name) {
            case "Province":
                for (JSONObject p : provinces.values()) {
                    rows.put(new JSONObject().put("ProvinceCode", p.getString("code")).put("ProvinceName", p.getString("name")));
                }
                return rows;
            case "Districts":
                for (JSONObject d : districts.values()) {
                    rows.put(new JSONObject().put("DistrictCode", d.getString("code")).put("DistrictName", d.getString("name"))
                            .put("ProvinceCode", d.getString("province")));
                }
                return rows;
            case "Municipalities":
                for (JSONObject m : municipalities.values()) {
                    JSONObject d = districts.get(m.getString("district"));
                    JSONObject p = provinces.get(d.getString("province"));
                    rows.put(new JSONObject().put("DistrictCode", d.getString("code")).put("DistrictName", d.getString("name"))
                            .put("ProvinceCode", p.getString("code")).put("ProvinceName", p.getString("name"))
                            .put("MunCode", m.getString("code")).put("MunName", m.getString("name")));
                }
                return rows;
            case "ProjectDetails":
                JSONArray projects = data.getJSONArray("projects");
                for (int i = 0; i < projects.length(); i++) {
                    JSONObject project = projects.getJSONObject(i);
                    JSONObject m = municipalities.get(project.getString("municipality"));
                    JSONObject d = districts.get(m.getString("district"));
                    JSONObject p = provinces.get(d.getString("province"));
                    // Province, district and municipality go by name.
                    rows.put(new JSONObject().put("pro_uuid", project.getString("uuid"))
                            .put("project_code", project.getString("code")).put("proj_name", project.getString("name"))
                            .put("province", p.getString("name")).put("district", d.getString("name"))
                            .put("municipality", m.getString("name"))
                            .put("latitude", project.getString("latitude")).put("longitude", project.getString("longitude")));
                }
                return rows;
            case "GetCategory":
                JSONArray types = data.getJSONArray("construction_types");
                for (int i = 0; i < types.length(); i++) {
                    JSONObject type = types.getJSONObject(i);
                    rows.put(new JSONObject().put("ConsId", String.valueOf(type.getInt("id")))
                            .put("Type", type.getString("type")).put("Category", type.getString("category")));
                }
                return rows;
            default:
                return null;
        }
    }

    private static Map<String, JSONObject> byCode(JSONArray array) throws JSONException {
        Map<String, JSONObject> map = new LinkedHashMap<>();
        for (int i = 0; i < array.length(); i++) {
            map.put(array.getJSONObject(i).getString("code"), array.getJSONObject(i));
        }
        return map;
    }

    private static Map<String, String> form(byte[] body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    // Form fields as Strings, file parts as {file name, bytes}.
    private static Map<String, Object> multipart(byte[] body, String boundary) {
        Map<String, Object> parts = new HashMap<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headersEnd);
            String content = part.substring(headersEnd + 4, Math.max(headersEnd + 4, part.length() - 2));
            String fieldName = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (fieldName == null) {
                continue;
            }
            parts.put(fieldName, fileName == null ? new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8)
                    : new Object[]{fileName, content.getBytes(StandardCharsets.ISO_8859_1)});
        }
        return parts;
    }

    private static String attribute(String headers, String name) {
        String key = " " + name + "=\"";
        int start = headers.indexOf(key);
        if (start < 0) {
            key = ";" + name + "=\"";
            start = headers.indexOf(key);
        }
        return start < 0 ? null : headers.substring(start + key.length(), headers.indexOf('"', start + key.length()));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }
}
