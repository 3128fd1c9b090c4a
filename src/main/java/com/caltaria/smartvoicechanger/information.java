/*
 * Holds app-wide static strings for store links, ad unit IDs and contact details, plus two name
 * arrays.
 */
package com.caltaria.smartvoicechanger;

public class information {
	public static String XMLUrl = "";
	public static String fbUrl = ""; 
	public static String twUrl = "";
	public static String PkgUrl = "https://play.google.com/store/apps/details?id=com.caltaria.smartvoicechanger";
	public static String admob_banner_id = "ca-app-pub-0000000000000000/0000000000";
	public static String admob_full_screen_id = "ca-app-pub-0000000000000000/0000000000";
	public static String Goplay = "market://details?id=com.caltaria.smartvoicechanger";
	public static String Email="";
	/**
	 * Both arrays stay null until the floating window loads them from resources; arr_name holds
	 * file names matched by index to the display names in arr_rname.
	 */
	public static String[] arr_name ;
	public static String[] arr_rname ;
}
