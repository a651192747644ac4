package com.pritevo.anycam.utils;

import com.pritevo.anycam.api.bean.DeviceInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class ProcessLetterUtis {
    public static ProcessLetterUtis instance;

    public static ProcessLetterUtis getInstance() {
        if (instance == null)
            instance = new ProcessLetterUtis();
        return instance;
    }

    public List<DeviceInfo> sortGidForLetter(List<DeviceInfo> gidlist,
                                             String preGid) {
        Map<String, DeviceInfo> unsortMap = new HashMap<String, DeviceInfo>();
        if (gidlist == null || gidlist.size() == 0)
            return null;
        for (DeviceInfo deviceInfo : gidlist) {
            unsortMap.put(deviceInfo.getDevname() + '\u0000' + unsortMap.size(), deviceInfo);
        }
        String[] str = new String[unsortMap.size()];
        Iterator<Entry<String, DeviceInfo>> iter = unsortMap.entrySet()
                .iterator();
        int i = 0;
        while (iter.hasNext()) {
            Entry<String, DeviceInfo> entry = iter.next();
            str[i++] = entry.getKey();
            if (i == unsortMap.size())
                break;

        }
        Arrays.sort(str, String.CASE_INSENSITIVE_ORDER);

        List<DeviceInfo> unSortGids = new ArrayList<DeviceInfo>();
        for (int j = 0; j < str.length; j++) {
            unSortGids.add(unsortMap.get(str[j]));
        }
        return unSortGids;
    }
}
