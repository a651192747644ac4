/*
 * Converts camera settings between the app's bean objects and JSON text, wrapping each outgoing
 * string with RC4_Base64_encode_decode.encode3 and unwrapping each reply with decode3. Every call
 * passes "GLOPT" followed by a string as the second argument, in most methods the device password.
 * The set methods build image, recording-schedule and motion-detection payloads, and
 * getmotionJsonStr builds a request naming both motion and recording. getVideoRecordOpt,
 * getMotionDetectOpt and getPartForPlaneRecordJson decode replies. Recording and motion payloads
 * share one ArmTime entry shape of WeekDay, IsEnable, StartTime and EndTime, which both parsers
 * read partly through the lenient helpers getsonTarget and getsonTargetString.
 */
package com.pritevo.anycam.api.network;

import android.util.Log;

import com.pritevo.anycam.api.bean.MotionDetectInfo;
import com.pritevo.anycam.api.bean.VideoInfo;
import com.pritevo.anycam.api.bean.setting.ArmTime;
import com.pritevo.anycam.api.bean.setting.MotionDetectList;
import com.pritevo.anycam.api.bean.setting.MotionDetectOpt;
import com.pritevo.anycam.api.bean.setting.VideoRecordList;
import com.pritevo.anycam.api.bean.setting.VideoRecordOpt;
import com.pritevo.anycam.utils.RC4_Base64_encode_decode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonGenerator_setting {
    private static JsonGenerator_setting instance = null;

    private JsonGenerator_setting() {

    }

    /**
     * Created on the first call and reused; the class has no instance fields, so sharing it
     * carries no state between calls.
     */
    public static JsonGenerator_setting getInstance() {
        if (null == instance) {
            instance = new JsonGenerator_setting();
        }

        return instance;

    }

    /**
     * Builds no JSON. It passes pw as encode3's first argument and "GLOPT" plus str as the second,
     * whereas the other encoders here pass JSON text first and "GLOPT" plus the password second.
     */
    public String getVideoPhotoJson(String str, String pw) {
        RC4_Base64_encode_decode rc4base64 = new RC4_Base64_encode_decode();
        String encoded = rc4base64.encode3(pw, "GLOPT" + str);
        return encoded;
    }

    /**
     * Unlike the other set methods, a JSONException here returns null instead of an encoded
     * partial object, so callers must handle null.
     */
    public String setVideoPhotoJson(String pw, VideoInfo info) {
        JSONObject photoSet = new JSONObject();
        JSONObject joall = new JSONObject();
        try {
            photoSet.put("VerticalRotation", info.isVerticalRotation());
            photoSet.put("HorizontalRotation", info.isHorizontalRotation());
            photoSet.put("Lightness", info.getLightness());
            photoSet.put("Color", info.getColor());
            photoSet.put("Contrast", info.getContrast());
            photoSet.put("Saturation", info.getSaturation());
            photoSet.put("SceneMode", info.getSceneMode());
            photoSet.put("Infrared", info.getInfrared());

            joall.put("ImageSetOpt", photoSet);
            RC4_Base64_encode_decode rc4base64 = new RC4_Base64_encode_decode();
            String encoded = rc4base64.encode3(joall.toString(), "GLOPT" + pw);
            return encoded;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Walks every channel in the VideoRecordList and, inside each, every ArmTime entry, nesting
     * them as VideoRecordOpt, then VideoRecordList, then ArmTime. A JSONException is only printed,
     * so whatever was built before it is still encoded and returned.
     */
    public String setVideoRecordJsonStr(VideoRecordOpt venopt, String pw) {
        JSONObject jo = new JSONObject();
        JSONObject recOpt = new JSONObject();
        try {
            recOpt.put("VideoRecClose", venopt.isVideoRecClose());

            JSONArray reclist = new JSONArray();
            for (int i = 0; i < venopt.getVideoRecordList().size(); i++) {
                JSONObject item = new JSONObject();
                item.put("Channel", venopt.getVideoRecordList().get(i).getChannel());
                item.put("ChannelOpen", venopt.getVideoRecordList().get(i).isChannelOpen());
                // The getter name ends in the digit 1 but the key is StreamLvl with a letter l;
                // getVideoRecordOpt maps the key back through setStreamLv1.
                item.put("StreamLvl", venopt.getVideoRecordList().get(i).getStreamLv1());
                item.put("IsAllTheTime", venopt.getVideoRecordList().get(i).isIsAllTheTime());

                JSONArray atlist = new JSONArray();
                for (int j = 0; j < venopt.getVideoRecordList().get(i).getArmTime().size(); j++) {
                    JSONObject at = new JSONObject();
                    at.put("WeekDay", venopt.getVideoRecordList().get(i).getArmTime().get(j).getWeekDay());
                    at.put("IsEnable", venopt.getVideoRecordList().get(i).getArmTime().get(j).isEnable());
                    at.put("StartTime", venopt.getVideoRecordList().get(i).getArmTime().get(j).getStartTime());
                    at.put("EndTime", venopt.getVideoRecordList().get(i).getArmTime().get(j).getEndTime());
                    atlist.put(at);
                }

                item.put("ArmTime", atlist);
                reclist.put(item);
            }
            recOpt.put("VideoRecordList", reclist);
            jo.put("VideoRecordOpt", recOpt);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.v("send", jo.toString());
        RC4_Base64_encode_decode rc4base64 = new RC4_Base64_encode_decode();
        String encoded = rc4base64.encode3(jo.toString(), "GLOPT" + pw);
        return encoded;
    }

    /**
     * Overload for a single channel: the one-entry VideoRecordList comes from the MotionDetectInfo
     * fields, and msconfig is placed under ArmTime exactly as given. A null msconfig makes put
     * drop the ArmTime key. The key argument plays the password's role in the "GLOPT" prefix.
     */
    public String setVideoRecordJsonStr(MotionDetectInfo info, String key, JSONArray msconfig) {
        JSONObject jo = new JSONObject();
        JSONObject recOpt = new JSONObject();
        try {
            recOpt.put("VideoRecClose", info.isVideoRecClose());

            JSONArray reclist = new JSONArray();
            JSONObject item = new JSONObject();
            item.put("Channel", info.getChannel());
            item.put("ChannelOpen", info.isChannelOpen());
            item.put("StreamLvl", info.getStreamLvl());
            item.put("IsAllTheTime", info.isIsAllTheTime());
            item.put("ArmTime", msconfig);
            reclist.put(item);
            recOpt.put("VideoRecordList", reclist);
            jo.put("VideoRecordOpt", recOpt);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.v("send", jo.toString());
        RC4_Base64_encode_decode rc4base64 = new RC4_Base64_encode_decode();
        String encoded = rc4base64.encode3(jo.toString(), "GLOPT" + key);
        return encoded;
    }

    /**
     * Same nesting pattern as the recording payload, but under MotionDetectOpt and
     * MotionDetectList. Each channel carries push, sensitivity, photo count, photo interval,
     * pre-record, duration and local or cloud photo and video flags, followed by its ArmTime
     * schedule. getMotionDetectOpt reads the same keys back.
     */
    public String setMotionDetectJsonStr(MotionDetectOpt motionDetectOpt, String pw) {

        JSONObject jo = new JSONObject();
        JSONObject jo2 = new JSONObject();

        try {
            jo2.put("MDetectClose", motionDetectOpt.isMDetectClose());

            JSONArray list = new JSONArray();
            for (int i = 0; i < motionDetectOpt.getMotionDetectList().size(); i++) {
                JSONObject md = new JSONObject();
                md.put("Channel", motionDetectOpt.getMotionDetectList().get(i).getChannel());
                md.put("ChannelOpen", motionDetectOpt.getMotionDetectList().get(i).isChannelOpen());
                md.put("EnablePush", motionDetectOpt.getMotionDetectList().get(i).isEnablePush());
                md.put("Sensitivity", motionDetectOpt.getMotionDetectList().get(i).getSensitivity());
                md.put("PhotoNum", motionDetectOpt.getMotionDetectList().get(i).getPhotoNum());
                md.put("PhotoItvMs", motionDetectOpt.getMotionDetectList().get(i).getPhotoItvMs());
                md.put("PreRecVideoSec", motionDetectOpt.getMotionDetectList().get(i).getPreRecVideoSec());
                md.put("RecVideoDurSec", motionDetectOpt.getMotionDetectList().get(i).getRecVideoDurSec());
                md.put("LocalPhoto", motionDetectOpt.getMotionDetectList().get(i).isLocalPhoto());
                md.put("LocalVideo", motionDetectOpt.getMotionDetectList().get(i).isLocalVideo());
                md.put("CloudPhoto", motionDetectOpt.getMotionDetectList().get(i).isCloudPhoto());
                md.put("CloudVideo", motionDetectOpt.getMotionDetectList().get(i).isCloudVideo());
                md.put("IsAllTheTime", motionDetectOpt.getMotionDetectList().get(i).isAllTheTime());

                JSONArray atlist = new JSONArray();
                for (int j = 0; j < motionDetectOpt.getMotionDetectList().get(i).getArmtime().size(); j++) {
                    JSONObject at = new JSONObject();
                    at.put("WeekDay", motionDetectOpt.getMotionDetectList().get(i).getArmtime().get(j).getWeekDay());
                    at.put("IsEnable", motionDetectOpt.getMotionDetectList().get(i).getArmtime().get(j).isEnable());
                    at.put("StartTime", motionDetectOpt.getMotionDetectList().get(i).getArmtime().get(j).getStartTime());
                    at.put("EndTime", motionDetectOpt.getMotionDetectList().get(i).getArmtime().get(j).getEndTime());
                    atlist.put(at);
                }
                md.put("ArmTime", atlist);
                list.put(md);
            }

            jo2.put("MotionDetectList", list);
            jo.put("MotionDetectOpt", jo2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.v("send", "joall.toString()):" + jo.toString());
        RC4_Base64_encode_decode rc4base64 = new RC4_Base64_encode_decode();
        String encoded = rc4base64.encode3(jo.toString(), "GLOPT" + pw);
        return encoded;
    }

    /**
     * Decodes a reply and returns only the VideoRecordOpt object, serialised again as JSON text.
     * Returns null if the decoded text is not JSON or lacks that key.
     */
    public String getPartForPlaneRecordJson(byte[] resultByte, String pw) {
        String tmp = new String(resultByte);
        RC4_Base64_encode_decode rc4base64 = new RC4_Base64_encode_decode();
        String decoded = rc4base64.decode3(tmp, "GLOPT" + pw);
        try {
            JSONObject dRecOpt = new JSONObject(decoded);
            JSONObject dRecOpt2 = dRecOpt.getJSONObject("VideoRecordOpt");
            return dRecOpt2.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Mirrors setVideoRecordJsonStr. VideoRecClose, Channel, ChannelOpen, StreamLvl, IsAllTheTime
     * and WeekDay are read strictly, so any absent or mistyped one makes the method return null
     * rather than a partial object. IsEnable, StartTime and EndTime fall back to false and empty
     * text through the helpers.
     */
    public VideoRecordOpt getVideoRecordOpt(byte[] resultByte, String pw) {
        VideoRecordOpt result = null;
        String tmp = new String(resultByte);
        RC4_Base64_encode_decode rc4base64 = new RC4_Base64_encode_decode();
        String decoded = rc4base64.decode3(tmp, "GLOPT" + pw);

        try {
            JSONObject dRecOpt = new JSONObject(decoded);
            JSONObject dRecOpt2 = dRecOpt.getJSONObject("VideoRecordOpt");
            result = new VideoRecordOpt();
            result.setVideoRecClose(dRecOpt2.getBoolean("VideoRecClose"));

            JSONArray dRecOptlist = dRecOpt2.getJSONArray("VideoRecordList");

            List<VideoRecordList> dRecList = new ArrayList<VideoRecordList>();

            for (int i = 0; i < dRecOptlist.length(); i++) {
                VideoRecordList dlist = new VideoRecordList();
                JSONObject jo2 = dRecOptlist.getJSONObject(i);
                dlist.setChannel(jo2.getInt("Channel"));
                dlist.setChannelOpen(jo2.getBoolean("ChannelOpen"));
                dlist.setStreamLv1(jo2.getInt("StreamLvl"));
                dlist.setIsAllTheTime(jo2.getBoolean("IsAllTheTime"));

                JSONArray atlist = jo2.getJSONArray("ArmTime");
                List<ArmTime> atlist2 = new ArrayList<ArmTime>();
                for (int j = 0; j < atlist.length(); j++) {

                    JSONObject jo3 = atlist.getJSONObject(j);

                    ArmTime at = new ArmTime();
                    at.setWeekDay(jo3.getString("WeekDay"));
                    at.setEnable(getsonTarget(jo3, "IsEnable"));
                    at.setStartTime(getsonTargetString(jo3, "StartTime"));
                    at.setEndTime(getsonTargetString(jo3, "EndTime"));
                    atlist2.add(at);
                }
                dlist.setArmTime(atlist2);
                dRecList.add(dlist);
            }
            result.setVideoRecordList(dRecList);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        Log.v("test", "我是解析出来的：" + result);
        return result;
    }

    /**
     * Lenient boolean read used for IsEnable and MDetectClose. An ArmTime entry holding only
     * WeekDay therefore parses with enable false, instead of aborting the whole parse.
     */
    public boolean getsonTarget(JSONObject objson, String str) {
        boolean result = false;
        try {
            result = objson.getBoolean(str);
        } catch (Exception e) {
            // missing or non-boolean value: keep false
        }
        return result;
    }

    /**
     * Text counterpart of getsonTarget, used for StartTime and EndTime. Android's getString
     * coerces a number to text, e.g. 800 becomes "800", so mainly an absent key falls back to the
     * empty string.
     */
    public String getsonTargetString(JSONObject objson, String str) {
        String result = "";
        try {
            result = objson.getString(str);
        } catch (Exception e) {
            // missing value: keep empty string
        }
        return result;
    }

    /**
     * Logs the decoded text, then mirrors setMotionDetectJsonStr. Only MDetectClose, IsEnable,
     * StartTime and EndTime are read leniently; every other per-channel key is required, and a
     * single failure returns null.
     */
    public MotionDetectOpt getMotionDetectOpt(byte[] resultByte, String pw) {
        MotionDetectOpt result = null;
        String tmp = new String(resultByte);
        RC4_Base64_encode_decode rc4base64 = new RC4_Base64_encode_decode();
        String decoded = rc4base64.decode3(tmp, "GLOPT" + pw);
        Log.v("test", "i am from ioctrl:---->" + decoded);

        try {
            JSONObject dMotionDetectOpt = new JSONObject(decoded);
            JSONObject dMotionDetectOpt2 = dMotionDetectOpt.getJSONObject("MotionDetectOpt");
            result = new MotionDetectOpt();
            // Read leniently, unlike VideoRecClose in getVideoRecordOpt, so a reply without
            // MDetectClose still parses with the flag false.
            result.setMDetectClose(getsonTarget(dMotionDetectOpt2, "MDetectClose"));

            JSONArray detectList = dMotionDetectOpt2.getJSONArray("MotionDetectList");

            List<MotionDetectList> list2 = new ArrayList<MotionDetectList>();

            for (int i = 0; i < detectList.length(); i++) {
                MotionDetectList list = new MotionDetectList();
                JSONObject ojs = detectList.getJSONObject(i);
                list.setChannel(ojs.getInt("Channel"));
                list.setChannelOpen(ojs.getBoolean("ChannelOpen"));
                list.setEnablePush(ojs.getBoolean("EnablePush"));
                list.setSensitivity(ojs.getInt("Sensitivity"));
                list.setPhotoNum(ojs.getInt("PhotoNum"));
                list.setPhotoItvMs(ojs.getInt("PhotoItvMs"));
                list.setPreRecVideoSec(ojs.getInt("PreRecVideoSec"));
                list.setRecVideoDurSec(ojs.getInt("RecVideoDurSec"));
                list.setLocalPhoto(ojs.getBoolean("LocalPhoto"));
                list.setLocalVideo(ojs.getBoolean("LocalVideo"));
                list.setCloudPhoto(ojs.getBoolean("CloudPhoto"));
                list.setCloudVideo(ojs.getBoolean("CloudVideo"));
                list.setAllTheTime(ojs.getBoolean("IsAllTheTime"));

                JSONArray atlist = ojs.getJSONArray("ArmTime");
                List<ArmTime> atlist2 = new ArrayList<ArmTime>();
                for (int j = 0; j < atlist.length(); j++) {

                    JSONObject jo3 = atlist.getJSONObject(j);

                    ArmTime at = new ArmTime();
                    at.setWeekDay(jo3.getString("WeekDay"));
                    at.setEnable(getsonTarget(jo3, "IsEnable"));
                    at.setStartTime(getsonTargetString(jo3, "StartTime"));
                    at.setEndTime(getsonTargetString(jo3, "EndTime"));
                    atlist2.add(at);
                }

                list.setArmtime(atlist2);
                list2.add(list);
            }
            result.setMotionDetectList(list2);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        Log.v("test", "我是解析出来的：" + result);
        return result;
    }

    /**
     * Builds one object holding both a MotionDetectReq and a VideoRecordReq. Each carries the
     * literal text "uint8_t" under Channels rather than a channel number. A JSONException is only
     * printed, and the result is encoded either way.
     */
    public String getmotionJsonStr(String pw) {
        JSONObject info = new JSONObject();
        JSONObject info2 = null;

        try {

            info2 = new JSONObject();
            info2.put("Channels", "uint8_t");
            info.put("MotionDetectReq", info2);
            info2 = new JSONObject();
            info2.put("Channels", "uint8_t");
            info.put("VideoRecordReq", info2);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        RC4_Base64_encode_decode rc4base64 = new RC4_Base64_encode_decode();
        String encoded = rc4base64.encode3(info.toString(), "GLOPT" + pw);
        return encoded;
    }

}
