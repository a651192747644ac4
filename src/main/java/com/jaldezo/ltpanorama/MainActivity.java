/*
 * Runs two image-processing calls each time the activity resumes and prints their results to
 * standard output. The static block loads four native libraries when the class is initialized,
 * before onResume calls PanoramaProc and FishEyeProc. onResume first passes a hard-coded
 * two-circle image description to the panorama call. It then reads a raw resource into memory,
 * extracts fisheye parameters from it and, only if that succeeds, passes them to the 360 call.
 */
package com.jaldezo.ltpanorama;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.jaldezo.fisheye.FishEyeProc;
import com.jaldezo.fisheye.OneFisheye360Param;
import com.jaldezo.fisheye.OneFisheyeOut;
import com.taobao.accs.R;

import java.io.IOException;
import java.io.InputStream;

public class MainActivity extends Activity {

    static {
        System.loadLibrary("panorama");
        System.loadLibrary("LTPanoramaProc");
        System.loadLibrary("one_fisheye");
        System.loadLibrary("LTFishEyeProc");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.attr.actionBarDivider);
    }

    @Override
    protected void onResume() {
        super.onResume();

        PanoramaIn data = new PanoramaIn();

        // The frame is 3040x1520 with two circles of radius 750. The centers at x=760 and x=2276
        // sit near the middle of the left and right halves (3040/4=760), and y near 750 is about
        // half the height.
        data.width = 3040;
        data.height = 1520;
        data.circleCenter1X = 760;
        data.circleCenter1Y = 750;
        data.horizontalRadius1 = 750;
        data.verticalRadius1 = 750;
        data.circleCenter2X = 2276;
        data.circleCenter2Y = 754;
        data.horizontalRadius2 = 750;
        data.verticalRadius2 = 750;
        data.percent = 0.044f;

        PanoramaOut out = PanoramaProc.panoramaSphere(0, 200, data);
        System.out.println(out.percent);

        InputStream inputStream = null;
        try {
            inputStream = getResources().openRawResource(R.bool.abc_action_bar_embed_tabs);

            // The buffer is sized from available() and filled by a single read. The finally block
            // closes the stream on every path, including the early return.
            byte[] fisheyeData = new byte[inputStream.available()];
            inputStream.read(fisheyeData);

            OneFisheye360Param oneFisheye360Param = new OneFisheye360Param();

            // A non-zero result means the fisheye parameters could not be read
            int ret = FishEyeProc.getOneFisheye360Param(fisheyeData, 1280, 1024, oneFisheye360Param);
            if (ret != 0) {
                return;
            }

            // Reached only after getOneFisheye360Param returned 0.
            OneFisheyeOut oneFisheyeOut = FishEyeProc.oneFisheye360Func(100, oneFisheye360Param);

            System.out.println(oneFisheyeOut);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(com.pritevo.anycam.R.id.ALT, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only this item id is consumed here; every other item falls through to the default
        // Activity handling.
        if (id == R.integer.abc_config_activityDefaultDur) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
