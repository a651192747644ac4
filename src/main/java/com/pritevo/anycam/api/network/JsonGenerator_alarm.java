/*
 * Builds the request bodies and parses the replies for three alarm queries: a count over a time
 * range, a page of alarm entries, and the files tied to chosen alarm ids. Each get_ method puts
 * its arguments into a JSON object and runs the text's bytes through RC4Test.RC4 with ENCRYPT_KEY.
 * The matching response_ method runs the reply bytes through the same call and key, then reads the
 * JSON into a MessageInfo: rc becomes the error code, the echoed id goes to bean1 and the payload
 * to bean2. returnCodeResolve_alarm posts each body and hands the reply to the matching parser.
 */
package com.pritevo.anycam.api.network;

import android.util.Log;

import com.pritevo.anycam.api.bean.alarm.AlarmInfo;
import com.pritevo.anycam.api.bean.alarm.FileInfo;
import com.pritevo.anycam.utils.RC4Test;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonGenerator_alarm {
    /**
     * Created on the first getInstance call and then reused; the class keeps no per-request state,
     * so one instance serves every caller.
     */
    private static JsonGenerator_alarm instance = null;

    // RC4 key shared with the alarm server
    private static final String ENCRYPT_KEY = "RC4_KEY_PLACEHOLDER";

    private JsonGenerator_alarm() {
    }

    private String TAG = "JsonGenerator_alarm";

    public static JsonGenerator_alarm getInstance() {
        if (instance == null) {
            instance = new JsonGenerator_alarm();
        }
        return instance;
    }

    /**
     * A null devId, startTime or endTime makes JSONObject.put drop that key rather than send a
     * null value. getBytes here and new String in the parsers both use the platform default
     * charset.
     */
    public byte[] get_alarm_count(int id, String devId, String startTime, String endTime) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("id", id);
            jo.put("devId", devId);
            jo.put("startTime", startTime);
            jo.put("endTime", endTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.v("test", jo.toString());
        return RC4Test.RC4(jo.toString().getBytes(), ENCRYPT_KEY);
    }

    /**
     * Parsing stops at the first missing or mistyped field, and the partly filled result is still
     * returned. If rc is absent, the error code is never set, and returnCodeResolve_alarm treats
     * that as a network failure. If rc and id parse but count does not, bean2 stays unset.
     */
    public MessageInfo response_get_alarm_count(byte[] str) {
        String responseStr = new String(RC4Test.RC4(str, ENCRYPT_KEY));
        Log.v("test", "------------->" + responseStr);
        MessageInfo result = new MessageInfo();

        JSONObject resultJSON;
        try {
            resultJSON = new JSONObject(responseStr);
            result.setErrCode(resultJSON.getString("rc"));//rc
            result.setBean1(resultJSON.getInt("id"));//id
            result.setBean2(resultJSON.getInt("count"));//count
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;

    }

    /**
     * Same body as get_alarm_count with startIndex and len added; unlike the other two builders,
     * it does not log the body before encrypting.
     */
    public byte[] get_alarm_info(int id, String devId, String startTime, String endTime, int startIndex, int len) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("id", id);
            jo.put("devId", devId);
            jo.put("startTime", startTime);
            jo.put("endTime", endTime);
            jo.put("startIndex", startIndex);
            jo.put("len", len);
        } catch (Exception e) {
            e.printStackTrace();
        }


        return RC4Test.RC4(jo.toString().getBytes(), ENCRYPT_KEY);
    }

    public MessageInfo response_get_alarm_info(byte[] str) {
        String responseStr = new String(RC4Test.RC4(str, ENCRYPT_KEY));
        MessageInfo result = new MessageInfo();

        JSONObject resultJSON;
        try {
            resultJSON = new JSONObject(responseStr);
            result.setErrCode(resultJSON.getString("rc"));
            result.setBean1(resultJSON.getInt("id"));
            // Each entry needs alarmId as a long and alarmTime, while devId is read with optString
            // and becomes empty text when absent. One bad entry aborts the loop and leaves bean2
            // unset, though rc and id stay set.
            JSONArray msg = resultJSON.getJSONArray("alarmInfoList");
            List<AlarmInfo> list = new ArrayList<AlarmInfo>();
            for (int i = 0; i < msg.length(); i++) {
                AlarmInfo alarm = new AlarmInfo();
                alarm.setAlarmId(msg.getJSONObject(i).getLong("alarmId"));
                alarm.setDevRid(msg.getJSONObject(i).optString("devId"));
                alarm.setAlarmTime(msg.getJSONObject(i).getString("alarmTime"));
                list.add(alarm);
            }
            result.setBean2(list);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;

    }

    /**
     * A null AlarmIdList throws inside the try and is caught, so the body is still encrypted and
     * returned holding only id. Ids go out as a JSON array of numbers, e.g. [101,102].
     */
    public byte[] get_alarm_file(int id, List<Long> AlarmIdList) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("id", id);

            JSONArray array = new JSONArray();
            for (int i = 0; i < AlarmIdList.size(); i++) {
                array.put(AlarmIdList.get(i));
            }

            jo.put("alarmIdList", array);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.v("test", jo.toString());
        return RC4Test.RC4(jo.toString().getBytes(), ENCRYPT_KEY);
    }

    public MessageInfo response_get_alarm_file(byte[] str) {
        String responseStr = new String(RC4Test.RC4(str, ENCRYPT_KEY));
        MessageInfo result = new MessageInfo();

        JSONObject resultJSON;
        try {
            resultJSON = new JSONObject(responseStr);
            result.setErrCode(resultJSON.getString("rc"));
            result.setBean1(resultJSON.getInt("id"));
            // Every field of every entry is read strictly with getLong, getString or getInt. A
            // single entry missing, say, bucket therefore discards the whole list.
            JSONArray msg = resultJSON.getJSONArray("fileInfoList");
            List<FileInfo> list = new ArrayList<FileInfo>();
            for (int i = 0; i < msg.length(); i++) {
                FileInfo alarm = new FileInfo();
                alarm.setAlarmId(msg.getJSONObject(i).getLong("alarmId"));
                alarm.setFileName(msg.getJSONObject(i).getString("fileName"));
                alarm.setFileType(msg.getJSONObject(i).getInt("fileType"));
                alarm.setTriggerType(msg.getJSONObject(i).getInt("triggerType"));
                alarm.setChannelNo(msg.getJSONObject(i).getInt("channelNo"));
                alarm.setBucket(msg.getJSONObject(i).getString("bucket"));
                alarm.setLocation(msg.getJSONObject(i).getInt("location"));
                list.add(alarm);
            }
            result.setBean2(list);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;

    }
}
