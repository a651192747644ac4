/*
 * Deletes alarm notifications on the alarm server, either all of them for a device gid or a single
 * one by id. Each request is built as JSON, RC4-encrypted with a fixed key and posted from
 * MyThreadPool. The reply is then RC4-decrypted, and its rc field becomes one of the three result
 * codes sent to the callback.
 */
package com.pritevo.anycam.presenter.impl;

import android.content.Context;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.activity.device.PresnenterCallBack;
import com.pritevo.anycam.api.network.JsonGenerator;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.presenter.IDelAlarmMsgPresenter;
import com.pritevo.anycam.utils.HttpUtil;
import com.pritevo.anycam.utils.RC4Test;

import org.json.JSONException;
import org.json.JSONObject;

public class DelAlarmMsgPresenter implements IDelAlarmMsgPresenter
{
	private static final String RC4_KEY = "RC4_KEY_PLACEHOLDER";
	private Context mContext;
	private final PresnenterCallBack callback;
	/**
	 * Result codes passed to the callback: success by gid, success by id, and failure.
	 */
	public static final int RESULTBYGID = 0;
	public static final int RESULTBYID = 1 ;
	public static final int RESULTFALI = 2;
	
	public DelAlarmMsgPresenter(Context context,PresnenterCallBack callback) {
		this.mContext = context;
		this.callback = callback;
	}
	
	/** 通过gid删除报警通知； */
	@Override
	public void delMsgByDev(String gid)
	{
		String delAlrmMsgByGid = JsonGenerator.getInstance().delAlrmMsgByGid(gid);
		// RC4 is symmetric, so the same key both encrypts this body and decrypts the reply below.
		final byte[] encodeData = RC4Test.RC4(delAlrmMsgByGid.getBytes(), RC4_KEY);
		// The blocking post runs on a pool thread, and the callback is invoked on that same
		// thread, not on the caller's thread.
		MyThreadPool.getInstance().execute(new Runnable()
		{
			@Override
			public void run()
			{
				byte[] post = HttpUtil.getInstance().post(Constants.AlarmUrl + Constants.addrMap.get(Constants.DELALARMBYGID), encodeData);
				String decodeString = new String(RC4Test.RC4(post, RC4_KEY));
				try
				{
					JSONObject object = new JSONObject(decodeString);
					// optInt yields 0 when rc is absent or not numeric, so such a reply counts as
					// success; any other value gives RESULTFALI.
					int rc = object.optInt("rc");
					if(rc == 0)
						callback.onAcivityResult(RESULTBYGID);
					else
						callback.onAcivityResult(RESULTFALI);
				} catch (JSONException e)
				{
					e.printStackTrace();
					callback.onAcivityResult(RESULTFALI);
				}
			}
		});
	}

	/** 通过alrmid删除报警通知； */
	@Override
	public void delMsgById(long id)
	{
		String delAlrmMsgByid = JsonGenerator.getInstance().delAlrmMsgById(id);
		final byte[] encodeData = RC4Test.RC4(delAlrmMsgByid.getBytes(), RC4_KEY);
		MyThreadPool.getInstance().execute(new Runnable()
		{
			@Override
			public void run()
			{
				byte[] post = HttpUtil.getInstance().post(Constants.AlarmUrl + Constants.addrMap.get(Constants.DELALARMBYID), encodeData);
				String decodeString = new String(RC4Test.RC4(post, RC4_KEY));
				try
				{
					JSONObject object = new JSONObject(decodeString);
					int rc = object.optInt("rc");
					if(rc == 0)
						callback.onAcivityResult(RESULTBYID);
					else
						callback.onAcivityResult(RESULTFALI);
				} catch (JSONException e)
				{
					e.printStackTrace();
					callback.onAcivityResult(RESULTFALI);
				}
			}
		});
	}
}
