/*
 * Integer error codes grouped by range: 4000xx for internal, argument, call and DTMF failures, and
 * 4020xx for config fetch, dial and device bind or unbind. The private constructor blocks
 * instances.
 */
package com.beltanex.sdk.ks;

public class KsErrorCode {
    private KsErrorCode() {}

    public static final int INNER_ERROR = 400000;
    public static final int ARG_ERROR = 400001;
    public static final int CALL_ANSWER_ERROR = 400010;
    public static final int CALL_OUTGOING_ERROR = 400011;
    public static final int CALL_END_ERROR = 400012;
    public static final int DTMF_SEND_ERROR = 400013;
    public static final int FETCH_CONFIG_ERROR = 402000;
    public static final int DIAL_ERROR = 402010;
    public static final int BIND_DEVICE_ERROR = 402020;
    public static final int UNBIND_DEVICE_ERROR = 402030;
}
