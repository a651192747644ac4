/*
 * Runs the forgotten-password flow against the account server: fetch a user's security question,
 * submit an answer to get the password back, or reset question, answer and password. Each call
 * checks connectivity, shows a loading dialog and posts JSON from JsonGenerator. In the reply
 * callback it dismisses the dialog, decodes the reply and branches on its re code. Results go back
 * through PresnenterCallBack or as toasts, and some outcomes close the screen, so the context must
 * be an Activity.
 */
package com.pritevo.anycam.presenter.impl;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.device.PresnenterCallBack;
import com.pritevo.anycam.api.network.JsonGenerator;
import com.pritevo.anycam.presenter.IForgetPswPresenter;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.HttpUtil;
import com.pritevo.anycam.utils.NetWorkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPswPresenter implements IForgetPswPresenter {

	Context mContext;
	/**
	 * Counts wrong answers across getPswfromAn calls on this presenter; it is never reset, so the
	 * limit holds for the presenter's whole lifetime.
	 */
	private int answercount = 0;
	public ForgetPswPresenter(Context context) {
		this.mContext = context;	
	}
	
	@Override
	public void getSecurityQu(String userName,final PresnenterCallBack callBack) {
		if(checkNewWork())//如果没有网络则返回；
			return;
		
		// The dialog stays up until the reply callback dismisses it.
		DialogUtil.instance().showLoadingDialog(mContext, R.string.commiting);
		DialogUtil.instance().showDialog();
		
		String requestJson = JsonGenerator.getInstance().forgot_password_securityQu(userName);
		HttpUtil.getInstance().post(Constants.ServerURL+Constants.addrMap.get(Constants.GET_SECURITYQU), requestJson, new HttpUtil.IGetHttpResult() {
			
			@Override
			public void onGetHttpResult(String result) {
				DialogUtil.dismissDialog();
				
				// The raw reply is trimmed before decoding, and a blank decoded string is reported
				// as a failure without parsing.
				String decodeString = JsonGenerator.getInstance().getDecodeString(result.trim());
				if(decodeString.trim().length()<1){
					showToast(mContext.getString(R.string.getpswd_fail));
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(decodeString);
					String re = jsonObject.optString("re");
					// re 4 means an unknown user, and re 1 carries info.securityQu, which is
					// passed to the callback with code 0. Any other code shows the generic failure
					// toast.
					switch (re) {
					case "4":
						showToast(mContext.getString(R.string.user_notexist));
						break;
						
					case "1":
						JSONObject jsonInfo = jsonObject.optJSONObject("info");
						String resultSecurityQu = jsonInfo.optString("securityQu");
						
						callBack.onAcivityResult(0, resultSecurityQu);
						break;
					default:
						showToast(mContext.getString(R.string.getpswd_fail));
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast(mContext.getString(R.string.getpswd_fail));
				}
			
			}
		});
	}

	/**
	 * Returns true when offline, after showing a toast, so callers stop on true.
	 */
	private boolean checkNewWork() {
		if(!NetWorkUtils.isNetwordConnected(mContext))
		{
			showToast(mContext.getString(R.string.err_not_network));
			return true;
		}
		return false;
	}

	@Override
	public void getPswfromAn(String userName, String securityAn,final PresnenterCallBack callBack) {
		
		if(checkNewWork())//如果没有网络则返回；
			return;
		
		String requestJson = JsonGenerator.getInstance().forgot_password_securityAn(userName,securityAn);
		DialogUtil.instance().showLoadingDialog(mContext, R.string.commiting);
		DialogUtil.instance().showDialog();
		
		HttpUtil.getInstance().post(Constants.ServerURL+Constants.addrMap.get(Constants.GET_SECURITYAN), requestJson, new HttpUtil.IGetHttpResult() {
			
			@Override
			public void onGetHttpResult(String result) {
				DialogUtil.dismissDialog();
				String decodeString = JsonGenerator.getInstance().getDecodeString(result.trim());
				if(decodeString.trim().length()<1){
					showToast(mContext.getString(R.string.getpswd_fail));
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(decodeString);
					String re = jsonObject.optString("re");
					// re 1 returns the up field through the callback with code 1, and re 3 toasts
					// failure. Unknown codes are ignored without feedback.
					switch (re) {
					case "4"://用户不存在
						showToast(mContext.getString(R.string.user_notexist));
						break;
						
					case "1":
						String resultUp = jsonObject.optString("up");
						callBack.onAcivityResult(1, resultUp);
						break;
					case "2":
						answercount++;
						// Example: the fourth wrong answer shows a toast with count 4; the fifth
						// finishes the Activity without a toast.
						if(answercount>=5){
							((Activity)mContext).finish();
						}else{
							showToast(mContext.getString(R.string.answer_wrong, "" +answercount));
						}
						break;
					case "3":
						showToast(mContext.getString(R.string.getpswd_fail));
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast(mContext.getString(R.string.getpswd_fail));
				}
					
			}
		});
		
	}

	@Override
	public void resetQuAn(String userName, String securityQu,
			String securityAn, String psw) {
		if(checkNewWork())//如果没有网络则返回；
			return;
		
		// Sends the user's new question, answer and password in one request.
		String requestJson = JsonGenerator.getInstance().modify_userinfo(userName, securityQu, securityAn, psw);
		
		DialogUtil.instance().showLoadingDialog(mContext, R.string.commiting);
		DialogUtil.instance().showDialog();
		
		HttpUtil.getInstance().post(Constants.ServerURL+Constants.addrMap.get(Constants.USER_INFO_POST), requestJson, new HttpUtil.IGetHttpResult() {
			
			@Override
			public void onGetHttpResult(String result) {
				DialogUtil.dismissDialog();
				String decodeString = JsonGenerator.getInstance().getDecodeString(result.trim());
				
				if(decodeString.trim().length()<1){
					showToast(mContext.getString(R.string.getpswd_fail));
					return;
				}
				
				// Left null when parsing fails, and the next check turns that into a
				// network-failure toast.
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(decodeString);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				if(jsonObject == null && jsonObject == null)
				{
					Toast.makeText(mContext, R.string.network_fail, Toast.LENGTH_SHORT).show();
					return ;
				}
				String re = jsonObject.optString("re");
				if(re == null){
					Toast.makeText(mContext, R.string.network_fail, Toast.LENGTH_SHORT).show();
					return ;
				}
				
				// Only re 1 counts as success and closes the screen; every other code, including
				// an empty one from a missing field, shows the reset-failure toast.
				switch (re) {
				case "1":
					Toast.makeText(mContext, R.string.edit_question_success, Toast.LENGTH_SHORT).show();
					((Activity)mContext).finish();
					break;

				default:
					Toast.makeText(mContext, R.string.resetanwser_fail, Toast.LENGTH_SHORT).show();
					break;
				}
				
			}
		});
		
	}
	
	/**
	 * Short toast with the given text on mContext.
	 */
	private void showToast(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}

	
}
