/*
 * PBX stand-in (test and start-command server, plain JDK): the fields of one POST request, read
 * from an application/x-www-form-urlencoded or a multipart/form-data body.
 */
package pbx;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Form {

    private static final Pattern NAME = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

    private final Map<String, String> fields = new HashMap<String, String>();
    /** field name -> file name and content of each uploaded file */
    private final Map<String, String> fileNames = new HashMap<String, String>();
    private final Map<String, byte[]> fileData = new HashMap<String, byte[]>();

    /**
     * Reads the whole body. A multipart body without a boundary throws IOException.
     */
    static Form read(String contentType, InputStream in) throws IOException {
        byte[] body = readAll(in);
        Form form = new Form();
        String type = contentType == null ? "" : contentType.toLowerCase();
        if (type.startsWith("multipart/form-data")) {
            form.readMultipart(body, boundaryOf(contentType));
        } else {
            form.readUrlEncoded(new String(body, StandardCharsets.UTF_8));
        }
        return form;
    }

    /**
     * The field's value, or "" when it is absent.
     */
    String get(String name) {
        String value = fields.get(name);
        return value == null ? "" : value;
    }

    boolean has(String name) {
        return !get(name).isEmpty();
    }

    String fileName(String field) {
        return fileNames.get(field);
    }

    byte[] file(String field) {
        return fileData.get(field);
    }

    private void readUrlEncoded(String text) throws IOException {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    /**
     * Parts lie between "--boundary" lines; each has headers, a blank line, then its data up to
     * CRLF before the next boundary.
     */
    private void readMultipart(byte[] body, String boundary) throws IOException {
        byte[] first = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, first, 0);
        if (pos < 0) {
            throw new IOException("multipart boundary not found");
        }
        pos += first.length;
        while (pos + 2 <= body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
            int headersStart = pos + 2;
            int dataStart = indexOf(body, headerEnd, headersStart);
            if (dataStart < 0) {
                throw new IOException("multipart part without headers");
            }
            String headers = new String(body, headersStart, dataStart - headersStart, StandardCharsets.UTF_8);
            dataStart += headerEnd.length;
            int dataEnd = indexOf(body, next, dataStart);
            if (dataEnd < 0) {
                throw new IOException("multipart part not closed");
            }
            byte[] data = new byte[dataEnd - dataStart];
            System.arraycopy(body, dataStart, data, 0, data.length);
            addPart(headers, data);
            pos = dataEnd + next.length;
        }
    }

    private void addPart(String headers, byte[] data) {
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition:")) {
                continue;
            }
            String disposition = line.substring(line.indexOf(':') + 1);
            Matcher name = NAME.matcher(disposition);
            if (!name.find()) {
                return;
            }
            Matcher fileName = FILE_NAME.matcher(disposition);
            if (fileName.find()) {
                fileNames.put(name.group(1), fileName.group(1));
                fileData.put(name.group(1), data);
            } else {
                fields.put(name.group(1), new String(data, StandardCharsets.UTF_8));
            }
        }
    }

    private static String boundaryOf(String contentType) throws IOException {
        for (String param : contentType.split(";")) {
            String p = param.trim();
            if (p.toLowerCase().startsWith("boundary=")) {
                String boundary = p.substring("boundary=".length());
                if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1) {
                    boundary = boundary.substring(1, boundary.length() - 1);
                }
                return boundary;
            }
        }
        throw new IOException("multipart without boundary");
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i + pattern.length <= data.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        return out.toByteArray();
    }
}
