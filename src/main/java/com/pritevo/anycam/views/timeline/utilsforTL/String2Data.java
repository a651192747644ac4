package com.pritevo.anycam.views.timeline.utilsforTL;

import com.pritevo.anycam.views.timeline.bean.Data;

/**
 * Turns a "yyyyMMddHHmmss" time string into a Data (month 1-based, as written).
 */
public class String2Data {

    public static Data string2data(String time) {
        return new Data(Integer.parseInt(time.substring(0, 4)), Integer.parseInt(time.substring(4, 6)),
                Integer.parseInt(time.substring(6, 8)), Integer.parseInt(time.substring(8, 10)),
                Integer.parseInt(time.substring(10, 12)), Integer.parseInt(time.substring(12, 14)));
    }
}
