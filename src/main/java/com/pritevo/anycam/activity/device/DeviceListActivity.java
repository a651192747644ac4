/*
 * Lists cameras, either from the "devicelist" extra or from a LAN search. Devices not yet in
 * Constants.listServer come first in green, and added ones come last in white. Tapping a device
 * that is not yet added either returns its gid to the caller with RESULT_OK or, when "whichfrom"
 * is true, opens DeviceAddActivity with it. The refresh buttons clear the list and restart
 * LanSearchIndep. onSearched2 appends each result through handler, and onSearchFinish triggers
 * REFRESH, which reorders the list, updates the count and redraws it.
 */
package com.pritevo.anycam.activity.device;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.utils.ReturnMainPage;
import com.pritevo.anycam.utils.SDKinitUtil;
import com.pritevo.anycam.views.TitleBarView;

import glnk.client.OnLanSearchListener;
import glnk.client.indep.LanSearchIndep;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DeviceListActivity extends BaseActivity implements OnLanSearchListener,View.OnClickListener{
    private  LanSearchIndep lanSearcher =null;
    boolean flag=false;
    int i=0;
    /**
     * After onCreate assigns the extra here, list is only changed in place with clear, add and
     * addAll. This matters because the adapter holds this same object and must see every change.
     */
    ArrayList<Map<String,String>> list=new ArrayList<Map<String,String>>();
    private Intent intent;
    LansearchItemAdapter adapter;
    /**
     * Chooses what a row tap does: false sends the gid back with setResult, true starts
     * DeviceAddActivity.
     */
    boolean whichflag=false;
    private static final int REFRESH = 5;
    private static final int RESEARCH = 6;
    private static final int SETCOUNT = 7;
    TitleBarView titlebar;
    ListView listview;
    TextView tv_count;
    /**
     * Holds the row count shown in tv_count; the number is written to the view only when a
     * SETCOUNT message is handled.
     */
    int count=0;

    private Handler handler=new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case RESEARCH:
                    // Restarts the LAN search. The start result is only printed.
                    int result=lanSearcher.start();
                    System.out.println("lanSearcher.start: "+result);
                    break;
                case SETCOUNT:
                    tv_count.setText(count + "");
                    break;
                case REFRESH:
                    // 未添加的设备排在前面, 已添加的排在后面
                    ArrayList<Map<String,String>> listFirstAdd=new ArrayList<Map<String, String>>();
                    ArrayList<Map<String,String>> listLastAdd=new ArrayList<Map<String, String>>();
                    // The partition keeps the original order inside each group. For example, [A
                    // added, B, C added, D] becomes [B, D, A, C].
                    for (Map<String,String> deviceMap:list) {
                        String gid=deviceMap.get("gid");
                        if (gidHaveAdded(gid)) {
                            listLastAdd.add(deviceMap);
                            continue;
                        }
                        listFirstAdd.add(deviceMap);
                    }
                    list.clear();
                    list.addAll(listFirstAdd);
                    list.addAll(listLastAdd);
                    // count is set before updateStatus queues SETCOUNT, so the view shows the new
                    // size.
                    count=list.size();
                    DialogUtil.dismissDialog();
                    updateStatus();
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitApplication.getInstance().add(this);
        ReturnMainPage.getInstance().addActivity(this);
        setContentView(R.layout.layout_devicelist);
        SDKinitUtil.initGlnkSDK();
        titlebar=(TitleBarView) findViewById(R.id.titlebar);
        titlebar.setTitle(R.string.title_adddevice);
        initListener();
        intent=getIntent();
        list= (ArrayList<Map<String, String>>) intent.getSerializableExtra("devicelist");
        // The smart Wi-Fi screen hands on bare gids (ArrayList<String>): each becomes a row map.
        for (int n = 0; n < list.size(); n++) {
            Object item = ((ArrayList<?>) list).get(n);
            if (item instanceof String) {
                Map<String, String> row = new HashMap<String, String>();
                row.put("gid", (String) item);
                list.set(n, row);
            }
        }
        whichflag=intent.getBooleanExtra("whichfrom", false);
        tv_count=(TextView) findViewById(R.id.device_count);
        tv_count.setText(list.size()+"");
        listview=(ListView) findViewById(R.id.searchitem_listview);
        // A tap on an already added device returns without doing anything.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                String gid=list.get(position).get("gid");
                if (gidHaveAdded(gid))return;
                if(!whichflag){
                    Intent intent=new Intent();
                    Log.v("test", gid);
                    intent.putExtra("lansearchresult",gid);
                    intent.setClass(getApplicationContext(), DeviceAddActivity.class);
                    setResult(RESULT_OK, intent);
                    finish();
                }else if(whichflag){
                    Intent intent=new Intent();
                    intent.putExtra("gidadd", gid);
                    intent.setClass(DeviceListActivity.this, DeviceAddActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });

        // This is the same ordering as REFRESH, applied once to the passed list before the adapter
        // is attached.
        ArrayList<Map<String, String>> listFirstAdd=new ArrayList<Map<String, String>>();
        ArrayList<Map<String, String>> listLastAdd=new ArrayList<Map<String, String>>();
        for (Map<String, String> deviceMap:list) {
            String gid=deviceMap.get("gid");
            if (gidHaveAdded(gid)) {
                listLastAdd.add(deviceMap);
                continue;
            }
            listFirstAdd.add(deviceMap);
        }
        list.clear();
        list.addAll(listFirstAdd);
        list.addAll(listLastAdd);

        adapter = new LansearchItemAdapter(list,whichflag);
        listview.setAdapter(adapter);
        Log.v("test", list.toString());
        // The searcher is only created here. It is started by the RESEARCH message, which reFresh
        // sends.
        lanSearcher=new LanSearchIndep(DeviceListActivity.this, DeviceListActivity.this);

    }
    private void reFresh() {
        // The list is emptied and redrawn. The SETCOUNT message is queued before count is reset,
        // but it is handled after reFresh returns, so the view shows 0.
        list.clear();
        adapter.notifyDataSetChanged();
        handler.sendEmptyMessage(SETCOUNT);
        count=0;
        handler.sendEmptyMessage(RESEARCH);
        DialogUtil.instance().showLoadingDialog(this, R.string.searching);
        DialogUtil.instance().showDialog();

        // The loading dialog closes after 3000 ms even if the search has not finished. REFRESH
        // also closes it when the search ends.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                DialogUtil.dismissDialog();
            }
        }, 3000);

    }
    @Override
    public void onSearched(String gid, String ip) {

    }

    @Override
    public void onSearchFinish() {
        handler.sendEmptyMessage(REFRESH);
    }

    @Override
    public void onSearched2(String gid, String ip) {
        final Map<String,String>map=new HashMap<String,String>();
        map.put("gid",gid);

        // 去掉端口号
        if (ip.contains(":")) {
            int index=ip.indexOf(":");
            ip=ip.substring(0, index);
        }
        map.put("ip", ip);
        // The add is posted so that list is only changed on the main thread. The new row is not
        // drawn until REFRESH calls notifyDataSetChanged.
        handler.post(new Runnable() {
            @Override
            public void run() {
                list.add(map);
            }
        });
    }
    @Override
    protected void onStop() {
        // The search stops whenever the activity is no longer visible. The searcher itself is
        // released only in onDestroy.
        lanSearcher.stop();
        super.onStop();
    }
    @Override
    protected void onDestroy() {
        lanSearcher.release();
        lanSearcher=null;
        super.onDestroy();
        ExitApplication.getInstance().remove(this);
    }

    public class LansearchItemAdapter extends BaseAdapter{
        private ArrayList<Map<String, String>> gidlist=null;
        private boolean which=false;
        public LansearchItemAdapter(ArrayList<Map<String, String>> gidlist,boolean whichfrom) {
            this.gidlist=gidlist;
            this.which=whichfrom;
        }
        @Override
        public int getCount() {
            // A null list shows zero rows.
            if(gidlist==null){
                return 0;
            }
            return gidlist.size();
        }
        class ViewHolder{

            TextView gid,ip;
            ImageView iv_icon;

            public ViewHolder(View convertView) {
                iv_icon = ((ImageView) convertView.findViewById(R.id.lefticon));
                gid=(TextView) convertView.findViewById(R.id.text);
                ip=(TextView) convertView.findViewById(R.id.rightitext);
                convertView.setTag(this);
            }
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
            ViewHolder holder;
            // New rows are inflated and a ViewHolder is stored as the tag; recycled rows reuse
            // that holder.
            if (convertView == null) {
                convertView = View.inflate(getApplicationContext(),
                        R.layout.lansearch_item_view, null);
                holder=new ViewHolder(convertView);

            }else{
                holder=(ViewHolder) convertView.getTag();
            }

            Map<String, String> map=gidlist.get(position);
            String gidname=map.get("gid");
            String ipname=map.get("ip");
            // The colour depends on whether the gid is already added, matching the order set by
            // REFRESH.
            boolean isadd=gidHaveAdded(gidname);
            String gidnickname=getgidname(gidname);

            if (!isadd) {
                holder.gid.setText((gidname));
                holder.gid.setTextColor(getResources().getColor(R.color.GREEN));
                holder.ip.setText(ipname);
                holder.ip.setTextColor(getResources().getColor(R.color.GREEN));
            }else {
                holder.gid.setText((gidname));
                holder.gid.setTextColor(getResources().getColor(R.color.background_white));
                holder.ip.setText(ipname);
                holder.ip.setTextColor(getResources().getColor(R.color.background_white));
            }
            return convertView;
        }

    }
    private void updateStatus() {
        handler.sendEmptyMessage(SETCOUNT);
        adapter.notifyDataSetChanged();
    }
    public String getgidname(String gid){
        // Compares case-insensitively with each getDevno and returns the first match's getDevname.
        // If listServer is null or nothing matches, it returns the gid itself.
        if (Constants.listServer==null) {
            return gid;
        }
        int n=Constants.listServer.size();
        for (int i = 0; i < n; i++) {
            if (gid.equalsIgnoreCase(Constants.listServer.get(i).getDevno())) {
                return Constants.listServer.get(i).getDevname();
            }
        }
        return gid;
    }
    public boolean gidHaveAdded(String gid){
        // Compares the gid case-insensitively with each getDevno; it returns false when listServer
        // is null.
        if (Constants.listServer==null) {
            return false;
        }
        int n=Constants.listServer.size();
        for (int i = 0; i < n; i++) {
            if (gid.equalsIgnoreCase(Constants.listServer.get(i).getDevno())) {
                return true;
            }
        }
        return false;
    }
    @Override
    protected void initListener() {
        // Both the refresh text and its image run reFresh.
        findViewById(R.id.refresh).setOnClickListener(DeviceListActivity.this);
        findViewById(R.id.refreshImg).setOnClickListener(DeviceListActivity.this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.refresh:
                reFresh();
                break;
            case R.id.refreshImg:
                reFresh();
                break;
            default:
                break;
        }
    }

}
