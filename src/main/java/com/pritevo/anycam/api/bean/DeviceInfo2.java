/*
 * Variant of DeviceInfo stored in its own "deviceinfo2" table, unique on devno instead of did,
 * with an added int localfalg column defaulting to 0.
 */
package com.pritevo.anycam.api.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "deviceinfo2", execAfterTableCreated = "CREATE UNIQUE INDEX index_deviceinfo2 ON deviceinfo2(devno)")
public class DeviceInfo2 extends DeviceInfo {
	@Column(column = "localfalg")
	protected int localfalg = 0;
}
