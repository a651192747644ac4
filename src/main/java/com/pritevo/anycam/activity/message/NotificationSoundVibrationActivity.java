/*
 * Settings screen with two toggles that choose vibration instead of sound, one for doorbell alarms
 * and one for all other alarms. Each toggle writes the in-memory flag in Constants that
 * MessageActivity.play reads, then persists it through the matching Constants setter. The next
 * alarm signal therefore follows the new choice.
 */
package com.pritevo.anycam.activity.message;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.views.TitleBarView;

public class NotificationSoundVibrationActivity extends BaseActivity {
    private TitleBarView mTitlebar;
    private ToggleButton mButtonDoorbellVibrator;
    private ToggleButton mButtonOthersVibrator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitApplication.getInstance().add(this);
        setContentView(R.layout.activity_notify_sound_vibration);
        initView();
        // initView must come first, because initListener uses its views. initListener runs before
        // initData, so setChecked can fire the listeners; they then write back the value just read
        // from Constants.
        initListener();
        initData();
    }

    private void initData() {
        mTitlebar.setTitleSize(18.0F);
        mButtonDoorbellVibrator.setChecked(Constants.doorbellVibrator);
        mButtonOthersVibrator.setChecked(Constants.isVibrator);
    }

    @Override
    protected void initListener() {
        mTitlebar.setTitleBarClickListener(new TitleBarHandler() {

            @Override
            public void ClickRight() {
            }

            @Override
            public void ClickLeft() {
                finish();
            }
        });
        mButtonDoorbellVibrator.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The static flag changes first, so an alarm played right away already sees it.
                Constants.doorbellVibrator = isChecked;
                Constants.setDoorbellVibrator(NotificationSoundVibrationActivity.this, isChecked);
            }
        });

        mButtonOthersVibrator.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Constants.isVibrator = isChecked;
                Constants.setVirator(NotificationSoundVibrationActivity.this, isChecked);
            }
        });
    }

    private void initView() {
        mTitlebar = (TitleBarView) findViewById(R.id.titlebar);
        mButtonDoorbellVibrator = (ToggleButton) findViewById(R.id.button_doorbell_vibrator);
        mButtonOthersVibrator = (ToggleButton) findViewById(R.id.button_others_vibrator);
    }
}
