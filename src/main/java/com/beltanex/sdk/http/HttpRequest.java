/*
 * Holds the URL, form parameters, file parameters, headers and timeout for one request, all of
 * which HttpClient reads when sending. encodeParams URL-encodes the string parameters into a form
 * body. Adding any file switches HttpClient to a multipart body.
 */
package com.beltanex.sdk.http;

import com.beltanex.sdk.FYRtcEngine;
import com.beltanex.sdk.SdkLogger;

import java.io.File;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class HttpRequest {

    private final String url;
    /**
     * A HashMap, so adding an existing key replaces its value. encodeParams emits entries in hash
     * order, not insertion order.
     */
    private HashMap<String, String> stringParams;    
    private HashMap<String, File> fileParams;     
    private final Map<String, String> headers;
    private int timeoutMs = 10000;
    
    public HttpRequest(String url) {
        this.url = url;
        stringParams = new HashMap<String, String>();
        fileParams = new HashMap<String, File>();        
        // Synchronized and insertion-ordered, so headers are sent in the order they were put.
        headers = Collections.synchronizedMap(new LinkedHashMap<String, String>());
        // Every request starts with a User-Agent of "FySDK/android/" plus the SDK version.
        // setUserAgent replaces it because it uses the same key.
        setUserAgent("FySDK/android/" + FYRtcEngine.getVersion());
    }

    public void setUserAgent(String userAgent) {
        headers.put("User-Agent", userAgent);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
    
    public void setTimeout(int time) {
        this.timeoutMs = time;
    }
    
    public int getTimeout() {
        // Values under 1000 ms, including zero and negatives, are raised to 1000 and stored. For
        // example, 500 becomes 1000.
        if (timeoutMs < 1000) {
            timeoutMs = 1000;
        }
        return timeoutMs;
    }
    
    
    public void addStringParam(String key, String value) {
        stringParams.put(key, value);
    }
    
    public void addIntParam(String key, int value) {
        stringParams.put(key, Integer.toString(value));
    }

    public void addLongParam(String key, long value) {
        stringParams.put(key, Long.toString(value));
    }

    public void addFileParam(String key, File file) {
        fileParams.put(key, file);
    }
    
    public boolean hasFiles() {
        return fileParams.size() > 0;
    }
    
    public String getUrl() {
        return url;
    }

    public Set<Entry<String, String>> getStringParams() {
        return stringParams.entrySet();
    }

    public Set<Entry<String, File>> getFileParams() {
        return fileParams.entrySet();
    }  

    public String encodeParams() {
      String result = "";
      try {
        StringBuilder sb = new StringBuilder();
        for (Entry<String, String> entry : stringParams.entrySet()) {
          if (sb.length() > 0) {
            sb.append("&");
          }
          sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
          sb.append("=");
          String value = entry.getValue();
          // A null value is encoded as an empty one, so {a="x y", b=null} gives "a=x+y&b=" in hash
          // order.
          if (value == null) {
              value = "";
          }
          sb.append(URLEncoder.encode(value, "UTF-8"));
        }
        result = sb.toString();
      } catch (Exception ex) {
        SdkLogger.logException("HttpRequest toEncodedString error", ex);
      }
      return result;
    } 
    
    @Override
    public String toString() {
        // Plain, unencoded key=value pairs, each followed by ", ", for logging.
        StringBuilder log = new StringBuilder();
        for (Entry<String, String> entry : stringParams.entrySet()) {
            log.append(entry.getKey()).append("=").append(entry.getValue() + ", ");
        }
        return log.toString();
    }

}
