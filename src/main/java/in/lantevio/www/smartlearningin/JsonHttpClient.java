package in.lantevio.www.smartlearningin;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Sends form fields to the app's server and reads its JSON reply. Callers run it on a background
 * thread and give up after 15 s, so the connection gives up sooner.
 */
public class JsonHttpClient {

    /** The reply's JSON object, or null when there is no reply or it is not a JSON object. */
    public JSONObject sendRequest(String url, String method, List<NameValuePair> params) {
        HttpURLConnection connection = null;
        try {
            // A field without a value is sent as its bare name.
            StringBuilder form = new StringBuilder();
            for (NameValuePair pair : params) {
                if (form.length() > 0)
                    form.append('&');
                // URLEncoder writes a space as '+', as form encoding expects.
                form.append(URLEncoder.encode(pair.getName(), "UTF-8"));
                if (pair.getValue() != null)
                    form.append('=').append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
            byte[] body = form.toString().getBytes("UTF-8");

            connection = (HttpURLConnection) new URL(url).openConnection();
            // 5 s to connect plus 9 s for the reply is 14 s, inside the callers' 15 s.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(9000);
            connection.setRequestMethod(method);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            connection.setDoOutput(true);
            // Sends a Content-Length header with the body in one piece instead of chunked.
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();

            // A status of 400 or more makes getInputStream throw, so an error reply returns null.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; )
                reply.write(buffer, 0, n);
            in.close();
            // A JSON array, an empty body or plain text throws JSONException and returns null.
            return new JSONObject(reply.toString("UTF-8"));
        } catch (Exception ex) {
            return null;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }
}
