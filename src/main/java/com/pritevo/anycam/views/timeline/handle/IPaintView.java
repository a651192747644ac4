/*
 * Declares one callback taking a TIME, an int reason and a Data instant.
 */
package com.pritevo.anycam.views.timeline.handle;

import com.pritevo.anycam.views.timeline.bean.Data;
import com.pritevo.anycam.views.timeline.utilsforTL.TIME;

public  interface IPaintView {
    void jumped( TIME t, int reason, Data data);
}
