/*
 * Fetches nearby devices from the server and reports them to an IAroundView. loadArundData checks
 * connectivity and posts a JSON request built by JsonGenerator. It then decodes the reply and
 * either shows the device list or a message string resource saying why nothing is shown.
 */
package com.pritevo.anycam.presenter.impl;

import android.content.Context;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.IView.IAroundView;
import com.pritevo.anycam.R;
import com.pritevo.anycam.api.bean.AroundDeviceInfo;
import com.pritevo.anycam.api.network.JsonGenerator;
import com.pritevo.anycam.presenter.IAroundPresenter;
import com.pritevo.anycam.utils.HttpUtil;
import com.pritevo.anycam.utils.NetWorkUtils;

import java.util.ArrayList;

public class AroundPresenter implements IAroundPresenter
{
	private IAroundView mainView;
	private Context context;
	
	public AroundPresenter(IAroundView view,Context context)
	{
		this.mainView = view;
		this.context = context;
	}
	
	/** 加载周围视频 */
	@Override
	public void loadArundData()
	{
		
		// Without a connection no request is sent; the view gets the no-network message instead.
		if(!NetWorkUtils.isNetwordConnected(context))
		{
			mainView.showLoadingAroundResult(R.string.no_network);
			return;
		}
		
		String aroundJSONData = JsonGenerator.getInstance().getAroundJSONData();
		
		HttpUtil.getInstance().post(Constants.ServerURL + Constants.addrMap.get(Constants.GET_VLIST),
									aroundJSONData, new HttpUtil.IGetHttpResult()
		{
			@Override
			public void onGetHttpResult(String result)
			{
				String decodeString = JsonGenerator.getInstance().getDecodeString(result);
				// A null or blank decoded reply is treated as a communication error before any
				// list parsing.
				if(decodeString == null || decodeString.trim().length() < 1)
				{
					mainView.showLoadingAroundResult(R.string.err_result_communication);
					return;
				}
				
				ArrayList<AroundDeviceInfo> decodeArroundDevices = JsonGenerator.getInstance().decodeArroundDevices(decodeString);
				// A null list and an empty list both lead to the resolve-failure message, so the
				// view never receives an empty list.
				if(decodeArroundDevices != null && !decodeArroundDevices.isEmpty())
					mainView.showAroundResult(decodeArroundDevices);
				else
					mainView.showLoadingAroundResult(R.string.fail_get_resolve);
			}
		});
		
		
	}

}
