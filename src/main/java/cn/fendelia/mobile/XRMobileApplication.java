/*
 * Stores the application context in a static field on process start and creates the on-device
 * cache directories before any component runs.
 */
package cn.fendelia.mobile;

import android.app.Application;
import android.content.Context;

public class XRMobileApplication extends Application {

	private static  String tag = XRMobileApplication.class.getName();
	
	public static  Context applicationContext = null;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		applicationContext = getApplicationContext();
		
		Util.initSDCard();
	}

}
