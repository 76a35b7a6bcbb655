/*
 * Reports whether Build.MODEL contains any entry of knownModels as a case-sensitive substring.
 */
package app.media;

import android.os.Build;

public final class DeviceModelChecker {

	private static String[] knownModels = {
		"Z710e"
	};
	
	public static boolean isKnownDevice(){
		String model = Build.MODEL;
		for(String mdl : knownModels){
			if(model.contains(mdl))
				return true;
		}
		return false;
	}

}
