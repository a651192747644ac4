/*
 * Keeps a process-wide list of activities that callers register and unregister, so exit can finish
 * them all at once. The single instance is created lazily through the private constructor, not by
 * the Android framework.
 */
package com.pritevo.anycam.utils;

import android.app.Activity;
import android.app.Application;

import java.util.LinkedList;
import java.util.List;

/**
 * 应用退出单例
 */
public class ExitApplication extends Application{

	private List<Activity> list = new LinkedList<Activity>();
	private static ExitApplication instance;

	public static ExitApplication getInstance(){
		if(instance == null){
			instance = new ExitApplication();
		}
		return instance;
	}

	private ExitApplication(){}

	public void add(Activity activity){
		list.add(activity);
	}

	public void remove(Activity activity){
		if(list != null){
			list.remove(activity);
		}
	}

	public void exit(){  
		if (list.size() != 0) {
			// Before finishing, the first registered activity's private first_pref preferences get
			// back set to false, committed synchronously.
			list.get(0).getSharedPreferences("first_pref", list.get(0).MODE_PRIVATE).edit().putBoolean("back", false).commit();
			for(Activity activity : list){
				if (activity != null && !activity.isFinishing()) {
					activity.finish();
				}
			}  
			for(Activity activity : list){
				if (activity != null && !activity.isFinishing()) {
					activity.finish();
				}
			}  
		} 
	}
}
