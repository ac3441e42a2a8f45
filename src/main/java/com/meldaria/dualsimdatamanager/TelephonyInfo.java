package com.meldaria.dualsimdatamanager;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * Bridge to the phone's dual SIM calls. They are not in the stock SDK, so they are looked up and
 * called by reflection on the TelephonyManager and ConnectivityManager that the phone gives.
 */
public class TelephonyInfo {

	private static TelephonyInfo telephonyInfo;

	private TelephonyInfo() {
	}

	public static synchronized TelephonyInfo getInstance(Context context) {
		if (telephonyInfo == null) telephonyInfo = new TelephonyInfo();
		return telephonyInfo;
	}

	private static Object tel(Context context) {
		return context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	private static Object conn(Context context) {
		return context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	private static boolean isSupported(Object manager, String name) {
		if (manager == null) return false;
		for (Method m : manager.getClass().getMethods()) {
			if (m.getName().equals(name)) return true;
		}
		return false;
	}

	public static boolean isSupportedTel(Context context, String name) {
		return isSupported(tel(context), name);
	}

	public static boolean isSupportedConn(Context context, String name) {
		return isSupported(conn(context), name);
	}

	/** Calls the method and gives its result as a String, or null when the call fails. */
	private static String call(Object manager, String name, Class<?>[] types, Object... args) {
		try {
			Method m = manager.getClass().getMethod(name, types);
			return String.valueOf(m.invoke(manager, args));
		} catch (Exception e) {
			return null;
		}
	}

	public static String callTel_i_s(Context context, String name, int arg) {
		return call(tel(context), name, new Class<?>[] {int.class}, arg);
	}

	public static String callConnectivity_i_s(Context context, String name, int arg) {
		return call(conn(context), name, new Class<?>[] {int.class}, arg);
	}

	public static String callConnectivity_v_s(Context context, String name) {
		return call(conn(context), name, new Class<?>[0]);
	}

	public void setMobileDataEnabled(Context context, boolean enabled) {
		call(conn(context), "setMobileDataEnabled", new Class<?>[] {boolean.class}, enabled);
	}

	public boolean getMobileDataEnabled(Context context) {
		return Boolean.parseBoolean(call(conn(context), "getMobileDataEnabled", new Class<?>[0]));
	}
}
