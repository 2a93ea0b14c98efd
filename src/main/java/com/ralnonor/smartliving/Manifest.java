/*
 * Holds the app's two custom permission names as string constants inside a nested permission
 * class.
 */
package com.ralnonor.smartliving;

public final class Manifest {

	public static final class permission {

		public static final String MAPS_RECEIVE = "com.ralnonor.smartliving.permission.MAPS_RECEIVE";
		public static final String C2D_MESSAGE = "com.ralnonor.smartliving.permission.C2D_MESSAGE";
	}
}
