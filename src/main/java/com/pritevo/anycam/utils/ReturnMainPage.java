package com.pritevo.anycam.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton that tracks open activities. addActivity records an activity, and killAllActivity
 * finishes all of them and clears both statics so the next getInstance starts afresh.
 */
public class ReturnMainPage {
	public static ReturnMainPage rmg;
	private static List<Activity> activities;

	/**
	 * The list is created only here, so addActivity and killAllActivity need an earlier
	 * getInstance call to have a list to use.
	 */
	public static ReturnMainPage getInstance() {
		if (rmg == null) {
			if (activities == null) {
				rmg = new ReturnMainPage();
				activities = new ArrayList<Activity>();
			}
		}
		return rmg;
	}

	public void addActivity(Activity activity) {
		// Going backwards means removing index i never shifts entries still waiting to be checked.
		// Finishing activities are dropped before the duplicate check.
		for (int i = activities.size() - 1; i >= 0; i--) {
			Activity existing = activities.get(i);
			if (existing != null && existing.isFinishing()) {
				activities.remove(i);
			}
		}
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public void killAllActivity() {
		for (Activity activity : activities) {
			if (activity != null)
				activity.finish();
		}
		rmg = null;
		activities = null;

	}

}
