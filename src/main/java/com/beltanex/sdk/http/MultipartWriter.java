/*
 * Streams a request's string parameters and files to an HttpURLConnection as a multipart/form-data
 * body. write sets the content type with a fresh boundary, writes the text parts and then the file
 * parts in the order HttpRequest returns them, and ends with the closing boundary; writeText and
 * copyFile do the byte output for it.
 */
package com.beltanex.sdk.http;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.UUID;

/**
 * Writes a request's parameters as a multipart/form-data body: one part per string parameter,
 * then one part per file, named by its key and carrying the file's own name.
 */
class MultipartWriter {

    private static final String LINE_END = "\r\n";

    static void write(HttpURLConnection connection, HttpRequest req) throws IOException {
        // A new boundary is made for each request from a random UUID with its dashes removed, and
        // the same string must appear in the header and in every delimiter below.
        String boundary = "----FySDK" + UUID.randomUUID().toString().replace("-", "");
        // This header is set before getOutputStream, since HttpURLConnection does not accept
        // request properties once it is connected.
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        OutputStream out = new BufferedOutputStream(connection.getOutputStream());
        try {
            for (Map.Entry<String, String> entry : req.getStringParams()) {
                // A null value is sent as an empty part rather than as the text "null".
                String value = entry.getValue() == null ? "" : entry.getValue();
                writeText(out, "--" + boundary + LINE_END
                        + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END
                        + "Content-Type: text/plain; charset=UTF-8" + LINE_END
                        + LINE_END
                        + value + LINE_END);
            }
            for (Map.Entry<String, File> entry : req.getFileParams()) {
                File file = entry.getValue();
                writeText(out, "--" + boundary + LINE_END
                        + "Content-Disposition: form-data; name=\"" + entry.getKey()
                        + "\"; filename=\"" + file.getName() + "\"" + LINE_END
                        + "Content-Type: application/octet-stream" + LINE_END
                        + LINE_END);
                // The file's bytes go out unchanged, and the CRLF written after them ends the part
                // before the next delimiter.
                copyFile(file, out);
                writeText(out, LINE_END);
            }
            // The closing delimiter is the boundary with a trailing "--"; without it the server
            // cannot tell where the body ends.
            writeText(out, "--" + boundary + "--" + LINE_END);
        } finally {
            // Closing the buffered stream flushes the remaining bytes to the connection, and it is
            // done even when writing a part fails.
            out.close();
        }
    }

    private static void writeText(OutputStream out, String text) throws IOException {
        out.write(text.getBytes("UTF-8"));
    }

    private static void copyFile(File file, OutputStream out) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] buf = new byte[1024 * 4];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } finally {
            in.close();
        }
    }
}
