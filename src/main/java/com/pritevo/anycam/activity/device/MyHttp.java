/*
 * Sends a POST request with a text body to a path under Constants.ServerURL on a background
 * AsyncTask and passes the response text to a MyHttpCallBack on the UI thread. The constructor
 * stores the path and body, startPost hands them to HttpTask, doInBackground calls HttpPost, and
 * onPostExecute delivers the result. The result is an empty string on a non-200 status or an I/O
 * error. Static helpers read named string fields from JSON objects or arrays, optionally
 * Base64-decoding and RC4-decrypting each value with the class key or a given key. The remaining
 * static methods encrypt strings the same way and check user input, returning 0 on success and
 * negative codes on failure.
 */
package com.pritevo.anycam.activity.device;

import android.os.AsyncTask;
import android.util.Log;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.utils.Base64;
import com.pritevo.anycam.utils.RC4Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyHttp {

	/**
	 * Path suffix appended to Constants.ServerURL; together with postChar it is fixed at
	 * construction and sent by startPost.
	 */
	private String Suffix;
	private String postChar;
	
	public MyHttp(MyHttpCallBack mListener, String suffix, String postChar) {
		this.mListener = mListener;
		this.Suffix = suffix;
		this.postChar = postChar;
		this.isUpdate = false;
	}

	/**
	 * Default key for encryption, decryption and parseJSONDecryption whenever no key argument is
	 * given.
	 */
	private static final String RC4_KEY = "RC4_KEY_PLACEHOLDER";

	private MyHttpCallBack mListener;
	/**
	 * Set through setIsUpdateRelateRequst; the constructor resets it to false.
	 */
	private boolean isUpdate = false;
	
	public void setIsUpdateRelateRequst(boolean isUpdate){
		this.isUpdate = isUpdate;
	}

	public interface MyHttpCallBack {
		void onGetHttpResult(String result);
	}
	
	public void startPost() {
		// An AsyncTask instance can execute only once, so each call creates a fresh HttpTask and
		// may be repeated.
		new HttpTask().execute(Suffix, postChar);
	}
	
	class HttpTask extends AsyncTask<String, Integer, String> {

	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	    }
	 
	    @Override
	    protected String doInBackground(String... params) {
	    	// params[0] is the path suffix and params[1] the body, in the order startPost passes
	    	// them.
	    	return HttpPost(params[0], params[1]);
	    }
	    @Override
	    protected void onProgressUpdate(Integer... values) {
	        super.onProgressUpdate(values);
	    }
	 
	    @Override
	    protected void onPostExecute(String result) {
	        super.onPostExecute(result);
	        Log.e("", "result:" + result);
	        // Runs on the UI thread; result is the empty string when the status was not 200 or an
	        // IOException occurred.
	        mListener.onGetHttpResult(result);
	    }
	}
	
	private String HttpPost(String Url,String postChar){
		HttpURLConnection conn=null;
        try {
        	// The suffix is appended as is, so it must carry any separator the server URL needs.
        	Url = Constants.ServerURL+Url;
        	
        	Log.e("", "post url:" + Url);
        	Log.e("", "post char:" + postChar);
        	
        	URL preSURL=new URL(Url);
        	
    		// Body bytes use the platform default charset.
    		byte[] EntityData =postChar.getBytes();//生成字节数组
    		
    		//尝试发送请求
			conn=(HttpURLConnection) preSURL.openConnection();
			// 10 s to connect and 10 s to read; a timeout surfaces as an IOException and yields an
			// empty result.
			conn.setConnectTimeout(10*1000);
			conn.setReadTimeout(10*1000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);
			// The body has to be written and the stream closed before getResponseCode, which sends
			// the request and waits for the reply.
			OutputStream outputStream=conn.getOutputStream();
			outputStream.write(EntityData);//发送数据
			outputStream.close();
			
			int code=conn.getResponseCode();//响应码
    		Log.e("", "http res:" + code);
			// Only 200 reads the body; any other code falls through to the empty-string return
			// after finally has run.
			if(code==200){
				InputStream inputStream=conn.getInputStream();//请求网络获取响应流数据
				return dealResponseResult(inputStream);//处理数据
			}
        } catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, including the return at 200, after dealResponseResult has
			// already read and closed the stream.
			if(conn!=null){
				conn.disconnect();
			}
		}
        return "";
	}
	
	/**
	 * Reads into memory in chunks of up to 1024 bytes until the end of the stream, always closes
	 * the stream, and decodes with the default charset; e.g. a 2500-byte body can arrive as 1024,
	 * 1024 and 452 bytes. A read error gives an empty string.
	 */
	public static String dealResponseResult(InputStream inputStream) { 
        String resultData = null;      //存储处理结果  
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();  
        byte[] data = new byte[1024];  
        int len = 0;  
        try {  
            while((len=inputStream.read(data)) != -1) {  
                byteArrayOutputStream.write(data, 0, len);  
            }  
        } catch (IOException e) {  
            e.printStackTrace();  
            return "";
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }  
        resultData = new String(byteArrayOutputStream.toByteArray());    
        return resultData;  
    }   
	
	 /**
	  * Builds an HttpPost for a fixed host plus the given path and runs it with the Apache client,
	  * with a 15 s connect and 10 s socket timeout. It returns the body on 200; another status or
	  * a protocol or I/O error returns null, and an IllegalArgumentException returns an empty
	  * string.
	  */
	 private String HttpGet(String surl) {
			String If_url = "http://server.example"+surl;
			// Removes every whitespace character, e.g. spaces inside the path, before the request
			// is built.
			If_url = replaceBlank(If_url);
			Log.e("", "request http url:" + If_url);
			String resulet = "";
			HttpPost httpRequest = null;
			HttpResponse httpResponse = null;
			HttpClient httpclient = null;
			// 获取HttpClient对象
			try {
				httpRequest = new HttpPost(String.valueOf(If_url));
				HttpParams httpParameters = new BasicHttpParams();
				int timeOut = 15000;
				int socketTimeout = 10 * 1000;
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						timeOut);
				HttpConnectionParams.setSoTimeout(httpParameters, socketTimeout);
				httpclient = new DefaultHttpClient(httpParameters);
				httpResponse = httpclient.execute(httpRequest);

				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// 取出返回字符串
					resulet = EntityUtils.toString(httpResponse.getEntity());
					Log.e("", "http response succ:" + resulet);

				} else {
					return null;
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e1) {
				e1.printStackTrace();
				return null;
			} catch (IOException e1) {
				e1.printStackTrace();
				return null;
			}

			resulet.replace("\r", "");
			return resulet;
		}
	 
	    /**
	     * Splits on a literal delimiter, not a regex, and keeps empty pieces; e.g. split("a,,b",
	     * ",") yields "a", then "", then "b", and a string without the delimiter yields a
	     * one-element array. A null string or delimiter returns null.
	     */
	    public static String[] split(String a,String delim) {
	        if (a == null || delim == null) {
	            return null;
	        }
	        ArrayList<String> ar = new ArrayList<String>();
	        int i = -1;
	        while ((i = a.indexOf(delim)) != -1) {
	            ar.add(a.substring(0, i));
	            a = a.substring(i + delim.length());
	        }
	        ar.add(a);
	        return  ar.toArray(new String[0]);
	    }

		@SuppressWarnings("unused")
		private static String replaceBlank(String str) {
			String dest = "";
			if (str!=null) {
				Pattern p = Pattern.compile("\\s|\r|\n");
				Matcher m = p.matcher(str);
				dest = m.replaceAll("");
			}
			return dest;
		}
		
		private static String StringFilter(String str) {
			String regEx = "[`~!@#$%^&*()+|{}':;',\\[\\]<>/?~\ufffd\ufffd@#\ufffd\ufffd%\ufffd\ufffd\ufffd\ufffd&*\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd+|{}\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd]-_";
			Pattern p = Pattern.compile(regEx);
			Matcher m = p.matcher(str);
			return m.replaceAll("").trim();
		}
		
		public static void parseJSON(String[] str){
			
		}
		
		/**
		 * 加密
		 * @param value
		 * @return
		 */
		public static String encryption(String value) {
			// Null gives an empty string; otherwise the default-charset bytes are RC4-encrypted
			// with RC4_KEY and Base64-encoded, and any exception also yields an empty string.
			if(value == null)
				return "";
			try {
				return new String(Base64.encode(RC4Test.RC4(value.getBytes(), RC4_KEY)));
			} catch (Exception e) {
				e.printStackTrace();
				return "";
			}
		}
		/**
		 * 加密
		 * @param value
		 * @return
		 */
		public static String encryption(String value, String KEY) {
			// Same as the one-argument form but uses the caller's key; decryption must use that
			// same key to get the text back.
			if(value == null)
				return "";
			try {
				return new String(Base64.encode(RC4Test.RC4(value.getBytes(), KEY)));
			} catch (Exception e) {
				e.printStackTrace();
				return "";
			}
		}
		/**
		 * 解密
		 * @param value
		 * @return
		 * @throws UnsupportedEncodingException 
		 */
		public static String decryption(String value) throws UnsupportedEncodingException {
			// Reverses encryption: Base64-decode, then RC4 with the same key. Null or empty input
			// gives an empty string; exceptions from the helpers reach the caller.
			if(value != null && value.length() > 0){
				String temp = new String(RC4Test.RC4(Base64.decode(value.getBytes()), RC4_KEY));
				return temp;
			}else{
				return "";
			}
		}
		/**
		 * 解密
		 * @param value
		 * @return
		 * @throws UnsupportedEncodingException 
		 */
		public static String decryption(String value, String KEY) throws UnsupportedEncodingException {
			// Same as the one-argument form but uses the caller's key.
			if(value != null && value.length() > 0){
				String temp = new String(RC4Test.RC4(Base64.decode(value.getBytes()), KEY));
				return temp;
			}else{
				return "";
			}
		}
		
		/**
		 * 解密JSON数据
		 * @return
		 */
		public static String[] parseJSONDecryption(String Json,String[] key){
			// A leading byte-order mark is removed before parsing.
			if(Json != null && Json.startsWith("\uFEFF")){
				Json = Json.substring(1);
			}
			
			// One slot per key, in key order. A slot stays null when its field is missing or fails
			// to decrypt, and every slot stays null when the text does not parse as an object;
			// e.g. keys a and b against an object holding only a give the decrypted a and null.
			String[] msg = new String[key.length];
			try{
				JSONObject subObj = new JSONObject(Json);
				for (int i = 0; i < key.length; i++)
				{
					try
					{
						msg[i] = MyHttp.decryption(subObj.getString(key[i]));
					}
					catch (Exception e){
						e.printStackTrace();
					}
				}
			}
			catch (Exception e){
				e.printStackTrace();
			}
			Log.e("", "Decryption value:" + Arrays.toString(msg));
			return msg;
		}
		/**
		 * 解密JSON数据
		 * @return
		 */
		public static String[] parseJSONDecryption(String KEY,String Json,String[] key){
			// Same as the two-argument form but decrypts with KEY; note the key comes first, then
			// the JSON text.
			if(Json != null && Json.startsWith("\uFEFF")){
				Json = Json.substring(1);
			}
			
			String[] msg = new String[key.length];
			try{
				JSONObject subObj = new JSONObject(Json);
				for (int i = 0; i < key.length; i++)
				{
					try
					{
						msg[i] = MyHttp.decryption(subObj.getString(key[i]), KEY);
					}
					catch (Exception e){
						e.printStackTrace();
					}
				}
			}
			catch (Exception e){
				e.printStackTrace();
			}
			Log.e("", "Decryption value:" + Arrays.toString(msg));
			return msg;
		}
		/**
		 * 解析JSON数据
		 * @return
		 */
		public static String[] parseJSON(String Json,String[] key){
			if(Json != null && Json.startsWith("\uFEFF")){
				Json = Json.substring(1);
			}
			
			// Same slot rules without decryption; getString turns numbers and booleans into their
			// text form.
			String[] msg = new String[key.length];
			try{
				JSONObject subObj = new JSONObject(Json);
				for (int i = 0; i < key.length; i++)
				{
					try
					{
						msg[i] = subObj.getString(key[i]);
					}
					catch (Exception e){
						e.printStackTrace();
					}
				}
			}
			catch (Exception e){
				e.printStackTrace();
			}
			Log.e("", "Decryption value:" + Arrays.toString(msg));
			return msg;
		}
		/**
		 * 解析JSON数据
		 * @return
		 */
		public static String[][] parseJSONArray(String JsonArray,String[] key){
			
			int l1,l2;
			// records stays null when the text is not a JSON array; otherwise it has one row per
			// element and one column per key, e.g. 3 elements and 2 keys give 3 by 2. A missing
			// field leaves its cell null, and an element that is not an object ends both loops
			// through the outer catch, leaving later rows null.
			String[][] records = null;
			try {
				JSONArray JsonA = new JSONArray(JsonArray);
				l1 = JsonA.length();
				l2 = key.length;
				records = new String[l1][l2];
				for (int i = 0; i < l1; i++) {
					JSONObject temp = (JSONObject) JsonA.opt(i);
					for (int j = 0; j < key.length; j++)
					{
						try {
							records[i][j] = temp.getString(key[j]);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.e("", "Decryption value:" + Arrays.toString(records));
			return records;
		}
		/**
		 * 判断端口号是否合法 由1到10位数字组成
		 * @param str
		 * @return 0 合法 -1 长度不符 -2 非数字
		 */
		public static int portVerification(String str) {
			// 端口长度为1～10位
			if (str.length() >= 1 && str.length() <= 10) {
				// Returns -1 when the length is outside 1 to 10, -2 when any character is not a
				// digit, else 0; e.g. "8080" gives 0, "80a" gives -2 and "" gives -1.
				if (!str.matches("[0-9]+")) {// 端口号为非负数
					return -2;
				}
			} else {
				return -1;
			}
			return 0;
		}
		/**
		 * 判断是否为空 和是否有空格
		 * @param str
		 * @param strLengthArray
		 * @return -1 空 -2 超长或过短
		 */
		public static int spaceVerification(String str,int[] strLengthArray) {
			// The space check comes before the length check, so a string with a space returns -1
			// whatever its length. strLengthArray holds the inclusive minimum and maximum, e.g. 6
			// and 16 reject 5 or 17 characters with -2.
			String ipStr = " ";
			for (int i = 0; i < str.length(); i++) {
				if (ipStr.indexOf(str.charAt(i)) >= 0) {// 是否出现空字符。
					return -1;
				}
			}

			if (str.length() < strLengthArray[0] || str.length() > strLengthArray[1]) {// 超长或过短。
				return -2;
			}
			return 0;
		}
		/**
		 * 判断邮箱是否合法 是否为空
		 * @param email
		 * @return -1为空，-2为格式非法
		 */
		public static int mailBoxVerification(String email) {
			// Returns -1 for an empty string, -2 when isEmail rejects it, else 0.
			if (email.length() == 0) {// 邮箱地址为空
				return -1;
			}
			if (!isEmail(email)) {// 非法的邮箱地址
				return -2;
			}
			return 0;
		}
		/**
		 * 判断账号是否为10位数字
		 * @param str
		 * @return -1 位数不匹配 -2 非10位数字
		 */
		public static int accountVerification(String str) {
			// Length is checked first, so a 9-digit string gives -1 and a 10-character string with
			// a letter gives -2.
			if (str.length() != 10) {// 账号位数不匹配
				return -1;
			}
			if (!str.matches("[0-9]+")) {// 账号为非负数
				return -2;
			}
			return 0;
		}
		/**
		 * 判断是否为合法的邮箱地址
		 * @param email
		 * @return 合法 返回true，不合法 返回false
		 */
		private static boolean isEmail(String email) {
			// The whole string must match: letters, digits or underscore before @, then one or
			// more labels each ending in a dot, then at least two lowercase letters, so an
			// uppercase ending fails.
			Pattern p = Pattern.compile("\\w+@([\\w-]+\\.)+[a-z]{2,}");// 定义正则表达式
			Matcher m = p.matcher(email);// 通过验证，取得匹配结果
			return m.matches();
		}
}
