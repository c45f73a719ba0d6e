/*
 * Sends HTTP GET, form POST, raw-value POST and multipart file POST requests through Apache
 * HttpClient, and builds a login routine on top of them. Requests that validate the session send
 * the cookie held in a static field and refresh a last-request timestamp. Responses carrying
 * Set-Cookie replace that cookie. Each open method returns a WebData that wraps the body stream
 * and the response, and callers pass the stream to readResponse to get text. authenticate posts
 * credentials, turns the JSON reply into the active agent, and stores the credentials so reLogin
 * can repeat the call; all of this state is static and shared by every caller.
 */
package id.co.fenrelio.strim.net.apps;

import android.util.Log;

import id.co.fenrelio.strim.data.apps.ActiveAgent;
import id.co.fenrelio.strim.model.apps.Constants;
import id.co.fenrelio.strim.util.apps.SecurePreferences;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class WebEngine {
    /**
     * readResponse reuses this builder and clears it at the start and at the end of each call. The
     * open methods recreate it if it is null.
     */
    private static StringBuilder responseBuilder = new StringBuilder();
    private static int BUFFER_SIZE = 1024;
    private static byte buffer[] = new byte[256];

    /**
     * authenticate and reLogin return these negative codes on failure, and they return 1 on
     * success.
     */
    public static final int LOGIN_ERROR_CONNECTION_FAILURE = -1;
    public static final int LOGIN_ERROR_INVALID_LOGIN = -2;
    public static final int LOGIN_ERROR_WRONG_DEVICE_ID = -3;
    public static final int LOGIN_ERROR_WRONG_USER_DATA = -4;

    /**
     * Holds the value of the first Set-Cookie header from the last response that stored one. It is
     * sent as the Cookie header on requests with isValidateSession set.
     */
    private static String cookie;
    /**
     * Updated right after each session-validating request executes, even when the status later
     * turns out to be an error. isCookieExpired measures elapsed time against it.
     */
    private static long lastRequestTimeMillis;
    SecurePreferences secPref;
    /**
     * These four fields are filled only by a successful authenticate. reLogin needs username,
     * password and deviceId to be non-null.
     */
    private static String lastUsername;
    private static String lastPassword;
    private static String deviceId;
    private static String versionName;
    /**
     * A successful authenticate sets this to true and logout sets it to false. logout does not
     * clear the cookie or the stored credentials.
     */
    public static boolean isLoggedIn;

    public static void logout() {
        isLoggedIn = false;
    }

    /**
     * Expired when there is no cookie, when the clock has moved backwards (negative elapsed time),
     * or when at least 3,600,000 ms have passed. For example, 3,599,000 ms after the last request
     * the cookie is still valid, but at 3,600,000 ms it has expired.
     */
    public static boolean isCookieExpired() {
        long t = System.currentTimeMillis() - lastRequestTimeMillis;
        return cookie == null || t < 0 || t >= 60 * 60 * 1000;
    }

    /**
     * Passes a downloadedSize of 0, so no Range header is added.
     */
    public static WebData openHttpGetConnection(String hostUrl,
                                                Hashtable<String, String> parameters, boolean isValidateSession)
            throws IOException, ResponseCodeException {
        return openHttpGetConnection(hostUrl, parameters, 0, isValidateSession);
    }

    /**
     * Validates the session by default, so the cookie is sent and the timestamp is refreshed.
     */
    public static WebData openHttpGetConnection(String hostUrl,
                                                Hashtable<String, String> parameters) throws IOException,
            ResponseCodeException {
        return openHttpGetConnection(hostUrl, parameters, 0, true);
    }

    /**
     * Any Exception thrown inside the outer try, including a failed execute or a status other than
     * 200 or 206, is logged and rethrown as an IOException with the message No response status. A
     * malformed URL is the exception to this and returns an empty WebData.
     */
    public static WebData openHttpGetConnection(String hostUrl,
                                                Hashtable<String, String> parameters, long downloadedSize,
                                                boolean isValidateSession) throws IOException, ResponseCodeException {
        if (buffer == null)
            buffer = new byte[256];
        if (responseBuilder == null)
            responseBuilder = new StringBuilder();

        HttpResponse response;
        InputStream is;
        try {
            HttpEntity entity;
            StatusLine statusLine;
            Log.e("openHttpGetConnection", "hostUrl => " + hostUrl);
            HttpGet g;
            try {
                // The first key gets a '?' and each later key gets a '&'. Keys and values are
                // encoded with the default-encoding URLEncoder overload, so {a:"x y"} gives
                // host?a=x+y. Hashtable order is not insertion order, and Hashtable never holds
                // null keys or values.
                if (parameters != null && !parameters.isEmpty()) {
                    StringBuilder sbuilder = new StringBuilder(hostUrl);
                    Set<String> keySet = parameters.keySet();
                    boolean first = true;
                    for (String key : keySet) {
                        if (first) {
                            sbuilder.append('?');
                            first = false;
                        } else {
                            sbuilder.append('&');
                        }
                        sbuilder.append(URLEncoder.encode(key));
                        sbuilder.append('=');
                        sbuilder.append(URLEncoder.encode(parameters.get(key)));
                    }
                    g = new HttpGet(sbuilder.toString());
                    sbuilder.setLength(0);
                } else
                    g = new HttpGet(hostUrl);
            } catch (IllegalArgumentException e1) {
                return new WebData(null, null);
            }
            HttpClient httpClient = new DefaultHttpClient();
            String cookies = cookie;
            if (cookies != null && isValidateSession)
                g.addHeader("Cookie", cookies);
            // Asks the server to resume from a byte offset: a downloadedSize of 5000 gives
            // "bytes=5000-". The 206 Partial Content reply this produces passes the status check
            // below.
            if (downloadedSize > 0) {
                g.addHeader("Range", "bytes=" + downloadedSize + "-");
            }
            response = httpClient.execute(g);

            if (isValidateSession)
                lastRequestTimeMillis = System.currentTimeMillis();

            statusLine = response.getStatusLine();
            Log.e("openHttpGetConnection", "responseStatus " + statusLine.toString());
            if (statusLine == null) {
                throw new IOException("No response status");
            }

            int statusCode = statusLine.getStatusCode();
            if (statusCode != 200 && statusCode != 206) {

                throw new ResponseCodeException(statusCode,
                        statusLine.getReasonPhrase());
            }

            // get cookie
            if (isValidateSession && response.containsHeader("Set-Cookie")) {
                WebEngine.cookie = response.getFirstHeader("Set-Cookie")
                        .getValue();
            }
            entity = response.getEntity();
            is = entity.getContent();
        } catch (Exception e) {
            Log.e("openHttpGetConnection", e.getMessage(), e);
            throw new IOException("No response status");

        }
        // The stream is returned open. readResponse closes it once it has read the body.
        return new WebData(is, response);
    }

    public static WebData openHttpPostConnection(String hostUrl,
                                                 Hashtable<String, String> parameters) throws IOException,
            ResponseCodeException {
        return openHttpPostConnection(hostUrl, parameters, true);
    }

    /**
     * Sends Content-Type form-urlencoded whenever parameters is non-null, even if the map is
     * empty, and sends text/plain only for null. A body is attached only for a non-empty map.
     * Unlike GET, exceptions here propagate unchanged.
     */
    public static WebData openHttpPostConnection(String hostUrl,
                                                 Hashtable<String, String> parameters, boolean isValidateSession)
            throws IOException, ResponseCodeException {
        if (buffer == null)
            buffer = new byte[256];
        if (responseBuilder == null)
            responseBuilder = new StringBuilder();

        HttpClient httpClient = new DefaultHttpClient();
        HttpPost p = new HttpPost(hostUrl);
        String cookies = cookie;
        if (cookies != null && isValidateSession)
            p.addHeader("Cookie", cookies);
        if (parameters != null)
            p.addHeader("Content-Type", "application/x-www-form-urlencoded");
        else
            p.addHeader("Content-Type", "text/plain");
        // Builds pairs the same way as GET but without a leading '?'. For example, {login_id:"a",
        // password:"b"} becomes "login_id=a&password=b", in Hashtable order.
        if (parameters != null && !parameters.isEmpty()) {
            StringBuilder sbuilder = new StringBuilder();
            Set<String> keySet = parameters.keySet();
            boolean first = true;
            for (String key : keySet) {
                if (first) {
                    first = false;
                } else {
                    sbuilder.append('&');
                }
                sbuilder.append(URLEncoder.encode(key));
                sbuilder.append('=');
                sbuilder.append(URLEncoder.encode(parameters.get(key)));
            }
            p.setEntity(new StringEntity(sbuilder.toString()));
            sbuilder.setLength(0);
        }
        HttpResponse response = httpClient.execute(p);

        StatusLine statusLine = response.getStatusLine();
        if (isValidateSession)
            lastRequestTimeMillis = System.currentTimeMillis();
        if (statusLine == null)
            throw new IOException("No response status");

        int statusCode = statusLine.getStatusCode();
        if (statusCode != 200 && statusCode != 206)
            throw new ResponseCodeException(statusCode,
                    statusLine.getReasonPhrase());
        // get cookie
        if (response.containsHeader("Set-Cookie")) {
            WebEngine.cookie = response.getFirstHeader("Set-Cookie")
                    .getValue();
        }

        HttpEntity entity = response.getEntity();
        InputStream is = entity.getContent();

        return new WebData(is, response);
    }

    public static WebData openHttpPostConnection(String hostUrl, String value)
            throws IOException, ResponseCodeException {
        return openHttpPostConnection(hostUrl, value, true);
    }

    /**
     * URL-encodes the whole value and sends it as the body with no key, so "a=b" is sent as
     * "a%3Db".
     */
    public static WebData openHttpPostConnection(String hostUrl, String value,
                                                 boolean isValidateSession) throws IOException,
            ResponseCodeException {

        if (buffer == null)
            buffer = new byte[256];
        if (responseBuilder == null)
            responseBuilder = new StringBuilder();

        HttpClient httpClient = new DefaultHttpClient();
        HttpPost p = new HttpPost(hostUrl);
        String cookies = cookie;
        if (cookies != null && isValidateSession)
            p.addHeader("Cookie", cookies);
        p.addHeader("Content-Type", "application/x-www-form-urlencoded");

        p.setEntity(new StringEntity(URLEncoder.encode(value)));

        HttpResponse response = httpClient.execute(p);
        StatusLine statusLine = response.getStatusLine();
        if (isValidateSession)
            lastRequestTimeMillis = System.currentTimeMillis();
        if (statusLine == null)
            throw new IOException("No response status");

        int statusCode = statusLine.getStatusCode();
        if (statusCode != 200 && statusCode != 206)
            throw new ResponseCodeException(statusCode,
                    statusLine.getReasonPhrase());
        // get cookie
        if (response.containsHeader("Set-Cookie")) {
            WebEngine.cookie = response.getFirstHeader("Set-Cookie")
                    .getValue();
        }

        HttpEntity entity = response.getEntity();
        InputStream is = entity.getContent();

        return new WebData(is, response);
    }

    /**
     * Sends the file as a multipart "image" part, together with its name as "filename" and folder
     * as "flag". String.valueOf turns a null folder into the text "null". No Cookie header is
     * added; isValidateSession only controls the timestamp update.
     */
    public static WebData openHttpPostConnection(String hostUrl, String value, byte[] exData, boolean isValidateSession, File file, String folder)
            throws  IOException, ResponseCodeException {

        if (buffer == null)
            buffer = new byte[256];
        if (responseBuilder == null)
            responseBuilder = new StringBuilder();

        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPOST = new HttpPost(hostUrl);

        String nama = file.getName();
        FileBody filebodyImage = new FileBody(file);

        MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        reqEntity.addPart("image", filebodyImage);
        reqEntity.addPart("filename", new StringBody(String.valueOf(nama)));
        reqEntity.addPart("flag", new StringBody(String.valueOf(folder)));

        httpPOST.setEntity(reqEntity);

        HttpResponse response = httpClient.execute(httpPOST);
        StatusLine statusLine = response.getStatusLine();
        if (isValidateSession)
            lastRequestTimeMillis = System.currentTimeMillis();
        if (statusLine == null)
            throw new IOException("No response status");

        int statusCode = statusLine.getStatusCode();
        if (statusCode != 200 && statusCode != 206)
            throw new ResponseCodeException(statusCode,
                    statusLine.getReasonPhrase());
        // get cookie
        if (response.containsHeader("Set-Cookie")) {
            cookie = response.getFirstHeader("Set-Cookie")
                    .getValue();
        }

        HttpEntity entity = response.getEntity();
        InputStream is = entity.getContent();

        return new WebData(is, response);
    }

    /**
     * Reads every line and joins them without line separators, then closes both the reader and the
     * stream. A body of exactly "nullSession" throws NotAuthenticatedException, and a body of
     * exactly "null" becomes an empty string.
     */
    public static String readResponse(InputStream is) throws NotAuthenticatedException, IOException {
        responseBuilder.setLength(0);
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8000);

        for (String line = reader.readLine(); line != null; line = reader.readLine())
            responseBuilder.append(line);
        reader.close();
        is.close();
        String response = responseBuilder.toString();
        if (response.equals("nullSession")) {
            throw new NotAuthenticatedException();
        }
        if (response.equals("null")) {
            response = "";
        }
        responseBuilder.setLength(0);
        return response;
    }

    /**
     * Repeats the last successful authenticate with the stored credentials. If none are stored, it
     * returns LOGIN_ERROR_WRONG_USER_DATA without any network call.
     */
    public static int reLogin() {
        if (lastUsername != null && lastPassword != null && deviceId != null) {
            return authenticate(lastUsername, lastPassword, deviceId, versionName);
        }
        return LOGIN_ERROR_WRONG_USER_DATA;
    }

    /**
     * Posts login_id, password, the upper-cased imei and version to Constants.uriLoginNew with
     * session validation on, so any current cookie is sent and a new one is kept. A null username,
     * password or version makes Hashtable.put throw, and a null deviceId fails on toUpperCase.
     * Both land in the generic catch and return LOGIN_ERROR_INVALID_LOGIN.
     */
    public static int authenticate(String username, String password, String deviceId, String version) {
        try {
            WebData webData;
            Hashtable<String, String> parameters = new Hashtable<String, String>(3);
            parameters.put("login_id", username);
            parameters.put("password", password);
            parameters.put("imei", deviceId.toUpperCase());
            parameters.put("version", version);
            Log.e("Login", Constants.uriLoginNew);
            webData = openHttpPostConnection(Constants.uriLoginNew, parameters);
            Log.e("Login", Constants.uriLoginNew);
            String response = readResponse(webData.is);
            Log.e("STRIM", response);
            // Plain-text marker replies map to error codes. Any other reply is taken as the JSON
            // profile of the agent.
            if (response.equals("null") || response.equals("")) {
                return LOGIN_ERROR_INVALID_LOGIN;
            } else if (response.equals("nullImei")) {
                return LOGIN_ERROR_WRONG_DEVICE_ID;
            } else if (response.equals("nullUser")) {
                return LOGIN_ERROR_WRONG_USER_DATA;
            } else {
                // agent_id, agent_name and modules are required, and a missing one throws
                // JSONException, which ends as LOGIN_ERROR_INVALID_LOGIN. Optional keys keep their
                // defaults: "0" for enableGeofence, null for office_id and "" for passwordSha.
                JSONObject json = new JSONObject(response);

                String enablegeofence = "0";
                Long office_id = null;
                String passwordSha = "";

                if (json.has("enableGeofence")) {
                    enablegeofence = json.getString("enableGeofence");
                }
                if (json.has("office_id")) {
                    office_id = json.getLong("office_id");
                }
                if (json.has("passwordSha")) {
                    passwordSha = json.getString("passwordSha");
                }

                ActiveAgent activeAgent = new ActiveAgent(json.getLong("agent_id"), username, json.getString("agent_name"), json.getJSONArray("modules"), enablegeofence, office_id, passwordSha);
                ActiveAgent.setActiveAgent(activeAgent);
                isLoggedIn = true;

                // Credentials are saved only after the agent has been built. A failed login
                // therefore leaves the earlier credentials in place for reLogin.
                WebEngine.lastUsername = username;
                WebEngine.lastPassword = password;
                WebEngine.deviceId = deviceId;
                WebEngine.versionName = version;

                return 1;
            }


        } catch (ResponseCodeException re) {
            // Bad HTTP statuses and I/O errors count as connection failures.
            // NotAuthenticatedException, JSON errors and other exceptions fall through to
            // LOGIN_ERROR_INVALID_LOGIN.
            Log.e("Error", re.getMessage(), re);
            return LOGIN_ERROR_CONNECTION_FAILURE;
        } catch (IOException ie) {
            // connection error
            Log.e("Error", ie.getMessage(), ie);
            return LOGIN_ERROR_CONNECTION_FAILURE;
        } catch (Exception e) {
            Log.e("Error", e.getMessage(), e);
        }
        return LOGIN_ERROR_INVALID_LOGIN;
    }
}
