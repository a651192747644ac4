/*
 * Drives the sign-up screen: it validates the typed passwords, checks connectivity, then posts a
 * registration request and maps the server's reply to a message or to the next page.
 * checkNRegistered is the entry point and calls checkPwd and postRegister in that order. Every
 * outcome goes back through the view rather than a return value. The username is fixed at
 * construction, while the password, security question and answer are read from the view when the
 * request is built.
 */
package com.pritevo.anycam.presenter.impl;

import android.content.Context;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.IView.IRegisteredView;
import com.pritevo.anycam.R;
import com.pritevo.anycam.api.network.JsonGenerator;
import com.pritevo.anycam.model.impl.RegisteredModel;
import com.pritevo.anycam.presenter.IRegisteredPresenter;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.HttpUtil;
import com.pritevo.anycam.utils.NetWorkUtils;
import com.pritevo.anycam.utils.PhoneInfoUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisteredPresenter implements IRegisteredPresenter{
	private IRegisteredView mRegistView;
	private Context context;
	private String username;
	public RegisteredPresenter(Context context,IRegisteredView mRegistView,String username) {
		this.context = context;
		this.mRegistView = mRegistView;
		this.username = username;
	}
	@Override
	public void checkNRegistered() {
		// A password mismatch or a null first password shows entry 3 of the validation-error array
		// and sends nothing.
		if (!checkPwd()) {
			mRegistView.showRegisteredResult(context.getResources().getStringArray(R.array.validationErrors)[3]);
			return;
		}
		// 没网？
		if (!NetWorkUtils.isNetwordConnected(context)) {
			mRegistView.showRegisteredResult(R.string.err_not_network);
			return;
		}
		DialogUtil.instance().showLoadingDialog(context, R.string.commiting);
		DialogUtil.instance().showDialog();
			postRegister();
	}
	private boolean checkPwd() {
		String firstPwd = mRegistView.getFirstEdtPwd();
		if (firstPwd == null) {
			return false;
		}
		String againPwd = mRegistView.getConfirmEdtPwd();
		// Only equality with the first field is checked, so any two identical entries pass here.
		if (!againPwd.equals(firstPwd)) {
			return false;
		}
		return true;
	}
	// 请求注册
	private void postRegister() {
		RegisteredModel model = new RegisteredModel(username,mRegistView.getConfirmEdtPwd(), PhoneInfoUtils.getPhoneToken(context),
				PhoneInfoUtils.getLanguageType(context), "3", mRegistView.getSecurityQu(),mRegistView.getSecurityAn());
		String reqJson = JsonGenerator.getInstance().getRegisteredJson(model);
		HttpUtil.getInstance().post(
				Constants.ServerURL + Constants.addrMap.get(Constants.USER_REGISTER),
				reqJson, new HttpUtil.IGetHttpResult() {
					@Override
					public void onGetHttpResult(String result) {
						DialogUtil.dismissDialog();
						String json = JsonGenerator.getInstance().getDecodeString(result.trim());
						if (json.trim().length() < 1) {
							mRegistView.showRegisteredResult(R.string.reg_fail);
							return;
						}
						try {
							JSONObject jsonObject = new JSONObject(json);
							String code = jsonObject.optString("re");
							// Reply codes index the result_registered_code string array. A
							// negative code is clamped to 0, and a code past the last index shows
							// the server-change upgrade advice instead of indexing out of range.
							int codeInt = 0;
							if (code != null && code.trim().length() >= 1) {
								codeInt = Integer.valueOf(code);
								if (codeInt < 0) {
									codeInt = 0;
								} else if (codeInt > context.getResources().getStringArray(R.array.result_registered_code).length - 1) {
									mRegistView.showRegisteredResult(R.string.upgrade_advice_serverchange);
									return;
								}
								// Codes 1 and 5 both open the next page; every other code shows
								// its message from the array, so a code of 2 shows entry 2 and
								// stays on the page.
								if (codeInt != 5 && codeInt != 1) {
											mRegistView.showRegisteredResult(context.getResources().getStringArray(R.array.result_registered_code)[codeInt]);
								}
								if (codeInt == 1 || codeInt == 5) {
									mRegistView.go2NextPage();
								}
							} else {
								mRegistView.showRegisteredResult(R.string.reg_fail);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							mRegistView.showRegisteredResult(R.string.reg_fail);
						}
					}
				});
	}
}
