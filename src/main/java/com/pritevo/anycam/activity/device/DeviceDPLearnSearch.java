/*
 * Finds devices on the local network over UDP within a fixed 4000 ms window. start runs two pool
 * tasks: a receiver bound to port 6002 and a sender broadcasting a request to port 6000 every 300
 * ms; the request carries a random number from 100 to 199 that replies must echo. Accepted device
 * ids go into gidList, shared by the receiver thread and the Handler under its lock, and each new
 * id is reported to OnSearchListener. When the delayed Handler message fires, both loops stop and
 * a copy of the ids goes to OnSearchResultListener; stop cancels that message instead.
 */
package com.pritevo.anycam.activity.device;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pritevo.anycam.api.threadpool.MyThreadPool;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceDPLearnSearch {

	/**
	 * The sender's socket, replaced by a new one for every packet.
	 */
	private DatagramSocket ds;

	public interface OnSearchResultListener {
		public void SearchDPFinish(ArrayList<String> list);
	}

	private OnSearchResultListener searchResultListener;

	public void setSearchResultListener(OnSearchResultListener onSearch) {
		this.searchResultListener = onSearch;
	}

	public interface OnSearchListener {
		public void OnSearch(String gid);
	}

	private OnSearchListener searchListener;

	public void setOnSearchListener(OnSearchListener onSearch) {
		this.searchListener = onSearch;
	}

	/**
	 * Length in milliseconds of the window between start and SearchDPFinish.
	 */
	private long TIME = 4000;
	public static final int TIME_FLAG = 0;
	/**
	 * Created without a Looper argument, so it runs on the thread that constructs this object, and
	 * SearchDPFinish is delivered there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case TIME_FLAG:
				requestWifiOrder.setStop();
				receService.setStop();
				if (searchResultListener != null) {
					setSearchResultListener(searchResultListener);
					ArrayList<String> list;
					// The copy is taken under the lock because the receiver thread may still be
					// adding ids while the listener runs.
					synchronized (gidList) {
						list = new ArrayList<String>(gidList);
					}
					searchResultListener.SearchDPFinish(list);
				}
				break;

			default:
				break;
			}
		};
	};
	private ReceService receService;
	private String TAG = "DeviceDPLearnSearch";
	/**
	 * The receiver's socket; setStop closes it to end a blocked receive.
	 */
	DatagramSocket dsServic = null;
	private RequestWifiOrder requestWifiOrder;

	/**
	 * The number sent in this run's request; replies must carry the same rand_num.
	 */
	int random = 0;

	public void start() {
		// Removing the pending message first means a second start moves the deadline instead of
		// producing two SearchDPFinish calls.
		handler.removeMessages(TIME_FLAG);
		handler.sendEmptyMessageDelayed(TIME_FLAG, TIME);

		// Created on first use and cleared on every start, so each run reports only its own
		// replies.
		if (gidList == null) {
			gidList = new ArrayList<String>();
		}
		gidList.clear();
		requestWifiOrder = new RequestWifiOrder();
		receService = new ReceService();
		// nextInt(100) returns 0 to 99, so random ranges from 100 to 199.
		random = new Random().nextInt(100) + 100;
		// receive
		MyThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				receService.setStart();
				receService.reService();
			}
		});
		// request
		MyThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {

				String sendString = getFinalMessage(creatSendJson());

				requestWifiOrder.setStart();
				requestWifiOrder.sendRequestWifiOrder(sendString);
			}
		});
	}

	/**
	 * Cancels the timeout, so SearchDPFinish is not delivered, and ends both loops; the null
	 * checks allow calling stop before start.
	 */
	public void stop() {
		handler.removeMessages(TIME_FLAG);
		if (requestWifiOrder != null) {
			requestWifiOrder.setStop();

		}
		if (receService != null) {
			receService.setStop();

		}
	}

	/**
	 * Example: a 60-byte body gives "ContentLength:60" (16 bytes), padded with 34 spaces to 50,
	 * then the body; reService strips the first 50 characters the same way.
	 */
	public String getFinalMessage(String message) {
		String finalMes = "ContentLength:" + message.getBytes().length;
		while (true) {
			if (finalMes.getBytes().length >= 50) {
				break;
			}
			finalMes = finalMes + " ";
		}
		finalMes = finalMes + message;
		return finalMes;
	}

	private String creatSendJson() {
		JSONObject object = new JSONObject();
		try {
			object.put("action_code", 1005);
			object.put("rand_num", random);
			// 6002 matches the port reService binds, so devices reply to the receiver.
			object.put("client_port", 6002);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return object.toString();
	}

	class ReceService {
		boolean reFlag = true;

		/**
		 * Closing the socket makes a blocked receive throw, so the loop ends even if no further
		 * packet arrives.
		 */
		public void setStop() {
			if (dsServic != null) {
				dsServic.close();
			}
			reFlag = false;
		}

		public void setStart() {
			reFlag = true;
		}

		public void reService() {
			try {
				dsServic = new DatagramSocket(6002);
				while (reFlag) {
				byte[] buf = new byte[1024];
				StringBuffer str = new StringBuffer();
				DatagramPacket dp = new DatagramPacket(buf, buf.length);
				dsServic.receive(dp);
				// Bytes up to the first zero become one char each; a 1024-byte reply without a
				// zero is read whole.
				for (int i = 0; i < buf.length; i++) {
					if (buf[i] != 0) {
						str.append((char) buf[i]);
					} else {
						break;
					}
				}
				if (!str.toString().equals("")) {
					try {
					Log.v(TAG, str.toString());
					// A reply shorter than 50 characters throws here and that reply is
					// skipped.
					String string = str.toString().substring(50,
							str.toString().length());
					JSONObject object = new JSONObject(string);
					String gid = object.optString("device_id");
					int action_code = object.optInt("action_code");
					int rand_num = object.optInt("rand_num");
					// Only action_code 0 with a matching rand_num is accepted. Example: in a run
					// with random 142, a reply carrying rand_num 137 is ignored.
					if (action_code == 0 && rand_num == random) {
						boolean added = false;
						synchronized (gidList) {
							if (!gidList.contains(gid)) {
								gidList.add(gid);
								added = true;
							}
						}
						// OnSearch is called outside the lock and only on the first sighting of a
						// gid, on the receiver thread.
						if (added) {
						Log.v(TAG, "inner_gid=" + gid);
						if (searchListener != null) {
							setOnSearchListener(searchListener);
							searchListener.OnSearch(gid);
						}
						}
					}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				}

				// Reached when reFlag is false after a packet arrives; a close by setStop leaves
				// through the catch instead.
				if (dsServic != null) {
					dsServic.close();
				}
				dsServic = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	private ArrayList<String> gidList = null;

	class RequestWifiOrder {

		/**
		 * Volatile because the sender thread reads it, while the Handler or stop sets it from
		 * another thread.
		 */
		volatile boolean requestFlag = true;

		public void setStart() {
			requestFlag = true;
		}

		public void setStop() {
			requestFlag = false;
		}

		public void sendRequestWifiOrder(String str) {
			if (str == null) {
				return;
			}
			try {
				while (requestFlag) {
					// The broadcast address is a setting (anycam.udp.broadcast), so a run can point it here.
					InetAddress local = InetAddress
							.getByName(System.getProperty("anycam.udp.broadcast", "255.255.255.255"));
					// A fresh socket per packet, closed right after sending; if sending throws,
					// the catch closes it.
					ds = new DatagramSocket();
					DatagramPacket dp = new DatagramPacket(str.getBytes(),
							str.length(), local, 6000);
					ds.send(dp);
					ds.close();
					// With a 300 ms pause, about 14 broadcasts fit into the 4000 ms window.
					Thread.sleep(300);
				}

			} catch (Exception e) {
				if (ds != null) {
					ds.close();
				}
			}
		}

	}

}
