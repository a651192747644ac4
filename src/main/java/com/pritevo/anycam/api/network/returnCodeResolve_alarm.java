/*
 * Runs the three alarm queries end to end. Each method asks JsonGenerator_alarm for an encrypted
 * body, posts it with HttpUtil to Constants.AlarmUrl plus the path looked up in Constants.addrMap,
 * and parses the reply with the matching response method. A null error code shows the network_fail
 * toast and yields null; otherwise the MessageInfo is logged and returned.
 */
package com.pritevo.anycam.api.network;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.utils.HttpUtil;

import java.util.List;

public class returnCodeResolve_alarm {
	static JsonGenerator_alarm generator = JsonGenerator_alarm.getInstance();
	static HttpUtil  httpUtil=HttpUtil.getInstance();

	/**
	 * Shared by all three methods and overwritten by each call. Keep the returned MessageInfo
	 * rather than reading these fields, which a later or concurrent call replaces.
	 */
	static byte[] returnByte;
	static MessageInfo info;
	public static  MessageInfo getalarmcount(Context context ,int id,String devId,String startTime,String endTime){
		returnByte=httpUtil.post(Constants.AlarmUrl+Constants.addrMap.get(Constants.ALARM_COUNT), generator.get_alarm_count(id, devId, startTime, endTime));
		info=generator.response_get_alarm_count(returnByte);
		// The parser sets the code only once rc is read, so a reply that has rc but fails on a
		// later field passes this check. Callers should still check bean2.
		if(info.getErrCode()==null){
			Toast.makeText(context, R.string.network_fail, Toast.LENGTH_SHORT).show();
			
			return null;
		}
		Log.v("test", "--counterrcode-->"+info.getErrCode());
		Log.v("test", "--countid-->"+info.getBean1());
		Log.v("test", "--count-->"+info.getBean2());
		return info;
	}
	public static  MessageInfo getalarminfo(Context context, int id,String devId,String startTime,String endTime,int startIndex,int len){
		returnByte=httpUtil.post(Constants.AlarmUrl+Constants.addrMap.get(Constants.ALARM_INFO), generator.get_alarm_info(id, devId, startTime, endTime, startIndex, len));
		info=generator.response_get_alarm_info(returnByte);
		if(info.getErrCode()==null){
			Toast.makeText(context, R.string.network_fail, Toast.LENGTH_SHORT).show();

			return null;
		}
		Log.v("test", "--infoerrcode-->"+info.getErrCode());
		Log.v("test", "--infoid-->"+info.getBean1());
		return info;
	}
	public static  MessageInfo getalarmfile(Context context, int id,List<Long> AlarmIdList){
		returnByte=httpUtil.post(Constants.AlarmUrl+Constants.addrMap.get(Constants.ALARM_FILE), generator.get_alarm_file(id, AlarmIdList));
		info=generator.response_get_alarm_file(returnByte);
		if(info.getErrCode()==null){
			Toast.makeText(context, R.string.network_fail, Toast.LENGTH_SHORT).show();

			return null;
		}
		Log.v("test", "--fileerrcode-->"+info.getErrCode());
		Log.v("test", "--filebean1-->"+info.getBean1());
		return info;
	}

}
