/*
 * Runs an HttpRequest synchronously and writes the outcome back into that same object. It opens a
 * connection wrapped by Firebase Performance and applies headers, content type and method, sending
 * a body when the content type or method calls for one. It then stores the status code and, on
 * success, the body text. I/O failures are sent to Sentry and logged rather than rethrown, so
 * callers learn the outcome only from responseCode and response.
 */
package http;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import app.util.MiscUtils;

import io.sentry.Sentry;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class HttpConnection {
    /**
     * Results go into param.responseCode and param.response. When a status other than 200 or 201
     * comes back, or the request fails, response keeps its earlier value, which is null for a
     * fresh request.
     */
    public static void execute(HttpRequest param) throws IOException {
        StringBuilder builder = new StringBuilder();
        MiscUtils.logInfoTagged("HttpConnection", "REQUEST URL: " + param.url);
        MiscUtils.logInfoTagged("HttpConnection", "Payload " + param.payload);
        MiscUtils.logInfoTagged("HttpConnection", "Method " + param.method);
        try {
            URL url = new URL(param.url);

            // The cast assumes an http or https URL. Instrumentation lets Firebase Performance
            // record timing for this call.
            HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            try {
                // Map headers are set first, so a Content-Type entry in the map is replaced by
                // contentType, because setRequestProperty overwrites an existing key.
                if (param.headers != null && !param.headers.isEmpty()) {
                    for (String key : param.headers.keySet()) {
                        urlConnection.setRequestProperty(key, param.headers.get(key));
                        MiscUtils.logInfoTagged("HttpConnection", "Headers :: " + key + " : " + param.headers.get(key));
                    }
                }
                if (param.contentType != null) {
                    urlConnection.setRequestProperty("Content-Type", param.contentType);
                }
                urlConnection.setRequestMethod(param.method);
                // Form-encoded bodies are sent for any method. The payload is trimmed and
                // Content-Length counts its UTF-8 bytes, so " a=1 " sends "a=1" with length 3.
                if (param.contentType != null && "application/x-www-form-urlencoded".equals(param.contentType)) {
                    urlConnection.setRequestProperty("Content-Length", Integer.toString(param.payload.toString().trim().getBytes(StandardCharsets.UTF_8).length));
                    urlConnection.setDoOutput(true);
                    DataOutputStream dataOutputStream = new DataOutputStream(urlConnection.getOutputStream());
                    dataOutputStream.write(param.payload.toString().trim().getBytes(StandardCharsets.UTF_8));
                    dataOutputStream.flush();
                } else if ((param.method.equalsIgnoreCase("POST") || param.method.equalsIgnoreCase("PUT")) && param.payload != null) {
                    urlConnection.setRequestProperty("Content-Length", Integer.toString(param.payload.toString().trim().getBytes().length));
                    urlConnection.setDoOutput(true);
                    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(urlConnection.getOutputStream());
                    outputStreamWriter.write(param.payload.toString().trim());
                    outputStreamWriter.flush();
                }
                // Reading the code sends the request and waits for the status line.
                param.responseCode = urlConnection.getResponseCode();
                MiscUtils.logInfoTagged("HttpConnection", "RETURN CODE: " + param.responseCode + " Url -" + param.url);
                int i = param.responseCode;
                // Only 200 and 201 count as success, so a 204 logs an incorrect return code and
                // leaves response unset.
                if (i == 200 || i == 201) {
                    InputStream response = urlConnection.getInputStream();
                    BufferedReader inputStreamReader = new BufferedReader(new InputStreamReader(response));
                    MiscUtils.logInfoTagged("HttpConnection", "Input stream reader");
                    // readLine drops line terminators, so a body of "a\nb" is stored as "ab".
                    while (true) {
                        String line = inputStreamReader.readLine();
                        if (line == null) {
                            break;
                        }
                        builder.append(line);
                    }
                    param.response = builder.toString();
                    response.close();
                    MiscUtils.logInfoTagged("HttpConnection", "Return Data");
                } else {
                    MiscUtils.logInfoTagged("HttpConnection", "INCORRECT RETURN CODE: " + param.responseCode);
                }
            } catch (IOException e) {
                Sentry.captureException(e);
                e.printStackTrace();
                MiscUtils.logError("HttpConnection", "Error : " + e.getMessage(), e);
            } catch (Throwable throwable) {
                urlConnection.disconnect();
                throw throwable;
            }
            urlConnection.disconnect();
        } catch (IOException ex) {

            Sentry.captureException(ex);
            ex.printStackTrace();
            MiscUtils.logError("HttpConnection", "Error Last : " + ex.getMessage(), ex);
        }
        MiscUtils.logInfoTagged("HttpConnection", param.url + " :Response: " + param.response);
    }
}
