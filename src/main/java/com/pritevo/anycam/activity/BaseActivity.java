/*
 * Abstract base for the app's fragment activities. It wraps each activity's context for custom
 * fonts, using one wrapper from Android 10 on and another below it. It colours the status bar on
 * every resume and offers helpers to start activities with extras, show toasts and run a callback
 * after a delay. Subclasses must supply initListener.
 */
package com.pritevo.anycam.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;

import com.pritevo.anycam.R;
import com.pritevo.anycam.handle.DelayCallback;
import com.pritevo.anycam.utils.ULog;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public abstract class BaseActivity extends FragmentActivity {

    private static final String TAG = "BaseActivity";
    Handler UIHandler;

    public boolean activityTitleShow;

    protected abstract void initListener();

    @Override
    protected void onPause() {
        super.onPause();
    }

    protected void nextActivity(Class c) {
        ULog.d("nextActivity", "startActivity " + c.toString());
        startActivity(new Intent(this, c));
    }


    /**
     * A null bundle is allowed and starts the activity with no extras.
     */
    protected void nextActivity(Class c, Bundle b) {
        ULog.d("nextActivity", "startActivity " + c.toString());
        Intent intent = new Intent(this, c);
        if (b != null) {
            intent.putExtras(b);
        }
        startActivity(intent);
    }

    protected void nextActivity(Class c, String key, String value) {
        Intent intent = new Intent(this, c);
        intent.putExtra(key, value);
        startActivity(intent);
    }

    protected void nextActivity(Class c, String key, String value, String key2, String value2) {
        Intent intent = new Intent(this, c);
        intent.putExtra(key, value);
        intent.putExtra(key2, value2);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate on the main thread, so it is bound to the main looper; the override
        // only delegates to the superclass.
        UIHandler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
            }
        };
        ULog.d(TAG, "onCreate this.getClass().getSimpleName() = " + this.getClass().getSimpleName());
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Q is API 29; the wrapper is chosen by API level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
        } else {
            super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
        }
    }

    /**
     * The callback runs on the new background thread, not the UI thread, so callers must post any
     * view change back themselves. If the thread is interrupted, the trace is printed and the
     * callback runs early.
     */
    public void Delayed(final int ms, final DelayCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(ms);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                callback.EndOfDelay();
            }

        }).start();
    }

    public void showToast(CharSequence info) {
        Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int stringId) {
        Toast.makeText(this, stringId, Toast.LENGTH_SHORT).show();
    }

    public void showToastLong(int stringId) {
        Toast.makeText(this, stringId, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume from Lollipop on. The translucent flag is cleared so the window can
        // draw its own status bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.title_bg));

            // The first child of the content view is made to fit system windows, so the layout
            // sits below the status bar. It is null when no layout has been set yet.
            View view = ((ViewGroup) findViewById(android.R.id.content))
                    .getChildAt(0);
            if (view != null) {
                ViewCompat.setFitsSystemWindows(view, true);
            }

        }
    }
}
