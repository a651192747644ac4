// Stand-in for the payment choice of a cloud plan (it hands over to outside payment services): it answers unpaid.
package com.pritevo.anycam.v9.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/** Shows the order it was given (extras gid, rentrid, storagerid, renttime, flag) and that nothing was paid. */
public class PaySelectActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText("Payment is not available: the order for " + getIntent().getStringExtra("gid")
                + " (" + getIntent().getStringExtra("renttime") + ") stays unpaid.");
        setContentView(text);
        setResult(RESULT_CANCELED);
    }
}
