/*
 * Sends an HttpRequest over HttpURLConnection and collects the status code and full body into an
 * HttpResponse. execute always uses POST. send sets timeouts and headers, then writes either a
 * multipart body through MultipartWriter when files are attached or a URL-encoded form otherwise.
 * It then reads the response and disconnects. Non-2xx statuses are returned rather than thrown, so
 * callers must check the status code.
 */
package com.beltanex.sdk.http;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

public class HttpClient {

    private static final int GET = 1;
    private static final int POST = 2;

    private boolean followRedirects = true;

    public HttpClient() {
    }

    public HttpResponse execute(HttpRequest req) throws IOException {
        return send(req, POST);
    }

    private HttpResponse send(HttpRequest req, int method) throws IOException {
        URL resourceUrl = new URL(req.getUrl());
        
        HttpURLConnection urlConnection = (HttpURLConnection) resourceUrl.openConnection();
        
        // The request's timeout, never below 1000 ms, applies separately to connecting and to each
        // read.
        urlConnection.setConnectTimeout(req.getTimeout());
        urlConnection.setReadTimeout(req.getTimeout());
        urlConnection.setUseCaches(false);
        urlConnection.setInstanceFollowRedirects(followRedirects);
        urlConnection.setDoInput(true);

        if (method == GET) {
            urlConnection.setRequestMethod("GET");
        } else if (method == POST) {
            urlConnection.setRequestMethod("POST");
        } else {
            throw new IOException("HttpClient Unsupported HTTP request method:" + method);
        }
        
        Map<String, String> headers = req.getHeaders();
        // Headers are copied in the request's insertion order, starting with User-Agent.
        Iterator<Map.Entry<String, String>> headerIt = headers.entrySet().iterator();
        while (headerIt.hasNext()) {
            Map.Entry<String, String> entry = headerIt.next();
            urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
        }
        if (method == POST) {
            urlConnection.setDoOutput(true);
            if (req.hasFiles()) {
                MultipartWriter.write(urlConnection, req);
            } else {
                // After URL-encoding the parameters contain only ASCII, so getBytes with the
                // default charset gives one byte per character, and Content-Length is that byte
                // count.
                byte[] content = req.encodeParams().getBytes();
                // These are set after the copied headers, so they replace any Content-Type or
                // Content-Length the caller added.
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                urlConnection.setRequestProperty("Content-Length", Long.toString(content.length));
                OutputStream out = new BufferedOutputStream(urlConnection.getOutputStream());
                out.write(content);
                out.close();
            }
        }
        // The connection is disconnected only after the whole body has been read into the
        // response.
        HttpResponse res = readResponse(urlConnection);
        if (urlConnection != null) {
            urlConnection.disconnect();
        }
        return res;
    }

    private HttpResponse readResponse(HttpURLConnection connection) throws IOException {
        HttpResponse res = new HttpResponse();
        int statusCode = connection.getResponseCode();
        res.setStatusCode(statusCode);
        byte[] responseBody = null;
        // For non-2xx statuses the body comes from the error stream; for example, a 404 page is
        // read from getErrorStream instead of getInputStream.
        if (statusCode >= 200 && statusCode < 300) {
            responseBody = readAll(connection.getInputStream());
        } else {
            responseBody = readAll(connection.getErrorStream());
        }
        res.setBody(responseBody);
        return res;
    }

    private byte[] readAll(InputStream inputStream) throws IOException {
        // getErrorStream can return null when there is no error body. In that case this returns an
        // empty array rather than null.
        if (inputStream != null) {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            byte buf[] = new byte[1024 * 4];
            int len;
            while ((len = inputStream.read(buf, 0, buf.length)) != -1) {
                os.write(buf, 0, len);
            }
            os.flush();
            os.close();
            return os.toByteArray();
        }
        return new byte[0];
    }

}
