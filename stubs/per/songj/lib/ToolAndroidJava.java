/*
 * Stand-in for the native game library's Java tool class: it keeps the activity it is handed.
 */
package per.songj.lib;

import android.app.Activity;

public class ToolAndroidJava {
	public static Activity sActivity;

	public static void SetActivity(Activity activity) {
		sActivity = activity;
	}
}
