/*
 * Looks up a string resource through the app context and returns an empty string if the lookup
 * throws.
 */
package com.solsara.box.kunshi.utils;

import com.solsara.box.kunshi.MyApp;

public class StringUtil {


	public static String getString(int id) {
		String string = "";
		try {
			string = MyApp.CONTEXT.getString(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return string;
	}
}
