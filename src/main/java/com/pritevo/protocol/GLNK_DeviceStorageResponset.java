/*
 * Decodes a little-endian device storage reply: a leading int length, then 16-byte records. Each
 * record is unpacked into an inner object holding a storage index, total and remaining capacity,
 * and a reserved int. deserilize must run before the list is read, and each call replaces the
 * list.
 */
package com.pritevo.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class GLNK_DeviceStorageResponset{
		public   int  DeviceStorageListLen;
		public   List<GLNK_DeviceStorageList>  DeviceStorageList;
		public void deserilize(byte[] data){
			DeviceStorageList = new ArrayList<GLNK_DeviceStorageList>();
			ByteBuffer b = ByteBuffer.wrap(data);
			b.order(ByteOrder.LITTLE_ENDIAN);
			DeviceStorageListLen = b.getInt();
			// The length counts its own 4 bytes, so a value of 36 gives (36-4)/16 = 2 records, and
			// a length of 4 or less leaves the list empty.
			int num = (DeviceStorageListLen-4)/16;
			if(num>0){
			    for(int i=0;i<num;i++){
				   GLNK_DeviceStorageList temp = new GLNK_DeviceStorageList();
				   temp.StorageID = b.getInt();
				   temp.StorageCap = b.getInt();
				   temp.StorageCapRemain = b.getInt();
				   temp.reverse = b.getInt();
				   DeviceStorageList.add(temp);
				}
			}
			
		}

		/**
		 * This is an inner (non-static) class, so each record belongs to an enclosing response
		 * object; the shown code creates records only in deserilize.
		 */
		public class GLNK_DeviceStorageList {
			public int StorageID;// 存储卡索引
			public int StorageCap;// 存储卡总空间
			public int StorageCapRemain;// 存储卡剩余空间
			public int reverse;
		}
}
