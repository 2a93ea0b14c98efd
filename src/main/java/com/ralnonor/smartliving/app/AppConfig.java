/*
 * Holds the server endpoints and messaging constants, exposed as static fields. The login and
 * register URLs are not final, so other code can reassign them at run time.
 */
package com.ralnonor.smartliving.app;

public class AppConfig 
{
	
	public static String URL_LOGIN = "https://app-server.example/onlinepharmacy/";
	
	public static String URL_REGISTER = "https://app-server.example/onlinepharmacy/";
	
	public static final String GOOGLE_PROJ_ID = "YOUR_GOOGLE_PROJECT_ID";
	
	public static final String MSG_KEY = "m";
		
	public static final String APP_SERVER_URL = "https://app-server.example/smartliving/insertuser.php";
	public static final String APP_IAMGE_UPLOAD_URL = "http://192.168.88.76/AndroidFileUpload/upload.php";

}
