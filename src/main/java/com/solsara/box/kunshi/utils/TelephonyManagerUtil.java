/*
 * Reads device and SIM identifiers from TelephonyManager, Settings.Secure and
 * android.os.SystemProperties, all through MyApp.CONTEXT. getOnlyId tries these sources in a fixed
 * order and takes the first non-empty value, falling back to a random UUID. displayDevice logs
 * every identifier in one message. The TelephonyManager reads depend on the platform's phone-state
 * permission.
 */
package com.solsara.box.kunshi.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.solsara.box.kunshi.MyApp;

import java.lang.reflect.Method;
import java.util.UUID;

public class TelephonyManagerUtil {

	/**
	 * 获取手机IMEI
	 */
	public static String getIMEI() {
		TelephonyManager telephonyManager = (TelephonyManager) MyApp.CONTEXT.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getDeviceId();
	}

	/**
	 * 获取本机号码
	 */
	public static String getLine1Number() {
		TelephonyManager telephonyManager = (TelephonyManager) MyApp.CONTEXT.getSystemService(Context.TELEPHONY_SERVICE);
		@SuppressWarnings("MissingPermission") String number = telephonyManager.getLine1Number();
		return number;
	}

	public static String getIMSI() {
		String imsi = null;
		TelephonyManager mTelephonyMgr = (TelephonyManager)MyApp.CONTEXT.getSystemService(Context.TELEPHONY_SERVICE); //这里看到还是电话管理类
		imsi = mTelephonyMgr.getSubscriberId();//取出IMSI
		return imsi;
	}

	/**
	 * 通过系统属性获取设备序列号
	 */
	public static String getSerialNumber() {
		String serial = null;
		try {
			// SystemProperties is a hidden platform class, so it is reached by reflection; any
			// failure is caught and the method returns null.
			Class<?> systemProperties = Class.forName("android.os.SystemProperties");
			Method get = systemProperties.getMethod("get", String.class);
			// get is static, so the Class object passed as the receiver is ignored.
			serial = (String) get.invoke(systemProperties, "ro.serialno");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return serial;
	}

	public static String getAndroidId() {
		return Settings.Secure.getString(MyApp.CONTEXT.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	//获取SIM卡的序列号：
	public static String getSimSerialNumber() {
		return ((TelephonyManager) MyApp.CONTEXT.getSystemService(Context.TELEPHONY_SERVICE)).getSimSerialNumber();
	}
    /**
     * 打印本机的各项设备标识
     */
    public static void displayDevice() {
        String dest_imei = getIMEI();
        String androidId = getAndroidId();
        // The message has one line per identifier; getUUID is called afresh here, so its value
        // differs from any other call.
        Log.i("APPLICATION_KS", "====isTestDevice:\n"
                + "IMEI:" + dest_imei + "\n"
                + "ANDROID ID:" + androidId + "\n"
                + "SerialNumber:" + getSerialNumber() + "\n"
                + "SimSerialNumber:" + getSimSerialNumber() + "\n"
                + "IMSI:" + getIMSI() + "\n"
                + "Number:" + getLine1Number() + "\n"
                + "UUID:" + getUUID());
    }

	/**
	 * 生成随机UUID
	 */
	public static String getUUID() {
		return UUID.randomUUID().toString();
	}
	/**
	 * 获取手机设备的唯一标识：deviceid
	 */
	public static String getOnlyId() {
		String serNumvber;
		// Each source is read twice, once for the emptiness test and once for the assignment. The
		// order is IMEI, Android ID, serial, SIM serial, then IMSI.
		if(!TextUtils.isEmpty(getIMEI())){
			serNumvber=getIMEI();
		}else if(!TextUtils.isEmpty(getAndroidId())){
			serNumvber=getAndroidId();
		}else  if(!TextUtils.isEmpty(getSerialNumber())){
			serNumvber=getSerialNumber();
		}else  if(!TextUtils.isEmpty(getSimSerialNumber())){
			serNumvber=getSimSerialNumber();
		}else  if(!TextUtils.isEmpty(getIMSI())){
			serNumvber=getIMSI();
		}else if(!TextUtils.isEmpty(getUUID())){
			// A UUID is new on every call, so an id taken from this branch is not stable between
			// calls.
			serNumvber=getUUID();
		}else{
			serNumvber = "" + (System.currentTimeMillis() + (int) (Math.random() * 900) + 100);
		}
		return serNumvber;
	}




}
