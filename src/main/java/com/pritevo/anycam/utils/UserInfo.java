package com.pritevo.anycam.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * Reads and writes login-related values in the "User" SharedPreferences file, which
 * SharePrefsUtils also uses for its first-launch flag. Each save ends with a synchronous commit().
 * Getters fall back to "" for names and passwords, "0" for the sign flag, and false for the login
 * state.
 */
public class UserInfo {
	/**
	 * Both keys go into one commit, so a stored username is always paired with its password.
	 */
	public static void saveLastUser(String usenName, String passWord,
			Context mContext) {
		SharedPreferences.Editor editor = mContext.getSharedPreferences("User",
				Context.MODE_PRIVATE).edit();
		editor.putString("username", usenName);
		editor.putString("password", passWord);
		editor.commit();
	}

	public static void saveLastAuthRegUser(String authName, String authPwd,
			Context mContext) {
		SharedPreferences.Editor editor = mContext.getSharedPreferences("User",
				Context.MODE_PRIVATE).edit();
		editor.putString("authusername", authName);
		editor.putString("authpassword", authPwd);
		editor.commit();
	}

	/**
	 * Index 0 holds the username and index 1 the password; either is "" if it was never saved.
	 */
	public static ArrayList<String> getLastUser(Context context) {
		ArrayList<String> strings = new ArrayList<String>();
		SharedPreferences sp = context.getSharedPreferences("User",
				Context.MODE_PRIVATE);
		String username = sp.getString("username", "");
		String password = sp.getString("password", "");
		strings.add(username);
		strings.add(password);
		return strings;
	}

	/**
	 * Despite the variable name, this returns the "signflag" value, which defaults to "0".
	 */
	public static String getLastSignflag(Context context) {
		SharedPreferences sp = context.getSharedPreferences("User",
				Context.MODE_PRIVATE);
		String country = sp.getString("signflag", "0");
		return country;
	}

	public static String getLastUserinfo(Context context) {
		SharedPreferences sp = context.getSharedPreferences("User",
				Context.MODE_PRIVATE);
		String country = sp.getString("userinfo", "");
		return country;
	}

	/**
	 * The country parameter is stored under "signflag", the key getLastSignflag reads.
	 */
	public static void saveLastSignflag(String country, Context mContext) {
		SharedPreferences.Editor editor = mContext.getSharedPreferences("User",
				Context.MODE_PRIVATE).edit();
		editor.putString("signflag", country);
		editor.commit();
	}

	public static void saveLastUserinfo(String userinfo, Context mContext) {
		SharedPreferences.Editor editor = mContext.getSharedPreferences("User",
				Context.MODE_PRIVATE).edit();
		editor.putString("userinfo", userinfo);
		editor.commit();
	}

	/**
	 * Uses the same two-item layout as getLastUser, but with the auth registration keys.
	 */
	public static ArrayList<String> getAuthRegUser(Context context) {
		ArrayList<String> strings = new ArrayList<String>();
		SharedPreferences sp = context.getSharedPreferences("User",
				Context.MODE_PRIVATE);
		String authname = sp.getString("authusername", "");
		String authpwd = sp.getString("authpassword", "");
		strings.add(authname);
		strings.add(authpwd);
		return strings;
	}

	/**
	 * Returns "" until saveLastNickName has run.
	 */
	public static String getLastNickName(Context context)
	{
		SharedPreferences sp = context.getSharedPreferences("User",
				Context.MODE_PRIVATE);
		String nickname = sp.getString("nickname", "");

		return nickname;
	}

	public static void saveLastNickName(String name, Context mContext)
	{
		SharedPreferences.Editor editor = mContext.getSharedPreferences("User",
				Context.MODE_PRIVATE).edit();
		editor.putString("nickname", name);
		editor.commit();
	}

	/**
	 * Going through the application context means any caller's context reaches the same file. The
	 * result is false until saveLoginState stores a value.
	 */
	public static boolean getLoginState(Context context) {
		SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("User", Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean("loginState",false);
	}

	/**
	 * Writes the flag that getLoginState reads, and commits synchronously.
	 */
	public static void saveLoginState(boolean loginState, Context context) {
		SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences("User",
				Context.MODE_PRIVATE).edit();
		editor.putBoolean("loginState", loginState);
		editor.commit();
	}
}
