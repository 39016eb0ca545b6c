package com.beltanex.sdk;

/**
 * An error reported to the app: a numeric code (300xxx-302xxx on the FY path, 400xxx/402xxx on
 * the Ks path), its message and, for member events, the user id it concerns.
 */
public class FYError {

    public int code;
    public String msg;
    public String uid;

    public FYError(int code, String msg) {
        this(code, msg, null);
    }

    public FYError(int code, String msg, String uid) {
        this.code = code;
        this.msg = msg;
        this.uid = uid;
    }

    @Override
    public String toString() {
        return "FYError{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", uid='" + uid + '\'' +
                '}';
    }
}
