/*
 * Registers an account automatically from the device identifier and, on success, stores the
 * returned credentials as the logged-in user. authReg shows a loading dialog, reads the saved
 * language (default "2") and posts the request. Once the reply arrives it dismisses the dialog and
 * decodes it. A "re" of "1" updates the first-run flags, the login state, the static name and
 * password in Constants and two saved-user records, then hands name and password to the callback.
 * Any other code, or unparsable JSON, shows a registration-failure toast and changes none of that
 * state.
 */
package com.pritevo.anycam.presenter.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.device.PresnenterCallBack;
import com.pritevo.anycam.api.network.JsonGenerator;
import com.pritevo.anycam.presenter.IRegAutoPresenter;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.HttpUtil;
import com.pritevo.anycam.utils.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class RegAutoPresenter implements IRegAutoPresenter {
	private Context mContext;
	private PresnenterCallBack callback;

	public RegAutoPresenter(Context context,PresnenterCallBack callback) {
		mContext = context;
		this.callback=callback;
	}

	@Override
	public void authReg() {
		DialogUtil.instance().showLoadingDialog(mContext, "");
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				"share_file", Context.MODE_PRIVATE);
		String lauguageType = sharedPreferences.getString("language",
				"2");
		String registStr = JsonGenerator.getInstance().authReg(
				GlnkApplication.IMEI, lauguageType, "3");
		HttpUtil.getInstance().post(
				Constants.ServerURL
						+ Constants.addrMap.get(Constants.AUTH_REG),
				registStr, new HttpUtil.IGetHttpResult() {

					@Override
					public void onGetHttpResult(String result) {
						DialogUtil.dismissDialog();
						String returnJson = JsonGenerator.getInstance()
								.getDecodeString(result.trim());
						try {
							JSONObject jsonObject = new JSONObject(returnJson);
							// optString returns an empty string for a missing key, so an absent
							// code falls into the failure branch instead of throwing.
							if (jsonObject.optString("re").equals("1")) {
								String username = jsonObject.optString("ua");
								String password = jsonObject.optString("pwd");

								SharedPreferences sp = mContext
										.getSharedPreferences(
												"first_pref",
												Context.MODE_PRIVATE);
								sp.edit().putBoolean("isFirstIn", false)
										.commit();
								sp.edit().putBoolean("back", false)
										.commit();
								GlnkApplication.HAS_LOGIN = true;

								UserInfo.saveLoginState(true, mContext);

								// The static credentials are set before the callback runs, so
								// anything the callback triggers can already read them.
								Constants.userName = username;
								Constants.passWord = password;

								UserInfo.saveLastUser(username, password,
										mContext);
								UserInfo.saveLastAuthRegUser(username,
										password, mContext);
								callback.onAcivityResult(username,password);
							} else {
								Toast.makeText(
										mContext,
										mContext.getString(R.string.reg_fail),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(
									mContext,
									mContext.getString(R.string.reg_fail),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
}
