// Replacement for the bundled topnewgrid sample's DataTools: converts dip to pixels for the screen's density.
package com.example.topnewgrid.tools;

import android.content.Context;

public class DataTools {

    public static int dip2px(Context context, float dipValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * density + 0.5f);
    }
}
