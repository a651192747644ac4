/*
 * Lets the user pick a sound for two separate settings, a ring and a motion alert, from one shared
 * list. The activity has two pages, tracked by page: page 0 shows the current choice for each
 * setting, and page 1 shows the list for whichever row was tapped. While page 1 is open, isRing
 * tells which of the two settings is being edited. Tapping a list entry plays that sound and moves
 * the check mark through choiceNum. The title bar's right button stores choiceNum through
 * Constants and returns to page 0, while back or the left button returns without saving.
 */
package com.pritevo.anycam.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.notification.INotify;
import com.pritevo.anycam.notification.NotifiyUtils;
import com.pritevo.anycam.notification.SoundNotify2;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.views.TitleBarView;

import java.util.ArrayList;
import java.util.List;

public class RingtoneActivity extends BaseActivity {
    /**
     * Display labels, one per entry in Constants.rings; their count is the adapter's row count for
     * both settings.
     */
    private List<String> StrList = new ArrayList<>();
    private TitleBarView titleBar;
    private TextView tvRingNum, tvMotionNum;
    private ListView listRing;
    /**
     * 0 while the summary page is shown and 1 while the sound list is shown; the title bar, the
     * back key and saving all branch on it.
     */
    int page;
    /**
     * True when page 1 edits the ring setting and false when it edits the motion setting; it picks
     * which Constants list is played and which setter saves.
     */
    private boolean isRing;
    /**
     * Zero-based position of the checked row; it is seeded from the stored setting when page 1
     * opens, changes on each tap, and is saved only by the right title button.
     */
    private int choiceNum;
    /**
     * Created on the first play and reused for every later one.
     */
    private NotifiyUtils notifiyUtils;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringtone);
        ExitApplication.getInstance().add(this);
        // Labels are numbered from 1, so with three rings the rows read as the ringtone string
        // followed by 1, 2 and 3.
        for (int i = 0; i < Constants.rings.size(); i++) {
            StrList.add(getString(R.string.ringtone) + (i + 1));
        }
        initView();
        initListener();
    }

    private void initView() {
        titleBar = (TitleBarView) findViewById(R.id.titlebar);
        titleBar.setTitleBarClickListener(new TitleBarHandler() {
            @Override
            public void ClickRight() {
                // The right button only acts on the list page; on page 0 its text is cleared and
                // taps do nothing.
                if (page == 1) {
                    if (isRing) {
                        Constants.setRingsNum(RingtoneActivity.this, choiceNum);
                    } else {
                        Constants.setMotionNum(RingtoneActivity.this, choiceNum);
                    }
                    // Labels are refreshed from the stored values, so they show what was actually
                    // saved; a stored index of 2 appears as the ringtone string followed by 3.
                    tvRingNum.setText(getString(R.string.ringtone) + (Constants.getRingsNum(RingtoneActivity.this) + 1));
                    tvMotionNum.setText(getString(R.string.ringtone) + (Constants.getMotionNum(RingtoneActivity.this) + 1));
                    showToast(R.string.save_success);
                    setPage0();
                }
            }

            @Override
            public void ClickLeft() {
                // On the list page the left button leaves without saving; on the summary page it
                // closes the activity.
                if (page == 1) {
                    setPage0();
                } else
                    finish();
            }
        });
        tvRingNum = (TextView) findViewById(R.id.tv_ring_num);
        tvMotionNum = (TextView) findViewById(R.id.tv_motion_num);
        tvRingNum.setText(getString(R.string.ringtone) + (Constants.getRingsNum(RingtoneActivity.this) + 1));
        tvMotionNum.setText(getString(R.string.ringtone) + (Constants.getMotionNum(RingtoneActivity.this) + 1));


        listRing = (ListView) findViewById(R.id.list2);

    }

    /**
     * Stops any sound still playing before switching the player to the new sound, so each tap
     * replaces the sound already playing.
     */
    private void play(INotify iNotify) {
        if (notifiyUtils != null) {
            stopNotify();
        }
        if (notifiyUtils != null) {
            stopNotify();
        } else {
            notifiyUtils = new NotifiyUtils();
        }
        notifiyUtils.setNotifyType(iNotify);
        notifiyUtils.startNotify();
    }

    private void stopNotify() {
        if (notifiyUtils != null) {
            notifiyUtils.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopNotify();
    }

    @Override
    protected void initListener() {
        final RingtoneAdapter adapter = new RingtoneAdapter();
        listRing.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes Constants.rings or Constants.motions, depending on
                // which setting is being edited.
                INotify iNotify=SoundNotify2.getInstance(RingtoneActivity.this, isRing
                        ? Constants.rings.get(position) : Constants.motions.get(position));
                play(iNotify);
                choiceNum = position;
                // Redraws the rows so the check mark follows the new choiceNum.
                adapter.notifyDataSetInvalidated();
            }
        });
        listRing.setAdapter(adapter);
        this.findViewById(R.id.rl_ring).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list opens with the saved ring index checked, so saving without a tap keeps
                // the current value.
                choiceNum = Constants.getRingsNum(RingtoneActivity.this);
                findViewById(R.id.page0).setVisibility(View.GONE);
                listRing.setVisibility(View.VISIBLE);
                page = 1;
                isRing = true;
                titleBar.setRightText(getString(R.string.save_));
                adapter.notifyDataSetInvalidated();
            }
        });
        this.findViewById(R.id.rl_motion).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the ring row, but it loads and edits the motion setting.
                choiceNum = Constants.getMotionNum(RingtoneActivity.this);
                findViewById(R.id.page0).setVisibility(View.GONE);
                listRing.setVisibility(View.VISIBLE);
                page = 1;
                isRing = false;
                titleBar.setRightText(getString(R.string.save_));
                adapter.notifyDataSetInvalidated();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on the list page returns to the summary instead of closing, matching the left title
        // button.
        if (keyCode == KeyEvent.KEYCODE_BACK && page == 1) {
            setPage0();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Stops playback when leaving the list so a preview does not keep sounding on the summary
     * page.
     */
    private void setPage0() {
        stopNotify();
        page = 0;
        titleBar.setRightText("");
        findViewById(R.id.page0).setVisibility(View.VISIBLE);
        listRing.setVisibility(View.GONE);
    }

    private class RingtoneAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return StrList.size();
        }

        @Override
        public Object getItem(int position) {
            return StrList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses recycled rows through the tag set by ViewHolder. The check image is visible only
         * on the row whose position equals choiceNum; on other rows it is invisible rather than
         * gone, which keeps every row the same height.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(RingtoneActivity.this, R.layout.item_ringtone, null);
                holder = new ViewHolder(convertView);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (isRing) {
                if (choiceNum == position) {
                    holder.choice.setVisibility(View.VISIBLE);
                } else {
                    holder.choice.setVisibility(View.INVISIBLE);
                }
            } else {
                if (choiceNum == position) {
                    holder.choice.setVisibility(View.VISIBLE);
                } else {
                    holder.choice.setVisibility(View.INVISIBLE);
                }
            }
            holder.tvRingtone.setText(getString(R.string.ringtone) + (position + 1));
            return convertView;
        }

        private class ViewHolder {
            TextView tvRingtone;
            ImageView choice;

            /**
             * Stores itself as the view's tag so getView can get it back for a recycled row.
             */
            ViewHolder(View view) {
                tvRingtone = (TextView) view.findViewById(R.id.tv_ringtone);
                choice = (ImageView) view.findViewById(R.id.img_choice);
                view.setTag(this);
            }
        }
    }
}
