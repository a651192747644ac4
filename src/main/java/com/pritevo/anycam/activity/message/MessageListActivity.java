/*
 * Lists recent alarms from the application's alarm list, which MessageActivity fills newest first
 * and caps at eight. The adapter keeps its own copy of that list. onCreate copies it in order, and
 * each onResume, which also follows onCreate, rebuilds the copy from the current application list.
 * The title bar's right button empties both the application list and the copy; the left button
 * closes the screen.
 */
package com.pritevo.anycam.activity.message;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.views.TitleBarView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;

public class MessageListActivity extends BaseActivity {
    TitleBarView titleBar;
    private ListView listView;
    ArrayList<String> gidlist = new ArrayList<String>();
    LinkedList<AlarmMessage> data;
    MessageItemAdapter adapter;
    GlnkApplication mMyApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitApplication.getInstance().add(this);
        setContentView(R.layout.layout_message);
        titleBar = (TitleBarView) findViewById(R.id.titlebar);
        titleBar.setTitle(getResources().getString(R.string.message));
        titleBar.setRightText(getResources().getString(R.string.clear));
        titleBar.setRightTextColor(getResources().getColor(R.color.GREEN));
        titleBar.setTitleBarClickListener(new TitleBarHandler() {

            @Override
            public void ClickRight() {
                // A new empty list replaces the old one. MessageActivity's static alarList is not
                // touched, so alarms still queued on an alarm screen remain there.
                mMyApplication.setAlarmMessageList(new LinkedList<AlarmMessage>());
                adapter.dataList.clear();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void ClickLeft() {
                finish();
            }
        });
        listView = (ListView) findViewById(R.id.messagelistView);
        mMyApplication = ((GlnkApplication) getApplication());
        // This is null when no alarm screen has yet created the list, so an empty one stands in.
        data = mMyApplication.getAlarmMessageList();
        if (data == null) {
            data = new LinkedList<AlarmMessage>();
        }
        // The adapter copies the data, so later changes to the application list appear only after
        // updateMsgs.
        adapter = new MessageItemAdapter(data, false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume already runs on the UI thread, so runOnUiThread executes the refresh at once.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (adapter != null && mMyApplication != null) {
                    adapter.updateMsgs(mMyApplication
                            .getAlarmMessageList());
                }
            }
        });
    }

    public class MessageItemAdapter extends BaseAdapter {

        private LinkedList<AlarmMessage> dataList = new LinkedList<AlarmMessage>();

        public MessageItemAdapter(LinkedList<AlarmMessage> data,
                                  boolean isMessageList) {
            dataList.addAll(data);
        }

        @Override
        public int getCount() {
            return (dataList == null) ? 0 : dataList.size();
        }

        /**
         * A null or empty source leaves the current rows as they are. Otherwise the rows become
         * the distinct alarms of the source, judged by AlarmMessage equals and hashCode, in
         * HashSet iteration order rather than newest first; the first addAll is discarded by the
         * clear. Example: [A, B, A] yields two rows.
         */
        public void updateMsgs(LinkedList<AlarmMessage> linkedList) {
            if (linkedList == null || linkedList.isEmpty()) {
                return;
            }
            dataList.addAll(linkedList);
            HashSet<AlarmMessage> h = new HashSet<AlarmMessage>(linkedList);
            dataList.clear();
            dataList.addAll(h);
            notifyDataSetChanged();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(
                        getApplicationContext(),
                        R.layout.message_item_view, null);
                // The constructor stores itself as the view's tag, which getTag reads back below.
                new ViewHolder(convertView);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            // position is below dataList.size(), since getCount reports that size.
            AlarmMessage msg = dataList.get(position);
            holder.devicename.setText(msg.recordName());
            holder.message.setText(msg.type());
            holder.time.setText(msg.alarmTime());

            return convertView;
        }

        class ViewHolder {

            public ViewHolder(View convertView) {
                devicepic = (ImageView) convertView
                        .findViewById(R.id.devicepic);
                devicename = (TextView) convertView
                        .findViewById(R.id.devicename);
                message = (TextView) convertView
                        .findViewById(R.id.devicemessage);
                time = (TextView) convertView.findViewById(R.id.time);

                convertView.setTag(this);

            }

            ImageView devicepic;
            TextView devicename;
            TextView message;
            TextView time;
        }
    }

    /**
     * Returns "" when no device list is loaded, and the gid itself when no device number matches.
     */
    public String getgidname(String gid) {
        if (Constants.listServer == null) {
            return "";
        }
        int l = Constants.listServer.size();
        for (int i = 0; i < l; i++) {
            if (gid.equals(Constants.listServer.get(i).getDevno())) {
                return Constants.listServer.get(i).getDevname();
            }
        }
        return gid;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this screen from the ExitApplication registry that onCreate added it to.
        ExitApplication.getInstance().remove(this);
    }

    @Override
    protected void initListener() {

    }
}
