/*
 * Routes log calls to android.util.Log at the matching level, tagged with the given class's full
 * name; printtracktrace logs at verbose level.
 */
package com.ralnonor.smartliving.utility;

import android.util.Log;

public class LogClass {
	/**
	 * While false, every method here logs nothing; the field is package-private, so only this
	 * package can switch logging on.
	 */
	static boolean debug = false;
	
	public static void i(Class<?> className, String msg) {
		if (debug)
			Log.i(className.getName(), msg);
	}
	
	public static void e(Class<?> className, String msg) {
		if (debug)
			Log.e(className.getName(), msg);
	}
	
	public static void v(Class<?> className, String msg) {
		if (debug)
			Log.v(className.getName(), msg);
	}
	
	public static void d(Class<?> className, String msg) {
		if (debug)
			Log.d(className.getName(), msg);
	}
	
	public static void printtracktrace(Class<?> className, String msg){
        if(debug)
            Log.v(className.getName(), msg);
    }
}
