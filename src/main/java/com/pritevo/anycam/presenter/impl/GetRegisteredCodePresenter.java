/*
 * Requests a verification code from the server for a username and checks what the user types
 * against it. getVerifyCode stores the server's code and starts a countdown on success.
 * checkVerifyCode compares the input with that stored code. clearServerCode drops the code, and
 * checks then fail until a new code arrives.
 */
package com.pritevo.anycam.presenter.impl;

import android.content.Context;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.IView.IGetVerifyCodeView;
import com.pritevo.anycam.R;
import com.pritevo.anycam.api.network.JsonGenerator;
import com.pritevo.anycam.model.IRegistCodeModel;
import com.pritevo.anycam.model.impl.RegisteredCodeModel;
import com.pritevo.anycam.presenter.IGetVerifyCodePresenter;
import com.pritevo.anycam.utils.HttpUtil;
import com.pritevo.anycam.utils.NetWorkUtils;
import com.pritevo.anycam.utils.PhoneInfoUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GetRegisteredCodePresenter implements IGetVerifyCodePresenter {

	private int codeType = -1;

	private IGetVerifyCodeView mGetCodeView;

	private IRegistCodeModel mRegistModele;

	/**
	 * Starts empty, so a check before any request fails as a wrong code; clearServerCode sets it
	 * to null.
	 */
	private String mServerCode = "";// 服务器返回的验证码；

	private Context mContext;

	public GetRegisteredCodePresenter(IGetVerifyCodeView getCodeView,
			int codeType, Context context) {
		this.mGetCodeView = getCodeView;
		String languageType = PhoneInfoUtils.getLanguageType(context);// 获取语言类型
		this.mRegistModele = new RegisteredCodeModel(codeType, languageType);
		this.mContext = context;
	}

	@Override
	public void getVerifyCode() {
		/** shortTime 为短信的短倒计时时间 email 为邮箱的短倒计时时间 */
		final int time, shortTime = 90, email = 300;
		String userName = mGetCodeView.getInputUserName();
		if (userName.isEmpty()) {// 判断用户是否为空
			mGetCodeView.showToast(R.string.error_name_null);
			return;
		}
		mRegistModele.setUserName(userName);
		if (!NetWorkUtils.isNetwordConnected(mContext)) {
			mGetCodeView.showToast(R.string.err_not_network);
			return;
		}
		String assembleUrl = JsonGenerator.getInstance().getVerifyCodeJson(
				mRegistModele);
		if (assembleUrl == null) {
			mGetCodeView.showToast(R.string.error);
			return;
		}
		// Usernames containing @ are treated as email addresses and get a countdown of 300 instead
		// of 90.
		time = userName.contains("@") ? email : shortTime;
		HttpUtil.getInstance().post(
				Constants.ServerURL
						+ Constants.addrMap.get(Constants.GET_VERIFY_CODE),
				assembleUrl.getBytes(), new HttpUtil.IGetHttpResult() {

					@Override
					public void onGetHttpResult(String result) {
						String decodeString = JsonGenerator.getInstance()
								.getDecodeString(result);
						// 对返回的结果进行处理
						try {
							JSONObject jsonObject = new JSONObject(decodeString);
							String re = jsonObject.optString("re");
							// Stored before re is checked, so the code from any parsed reply, or
							// an empty string if the field is absent, becomes the one to match.
							mServerCode = jsonObject.optString("code");
							int resultcode = -1;
							if (re.trim().length() > 0) {
								resultcode = Integer.valueOf(re);
								if (resultcode == 1) {
									mGetCodeView.startCount(time);
								}else{
									// Codes index the result_verify_code array: negatives clamp to
									// 0, and codes past the last index show the server-change
									// advice instead. Example: with five entries, re 7 gives that
									// advice, re 3 shows entry 3, and re 1 starts the countdown
									// and shows entry 1.
									if (resultcode < 0)
										resultcode = 0;
									else if (resultcode > mContext
											.getResources()
											.getStringArray(
													R.array.result_verify_code).length - 1) {
										mGetCodeView.showToast(R.string.upgrade_advice_serverchange);
										return;
									}
								}
								mGetCodeView.showToast(mContext.getResources()
										.getStringArray(
												R.array.result_verify_code)[resultcode]);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}

	@Override
	public void checkVerifyCode() {
		String inputCode = mGetCodeView.getInputVersionCode();
		if (inputCode.isEmpty()) {// 判断验证码是否为空
			mGetCodeView.showToast(R.string.tos_verify_null);
			return;
		}
		// A null code, set by clearServerCode, gets the same toast as empty input; the match is
		// exact and case-sensitive.
		if (mServerCode == null)// 判断验证码是否过期
			mGetCodeView.showToast(R.string.tos_verify_null);
		else if (!mServerCode.equals(inputCode))//判断验证码是否正确
			mGetCodeView.showToast(R.string.tos_err_verify);
		else
			mGetCodeView.go2InputPwd();
	}

	/**
	 * Invalidates the stored code and disables the view's button.
	 */
	public void clearServerCode() {
		mServerCode = null;
		mGetCodeView.enableButton(false);
	}
}
