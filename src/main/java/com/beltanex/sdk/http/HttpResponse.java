/*
 * Holds a response's status code and its body decoded as UTF-8 text. parseJson hands that text to
 * ResultVO.fromJson.
 */
package com.beltanex.sdk.http;

import com.beltanex.sdk.SdkLogger;
import com.beltanex.sdk.vo.ResultVO;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

public class HttpResponse {

    private int statusCode;
    private String body;
    
    public HttpResponse() {
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int responseCode) {
        statusCode = responseCode;
    }

    public void setBody(byte[] bytes) {
        body = decodeBody(bytes);
    }
    
    public ResultVO parseJson() throws JSONException {
        return ResultVO.fromJson(body);
    }
   
    private String decodeBody(byte[] stringBytes) {
        try {
            String string = null;
            // Null bytes give a null body, and other bytes are decoded as UTF-8. A leading U+FEFF
            // byte order mark is then removed so JSON parsing starts at the first real character.
            if (stringBytes == null)
                string = null;
            else
                string = new String(stringBytes, "UTF-8");

            // pop off beginning UTF-8 byte order mark (BOM), if present
            if (string != null && string.startsWith("\uFEFF"))
                string = string.substring(1);

            return string;
        } catch (UnsupportedEncodingException ex) {
            SdkLogger.logException(ex.getMessage(), ex);
        }
        // Reached only when UTF-8 is reported unsupported. The body then becomes an empty string
        // rather than null.
        return "";
    }
    
    @Override
    public String toString() {
        return "[responseCode=" + statusCode + ", responseBody=" + body + "]";
    }

}
