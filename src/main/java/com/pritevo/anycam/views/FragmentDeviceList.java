/*
 * Shows the user's cameras as a list, with each row's online status and latest snapshot, and
 * handles opening, editing and deleting a device. The device list lives in the shared static
 * Constants.listServer. It is filled from the local DeviceInfo table when the user is not logged
 * in, or through Constants.getListInInfo2 in NoLogin mode, and it is always sorted through
 * ProcessLetterUtis before it reaches the adapter. Statuses come from a "status" SharedPreferences
 * file and from local broadcasts, and pictures come from a scan of the snapshot folder. Both are
 * merged into the adapter through a main-thread Handler, whose UPDATE_STATE_FLAG message is
 * scheduled one second after onResume and after every status change.
 */
package com.pritevo.anycam.views;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.pritevo.anycam.Constants;
import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.device.DeviceEditActivity;
import com.pritevo.anycam.activity.main.MainActivity;
import com.pritevo.anycam.activity.video.GlnkPlayActivity;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.bean.DeviceInfo2;
import com.pritevo.anycam.api.network.returnCodeResolve;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.image.BitMapLruCacheHelper;
import com.pritevo.anycam.image.FileCacheUtils;
import com.pritevo.anycam.utils.DeviceStatusManager;
import com.pritevo.anycam.utils.DialogAllCueUtils;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.PackageUtil;
import com.pritevo.anycam.utils.ProcessLetterUtis;
import com.pritevo.anycam.utils.ULog;
import com.pritevo.anycam.views.listener.MyListAdapterOnClickListener;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import glnk.client.GlnkClient;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Acts as the adapter's row listener, so the settings, cloud and delete buttons inside each row
 * call back into the methods that implement MyListAdapterOnClickListener.
 */
public class FragmentDeviceList extends Fragment implements MyListAdapterOnClickListener {

    /**
     * Bundle key under which onSaveInstanceState stores deviceType and from which initView
     * restores it.
     */
    private static final String KEY_CONTENT = "TestFragment:Content";
    private static final String TAG = "FragmentDeviceList";
    private ListView mListView;
    private String deviceType;
    private ArrayList<Integer> statuslist = new ArrayList<Integer>();
    /**
     * Static, so statuses outlive this fragment and are shared by every instance: keyed by device
     * number, each value is the status integer written as a decimal string, such as "1".
     */
    public static HashMap<String, String> mGidStatus = new HashMap<String, String>();
    /**
     * Keys are the lower-cased file name cut at its last '_', and values are the file path. Lookups
     * lower-case the device number to match.
     */
    private HashMap<String, String> mGidPics = new HashMap<String, String>();
    private DbUtils utils;
    private View emptyFrame;
    private LinearLayout btnAddDevice;
    private Context context;
    private String triggertype;
    private boolean isCloudRecordEnable;
    private LocalBroadcastManager localBroadcastManager;
    private boolean isUseing;
    private boolean noConintue;
    /**
     * The device last tapped for playback, or the device picked for deletion while logged in; the
     * delete reply in the handler's case 1 deletes the local row by this object's devno, not by
     * the gid in the reply.
     */
    private DeviceInfo info;

