/*
 * Sends HTTP requests described by an HttpHelper and writes the status code and response body back
 * into that same helper, which each method returns. uploadFile streams one content URI or file
 * path as a hand-built multipart body and reports percent progress. execute sets headers, writes a
 * form, multipart or raw body chosen by content type and method, and reads the response. On a
 * first 401, execute fetches a fresh access token from the shared AuthManager, swaps the
 * Authorization header and calls itself once with the retry flag set. The static retryCount and
 * AuthManager.retryCount decide when a session_expired broadcast is sent instead.
 */
package com.dalsanix.anywhereworks.http;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.util2.AnalyticsHelper;
import app.util2.AuthManager;
import app.util2.ChatUtils;
import app.util2.SentryReporting;

import com.dalsanix.anywhereworks.global.AWApplication;
import com.dalsanix.anywhereworks.object.FileMetaJDO;
import com.dalsanix.anywhereworks.service.UploadProgressSetter;
import com.fullauth.api.exception.TokenResponseException;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.StringBody;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class HttpSender {
    /**
     * Shared by all calls. execute only reads it and resets it to 0; incrementRetryCount is the
     * only place it grows.
     */
    private static int retryCount;
    /**
     * Shared token source used to obtain a fresh access token after a 401.
     */
    private static AuthManager tokenStore = new AuthManager();

    /**
     * Returns the helper untouched if the connection cannot be opened. If reading the file or
     * writing its bytes fails, it sets status 414 and returns without writing the closing boundary
     * or reading a response.
     */
    public static HttpHelper uploadFile(@NonNull Context ctx, @NonNull Uri inputUri, @NonNull HttpHelper httpHelper, @NonNull FileMetaJDO fileMetaJDO, UploadProgressSetter uploadProgressSetter) {
        String charset = "UTF-8";
        // The boundary is the current millisecond time in hex (for example, 1000 gives 3e8). It
        // must match both the header and the delimiter lines written below.
        String boundary = Long.toHexString(System.currentTimeMillis());
        InputStream uploadFileStream = null;
        String LINE_FEED = "\r\n";
        try {
            URLConnection connection = null;
            try {
                URL url = new URL(httpHelper.getURL());
                // Wrapping through FirebasePerfUrlConnection lets Firebase Performance record the
                // request; the result is used like the plain connection.
                connection = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            } catch (IOException ioe) {
                SentryReporting.Companion.captureException(ioe);
                ioe.printStackTrace();
                return httpHelper;
            }
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            // Opening the output stream commits the request headers, so every request property has
            // to be set before this line.
            OutputStream output = connection.getOutputStream();
            // Autoflush only acts on println, so the explicit flush calls keep the part header
            // ahead of the raw file bytes written straight to output.
            PrintWriter writer = new PrintWriter(new OutputStreamWriter(output, charset), true);
            writer.append("--" + boundary).append(LINE_FEED);
            writer.append("Content-Disposition: form-data; name=\"file\"; filename=\"" + fileMetaJDO.getFileName() + "\"").append(LINE_FEED);
            writer.append("Content-Type: " + fileMetaJDO.getMIMEType()).append(LINE_FEED);
            writer.append(LINE_FEED).flush();
            try {
                // A URI with no scheme is treated as a plain file path and wrapped in a file URI.
                if (inputUri.getScheme() != null) {
                    uploadFileStream = ctx.getContentResolver().openInputStream(inputUri);
                } else {
                    uploadFileStream = ctx.getContentResolver().openInputStream(Uri.fromFile(new File(inputUri.toString())));
                }
                int totalBytes = uploadFileStream.available();
                byte[] buff = new byte[1024];
                int chunkSize = totalBytes / 1024;
                int bytesRead;
                int uploadProgress = 0;
                uploadProgressSetter.updateProgress(uploadProgress);
                while ((bytesRead = uploadFileStream.read(buff)) > 0) {
                    try {
                        output.write(buff, 0, bytesRead);
                        // Progress is the share of bytes already consumed. For example, a total of
                        // 4096 with 1024 still available gives (3072 / 4096) * 100 = 75. With a
                        // total of 0, the float division gives NaN, which casts to 0.
                        uploadProgress = (int) (((float) (totalBytes - uploadFileStream.available()) / (float) totalBytes) * 100);
                        uploadProgressSetter.updateProgress(uploadProgress);
                    } catch (OutOfMemoryError err) {
                        SentryReporting.reportOutOfMemory(err);
                        // 414 marks any failure while streaming the file, so callers see it in the
                        // helper rather than as an exception.
                        httpHelper.setResponseStatusCode(414);
                        return httpHelper;
                    } catch (Exception e) {
                        SentryReporting.Companion.captureException(e);
                        httpHelper.setResponseStatusCode(414);
                        return httpHelper;
                    }
                }
            } catch (OutOfMemoryError err) {
                SentryReporting.reportOutOfMemory(err);
                err.printStackTrace();
                httpHelper.setResponseStatusCode(414);
                return httpHelper;
            } catch (Exception e) {
                SentryReporting.Companion.captureException(e);
                httpHelper.setResponseStatusCode(414);
                return httpHelper;
            } finally {
                // Runs on every path, including the early returns, so the file stream is closed
                // before the method leaves this block.
                if (uploadFileStream != null) {
                    uploadFileStream.close();
                }
            }
            output.flush();
            // A CRLF ends the file part, and the boundary followed by two dashes closes the
            // multipart body.
            writer.append(LINE_FEED).flush();
            writer.append("--" + boundary + "--").append(LINE_FEED).flush();
            HttpURLConnection con = (HttpURLConnection) connection;
            // Reading the response code sends the request and waits for the reply. A connection
            // failure throws IOException, which the outer handler catches.
            httpHelper.setResponseStatusCode(con.getResponseCode());
            StringBuffer content = new StringBuffer();
            // getInputStream throws for error statuses, so the body is stored only for successful
            // replies, while the status code is already saved.
            InputStream in = connection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String inputLine;
            // Lines are concatenated without their line breaks.
            while ((inputLine = br.readLine()) != null) {
                content.append(inputLine);
            }
            httpHelper.setResponseData(content.toString());
            in.close();
        } catch (IOException ex) {
            SentryReporting.Companion.captureException(ex);
            ex.printStackTrace();
        }
        return httpHelper;
    }

    /**
     * Failures are reported rather than rethrown, so callers read the outcome from the helper's
     * status code and response data.
     */
    public static HttpHelper execute(HttpHelper httpHelper) throws IOException {
        StringBuilder result = new StringBuilder();

        httpHelper.getURL();
        httpHelper.getPayload();
        httpHelper.getURL();
        httpHelper.getRequestMethod();
        URL url = null;
        HttpURLConnection connection = null;
        try {
            url = new URL(httpHelper.getURL());
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            // The User-Agent is set first, so a User-Agent entry in the helper's headers replaces
            // it, because setRequestProperty overwrites.
            connection.setRequestProperty("User-Agent", ChatUtils.getUserAgent());
            try {
                if (httpHelper.getHeaders() != null) {
                    for (String key : httpHelper.getHeaders().keySet()) {
                        connection.setRequestProperty(key, httpHelper.getHeaders().get(key));
                        String value = httpHelper.getHeaders().get(key);
                    }
                }
                // The helper's content type overrides any Content-Type entry copied from its
                // headers.
                if (httpHelper.getContentType() != null) {
                    connection.setRequestProperty("Content-Type", httpHelper.getContentType());
                }
                connection.setRequestMethod(httpHelper.getRequestMethod());
                // Form-encoded payloads are trimmed and written as the body whatever the request
                // method is.
                if (httpHelper.getContentType() != null && "application/x-www-form-urlencoded".equals(httpHelper.getContentType())) {
                    connection.setRequestProperty("Content-Length", Integer.toString(httpHelper.getPayload().trim().getBytes().length));
                    connection.setDoOutput(true);
                    DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                    wr.write(httpHelper.getPayload().trim().getBytes(StandardCharsets.UTF_8));
                    wr.flush();
                } else if (httpHelper.getContentType() != null && "multipart/form-data".equals(httpHelper.getContentType())) {
                    MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
                    Iterator<String> iterator = httpHelper.getFormData().keySet().iterator();

                    while(iterator.hasNext()) {
                        String key = iterator.next();
                        if (httpHelper.getFormData().get(key) instanceof List) {
                            Iterator<String> pathIterator = ((List<String>) httpHelper.getFormData().get(key)).iterator();

                            while(pathIterator.hasNext()) {
                                String fileName = pathIterator.next();
                                multipartEntityBuilder.addBinaryBody(key, new File(fileName));
                            }
                        } else {
                            multipartEntityBuilder.addPart(key, new StringBody(httpHelper.getFormData().get(key).toString(), ContentType.TEXT_PLAIN));
                        }
                    }

                    HttpEntity httpEntity = multipartEntityBuilder.build();
                    // The builder generates its own boundary, so its Content-Type replaces the
                    // bare multipart/form-data value set earlier.
                    connection.setRequestProperty("Content-Type", httpEntity.getContentType().getValue());
                    connection.setDoOutput(true);
                    OutputStream outputStream = connection.getOutputStream();

                    try {
                        httpEntity.writeTo(outputStream);
                    } finally {
                        // Closes the output stream even when writing the entity throws.
                        if (outputStream != null) {
                            outputStream.close();
                        }

                    }
                } else if (httpHelper.getRequestMethod().equalsIgnoreCase("PATCH") || httpHelper.getRequestMethod().equalsIgnoreCase("POST") || httpHelper.getRequestMethod().equalsIgnoreCase("PUT") || httpHelper.getRequestMethod().equalsIgnoreCase("DELETE")) {
                    if (httpHelper.getPayload() != null) {
                        connection.setRequestProperty("Content-Length", Integer.toString(httpHelper.getPayload().trim().getBytes().length));
                        connection.setDoOutput(true);
                        OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream());
                        out.write(httpHelper.getPayload().trim());
                        out.flush();
                    }
                }
                // The status is stored first, so it stays on the helper even if the body cannot be
                // read later.
                httpHelper.setResponseStatusCode(connection.getResponseCode());
                httpHelper.getResponseStatusCode();
                httpHelper.getURL();
                // Only a first attempt, with the retry flag false, refreshes the token. A 401 on
                // the retried request falls to the else branch, where it is logged and its body
                // read.
                if (httpHelper.getResponseStatusCode() == 401 && httpHelper.isRetry() == false) {
                    httpHelper.getURL();
                    // Refresh the access token and retry the request once
                    try {
                        String newAccessToken = tokenStore.getValidAccessToken(AWApplication.appContext);
                        // With a null token, nothing else is done and the helper keeps the 401
                        // without a body being read.
                        if (newAccessToken != null) {
                            // retryCount is never raised in this method, so this branch is taken
                            // unless incrementRetryCount has run at least three times. For
                            // example, after three increments the next 401 sends session_expired
                            // and resets the count to 0.
                            if (retryCount < 3) {
                                httpHelper.getURL();
                                // A missing header map is started empty. The old Authorization
                                // value is replaced with the fresh bearer token.
                                Map<String, String> headers = httpHelper.getHeaders();
                                if (headers == null) {
                                    headers = new HashMap<>();
                                }
                                headers.remove("Authorization");
                                headers.put("Authorization", "Bearer " + newAccessToken);
                                httpHelper.setHeaders(headers);
                                // Setting the retry flag before recursing limits the refresh to
                                // once per helper. The recursive result is returned directly, and
                                // this connection is still disconnected in the finally block.
                                httpHelper.setRetry(true);
                                return execute(httpHelper);
                            } else {
                                retryCount = 0;
                                // The helper's response data becomes session_expired, and a local
                                // broadcast with the action session_expired is sent.
                                httpHelper.setResponseData("session_expired");
                                Intent intent = new Intent();
                                intent.setAction("session_expired");
                                LocalBroadcastManager.getInstance(AWApplication.appContext).sendBroadcast(intent);
                            }
                        }
                    } catch (TokenResponseException ye) {
                        SentryReporting.Companion.captureException(ye);
                        ye.printStackTrace();
                        AuthManager.retryCount++;
                        if (AuthManager.retryCount >= 3) {
                            AuthManager.retryCount = 0;
                            httpHelper.setResponseData("session_expired");
                            Intent intent = new Intent();
                            intent.setAction("session_expired");
                            LocalBroadcastManager.getInstance(AWApplication.appContext).sendBroadcast(intent);
                        }
                    } catch (Exception e) {
                        // Any other failure during the refresh is only reported, leaving the 401
                        // on the helper.
                        SentryReporting.Companion.captureException(e);
                        e.printStackTrace();
                    }
                } else {
                    // A 401 here means the retry flag was already set, normally because a request
                    // with a refreshed token was refused again.
                    if (httpHelper.getResponseStatusCode() == 401) {
                        new AnalyticsHelper(AWApplication.appContext).logEvent("401 Retry failed", new AnalyticsHelper(AWApplication.appContext).getEventParams());
                    }
                    InputStream inputStream;
                    BufferedReader bufferedReader;
                    String line;

                    try {
                        // getInputStream throws for error statuses, so the error stream supplies
                        // those bodies. It can be null, and then the response data is an empty
                        // string.
                        inputStream = connection.getInputStream();
                    } catch (Exception e) {
                        SentryReporting.Companion.captureException(e);
                        inputStream = connection.getErrorStream();
                    }
                    if (inputStream == null) {
                        httpHelper.setResponseData(result.toString());
                        return httpHelper;
                    }
                    bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    while ((line = bufferedReader.readLine()) != null) {
                        result.append(line);
                    }
                    inputStream.close();
                    bufferedReader.close();
                    httpHelper.setResponseData(result.toString());
                    httpHelper.getResponseStatusCode();
                }
            } catch (IOException ioe) {
                // An I/O failure after the connection opened is reported, and the helper keeps
                // whatever status was already stored.
                SentryReporting.Companion.captureException(ioe);
                ioe.printStackTrace();
                ioe.getMessage();
            } finally {
                httpHelper.getURL();
                // Disconnect runs on every path past the connection setup, including after the
                // recursive retry returns.
                connection.disconnect();
            }
        } catch (IOException e) {
            // Catches a malformed URL or a failure to open the connection. In that case the inner
            // finally is never reached, so disconnect is not called on a null connection.
            SentryReporting.Companion.captureException(e);
            e.printStackTrace();
            e.getMessage();
        }

        httpHelper.getURL();
        httpHelper.getResponseData();
        return httpHelper;
    }

    /**
     * After three calls, the next first-attempt 401 that gets a refreshed token sends
     * session_expired instead of retrying.
     */
    public static void incrementRetryCount() {
        retryCount++;
    }
}
