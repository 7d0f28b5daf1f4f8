/*
 * Holds a single static ArrayList of Activity objects, shared by every caller in the process.
 */
package com.elraro.i36g.uitls;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class CommonUtil {
	// activities opened by the app.
	public static List<Activity> activityList = new ArrayList<Activity>();
}