    /**
     * Holds the device number of the row last opened for playback.
     */
    String gidpaly = "";

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mAdapter == null) {
            return;
        }

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mAdapter.setItemHeightIsUpdate(true);
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            int heightPx = dm.heightPixels;
            int height = heightPx - Constants.dp2px(110, getActivity());
            mAdapter.setItemHeight(height);

        } else {
            mAdapter.setItemHeightIsUpdate(true);
            mAdapter.setItemHeight(Constants.dp2px(250, getActivity()));
        }
        // The sorted list is pushed again after the height change, so the adapter receives the new
        // height together with fresh data.
        if (mAdapter != null) {
            mAdapter.updatelist(ProcessLetterUtis.getInstance().sortGidForLetter(
                    Constants.listServer, deviceType));
        }
    }

    public FragmentDeviceList() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initReceiver();
    }

    /**
     * Builds the adapter lazily if needed and shows the new list (MainActivity calls this after a
     * login): the list may have had no adapter, or been hidden as empty, when the view was built.
     */
    public void updateList() {
        if (mAdapter == null) {
            mAdapter = new MyDeviceListAdapter(statuslist, ProcessLetterUtis
                    .getInstance().sortGidForLetter(Constants.listServer,
                            deviceType), getActivity(), path, picname);
        }
        mAdapter.updatelist(ProcessLetterUtis.getInstance().sortGidForLetter(
                Constants.listServer, deviceType));
        if (mListView != null) {
            if (mListView.getAdapter() != mAdapter) {
                mListView.setAdapter(mAdapter);
            }
            // The "add device" frame replaces the list whenever the shared list is null or has no
            // entries.
            replaceFrame(Constants.listServer == null || Constants.listServer.isEmpty());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.layout_device_listview, container, false);
        initView(savedInstanceState, view);
        return view;
    }

    /**
     * The message code for the delayed status and picture refresh; onChanged removes any pending
     * copy before it queues a new one, so a burst of changes ends in a single refresh one second
     * after the last change.
     */
    private final int UPDATE_STATE_FLAG = 30;
    /**
     * A no-argument Handler binds to the looper of the thread that builds the fragment. Worker
     * threads use it to get results back to the UI: case 0 takes a bare result string, case 1
     * takes the delete reply that delete() asks returnCodeResolve.devicedelete to send as message
     * 1, and UPDATE_STATE_FLAG refreshes status and pictures.
     */
    private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    DialogUtil.dismissDialog();
                    String errocode = (String) msg.obj;
                    // A null code is treated as a network failure, and the method returns before
                    // the list is touched.
                    if (errocode == null) {
                        Toast.makeText(getActivity(),
                                R.string.network_fail, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (errocode.equals("1")) {
                        Toast.makeText(getActivity(),
                                R.string.delete_device_success, Toast.LENGTH_SHORT)
                                .show();
                        mAdapter.updatelist(ProcessLetterUtis.getInstance()
                                .sortGidForLetter(Constants.listServer, deviceType));
                    }

                    break;

                case 1:
                    DialogUtil.instance();
                    DialogUtil.dismissDialog();
                    // The reply is a map with the keys "gid" and "errocode"; the loading dialog
                    // that delete() opened is dismissed first, whatever the outcome.
                    Map<String, String> hashMap = (Map<String, String>) msg.obj;
                    String gid = hashMap.get("gid");
                    String errorcode = hashMap.get("errocode");
                    if (errorcode == null) {
                        Toast.makeText(getActivity(), R.string.network_fail,
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // "1" means the server removed the device, "2" means it refused, and "4" means
                    // it did not know the device; any other code shows a generic failure.
                    switch (errorcode) {
                        case "1":
                            ((MainActivity) getActivity()).deleteSeverviceDevices(gid);
                            DbUtils dbUtils = DbUtils.create(context
                                    .getApplicationContext());
                            try {
                                dbUtils.delete(DeviceInfo.class, WhereBuilder.b("devno",
                                        "=", info.getDevno()));
                                Constants.listServer = dbUtils
                                        .findAll(DeviceInfo.class);
                            } catch (DbException e) {
                                e.printStackTrace();
                            } finally {
                                dbUtils.close();
                            }

                            Toast.makeText(getActivity(),
                                    R.string.delete_device_success,
                                    Toast.LENGTH_SHORT).show();
                            mAdapter.updatelist(ProcessLetterUtis.getInstance()
                                    .sortGidForLetter(Constants.listServer,
                                            deviceType));
                            // The snapshot files go first, so the rescan in updatepic rebuilds
                            // path, picname and mGidPics without the deleted device.
                            deleteLastpicture(gid);
                            updatepic();
                            replaceFrame(Constants.listServer == null
                                    || Constants.listServer.isEmpty());
                            break;
                        case "2":
                            Toast.makeText(getActivity(),
                                    R.string.delete_device_fail,
                                    Toast.LENGTH_SHORT).show();
                            break;
                        case "4":
                            Toast.makeText(getActivity(),
                                    R.string.device_not_exist,
                                    Toast.LENGTH_SHORT).show();
                            Toast.makeText(getActivity(),
                                    R.string.delete_device_fail,
                                    Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            Toast.makeText(getActivity(), getResources().getString(R.string.delete_device_fail_other),
                                    Toast.LENGTH_SHORT).show();
                            break;
                    }
                    break;
                case UPDATE_STATE_FLAG:
                    // The snapshot folder is scanned here only when there are devices and no
                    // pictures have been loaded yet, so an existing scan is not repeated on every
                    // refresh.
                    if (Constants.listServer != null && Constants.listServer.size() > 0) {
                        if (path.size() == 0) {
                            updatepic();
                        }
                    }
                    // getActivity() is null once the fragment is detached, so the refresh stops
                    // before it touches the application or the adapter.
                    if (getActivity() == null) {
                        return;
                    }
                    Application application = getActivity().getApplication();
                    if (mAdapter == null) {
                        // An adapter missing at this point is built with the application as its
                        // context and the current sorted list, so that status and pictures have a
                        // target.
                        mAdapter = new MyDeviceListAdapter(statuslist, ProcessLetterUtis
                                .getInstance().sortGidForLetter(Constants.listServer,
                                        deviceType), application,path,picname);
                    }
                    mAdapter.updateRealStatus(mGidStatus);
                    mAdapter.updateRealPics(mGidPics);
                    mAdapter.setMyListAdapterOnClickListener(FragmentDeviceList.this);
                    mAdapter.setMyListAdapterOnClickListener(FragmentDeviceList.this);
                    break;
            }
        }
    };
    //带图片刷新的
    ArrayList<String> path = new ArrayList<>();
    ArrayList<String> picname = new ArrayList<>();

    @Override
    public void onResume() {
        super.onResume();
        if (mAdapter != null) {
            mAdapter.isInit = false;
        }
        final GlnkClient gClient = GlnkClient.getInstance();
        // Each known device number is registered with GlnkClient on a pool thread, off the main
        // thread, every time the fragment resumes.
        MyThreadPool.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                if (Constants.listServer != null) {
                    for (int i = 0; i < Constants.listServer.size(); i++) {
                        gClient.addGID(Constants.listServer.get(i).getDevno());
                    }
                }
            }
        });

        replaceFrame(Constants.listServer == null || Constants.listServer.isEmpty());
        if (mAdapter != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels;
            int drawableHeight = dm.heightPixels;
            // Orientation is judged by comparing the display's height and width, and the row
            // heights match those in onConfigurationChanged: 250 dp when upright, the display
            // height minus 110 dp when sideways.
            if (drawableHeight > screenWidth) {
                mAdapter.setItemHeightIsUpdate(true);
                mAdapter.setItemHeight(Constants.dp2px(250, getActivity()));
            } else {
                mAdapter.setItemHeightIsUpdate(true);
                DisplayMetrics dm1 = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm1);
                int heightPx = dm1.heightPixels;
                int height = heightPx - Constants.dp2px(110, getActivity());
                mAdapter.setItemHeight(height);
            }

            mAdapter.updatelist(ProcessLetterUtis.getInstance().sortGidForLetter(
                    Constants.listServer, deviceType));
        }
        // A set Constants.updatepic forces one rescan of the snapshot folder on resume, and the
        // flag is then cleared so later resumes skip it.
        if (Constants.updatepic) {
            updatepic();
            Constants.updatepic = false;
        }
        // The first status and picture merge runs one second after each resume.
        handler.sendEmptyMessageDelayed(UPDATE_STATE_FLAG, 1000);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending UPDATE_STATE_FLAG messages and posted runnables are dropped, so none of them
        // reaches a destroyed fragment.
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver();
    }

    String filePath;
    /**
     * deviceType is fixed to "6" before any sort. In NoLogin mode the list comes from
     * Constants.getListInInfo2. A user who is not logged in gets the DeviceInfo table read on the
     * calling thread, and a logged-in user keeps whatever listServer already holds.
     */
    private void initData() {
        getArguments();
        deviceType = "6";
        context = getContext();
        if (Constants.NoLogin) {
            Constants.getListInInfo2(getActivity());
        } else if (!GlnkApplication.HAS_LOGIN) {

            DbUtils db = DbUtils.create(getActivity().getApplicationContext());
            try {
                Constants.listServer = db.findAll(DeviceInfo.class);
            } catch (DbException e) {
                e.printStackTrace();
            }finally {
                // The database handle is closed in finally, so it is released even when the query
                // throws.
                db.close();
            }
        }

    }

    /**
     * Deletes every snapshot whose name, cut at the last '_', equals gid exactly; this compare is
     * case-sensitive, unlike the lower-cased keys of mGidPics. Each match is also dropped from the
     * bitmap memory cache, the FileCacheUtils store and Fresco's pipeline, so a stale image is not
     * shown again.
     */
    private void deleteLastpicture(String gid) {
        String fileBase = PackageUtil.getSaveCacheDir().toString();
        String saveDir = fileBase + Constants.JALDEZO_LASTPICTURE;
        File homeDir = new File(saveDir);
        if (homeDir.exists() && homeDir.isDirectory()) {
            if (homeDir.isDirectory()) {
                File[] files = homeDir.listFiles();
                if (files != null && files.length > 0) {
                    for (int i = 0; i < files.length; i++) {
                        // Snapshots are named gid_<millis>.jpg, so the name is cut at its last '_'.
                        if (getFileNameNoEx(files[i].getName()).equals(gid)) {
                            String imageUrl = files[i].getPath();
                            Log.v(TAG, imageUrl);
                            // Both cache keys are the file path with every character other than
                            // letters, digits and '_' removed: for example,
                            // "/cache/last/AB12_5.jpg" becomes "cachelastAB12_5jpg".
                            BitMapLruCacheHelper.getInstance().removeBitmapFromMenCache(files[i].getPath().replaceAll("[^\\w]", ""));
                            FileCacheUtils fcu = new FileCacheUtils(getActivity());
                            fcu.removeFromSDCard(files[i].getPath().replaceAll("[^\\w]", ""));

                            // Fresco finds cached entries by URI, so this string has to match the
                            // form used when the snapshot was displayed.
                            Uri uri = Uri.parse("file:///" + imageUrl);

                            Fresco.getImagePipeline().evictFromCache(uri);
                            files[i].delete();
                        }
                    }
                }
            }
        }
    }

    /**
     * The adapter is built here only if Constants.listServer is non-null. It gets the application
     * context and the list view, and it receives the current statuses, pictures and this fragment
     * as row listener. Otherwise the list stays without an adapter until updateList or the handler
     * creates one.
     */
    private void initView(Bundle savedInstanceState, View view) {
        final DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        mListView = (ListView) view.findViewById(R.id.listView);
        emptyFrame=view.findViewById(R.id.empty_frame);
        btnAddDevice = (LinearLayout) view.findViewById(R.id.btn_add_device);
        btnAddDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).addDevice();
            }
        });
        // A zero divider height removes the lines between camera rows.
        mListView.setDividerHeight(0);
        if (Constants.listServer != null) {
            mAdapter = new MyDeviceListAdapter(
                    statuslist,
                    (ProcessLetterUtis
                            .getInstance()
                            .sortGidForLetter(Constants.listServer, deviceType)),
                    getActivity().getApplicationContext(),
                    path,
                    picname, mListView);
            mAdapter.updateRealStatus(mGidStatus);
            mAdapter.updateRealPics(mGidPics);
            mAdapter.setMyListAdapterOnClickListener(FragmentDeviceList.this);
        }

        if(mAdapter!=null) {
            mListView.setAdapter(mAdapter);
        }

        // Status and pictures are loaded in a task posted to the main thread, where the adapter
        // reads the same lists and map.
        handler.post(new Runnable() {
            @Override
            public void run() {
                updatestatusMap();
                updatepic();
            }
        });
        initListView();

        // deviceType is restored only after the adapter has been sorted with "6", so a saved value
        // affects only the sorts that follow.
        if (savedInstanceState != null
                && savedInstanceState.containsKey(KEY_CONTENT)) {
            deviceType = savedInstanceState.getString(KEY_CONTENT);
        }

        if (Constants.NoLogin) {
            Constants.getListInInfo2(getActivity());
        } else if (!GlnkApplication.HAS_LOGIN) {
            try {
                utils = DbUtils.create(getActivity().getApplicationContext());
                // When the user is not logged in, the table is read again on a pool thread, and
                // the result is handed to the main thread 100 ms later for the adapter.
                MyThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final List<DeviceInfo> all = utils.findAll(DeviceInfo.class);
                            // A null result leaves Constants.listServer as it was, but the posted
                            // runnable still passes null to updatelist.
                            Constants.listServer = all != null ? all : Constants.listServer;
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (mAdapter != null) {
                                        if (all == null) {
                                            mAdapter.updatelist(null);
                                        } else {
                                            mAdapter.updatelist(ProcessLetterUtis
                                                    .getInstance().sortGidForLetter(all, deviceType));

                                        }
                                    }
                                }
                            },100);
                        } catch (DbException e) {
                            e.printStackTrace();
                        } finally {
                            utils.close();
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * true shows the "add device" frame and hides the list; false does the reverse. Both views
     * come from initView, so this may only be called after the view is built.
     */
    private void replaceFrame(boolean replace){
        if(replace){
            emptyFrame.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }else{
            emptyFrame.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A tap opens playback with the device's number, user, password, the fixed type "6", the whole
     * DeviceInfo and its snapshot path.
     */
    public void initListView() {

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                    long id) {
                info = (DeviceInfo) mAdapter.getItem(position);
                Intent in = new Intent(getActivity(),
                        GlnkPlayActivity.class);
                gidpaly = info.getDevno();
                in.putExtra("gid", info.getDevno());
                in.putExtra("user", info.getDevuser());
                in.putExtra("pswd", info.getDevpwd());
                in.putExtra("gidtype", "6");
                in.putExtra("device", info);
                // mGidPics keys are lower-cased, so the device number is lower-cased to match; a
                // device with no snapshot passes a null "pic" extra.
                in.putExtra("pic",mGidPics.get(info.getDevno().toLowerCase()));
                FragmentDeviceList.this.startActivity(in);
            }
        });
    }

    protected void showToastLong(int cue) {
        Toast.makeText(getActivity(), cue, Toast.LENGTH_LONG).show();
    }

    /**
     * Local deletion: the confirm dialog appears only in NoLogin mode or when logged in; otherwise
     * a long toast asks the user to log in, with a different message if Constants.loginFail is
     * set. On confirm, NoLogin deletes the matching DeviceInfo2 row and reloads through
     * getListInInfo2, while the other branch deletes dinfo and reloads the DeviceInfo table.
     */
    private void showdialog(final DeviceInfo dinfo) {
        if (Constants.NoLogin || GlnkApplication.HAS_LOGIN) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.dialog_system_tip)
                    .setMessage(R.string.dialog_delete_device)
                    .setPositiveButton(R.string.dialog_confirm,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    DbUtils dbUtils = DbUtils
                                            .create(context
                                                    .getApplicationContext());
                                    try {
                                        if (Constants.NoLogin) {
                                            DeviceInfo2 d = dbUtils
                                                    .findFirst(Selector
                                                            .from(DeviceInfo2.class)
                                                            .where("devno",
                                                                    "=",
                                                                    dinfo.getDevno()));

                                            dbUtils.delete(d);
                                            Constants
                                                    .getListInInfo2(getActivity());
                                        } else {
                                            dbUtils.delete(dinfo);
                                            Constants.listServer = dbUtils.findAll(DeviceInfo.class);
                                        }
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    } finally {
                                        // The adapter is refreshed in finally, so the list is
                                        // redrawn even if the database call throws.
                                        mAdapter.updatelist(ProcessLetterUtis.getInstance().sortGidForLetter(Constants.listServer, deviceType));
                                        dbUtils.close();
                                    }
                                }
                            })
                    .setNegativeButton(R.string.dialog_cancel,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                }
                            });
            dialog.show();
        } else {
             if(!Constants.loginFail) {
                 showToastLong(R.string.please_login);
             }else{
                 showToastLong(R.string.please_login_fail);
             }
        }
    }

    /**
     * Confirmation for a server-side deletion: the dialog cannot be dismissed by the back key or
     * by touching outside it, so only the two buttons close it, and only the positive one calls
     * delete.
     */
    public void showdialog(final String gid) {
        DialogAllCueUtils dialog = new DialogAllCueUtils(
                getActivity(),
                getString(R.string.dialog_system_tip),
                getString(R.string.dialog_delete_device),
                new DialogAllCueUtils.onPositiveListener() {
                    @Override
                    public void showDialogPositive(Dialog dialog) {
                        delete(gid);
                        dialog.dismiss();
                    }
                }, new DialogAllCueUtils.onNegativeListener() {
                    @Override
                    public void showDialogNegative(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.showDialog();
    }

    /**
     * Shows the loading dialog and then runs the server request on a pool thread; the handler's
     * case 1 dismisses the dialog and acts on the result code that returns as message 1.
     */
    private void delete(final String gid) {
        DialogUtil.instance().showLoadingDialog(getActivity(), "");
        MyThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                returnCodeResolve.devicedelete(getActivity(),
                        Constants.userName, gid, "1", handler, 1);
            }
        });
    }

    /**
     * Public and possibly null until the view, updateList or the handler's refresh creates it.
     */
    public MyDeviceListAdapter mAdapter;

    /**
     * Returns the text before the last '_', or the name unchanged when it has none or is null or
     * empty. For example, "AB12_5.jpg" gives "AB12" and "a_b_c.jpg" gives "a_b", but "AB12.jpg"
     * keeps its extension.
     */
    public static String getFileNameNoEx(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            int di = filename.lastIndexOf('_');
            if ((di > -1) && (di < (filename.length())))
                filename = filename.substring(0, di);
        }
        return filename;
    }
    /**
     * Rescans the snapshot folder only while external storage is mounted. path and picname are
     * cleared and refilled in step, so index i of one matches index i of the other, and mGidPics
     * maps the lower-cased prefix to the path. A missing folder makes listFiles return null, which
     * leaves all three empty, and zero-length files are skipped.
     */
    private void updatepic() {

        String SDState = Environment.getExternalStorageState();
        if (SDState.equals(Environment.MEDIA_MOUNTED)) {
            path.clear();
            picname.clear();
            mGidPics.clear();
            String fileBase = PackageUtil.getSaveCacheDir().toString();
            filePath = fileBase + Constants.JALDEZO_LASTPICTURE;
            File home = new File(filePath);
            File[] files = home.listFiles();
            if (files == null) {
                return;
            }
            for (int i = 0; i < files.length; i++) {
                if (files[i].length() >= 1) {
					// 文件可用
                    path.add(files[i].toString());
                    picname.add(FragmentDeviceList.getFileNameNoEx(files[i].getName().toString()));

                    // Two files with the same prefix share one key, so the one listed later
                    // replaces the earlier entry.
                    mGidPics.put(FragmentDeviceList.getFileNameNoEx(files[i].getName().toString().toLowerCase()),
                            files[i].toString());
                }
            }

            ULog.d(TAG, "updatepic mGidPics.size() = " + mGidPics.size());
        }
    }

    /**
     * Seeds statuses from the "status" preferences only while the static map is empty, so this
     * runs once per process unless the map is emptied. A device with no stored value gets "0".
     */
    private void updatestatusMap() {
    	
    	//如果被ＧＣ回收了，可能　getActivity 为　null，加上此判断
    	if(getActivity() != null && mGidStatus.isEmpty()) {    		
    		SharedPreferences share = getActivity().getApplicationContext()
    				.getSharedPreferences("status", Context.MODE_PRIVATE);
    		if (Constants.listServer != null) {
    			for (int i = 0; i < Constants.listServer.size(); i++) {
    				String gid = Constants.listServer.get(i).getDevno();
    				int status = share.getInt(gid, 0);
    				mGidStatus.put(gid, String.valueOf(status));
    			}
    		}
    	}
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_CONTENT, deviceType);
    }

    // 设备状态被改变
    public void onChanged(String devId, int devStatus) {
        if (ProcessLetterUtis.getInstance().sortGidForLetter(
                Constants.listServer, deviceType) == null) {
            return;
        }
        String last_status = mGidStatus.get(devId);
        // 判断状态值未发生变化，不进行UI界面刷新处理
        if (last_status != null
                && last_status.equalsIgnoreCase(String.valueOf(devStatus))) {
            return;
        }
        mGidStatus.put(devId, String.valueOf(devStatus));
        if (mAdapter != null) {
            mAdapter.updateRealStatus(mGidStatus);
        }
        if (getActivity() == null) {
            return;
        }

        SharedPreferences share = getActivity().getSharedPreferences("status",
                Context.MODE_APPEND);
        SharedPreferences.Editor editor = share.edit();
        editor.putInt(devId, devStatus);
        // commit writes the preferences synchronously, so the value is on disk before
        // updatestatusMap could read it in a later session.
        editor.commit();
        handler.removeMessages(UPDATE_STATE_FLAG);
        handler.sendEmptyMessageDelayed(UPDATE_STATE_FLAG, 1000);
    }

    @Override
    public void onItemSetClick(DeviceInfo deviceID) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), DeviceEditActivity.class);
        intent.putExtra("gid", deviceID.getDevno());
        intent.putExtra("device", deviceID);
        startActivity(intent);
    }

    @Override
    public void onItemCloudClick(DeviceInfo deviceInfo) {


    }

    @Override
    public void onItemDeleteClick(DeviceInfo devno) {
        String dname = devno.getDevno();
        if (GlnkApplication.HAS_LOGIN) {
            this.info = devno;
            showdialog(dname);
        } else {
            showdialog(devno);
        }
        // The list is redrawn right away, before the user confirms; the deletion itself refreshes
        // the list again when it finishes.
        mAdapter
                .updatelist(ProcessLetterUtis.getInstance().sortGidForLetter(
                        Constants.listServer, deviceType));
    }

    /**
     * Only the status-change action is acted on. The device id comes from the "devId" extra, its
     * status is read from DeviceStatusManager's map, and the status is passed to onChanged only
     * when the id is in that map and the fragment is attached.
     */
    private BroadcastReceiver deviceStatusListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase("com.jaldezo.DeviceStatusManager.OnChanged.CALL")) {
                Bundle bundle = intent.getExtras();
                String devid = (String) bundle.get("devId");
                ConcurrentHashMap<String, DeviceStatusManager.DeviceStatusObject> deviceStatusMap = DeviceStatusManager
                        .getInstance().getStatusMap();
                if (deviceStatusMap.containsKey(devid)) {
                    DeviceStatusManager.DeviceStatusObject devStatusObj = deviceStatusMap
                            .get(devid);
                    if (getActivity() != null) {
                        onChanged(devid, devStatusObj.getDevStatus());
                    }
                }
            }
        }
    };

    /**
     * Registered through LocalBroadcastManager, so only broadcasts sent within this app arrive;
     * getActivity() is usable here because this runs from onCreate.
     */
    private void initReceiver() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.jaldezo.DeviceStatusManager.OnChanged.CALL");
        filter.addAction("com.jaldezo.DeviceStatusManager.onPushSvrInfo.CALL");
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        localBroadcastManager.registerReceiver(deviceStatusListener, filter);
    }

    /**
     * Pairs with initReceiver and runs from onDestroy, so the receiver stays registered for the
     * fragment's whole lifetime.
     */
    private void unregisterReceiver() {
        localBroadcastManager.unregisterReceiver(deviceStatusListener);
    }
}
