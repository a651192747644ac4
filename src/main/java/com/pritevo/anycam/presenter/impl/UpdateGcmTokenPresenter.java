/*
 * Sends the push token for the currently logged-in user to the server. updateGcmToken returns
 * false without any request when the token or the static Constants.userName is empty, so it must
 * be called after login has set that name. Otherwise it posts the request and returns true at
 * once, before any reply. The reply's "re" code, or an empty string if it is absent, later reaches
 * the callback. Unparsable JSON only prints a stack trace, so in that case the callback never
 * fires.
 */
package com.pritevo.anycam.presenter.impl;

import android.content.Context;
import android.text.TextUtils;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.activity.device.PresnenterCallBack;
import com.pritevo.anycam.api.network.JsonGenerator;
import com.pritevo.anycam.presenter.IUpdateGcmTokenPresenter;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.HttpUtil;
import com.pritevo.anycam.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateGcmTokenPresenter implements IUpdateGcmTokenPresenter {
	 public static final String TAG = "UpdateGcmTokenPresenter";
	 private Context mContext;
	 private final PresnenterCallBack callback;
	 public UpdateGcmTokenPresenter(Context context,PresnenterCallBack callback) {
			this.mContext = context;
			this.callback = callback;
			
	}
	@Override
	public boolean updateGcmToken(String gcmToken) {
        if(TextUtils.isEmpty(gcmToken)){
        	 Log.e(TAG, "gcmtokenisEmpty");
             return false;
            }
        if (TextUtils.isEmpty(Constants.userName)) {
            Log.e(TAG, "userName_isEmpty");
            return false;
        } 
 	    String str = JsonGenerator.getInstance().updateGCMToken(Constants.userName, gcmToken);
        HttpUtil.getInstance().post(
                Constants.ServerURL + Constants.addrMap.get(Constants.UPDATEGCMTOKEN),str,
                new HttpUtil.IGetHttpResult() {
                    @Override
                    public void onGetHttpResult(String result) {
                    	DialogUtil.dismissDialog();
                        String json = JsonGenerator.getInstance().getDecodeString(result.trim());
                        try {
                        	JSONObject jsonObject = new JSONObject(json);
                        	String code = jsonObject.optString("re");
                        	callback.onAcivityResult(code);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
              // A true result only means the request was handed to HttpUtil, not that the server
              // accepted it.
              return true;
	}


}
