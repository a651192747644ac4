/*
 * Binds a list of DeviceInfo records to recycled row views that show device number, name, an owner
 * badge, an unseen-alarm count, a snapshot picture and an online or offline icon. updatelist
 * replaces the records and recounts unseen AlarmMessage rows from the local database per gid.
 * updateRealPics and updateRealStatus swap in maps of picture paths and status codes. Each of
 * these ends with notifyDataSetChanged, so getView always reads whichever maps were set last.
 * Cloud, settings and delete taps go to the registered MyListAdapterOnClickListener, while the
 * alarm button opens DeviceAlarmMessageActivity itself.
 */
package com.pritevo.anycam.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.message.AlarmMessage;
import com.pritevo.anycam.activity.message.DeviceAlarmMessageActivity;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.image.ImageDowloader;
import com.pritevo.anycam.utils.ULog;
import com.pritevo.anycam.views.listener.MyListAdapterOnClickListener;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 设备列表的适配器
 */
public class MyDeviceListAdapter extends BaseAdapter {
    private static String TAG = "MyDeviceListAdapter";
    private Context mContext = null;
    List<DeviceInfo> list;
    ArrayList<Integer> statuslist;
    BitmapUtils bitmapUtils;
    ArrayList<String> path;
    ArrayList<String> picname;
    private ImageDowloader dowloader = null;
    /**
     * Unseen alarm count per gid, rebuilt from scratch by each updatelist call with a non-null
     * list; getView looks it up with the device number as stored, not lower-cased.
     */
    private HashMap<String, Integer> alarm_Map = new HashMap<>();
    private HashMap<String, String> picsMap; //实时显示图片
    /**
     * Keys are device numbers as stored, not lower-cased; values are decimal status strings that
     * getView parses.
     */
    private HashMap<String, String> statusMap;//实时显示状态
    private MyListAdapterOnClickListener myListAdapterOnClickListener;
    //弹Item时候用
    private int itemHeight;
    /**
     * When true, getView forces every row container and its picture to itemHeight; when false,
     * rows keep the heights from the layout.
     */
    private boolean itemHeightIsUpdate;
    public boolean isInit;
    private ListView mylistView;
    private boolean updatePic;
    private int start_index;
    private int end_index;

    /**
     * Keeps the list and the ListView by reference; the picture and status maps stay null until
     * their update methods run, so rows first show the default picture and the offline icon.
     */
    public MyDeviceListAdapter(ArrayList<Integer> status, List<DeviceInfo> list,Context mContext,ArrayList<String> path,ArrayList<String> picname,ListView mylistView ) {
        this.mContext = mContext;
        this.list = list;
        this.statuslist = status;
        bitmapUtils = new BitmapUtils(mContext);
        this.path = path;
        this.picname = picname;
        this.mylistView = mylistView;
    }

    /**
     * Same as the other constructor but without a ListView, and it also clears isInit.
     */
    public MyDeviceListAdapter(ArrayList<Integer> status, List<DeviceInfo> list,Context mContext,ArrayList<String> path,ArrayList<String> picname) {
        this.mContext = mContext;
        this.list = list;
        this.statuslist = status;
        bitmapUtils = new BitmapUtils(mContext);
        this.path = path;
        this.picname = picname;
        isInit=false;
    }

