/*
 * Asks the server for the user record tied to a token and hands the outcome to the callback.
 * isSameToken builds a request body from the token and posts it to the user-info address. In the
 * HTTP callback it dismisses the shared loading dialog before parsing the reply. Only an error
 * code of "1" passes the parsed User on. A null or empty reply, a missing code or any other code
 * passes an array holding one null instead, so the receiver has to tell these two argument shapes
 * apart.
 */
package com.pritevo.anycam.presenter.impl;

import android.content.Context;
import android.text.TextUtils;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.activity.device.PresnenterCallBack;
import com.pritevo.anycam.api.bean.User;
import com.pritevo.anycam.api.network.JsonGenerator;
import com.pritevo.anycam.api.network.MessageInfo;
import com.pritevo.anycam.presenter.ILoginPresenter;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.HttpUtil;

public class LoginPresenter implements ILoginPresenter {
	private Context mContext;
	private final PresnenterCallBack callback;
	public LoginPresenter(Context context, PresnenterCallBack callback) {
		mContext = context;
		this.callback=callback;
	}
	
	@Override
	public void isSameToken(String token_str) {
    	String str = JsonGenerator.getInstance().user_info(token_str);
    	HttpUtil.getInstance().post(Constants.ServerURL + Constants.addrMap.get(Constants.USER_INFO), str,
                new HttpUtil.IGetHttpResult() {
                    @Override
                    public void onGetHttpResult(String result) {
                    	DialogUtil.dismissDialog();
                        if (result != null && !TextUtils.isEmpty(result)) {
                            MessageInfo info = JsonGenerator.getInstance().get_userInfo_response(result);
                            // A reply without an error code is sent down the failure path before
                            // the switch, where switching on a null String would throw.
                            if (info.getErrCode() == null) {
                            	callback.onAcivityResult(new Object[]{null});
                                return;
                            }
                            switch (info.getErrCode()) {
                                case "1":
                                	callback.onAcivityResult((User)info.getBean1());
                                    break;
                                default:
                                	callback.onAcivityResult(new Object[]{null});
                                    break;
                            }
                        } else {
                        	callback.onAcivityResult(new Object[]{null});
                        }
                    }
                });
	}
}
