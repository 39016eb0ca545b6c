package com.beltanex.sdk.call;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.TextUtils;

import com.beltanex.base.FYSipManager;
import com.beltanex.sdk.SdkLogger;

import java.io.File;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers shared by the SDK: thread and permission checks, network state, log file
 * locations, time and request signatures.
 */
public class NetworkUtil {

    /**
     * Network type codes: below 1 no network, 1 Wi-Fi, above 1 mobile or any other connection.
     */
    private static final int TYPE_NONE = 0;
    private static final int TYPE_WIFI = 1;
    private static final int TYPE_MOBILE = 2;

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Logs each permission that is not granted. Never throws, since the engine may be created
     * before the runtime permissions are granted.
     */
    public static void checkPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) {
                SdkLogger.warnToFile("Permission not granted: " + permission);
            }
        }
    }

    public static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return null;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return null;
        }
        return info;
    }

    /**
     * 0 when there is no connected network, 1 for Wi-Fi and 2 for any other connection.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null) {
            return TYPE_NONE;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? TYPE_WIFI : TYPE_MOBILE;
    }

    public static String getNetworkTypeName(int type) {
        if (type < 0) {
            return "unknown";
        } else if (type == TYPE_NONE) {
            return "none";
        } else if (type == TYPE_WIFI) {
            return "wifi";
        } else {
            return "mobile";
        }
    }

    /**
     * Type name of the active network plus its subtype when there is one, e.g. "wifi" or
     * "mobile/LTE". The context may be null, which gives "unknown".
     */
    public static String getNetworkName(Context context) {
        if (context == null) {
            return getNetworkTypeName(-1);
        }
        NetworkInfo info = getActiveNetwork(context);
        if (info == null) {
            return getNetworkTypeName(TYPE_NONE);
        }
        String name = getNetworkTypeName(getNetworkType(context));
        String subtype = info.getSubtypeName();
        return TextUtils.isEmpty(subtype) ? name : name + "/" + subtype;
    }

    public static boolean isNetworkAvailable(Context context) {
        return getActiveNetwork(context) != null;
    }

    public static boolean isWifiConnected(Context context) {
        return getNetworkType(context) == TYPE_WIFI;
    }

    /**
     * The SDK's own log directory, files/sdklog, created when missing. Every file in it except
     * today's is uploaded and then deleted, so nothing else may be kept there. Null when it
     * cannot be created.
     */
    public static File getLogDir(Context context) {
        File dir = new File(context.getFilesDir(), "sdklog");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return dir;
    }

    public static String formatTime(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    public static String getTimestamp() {
        return formatTime("yyyy-MM-dd HH:mm:ss.SSS");
    }

    /**
     * Local time corrected by the server offset from the last fetched config, in ms.
     */
    public static long getCurTime() {
        return System.currentTimeMillis() + SdkConfig.serverTimeOffset;
    }

    /**
     * Lowercase hex MD5 of appId + appToken + curTime. The caller sends the same curTime with the
     * request.
     */
    public static String generateSignature(long curTime) {
        return md5Hex(SdkConfig.appId + SdkConfig.appToken + curTime);
    }

    /**
     * Lowercase hex MD5 of body.
     */
    public static String signWithKey(String body) {
        return md5Hex(body);
    }

    private static String md5Hex(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException("MD5 not available", e);
        }
    }

    /**
     * Stops the local ringback tone the engine plays for an outgoing call, so the far end's
     * early media is heard instead.
     */
    public static void stopRingback(Context context) {
        if (FYSipManager.isReady()) {
            FYSipManager.getLc().stopRinging();
        }
    }
}