    public int getItemHeight() {
        return itemHeight;
    }

    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }

    public boolean isItemHeightIsUpdate() {
        return itemHeightIsUpdate;
    }

    public void setItemHeightIsUpdate(boolean itemHeightIsUpdate) {
        this.itemHeightIsUpdate = itemHeightIsUpdate;
    }

    public void setMyListAdapterOnClickListener(MyListAdapterOnClickListener myListAdapterOnClickListener) {
        this.myListAdapterOnClickListener = myListAdapterOnClickListener;
    }

    /**
     * 更新List
     *
     * @param deviceInfos
     */
    public void updatelist(List<DeviceInfo> deviceInfos) {
        DbUtils db = DbUtils.create(mContext.getApplicationContext());
        // A null list empties the adapter but leaves alarm_Map as it was, so badges from the last
        // count are kept for later lists.
        if (deviceInfos == null) {
            list = new ArrayList<DeviceInfo>();
            notifyDataSetChanged();
            return;
        }
        list = deviceInfos;
        List<AlarmMessage> alarmmessages_list = null;
        // Counts are rebuilt rather than added to, so messages gone from the database since the
        // last call no longer count.
        alarm_Map = new HashMap<>();
        try {
            // On a DbException the result stays null, the counting loop is skipped and every
            // device ends up with no badge.
            alarmmessages_list = db.findAll(AlarmMessage.class);

        } catch (DbException e) {
            e.printStackTrace();
        }
        if (alarmmessages_list != null) {
            for (AlarmMessage alarmMessage : alarmmessages_list) {
                String gid = alarmMessage.getGid();
                // Seen messages are skipped; for example, four messages with gid A, one of them
                // seen, give A a count of 3.
                if (alarmMessage.issee()) continue;
                Integer integer = alarm_Map.get(gid);
                if (integer != null) {
                    Integer integer1 = ++integer;
                    alarm_Map.put(gid, integer1);
                } else {
                    alarm_Map.put(gid, 1);
                }
            }

        }
        notifyDataSetChanged();
    }
    
    /**
     * Keys are lower-cased device numbers and values are image file paths. Only the map reference
     * is kept.
     */
    public void updateRealPics(HashMap<String, String> picsMap) {

        this.picsMap = picsMap;
        updatePic = true;
        notifyDataSetChanged();
    }
    public void updateRealStatus(HashMap<String,String> statusMap ) {
        // Replacing the status map also clears isInit and updatePic; the picture map is kept.
        isInit = false;
        updatePic = false;
        this.statusMap = statusMap;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView can be drawn before updatelist is called.
        if(list == null)
            return 0;
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }
    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot, not the device, when the list
        // changes.
        return position;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row builds a ViewHolder, which stores itself as the view's tag; a recycled row
        // gets it back from that tag.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_devicelist, null);
            holder = new ViewHolder(convertView);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (itemHeightIsUpdate) {//弹开item时候要用
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            layoutParams.height = itemHeight;
            holder.itemView.setLayoutParams(layoutParams);
            ViewGroup.LayoutParams layoutParams1 = holder.iv_icon.getLayoutParams();
            layoutParams1.height = itemHeight;
            holder.iv_icon.setLayoutParams(layoutParams1);
        }
        // Listeners are set again on every bind because a recycled view may have served another
        // position; each calls list.get(position) at tap time, so it reads the list current then.
        holder.itemCloud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myListAdapterOnClickListener != null) {
                    myListAdapterOnClickListener.onItemCloudClick(list.get(position));
                }
            }
        });
        holder.itemSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myListAdapterOnClickListener != null) {
                    myListAdapterOnClickListener.onItemSetClick(list.get(position));
                }
            }
        });
        holder.itemDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myListAdapterOnClickListener != null) {
                    myListAdapterOnClickListener.onItemDeleteClick(list.get(position));
                }
            }
        });
        holder.address.setText(list.get(position).getDevno());
        holder.dName.setText(list.get(position).getDevname());
        
        // The owner badge shows only when the owner flag is the string 1 and the device number
        // contains lower-case gw; both branches set visibility because a recycled row may carry
        // the other state.
        if (list.get(position).getOwnerflag().equals("1") && list.get(position).getDevno().contains("gw")) {
            View view = convertView.findViewById(R.id.owner);
            view.setVisibility(View.VISIBLE);
        }else {
            View view = convertView.findViewById(R.id.owner);
            view.setVisibility(View.GONE);
        }
        final String devNo = list.get(position).getDevno();
        // The picture map is keyed by lower-cased device numbers (FragmentDeviceList.updatepic).
        String path = picsMap != null ? picsMap.get(devNo.toLowerCase()) : null;//图片路径
        // A missing or zero count hides the badge, which also clears a badge left on a recycled
        // row.
        Integer integer = alarm_Map.get(devNo);
        if (integer == null) holder.tvAlarmCount.setVisibility(View.GONE);
        else if (integer == 0) holder.tvAlarmCount.setVisibility(View.GONE);
        else {
            holder.tvAlarmCount.setText(integer + "");
            holder.tvAlarmCount.setVisibility(View.VISIBLE);
        }
        holder.itemAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, DeviceAlarmMessageActivity.class);
                intent.putExtra("gid", devNo);
                // NEW_TASK lets the start work even when mContext is not an Activity context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });
        // Without a path the default drawable is set, so a recycled row does not keep another
        // device's picture.
        if (path == null) {
            holder.iv_icon.setImageResource(R.drawable.testlist2);
        }
        if (path != null){
            ULog.d(TAG,"getView path = "+path);
            Uri uri = Uri.parse("file:///" + path);
            holder.iv_icon.setImageURI(uri);
        }
        // Status 0 is used when there is no map, no entry or an empty string, and it falls to the
        // offline icon; only 1, 2 and 3 show online, so "2" gives online while "-5400" or "7" give
        // offline.
        int status = 0 ;
        if(statusMap!=null){
            String value  = statusMap.get(devNo);
            if (value != null && !value.equals("")) {
                status = Integer.valueOf(value);
            }
        }
        switch (status){
            case 3://在线
            case 2://在线
            case 1://在线
                holder.status.setImageResource(R.drawable.online);
                break;
            case -1://离线
            case -2://离线
            case -5400://离线
                holder.status.setImageResource(R.drawable.offine);
                break;
            default:
                holder.status.setImageResource(R.drawable.offine);
                break;
        }
        return convertView;
    }

    public void updatepic(ArrayList<String> path, ArrayList<String> picname) {
    }

    public void updatestatus(ArrayList<Integer> statuslist) {
    }

    /**
     * Holds a row's child views, looked up once per inflated row; the constructor tags the row
     * with itself, which getView relies on for recycled rows.
     */
    public class ViewHolder{
        ImageView iv_icon,status,itemDelete,itemCloud,itemSet,itemAlarm;
        TextView address,dName,tvAlarmCount;
        View itemView;
        public ViewHolder(View view) {
            this.iv_icon = (ImageView) view.findViewById(R.id.picture);
            this.address = (TextView) view.findViewById(R.id.address);
            this.status = (ImageView)view.findViewById(R.id.status);
            this.dName = (TextView) view.findViewById(R.id.dname);
            this.itemCloud = (ImageView) view.findViewById(R.id.item_cloud);
            this.itemSet = (ImageView) view.findViewById(R.id.item_set);
            this.itemDelete = (ImageView) view.findViewById(R.id.item_delete);
            this.itemAlarm = (ImageView) view.findViewById(R.id.item_alarm);
            tvAlarmCount = (TextView) view.findViewById(R.id.item_alarmnum);
            this.itemView = view.findViewById(R.id.RelaEachList);
            view.setTag(this);

        }
    }



}
