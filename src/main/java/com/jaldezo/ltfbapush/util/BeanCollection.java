package com.jaldezo.ltfbapush.util;

import java.util.HashMap;
import java.util.List;

/**
 * Request beans of the alarm-push server. They are sent as JSON with the field names as written.
 */
public class BeanCollection {

	/** One push-setting request: act_type "5" register, "3" modify, "1" resume, "2" cancel. */
	public static class AlarmSetBean {
		public String act_type;
		public int push_mode;
		public String phone_type;
		public String phone_lang;
		public String account;
		public String log_sys_id;
		public String phone_imei;
		public List<DeviceBean> dev_list;
		public String popupActivity;
		public int parse_type;
		public String app_expansion;
		public String web_expansion;
		public String pem;
		public HashMap<String, TokenBean> app_token_list;
	}

	/** One device whose alarms are pushed; switch_state "1" on, "0" off. */
	public static class DeviceBean {
		public String gid;
		public String company_id;
		public String gid_name;
		public String alarm_type;
		public int push_mode;
		public String switch_state = "0";
	}

	/** The token of one push channel. */
	public static class TokenBean {
		public String app_key;
		public String app_token;
		public String push_platform;
		public int push_mode;

		@Override
		public String toString() {
			return "TokenBean{app_key=" + app_key + ", app_token=" + app_token
					+ ", push_platform=" + push_platform + ", push_mode=" + push_mode + "}";
		}
	}
}
