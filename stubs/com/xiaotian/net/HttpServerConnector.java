// Replacement for the unavailable com.xiaotian utility library: blocking HTTP client and background-task runner, written from its callers.
package com.xiaotian.net;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Blocking HTTP client over HttpURLConnection. Call it off the main thread. Every failure to get a
 * 2xx answer (bad URL, no connection, timeout, I/O error, other status) becomes an
 * HttpNetworkException; a 2xx body is returned as text.
 */
public class HttpServerConnector {

    private static final int TIMEOUT_MILLIS = 10000;

    public HttpServerConnector() {
    }

    /**
     * Sends a request and returns the response body. For POST, params is the url-encoded form
     * body; for GET it is null, or a query string that is appended to the url.
     */
    public String sendRequest(String url, String method, String params) throws HttpNetworkException {
        boolean hasBody = !"GET".equalsIgnoreCase(method) && !"DELETE".equalsIgnoreCase(method);
        String target = url;
        if (!hasBody && params != null && !params.isEmpty()) {
            target = url + (url.contains("?") ? "&" : "?") + params;
        }
        HttpURLConnection connection = open(target);
        try {
            connection.setRequestMethod(method);
            if (hasBody) {
                byte[] body = (params == null ? "" : params).getBytes(UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            return readResponse(connection);
        } catch (IOException | SecurityException e) {
            throw new HttpNetworkException(method + " " + target + " failed: " + e, e);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * k=v&k2=v2, with names and values url-encoded as UTF-8.
     */
    public String buildURLParam(HttpParam[] params) {
        StringBuilder text = new StringBuilder();
        if (params == null) return text.toString();
        for (HttpParam param : params) {
            if (param == null) continue;
            if (text.length() > 0) text.append('&');
            text.append(encode(param.name)).append('=').append(encode(param.valueText()));
        }
        return text.toString();
    }

    /**
     * Sends a multipart/form-data POST with the params as text fields and, when given, each
     * files[i] as a file part named fileKeys[i]. Returns the response body.
     */
    public String sendPostFormFileRequestForString(String url, String[] fileKeys, File[] files, HttpParam[] params) throws HttpNetworkException {
        String boundary = "----FormBoundary" + UUID.randomUUID().toString().replace("-", "");
        HttpURLConnection connection = open(url);
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            connection.setChunkedStreamingMode(0);
            OutputStream out = connection.getOutputStream();
            try {
                if (params != null) {
                    for (HttpParam param : params) {
                        if (param == null) continue;
                        write(out, "--" + boundary + "\r\n"
                                + "Content-Disposition: form-data; name=\"" + param.name + "\"\r\n"
                                + "Content-Type: text/plain; charset=UTF-8\r\n\r\n");
                        write(out, param.valueText());
                        write(out, "\r\n");
                    }
                }
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        File file = files[i];
                        if (file == null) continue;
                        String key = fileKeys != null && i < fileKeys.length && fileKeys[i] != null ? fileKeys[i] : "file";
                        write(out, "--" + boundary + "\r\n"
                                + "Content-Disposition: form-data; name=\"" + key + "\"; filename=\"" + file.getName() + "\"\r\n"
                                + "Content-Type: application/octet-stream\r\n\r\n");
                        InputStream in = new FileInputStream(file);
                        try {
                            copy(in, out);
                        } finally {
                            in.close();
                        }
                        write(out, "\r\n");
                    }
                }
                write(out, "--" + boundary + "--\r\n");
            } finally {
                out.close();
            }
            return readResponse(connection);
        } catch (IOException | SecurityException e) {
            throw new HttpNetworkException("POST " + url + " failed: " + e, e);
        } finally {
            connection.disconnect();
        }
    }

    private static HttpURLConnection open(String url) throws HttpNetworkException {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setUseCaches(false);
            return connection;
        } catch (IOException | RuntimeException e) {
            throw new HttpNetworkException("Cannot open " + url + ": " + e, e);
        }
    }

    private static String readResponse(HttpURLConnection connection) throws IOException, HttpNetworkException {
        int code = connection.getResponseCode();
        if (code < 200 || code >= 300) {
            throw new HttpNetworkException("HTTP " + code + " from " + connection.getURL());
        }
        InputStream in = connection.getInputStream();
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            copy(in, body);
            return new String(body.toByteArray(), UTF_8);
        } finally {
            in.close();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }

    private static void write(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(UTF_8));
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text == null ? "" : text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
