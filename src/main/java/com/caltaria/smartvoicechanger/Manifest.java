/*
 * Holds the app's C2D_MESSAGE permission name as a public string constant.
 */
package com.caltaria.smartvoicechanger;

public final class Manifest {
	public static final class permission {
		public static final java.lang.String C2D_MESSAGE = "com.caltaria.smartvoicechanger.permission.C2D_MESSAGE";
	}
}
