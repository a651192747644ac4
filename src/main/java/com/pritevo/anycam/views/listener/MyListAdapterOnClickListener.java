package com.pritevo.anycam.views.listener;

import com.pritevo.anycam.api.bean.DeviceInfo;

/**
 * Receives the clicks of a device row's settings, cloud and delete icons (MyDeviceListAdapter).
 */
public interface MyListAdapterOnClickListener {
    void onItemSetClick(DeviceInfo deviceInfo);

    void onItemCloudClick(DeviceInfo deviceInfo);

    void onItemDeleteClick(DeviceInfo deviceInfo);
}
