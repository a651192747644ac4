/*
 * Shows a device's alarm history as a paged, newest-first list and fetches each alarm's snapshot
 * pictures into a per-user, per-gid folder on external storage so the rows can show them. Work
 * runs as a chain of MyHandler messages. A count query fixes a one-year time window. Batches of up
 * to ten alarms and their file records are then fetched on a thread pool, and each batch starts
 * two download loops. Device-stored pictures are requested one at a time over a GlnkChannel and
 * arrive through MySettingDataSource into a shared ByteBuffer, while cloud-stored pictures stream
 * through an AliOSSSource into MyAliDataSource. Both loops advance a cursor by file name and
 * re-arm themselves through the handler as files finish.
 */
package com.pritevo.anycam.activity.message;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.bean.alarm.AlarmInfo;
import com.pritevo.anycam.api.bean.alarm.FileInfo;
import com.pritevo.anycam.api.bean.alarm._TLV_V_DownloadRecordRequest;
import com.pritevo.anycam.api.bean.alarm._TLV_V_DownloadRecordResponse;
import com.pritevo.anycam.api.network.returnCodeResolve;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.utils.SDKinitUtil;
import com.pritevo.anycam.utils.saveBitmaptoPng;
import com.pritevo.anycam.views.TitleBarView;
import com.pritevo.anycam.views.refreshlistview.XListView;
import com.pritevo.anycam.views.timeline.utilsforTL.TestSplit;
import com.lidroid.xutils.BitmapUtils;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;
import glnk.cloud.AliOSSSource;
import glnk.cloud.AliOSSSourceCB;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Registered as the XListView listener: pulling down restarts from the count query, and pulling up
 * asks for the next older batch.
 */
public class DeviceAlarmMessageActivity extends BaseActivity implements XListView.IXListViewListener {

    private static final String TAG = DeviceAlarmMessageActivity.class.getSimpleName();

    private XListView mXListView;
    private AlarmAdapter mAlarmAdapter;
    /**
     * Video names per alarm time string. It is still null when the adapter is built, and each
     * batch replaces it with a new map that the adapter merges into its own.
     */
    private HashMap<String,ArrayList<String>> mAlarmVideoFileMap;
    private HashMap<String, ArrayList<FileInfo>> mAlarmFilesInfoMap;
    /**
     * Local picture paths per alarm time, each built from the user name, the gid and the file's
     * last path segment.
     */
    private HashMap<String, ArrayList<String>> mAlarmPicLocalFileMap;
    private HashMap<String, ArrayList<FileInfo>> mAlarmCloudFilesInfoMap;
    private HashMap<String, ArrayList<String>> mAlarmPicCloudFileMap;
    /**
     * Names of pictures stored on the device itself. Each batch replaces this list, so the device
     * download loop only walks the latest batch.
     */
    private ArrayList<String> mFileInDeviceLocal;
    /**
     * Names of cloud-stored pictures. The list is created once and every batch appends to it, so
     * the cloud loop can still reach files from earlier batches.
     */
    private ArrayList<String> mFileInCloud;

    private ArrayList<AlarmInfo> mAlarmInfos;
    /**
     * Position in mFileInDeviceLocal where startDownloadPng begins scanning for a missing file.
     */
    private int index;

    private GlnkChannel mChannel;
    private String mGid;
    private String mDevPwd;
    private String mDevUser;
    /**
     * Device file currently requested; it is both the loop's cursor and the name the received
     * picture is saved under.
     */
    private String mDownLoadingFile;

    /**
     * Holds one device file's bytes, sized from the download response and dropped at end of file.
     * Null means no download is in progress, and data arriving then restarts the loop.
     */
    private ByteBuffer bufall;
    private _TLV_V_DownloadRecordResponse downResp = null;


    private MyHandler handler = new MyHandler(this);
    /**
     * True while a refresh or load-more runs; it blocks a second pull until a batch reaches the
     * adapter or a delayed stop message clears it.
     */
    private boolean isLording = true;
    private int lastAlarmInfoIndex = 0;

    private ArrayList<String> mAlarmTimeList = new ArrayList<String>();

    /**
     * Server-reported total for the current window; the paging arithmetic counts down from it.
     */
    private int mAllAlarmCount = 0;

    /**
     * The window is fixed when the count is taken, so later pages index the same set of alarms
     * even if new ones arrive meanwhile.
     */
    private String mRequestEndtime;
    private String mRequestStarttime;

    /**
     * Counts full passes over the device file list; once it passes two, the connection is closed
     * and the loop ends.
     */
    private int mMaxTryDown = 0;//下载文件尝试次数

    /**
     * Cloud cursor, moved onto every scanned file, including files already on disk.
     */
    private String mDownloadingCloudFile = null;
    /**
     * Pass counter for the cloud list; once it passes two the loop just returns, and it is kept
     * for the activity's lifetime.
     */
    private int mMaxTryCloud = 0;
    private AliOSSSource cloudPngDownload;
    private boolean isCloudRecordEnable;

    /**
     * Message type codes exchanged with the device: sendname sends the request type, and onIOCtrl
     * matches the other three.
     */
    final int TLV_T_DOWNLOAD_RECORD_REQ = 338;
    final int TLV_T_FILEDATA = 456;
    final int TLV_T_DOWNLOAD_FILE_EOF = 471;
    final int TLV_T_DOWNLOAD_RECORD_RSP = 339;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds this activity to the ExitApplication list.
        ExitApplication.getInstance().add(this);
        setContentView(R.layout.activity_devicealarm_message);
        // The SDK is initialised before any GlnkChannel is built in connectTo.
        SDKinitUtil.initGlnkSDK();
        initTitleBar();
        mGid = getIntent().getStringExtra("gid");
        mDevPwd = getIntent().getStringExtra("pwd");
        mDevUser = getIntent().getStringExtra("user");
        // When false, rows whose video is a cloud file show a toast instead of opening the player.
        isCloudRecordEnable = this.getIntent().getBooleanExtra("isCloudRecordEnable", false);
        initListView();
        // Starts the chain: the handler runs the count query and schedules a refresh stop three
        // seconds later.
        handler.sendEmptyMessage(handler.CODE_GET_ALARM_COUNT);//获取报警信息数量
    }


    private void initListView() {
        mXListView = (XListView) findViewById(R.id.refreListView);
        mXListView.setPullLoadEnable(true);
        mXListView.setPullRefreshEnable(true);
        mXListView.setXListViewListener(this);
        // The adapter shares mAlarmTimeList itself, so appends and sorts show on the next
        // notifyDataSetChanged. mAlarmVideoFileMap is still null here, so the adapter's video map
        // comes from the first batch.
        mAlarmAdapter = new AlarmAdapter(mAlarmVideoFileMap,mAlarmTimeList);
        mXListView.setAdapter(mAlarmAdapter);
    }

    @Override
    public void onRefresh() {
        // Ignored while a load runs; a refresh restarts from getHistoryAlarmCount, which empties
        // the list.
        if(isLording ) return;
        isLording =true;
        SimpleDateFormat s = new SimpleDateFormat("dd hh:mm:ss", Locale.getDefault());
        String date = s.format(Calendar.getInstance().getTime());
        mXListView.setRefreshTime(date);
        handler.sendEmptyMessage(handler.CODE_GET_ALARM_COUNT);//获取报警信息数量
    }

    @Override
    public void onLoadMore() {
        if(isLording ) return;
        isLording = true;

        SimpleDateFormat s = new SimpleDateFormat("dd hh:mm:ss", Locale.getDefault());
        String date = s.format(Calendar.getInstance().getTime());
        mXListView.setRefreshTime(date);
        // The current row count goes out as arg1. A nonzero arg1 also makes the handler schedule a
        // STOP_LOAMORE, alongside the one below. Either stop ends the spinner after three seconds
        // even if the batch has not arrived.
        int cnt = mAlarmTimeList.size();
        handler.sendMessage(handler.obtainMessage(handler.CODE_GET_ALARM_FILES, cnt, 0));
        handler.sendEmptyMessageDelayed(handler.CODE_STOP_LOAMORE,3000);
    }


    private void getHistoryAlarmCount() {

        // Cleared before the gid check, so a refresh always empties the list, even when it cannot
        // query.
        mAlarmTimeList.clear();

        if (mGid == null) {
            Log.e(TAG, "mGid == null");
            return;
        } else {
            int userLabel = 1;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            Calendar czt = Calendar.getInstance();

            String now = sdf.format(czt.getTime());
            mRequestEndtime = now;
            // The start of the window is one year before now; the end is now.
            czt.add(Calendar.YEAR, -1);
            String yesterday = sdf.format(czt.getTime());
            mRequestStarttime = yesterday;

            MyThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // The network count query runs on the pool thread, and its result decides
                    // whether a first batch is requested.
                    mAllAlarmCount = returnCodeResolve.getHistoryAlarmCount(userLabel, mGid, mRequestStarttime, mRequestEndtime, DeviceAlarmMessageActivity.this);
                    if (mAllAlarmCount < 1) {
                        handler.sendEmptyMessage(handler.CODE_NO_MORE_NEWS);
                        mMaxTryDown = 0;
                    } else {
                        // obtainMessage(int, Object) stores the 0 in obj and leaves arg1 at 0. The
                        // handler therefore calls getHistoryAlarmInfo(0) and schedules no
                        // load-more stop.
                        handler.sendMessage(handler.obtainMessage(handler.CODE_GET_ALARM_FILES, 0));
                    }
                }
            });

        }
    }

    /**分批获取报警信息及其对应的文件
     */
    private void getHistoryAlarmInfo(final int requestCount) {

        // Rows already shown, used as the offset from the top of the server's index range.
        int localAlarmCount = mAlarmTimeList.size();

        // Everything in the window is already listed, so the spinner is stopped with a toast and
        // nothing is fetched.
        if(localAlarmCount >= mAllAlarmCount){
            Toast.makeText(getApplicationContext(), R.string.no_more_his_data, Toast.LENGTH_SHORT).show();
            handler.sendEmptyMessage(handler.CODE_STOP_LOAMORE);
            return;
        }

        final int limitTmp;
        final  int startIndexTmp;

        //请求报警信息在1到10之间，避免超出范围发生错误
        if(mAllAlarmCount - localAlarmCount > 10){
            limitTmp = 10;
            // Pages run from the top of the index range downward. With 25 alarms, the first call
            // asks for 10 starting at 15, the next for 10 at 5, and the third for the remaining 5
            // at 0; this branch always yields a start of 0.
            startIndexTmp = mAllAlarmCount - localAlarmCount - limitTmp;
        }else{
            limitTmp = mAllAlarmCount - localAlarmCount;
            startIndexTmp = mAllAlarmCount - localAlarmCount - limitTmp;
        }

        int userLabel = 1;
        MyThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Uses the window fixed by the count query, so page offsets stay consistent.
                mAlarmInfos = returnCodeResolve.getHistoryAlarmInfos(userLabel, mGid, mRequestStarttime, mRequestEndtime,
                        startIndexTmp, limitTmp);

                // On a null or empty result this thread returns without clearing isLording; the
                // delayed stop messages clear it instead.
                if (mAlarmInfos == null) return;

                ArrayList<Long> longAlarmInfos = new ArrayList<Long>();
                final ArrayList<String> newTimes = new ArrayList<String>();
                for (int i = 0; i < mAlarmInfos.size(); i++) {
                    longAlarmInfos.add(mAlarmInfos.get(i).getAlarmId());
                    newTimes.add(mAlarmInfos.get(i).getAlarmTime());
                }
                if (longAlarmInfos.size() < 1) return;


                //时间排序
                DeviceAlarmMessageActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                // Appending and sorting happen on the UI thread, so the list the adapter reads
                // never changes during a layout pass.
                mAlarmTimeList.addAll(newTimes);
                try {
                    Collections.sort(mAlarmTimeList, new Comparator<String>() {
                        @Override
                        public int compare(String str1, String str2) {
                            // The comparator returns 1 when str2 is later, so later times sort
                            // first: for two times on the same day, 12:00:05 comes before
                            // 12:00:01.
                            Date d;
                            Date d2;
                            long diffTime = 0;
                            try {
                                SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
                                d = s.parse(str1);
                                d2 = s.parse(str2);
                                diffTime = d2.getTime() - d.getTime();
                            } catch (ParseException e) {
                                e.printStackTrace();
                                // Unparsable times compare as equal to anything.
                                return 0;
                            }
                            if (diffTime > 0) {
                                return 1;
                            } else if (diffTime == 0) {
                                return 0;
                            } else {
                                return -1;
                            }
                        }
                    });
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                mAlarmAdapter.notifyDataSetChanged();
                }
                });


                // One call fetches the file records for every alarm id in the batch.
                ArrayList<FileInfo> mFilesName = returnCodeResolve.getHistoryAlarmFiles(1, longAlarmInfos);
                if (mFilesName == null) return;
                // Fresh maps and a fresh device list are made per batch. The adapter merges the
                // maps, but mFileInDeviceLocal holds only this batch.
                mAlarmVideoFileMap = new HashMap<String, ArrayList<String>>();
                mAlarmPicLocalFileMap = new HashMap<String, ArrayList<String>>();
                mAlarmPicCloudFileMap = new HashMap<String, ArrayList<String>>();
                mFileInDeviceLocal = new ArrayList<String>();

                // Alarms are walked from the end. If two alarms share a time string, the map entry
                // comes from the one with the lower index, because it is put last.
                for (int i = mAlarmInfos.size() - 1; i >= 0; i--) {
                    AlarmInfo tmpAlarmInfo = mAlarmInfos.get(i);
                    Long alarmId = tmpAlarmInfo.getAlarmId();

                    ArrayList<FileInfo> mAlarmFilesInfo = new ArrayList<>();
                    ArrayList<String> mLocalVideosFile = new ArrayList<>();
                    ArrayList<String> mLocalPicFile = new ArrayList<>();
                    ArrayList<String> mCloudPicFlie = new ArrayList<>();
                    for (int j = mFilesName.size() - 1; j >= 0; j--) {
                        FileInfo fileInfo = mFilesName.get(j);
                        // Files are matched to alarms by id; a record whose id fits no alarm in
                        // the batch is dropped.
                        if (fileInfo.getAlarmId() == alarmId.longValue()) {
                            mAlarmFilesInfo.add(fileInfo);
                            String fileName = fileInfo.getFileName();
                            // Type 1 records go to the video list, and every other type is treated
                            // as a picture.
                            if (fileInfo.getFileType() == 1) {
                                // Cloud video names lose their leading slash before being stored.
                                if(fileName.contains(TestSplit.CLOUD_FILE_EX)&&fileName.startsWith("/")){
                                    fileName = fileName.substring(1);
                                }
                                mLocalVideosFile.add(fileName);
                            } else {
                                // Location 0 puts the picture on the device download list and any
                                // other value on the cloud list; either way the row gets its local
                                // path.
                                if (fileInfo.getLocation() == 0) {
                                    Log.d(TAG, "file is in local");
                                    mFileInDeviceLocal.add(fileName);
                                }  else {
                                    Log.d(TAG, "file is in cloud");
                                    if (mFileInCloud == null) {
                                        mFileInCloud = new ArrayList<>();

                                    }
                                    mFileInCloud.add(fileName);
                                }
                                // This is the same folder and last-segment naming that
                                // getRealPathInStorage, isExistInStorge and both savers use, so
                                // rows find the downloaded files.
                                mLocalPicFile.add("/sdcard/DCIM/ControlCam2/testalarm/" + Constants.userName +"/"+ mGid + "/" + getFileNameNoEx(fileName));
                            }
                        }

                    }
                    // Keyed by alarm time string, the same strings held in mAlarmTimeList, which
                    // is how getView finds a row's files.
                    mAlarmPicLocalFileMap.put(tmpAlarmInfo.getAlarmTime(), mLocalPicFile);
                    mAlarmVideoFileMap.put(tmpAlarmInfo.getAlarmTime(), mLocalVideosFile);
                    mAlarmPicCloudFileMap.put(tmpAlarmInfo.getAlarmTime(), mCloudPicFlie);

                }

                DeviceAlarmMessageActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // isLording is cleared only after this batch's maps have been handed to
                        // the adapter.
                        isLording = false;
                        mAlarmAdapter.setVideoFilesPath(mAlarmVideoFileMap);
                        mAlarmAdapter.setPicFilesPath(mAlarmPicLocalFileMap);
                    }
                });
                // The device pass counter is reset so the new batch gets fresh passes, and both
                // download loops start together.
                mMaxTryDown = 0;
                handler.sendEmptyMessage(handler.CODE_DOWN_PNG);
                handler.sendEmptyMessage(handler.CODE_DOWN_CLOUD_PNG);
            }
        });
    }


    /**
     * 下载报警文件中的图片
     */
    private void startDownloadPng() {

        // Rows are refreshed first so the picture saved by the previous step appears.
        DeviceAlarmMessageActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAlarmAdapter.notifyDataSetChanged();
            }
        });
        if (mFileInDeviceLocal == null) {
            Log.d(TAG, "first down test  ");
            return;
        }
        if (mFileInDeviceLocal.isEmpty()) return;
        String current = null;
        // indexOf gives -1 when the last requested file is not in the current list, for example
        // after a new batch replaced it, so scanning restarts at 0.
        if (mDownLoadingFile != null) {
            index = mFileInDeviceLocal.indexOf(mDownLoadingFile);
        } else {
            index = -1;
        }
        // Example: with [a, b, c] and c just requested, the index is 2, the last, so the scan
        // wraps to 0 and counts a pass. The third wrap closes the channel instead.
        if (index == mFileInDeviceLocal.size() - 1) {
            index = 0;
            Log.e(TAG, "check file");
            mMaxTryDown++;
            if (mMaxTryDown > 2)   {
                handler.sendEmptyMessage(handler.CODE_STOP_CONNECt);
                Log.d(TAG,"end download file");
                return;
            }

        } else {
            index++;
        }

        // Files already on disk are skipped, and the first missing one is requested after a
        // one-second delay. If none is missing, nothing is scheduled until another batch sends
        // CODE_DOWN_PNG.
        for (int i = index; i < mFileInDeviceLocal.size(); i++) {
            current = mFileInDeviceLocal.get(i);
            if (isExistInStorge(current)) {
                Log.d(TAG,"file exist "+current);
                continue;
            } else {
                Log.d(TAG,"star download file "+current);
                mDownLoadingFile = current;
                handler.sendEmptyMessageDelayed(handler.CODE_CONNECT, 1000);
                break;
            }
        }
    }

    /**
     * Cloud counterpart of startDownloadPng: picks the next cloud picture not on disk and starts
     * one AliOSSSource download; MyAliDataSource re-enters here when that download ends.
     */
    private void getHistroyCloudPngUrl() {
        if (mFileInCloud == null) return;
        if (mFileInCloud.size() < 1) return;
        int start = -1;
        String current = null;
        // The cursor starts at -1 when no file was tried yet or the last one is absent, so
        // scanning then begins at 0.
        if (mDownloadingCloudFile != null) {
            start = mFileInCloud.indexOf(mDownloadingCloudFile);
        }
        if (start == mFileInCloud.size() - 1) {
            start = 0;
            mMaxTryCloud++;
            if (mMaxTryCloud > 2)   return;
        } else {
            start++;
        }
        Log.d(TAG, "start download cloud ");
        for (int i = start; i < mFileInCloud.size(); i++) {
            current = mFileInCloud.get(i);
            // The cursor moves even past files already saved, so a pass over files that all exist
            // leaves it on the last one and the next call wraps.
            mDownloadingCloudFile = current;
            if (isExistInStorge(mDownloadingCloudFile)) {
                Log.v(TAG,"exist file "+mDownloadingCloudFile);
                continue;
            } else {
                // The comid comes from the cached device record; without the record the loop stops
                // here.
                DeviceInfo device = Constants.queryDevice(true, mGid);
                if (device ==  null)    {
                    Log.d(TAG,"device == null");
                    return;
                }
                String comId = device.getComid();
                // The previous source is stopped before being replaced, so at most one cloud
                // download runs at a time.
                if (cloudPngDownload != null)   {
                    cloudPngDownload.stop();
                    cloudPngDownload = null;
                }
                cloudPngDownload = new AliOSSSource(new MyAliDataSource());
                String cloudFile = mDownloadingCloudFile;
                if (cloudFile.startsWith("/")) {
                    cloudFile = mDownloadingCloudFile.substring(1);
                }
                // The object path is alarmpic/, then the gid, then the file name without a leading
                // slash.
                cloudPngDownload.setMetaData(comId,mGid,"alarmpic/"+mGid+"/"+cloudFile,true);
                cloudPngDownload.start();
                Log.d(TAG,"start download cloud = "+cloudFile);
                break;
            }
        }
    }

    /**
     * Rebuilds the local picture path from any name or path by keeping its last segment. It
     * returns null when external storage is not mounted, and the row's click handler then does
     * nothing.
     */
    private String getRealPathInStorage(String filename) {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return null;
        }
        String pngFile = getFileNameNoEx(filename);
        return "/sdcard/DCIM/ControlCam2/testalarm/" + Constants.userName +"/"+mGid + "/" + pngFile;
    }

    /**
     * Returns true only when the folder holds a file whose name matches the last segment, ignoring
     * case, and which is longer than 10 bytes; smaller files count as missing and are fetched
     * again.
     */
    private boolean isExistInStorge(String filename) {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return false;
        }
        String pngFile = getFileNameNoEx(filename);
        String path = "/sdcard/DCIM/ControlCam2/testalarm/" + Constants.userName +"/"+mGid;
        File dir = new File(path);

        if (!dir.exists()) {
            return false;
        }
        if (!dir.isDirectory()) {
            return false;
        }
        for (File tmpFile : dir.listFiles()) {
            if (tmpFile.getName().equalsIgnoreCase(pngFile)) {
                if (tmpFile.length() > 10) {
                    return true;
                }
            }
        }
        return false;
    }

    private void initTitleBar() {
        TitleBarView titleBar = (TitleBarView) findViewById(R.id.titlebar);
        // The right-hand title text is the clear action that opens the delete dialog.
        titleBar.setRightText(getResources().getString(R.string.clear));
        titleBar.setRightTextColor(getResources().getColor(R.color.background_white));
        titleBar.setTitle(R.string.alarm_title);
        titleBar.setTitleBarClickListener(new TitleBarHandler() {
            @Override
            public void ClickRight() {
                showDeleteFileDialog();
            }

            @Override
            public void ClickLeft() {
                DeviceAlarmMessageActivity.this.finish();
            }
        });
    }

    private void showDeleteFileDialog() {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(DeviceAlarmMessageActivity.this).setTitle(R.string.dialog_system_tip)
                .setMessage(R.string.dialog_delete_singlecache)
                .setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //删除缓存文件，清空列表
                        if (mFileInDeviceLocal != null) { // local disk
                            // The folder is deleted only when the current batch listed device
                            // pictures, so a batch with only cloud pictures keeps its files.
                            if (!mFileInDeviceLocal.isEmpty()) {
                                deleteCurrentDir();
                            }
                        }

                        if (mAlarmTimeList != null){
                            // Only the time list is emptied; the adapter's file maps stay until a
                            // refresh reloads the rows.
                            mAlarmTimeList.clear();
                            mAlarmAdapter.notifyDataSetChanged();
                        }
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        builder.show();
    }


    /**
     * Deletes each plain file in the user/gid folder and then the folder itself; File.delete
     * leaves the folder in place if any entry remains.
     */
    private void deleteCurrentDir() {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        String path = "/sdcard/DCIM/ControlCam2/testalarm/" + Constants.userName +"/"+mGid;
            File dir = new File(path);
            if (dir.exists() && dir.isDirectory()) {
                File[] files = dir.listFiles();
                for (File file1 : files) {
                    Log.v("test", file1.getPath().toString());
                    if (file1.isFile()) {
                        // The BitmapUtils cache for the path is dropped so a deleted picture is
                        // not redrawn from memory.
                        if (mAlarmAdapter != null)
                            mAlarmAdapter.clearCacle(file1.getPath());
                        file1.delete();
                    }
                }
                dir.delete();
            }

    }


    private boolean isConnting = false;

    /**
     * 初始化glnk连接
     * 在获取到要下载的文件之后
     */
    private void connectTo() {
        // Once a channel is up, the next file is requested on it directly instead of reconnecting.
        if (isConnting) {
            handler.sendEmptyMessage(handler.CODE_SEND_DOWN);
            return;
        }
        // Missing credentials are only logged; the connection attempt goes ahead.
        if (mDevPwd == null || mDevUser == null || mGid == null) {
            Log.e(TAG, "gid or pwd or user is null");
        }
        Log.d(TAG, "gid = " + mGid);
        MyThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Any old channel is stopped on the pool thread before the new one is built.
                stop();
                mChannel = new GlnkChannel(new MySettingDataSource());
                mChannel.setMetaData(mGid, mDevUser, mDevPwd, 0, 3, 0);
                if (mChannel != null) {
                    mChannel.start();
                    // isConnting turns true once the channel starts; the file request itself waits
                    // for onAuthorized.
                    isConnting = true;
                }

            }
        });

    }

    /**
     * Called on CODE_STOP_CONNECt, in onDestroy and before each new connection; clearing
     * isConnting makes the next connectTo build a fresh channel.
     */
    private void stop() {
        if (mChannel != null) {
            mChannel.stop();
            mChannel = null;
        }
        isConnting = false;
    }

    /**
     * 获取到图片文件名后，发送给设备要求下载文件
     * @param path
     */
    public void sendname(String path) {
        // The request carries the device path as it appeared in the file records.
        if (mChannel != null && path != null){
            // rs stays 1 when serialising throws, and it is only logged.
            int rs = 1;
            _TLV_V_DownloadRecordRequest downRequest = new _TLV_V_DownloadRecordRequest();
            try {
                rs = mChannel.sendData(TLV_T_DOWNLOAD_RECORD_REQ, downRequest.serialize(path));
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.v("test", "rs---------------------------->" + rs);


        }
    }

    /**
     * Returns null for a negative length or when memory runs out, and callers then move on with
     * CODE_DOWN_PNG. A zero length gives an empty buffer, which Bytes2Bimap turns into null at end
     * of file.
     */
    private ByteBuffer allocateDownloadBuffer(int length) {
        if (length < 0) {
            Log.e(TAG, "invalid download length " + length);
            return null;
        }
        try {
            return ByteBuffer.allocate(length);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "cannot allocate download buffer of " + length);
            return null;
        }
    }

    public Bitmap Bytes2Bimap(byte[] b) {
        // Decodes the whole array; BitmapFactory returns null for bytes it cannot decode.
        if (b.length != 0) {
            return BitmapFactory.decodeByteArray(b, 0, b.length);
        } else {
            return null;
        }
    }

    /**
     * 获取去掉路径后的文件名
     *
     * @param filename
     * @return
     */
    private String getFileNameNoEx(String filename) {
        // Keeps everything after the last slash, extension included: /a/b/p.jpg gives p.jpg, a
        // name with no slash comes back whole, and null or empty is returned as is.
        if ((filename != null) && (filename.length() > 0)) {
            return filename.substring(filename.lastIndexOf("/") + 1);
        }
        return filename;
    }

    /**
     * Static and holding only a weak reference, so queued delayed messages do not keep a finished
     * activity alive. It is created with the activity, so every step runs on the main looper.
     */
    private static class MyHandler extends Handler {
        WeakReference<DeviceAlarmMessageActivity> mActivity = null;
        final int CODE_DOWN_PNG = 1;
        final int CODE_GET_ALARM_COUNT = 2;
        final int CODE_GET_ALARM_FILES = 3;
        final int CODE_NO_MORE_NEWS = 4;
        final int CODE_ON_LOADING = 5;
        final int CODE_STOP_LOAMORE =6;
        final int CODE_STOP_REFRESH = 7;
        final int CODE_SEND_DOWN = 8;
        final int CODE_CONNECT = 9;
        final int CODE_DOWN_CLOUD_PNG = 10;
        final int CODE_STOP_CONNECt = 11;

        public MyHandler(DeviceAlarmMessageActivity activity) {
            this.mActivity = new WeakReference<DeviceAlarmMessageActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DeviceAlarmMessageActivity activity = this.mActivity.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case CODE_DOWN_PNG:
                    activity.startDownloadPng();
                    break;
                case CODE_GET_ALARM_COUNT:// get alarm count
                    activity.getHistoryAlarmCount();
                    // The refresh spinner and isLording are released three seconds later, whether
                    // or not data arrived.
                    sendEmptyMessageDelayed(CODE_STOP_REFRESH,3000);
                    break;
                case CODE_GET_ALARM_FILES:// get alarm files
                    activity.getHistoryAlarmInfo(msg.arg1);
                    // Only load-more sends a nonzero arg1, so only it gets this extra stop.
                    if(msg.arg1 != 0){
                        sendEmptyMessageDelayed(CODE_STOP_LOAMORE,3000);
                    }
                    break;
                case CODE_NO_MORE_NEWS:
                    Toast.makeText(activity, R.string.no_newdata, Toast.LENGTH_LONG).show();
                    break;
                case CODE_ON_LOADING:
                    Toast.makeText(activity, R.string.onload,Toast.LENGTH_LONG).show();
                    break;
                case CODE_STOP_LOAMORE:
                    // Clearing isLording lets a new pull start even while a batch is still being
                    // fetched.
                    activity.isLording = false;
                    activity.mXListView.stopLoadMore();
                    break;
                case CODE_STOP_REFRESH:
                    activity.isLording = false;
                    activity.mXListView.stopRefresh();
                    break;
                case CODE_SEND_DOWN:
                    // Requests whatever file startDownloadPng picked last.
                    activity.sendname(activity.mDownLoadingFile);
                    break;
                case CODE_CONNECT:
                    activity.connectTo();
                    break;
                case CODE_DOWN_CLOUD_PNG:
                    activity.getHistroyCloudPngUrl();
                    // Rows are refreshed so cloud pictures saved by the previous step appear.
                    activity.mAlarmAdapter.notifyDataSetChanged();
                    break;
                case CODE_STOP_CONNECt:
                    activity.stop();
                    break;
            }
        }
    }

    /**
     * 报警信息列表适配器
     */
    class AlarmAdapter extends BaseAdapter {
        /**
         * The same list object as mAlarmTimeList, so the row count follows the activity's list.
         */
        private ArrayList<String> alarmTimes;
        private HashMap<String, ArrayList<String>> videoFiles;
        private HashMap<String, ArrayList<String>> picFiles;
        private BitmapUtils bitmapUtils;

        public AlarmAdapter(HashMap<String,ArrayList<String>> videoFiles,ArrayList<String> alarmTimes){
            this.videoFiles = videoFiles;
            this.alarmTimes = alarmTimes;
        }

        /**
         * The first call adopts the map, and later calls merge into it, so rows from earlier
         * batches keep their files; a new entry replaces an older one with the same time.
         */
        public void setPicFilesPath(HashMap<String, ArrayList<String>> picFiles) {
            if (this.picFiles == null) {
                this.picFiles = picFiles;
            } else {
                this.picFiles.putAll(picFiles);
            }
            // Activity.runOnUiThread runs the notify at once when already on the UI thread and
            // posts it otherwise.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }

        public void setVideoFilesPath(HashMap<String, ArrayList<String>> videoFiles){
            if (this.videoFiles == null){
                this.videoFiles = videoFiles;
            }else{
                this.videoFiles.putAll(videoFiles);
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }

        public void clearCacle(String path) {
            if (bitmapUtils != null) {
                bitmapUtils.clearCache(path);
            }
        }

        @Override
        public int getCount() {
            if(alarmTimes== null){
                return 0;
            }
            return alarmTimes.size();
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
            View view;
            ViewHolder holder;
            final String alarmTime;
            // Rows are reused, with their looked-up views kept in a ViewHolder tag.
            if(convertView == null){
                view = View.inflate(DeviceAlarmMessageActivity.this,R.layout.alarmitem_view,null);
                holder = new ViewHolder();
                holder.time = (TextView) view.findViewById(R.id.time_alarm);
                holder.devicepic = (ImageView) view.findViewById(R.id.alarm_devicepic);
                holder.explain = (TextView) view.findViewById(R.id.tv_alarmexplain);
                holder.pic1 = (ImageView) view.findViewById(R.id.alarm_pic1);
                holder.pic2 = (ImageView) view.findViewById(R.id.alarm_pic2);
                holder.pic3 = (ImageView) view.findViewById(R.id.alarm_pic3);
                holder.history_mv = (TextView) view.findViewById(R.id.his_mv);
                view.setTag(holder);
            }else{
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            if(alarmTimes == null) return view;
            alarmTime = alarmTimes.get(position);
            holder.time.setText(alarmTime);

            //视频
            if (videoFiles != null) {
                // The video button is enabled only when the time has a non-empty list whose first
                // name does not contain "null"; otherwise it is disabled with white text.
                if (videoFiles.get(alarmTime) == null) {
                    holder.history_mv.setTextColor(getResources().getColor(R.color.background_white));
                    holder.history_mv.setEnabled(false);
                } else {
                    if (videoFiles.get(alarmTime).size() < 1) {
                        holder.history_mv.setTextColor(getResources().getColor(R.color.background_white));
                        holder.history_mv.setEnabled(false);
                    } else if (videoFiles.get(alarmTime).get(0).contains("null")) {
                        holder.history_mv.setTextColor(getResources().getColor(R.color.background_white));
                        holder.history_mv.setEnabled(false);
                    } else {
                        holder.history_mv.setTextColor(getResources().getColor(R.color.GREEN));
                        holder.history_mv.setEnabled(true);
                    }
                }
            } else {
                holder.history_mv.setTextColor(getResources().getColor(R.color.background_white));
                holder.history_mv.setEnabled(false);
            }

            // The listener is set on every bind, but a disabled view delivers no clicks, so it
            // only runs for buttons enabled above, which always have a first entry.
            holder.history_mv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Cloud video names, those containing CLOUD_FILE_EX, play only when
                    // isCloudRecordEnable is set.
                    if (videoFiles.get(alarmTime).get(0).contains(TestSplit.CLOUD_FILE_EX) && !isCloudRecordEnable) {
                        showToast(R.string.cloud_storage_exp);
                        return;
                    }

                    // AlarmMediaPlay receives the first file, the gid and the whole list.
                    Intent intent = new Intent(DeviceAlarmMessageActivity.this, AlarmMediaPlay.class);
                    if (videoFiles.get(alarmTime).size() > 0) {
                        intent.putExtra("alarmmedia", videoFiles.get(alarmTime).get(0));
                        intent.putExtra("gid", mGid);
                        intent.putStringArrayListExtra("allfilename", videoFiles.get(alarmTime));
                        startActivity(intent);
                    }

                }
            });

            /**
             * 报警图片
             */
            final ImageView[] views = {holder.pic1, holder.pic2, holder.pic3};
            // Shows up to three thumbnails and hides the views beyond the file count: two files
            // show pic1 and pic2 and hide pic3, while five files show all three and load only the
            // first three.
            if (picFiles != null) {
                ArrayList<String> files = picFiles.get(alarmTime);
                if (files != null) {
                    if (files.size() == 1) {
                        holder.pic1.setVisibility(View.VISIBLE);
                        holder.pic2.setVisibility(View.GONE);
                        holder.pic3.setVisibility(View.GONE);
                    } else if (files.size() == 2) {
                        holder.pic1.setVisibility(View.VISIBLE);
                        holder.pic2.setVisibility(View.VISIBLE);
                        holder.pic3.setVisibility(View.GONE);
                    } else if (files.size() >= 3) {
                        holder.pic1.setVisibility(View.VISIBLE);
                        holder.pic2.setVisibility(View.VISIBLE);
                        holder.pic3.setVisibility(View.VISIBLE);
                    } else{
                        holder.pic1.setVisibility(View.GONE);
                        holder.pic2.setVisibility(View.GONE);
                        holder.pic3.setVisibility(View.GONE);
                    }

                    int max = files.size() > 3 ? 3 : files.size();
                    for (int k = 0; k < max; k++) {
                        // BitmapUtils is created once, on the first picture, with a placeholder
                        // for both loading and failure.
                        if (bitmapUtils == null) {
                            bitmapUtils = new BitmapUtils(holder.history_mv.getContext());
                            bitmapUtils.configDefaultLoadingImage(R.drawable.testlist);
                            bitmapUtils.configDefaultLoadFailedImage(R.drawable.testlist);
                        }

                        String key = files.get(k);
                        // The key is already a local path; it is rebuilt from its last segment and
                        // comes back null if storage is unmounted.
                        final String realPath = getRealPathInStorage(key);

                        bitmapUtils.display(views[k], realPath);

                        views[k].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (realPath == null) return;
                                Intent intent = new Intent(DeviceAlarmMessageActivity.this, ImageShower.class);
                                intent.putExtra("url", realPath);
                                startActivity(intent);
                            }
                        });
                    }
                } else{

                    //alarmTime对应的文件不存在
                    for (int k = 0; k < 3; k++) {
                        // A time with no picture entry gets the placeholder in all three views,
                        // whose visibility stays as the recycled row left it.
                        views[k].setImageResource(R.drawable.testlist);
                    }
                }
            }



            return view;
        }

        /**
         * Holds the views found once per inflated row.
         */
        class ViewHolder {
            TextView time;
            ImageView devicepic;
            TextView explain;
            ImageView pic1;
            ImageView pic2;
            ImageView pic3;
            TextView history_mv;
            LinearLayout pic_layout;

            public void setPicFilePath(ArrayList<String> files) {
                if (pic_layout == null) return;
                if (files == null) return;
                for (int i = 0; i < files.size(); i++) {

                }
            }
        }
    }


    /**
     * Channel callbacks for device downloads. File bytes can arrive either as typed messages in
     * onIOCtrl or through onDownloadResp, onDownloadData and onDownloadEOF, and both paths feed
     * bufall.
     */
    class MySettingDataSource extends DataSourceListener2 {

        @Override
        public void onReConnecting() {
            Log.v("test", "-------> onReConnecting");
        }

        @Override
        public void onConnected(int result, String turnHost, int turnPort) {
            Log.v("test", "-------> onConnected");
        }

        @Override
        public void onConnecting() {

        }

        @Override
        public void onDisconnected(int reason) {
        }

        @Override
        public void onModeChanged(int connmode, String turnHost, int turnPort) {

        }

        @Override
        public void onAuthorized(int authRet) {
            super.onAuthorized(authRet);
            Log.v("test", authRet + "---onAuthorized------>");
            try {
                // A result other than 1 shows a failure toast and schedules nothing further; 1
                // sends the request for mDownLoadingFile. Any exception here is swallowed.
                if (authRet != 1) {
                    Toast.makeText(getApplicationContext(), "验证失败，请重新获取数据", Toast.LENGTH_SHORT).show();

                } else if (authRet == 1) {
                    handler.sendEmptyMessage(handler.CODE_SEND_DOWN);
                }
            } catch (Exception e) {
            }


        }



        public void onRecvDevRecVersion(int vendorId, int MinorVersion) {

        }

        @Override
        public void onIOCtrl(int ioType, byte[] bData) {
            Log.v("test", "in the onIOCtrl");
            switch (ioType) {
                // An unparsable or failed response moves on to the next file; a successful one
                // sizes bufall to the announced length.
                case TLV_T_DOWNLOAD_RECORD_RSP://buffer size
                    Log.v("filt test", "filt test in the TLV_T_DOWNLOAD_RECORD_RSP------>");
                    try {
                        downResp = _TLV_V_DownloadRecordResponse.deserialize(bData, 0);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (downResp == null) {
                        handler.sendEmptyMessage(handler.CODE_DOWN_PNG);
                        return;
                    }
                    Log.v(TAG, "downResp.result------>" + downResp.result + "");
                    Log.v(TAG, "downResp.length------>" + downResp.length + "");
                    if (downResp.result != 1) {
                        Log.v("test", "i am in the downResp.result != 1 afterr the getstarted");
                        handler.sendEmptyMessage(handler.CODE_DOWN_PNG);
                        return;
                    } else {
                        System.out.println("downResp.length " + downResp.length);
                        // The size check only adds a log line; either way the buffer matches the
                        // announced length.
                        if (downResp.length > 300 * 1024) {
                            Log.v(TAG, "downResp.length------>more than 100k");
                            bufall = allocateDownloadBuffer(downResp.length);
                        } else {
                            bufall = allocateDownloadBuffer(downResp.length);
                        }
                        if (bufall == null) {
                            handler.sendEmptyMessage(handler.CODE_DOWN_PNG);
                            return;
                        }
                    }

                    break;
                case TLV_T_FILEDATA:
                    Log.v("filt test", "filt test in the TLV_T_FILEDATA------>");
                    // Data with no buffer, from a failed allocation or a missing response,
                    // restarts the loop.
                    if (bufall == null) {
                        handler.sendEmptyMessage(handler.CODE_DOWN_PNG);
                        return;
                    }
                    try {
                        // A chunk larger than the remaining space throws BufferOverflowException
                        // and is dropped whole, since put writes nothing in that case.
                        bufall.put(bData);
                    } catch (Exception e) {

                    }
                    //buffer save
                    break;
                case TLV_T_DOWNLOAD_FILE_EOF:
                    //open buffer
                    Log.v("filt test", "filt test in the TLV_T_DOWNLOAD_FILE_EOF----before the savebitmap-->");
                    if (bufall == null)     return;
                    if (bufall != null) {
                        // Decodes the whole backing array and saves it under the last segment of
                        // mDownLoadingFile in the user/gid folder.
                        Bitmap bitmap = Bytes2Bimap(bufall.array());
                        saveBitmaptoPng.savePicFile(getApplicationContext(), bitmap, getFileNameNoEx(mDownLoadingFile), Constants.userName, mGid);
                    }
                    bufall.clear();
                    bufall = null;
                    Log.v("filt test", "filt test in the TLV_T_DOWNLOAD_FILE_EOF------>");
                    // The channel stays open on this path, so the next connectTo goes straight to
                    // CODE_SEND_DOWN.
                    handler.sendEmptyMessageDelayed(handler.CODE_DOWN_PNG, 300);
                    break;
            }
            // The superclass sees only the message types that did not return early.
            super.onIOCtrl(ioType, bData);
        }

        @Override
        protected void onDownloadResp(int result, int length) {
            // Same handling as the typed download response: a failure moves to the next file, and
            // success allocates the buffer.
            if (result != 1) {
                Log.v(TAG, "onDownloadResp");
                handler.sendEmptyMessage(handler.CODE_DOWN_PNG);
                return;
            } else {
                if (length > 300 * 1024) {
                    bufall = allocateDownloadBuffer(length);
                } else {
                    bufall = allocateDownloadBuffer(length);
                }
                if (bufall == null) {
                    handler.sendEmptyMessage(handler.CODE_DOWN_PNG);
                    return;
                }
            }
        }

        @Override
        protected void onDownloadData(byte[] bData) {
            Log.v(TAG, "onDownloadData");
            if (bufall == null) {
                handler.sendEmptyMessage(handler.CODE_DOWN_PNG);
                return;
            }
            try {
                bufall.put(bData);
            } catch (Exception e) {

            }
        }

        @Override
        protected void onDownloadEOF(int result) {

            if (bufall == null)     return;
            if (bufall != null) {
                Log.v(TAG, "onDownloadEOF");
                Bitmap bitmap = Bytes2Bimap(bufall.array());
                saveBitmaptoPng.savePicFile(getApplicationContext(), bitmap, getFileNameNoEx(mDownLoadingFile), Constants.userName, mGid);
            }
            bufall.clear();
            bufall = null;
            // Unlike the typed end-of-file path, this one closes the channel first, so the next
            // file reconnects and authorises again.
            handler.sendEmptyMessage(handler.CODE_STOP_CONNECt);
            handler.sendEmptyMessageDelayed(handler.CODE_DOWN_PNG, 300);
        }

        @Override
        public void onPermision(int permision) {

        }
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void onDestroy() {
        // Queued messages are removed first, so no delayed step reconnects or restarts a download
        // after teardown.
        handler.removeCallbacksAndMessages(null);
        stop();
        if (cloudPngDownload != null) {
            cloudPngDownload.stop();
            cloudPngDownload = null;
        }
        super.onDestroy();
    }

    /**
     * Writes one cloud picture to disk: onFileLength opens the target, onFileData appends, and
     * onEnds closes it and triggers the next file.
     */
    class MyAliDataSource extends AliOSSSourceCB {

        FileOutputStream  out = null;
        File outFile = null;
        /**
         * Set on a write error so onEnds deletes the partial file.
         */
        boolean writeFailed = false;

        @Override
        public void onFileData(byte[] data) {
            Log.d(TAG,"onFile Data");
            // Data that arrives before a file is open, or after opening failed, is dropped.
            if (out != null) {
                try {
                    out.write(data);
                } catch (IOException  e) {
                    e.printStackTrace();
                    writeFailed = true;
                }
            }
            super.onFileData(data);
        }

        @Override
        public void onEnds(int ret) {
            Log.d(TAG,"on ends "+ret);
            // The next cloud step is scheduled only when a file was open. A zero length or a
            // failed open ends the loop until another batch sends CODE_DOWN_CLOUD_PNG.
            if (out != null) {
                try {
                    out.close();
                    out = null;
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // The partial file is removed so isExistInStorge will not accept it.
                    if (writeFailed) {
                        outFile.delete();
                        writeFailed = false;
                    }

                    handler.sendEmptyMessageDelayed(handler.CODE_DOWN_CLOUD_PNG,100);
                }
            }
            super.onEnds(ret);
        }

        @Override
        public void onFileLength(int len) {
            Log.d(TAG,"onFileLength "+len);
            // Closes a stream still open from an earlier length report before opening a new one.
            if (out != null) {
                try {
                    out.close();
                    out = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (len > 0) {
                String path = "/sdcard/DCIM/ControlCam2/testalarm/" + Constants.userName +"/"+mGid;
                File dir = new File(path);

                try {
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    // Saved under the last segment of mDownloadingCloudFile, the same name
                    // isExistInStorge looks for.
                    outFile = new File(dir.getPath().toString()+ File.separator + getFileNameNoEx(mDownloadingCloudFile));
                    // The false argument overwrites any existing file of the same name.
                    out = new FileOutputStream(outFile,false);
                    writeFailed = false;

                } catch (IOException e) {
                    e.printStackTrace();
                    out = null;
                }
            } else{
                Log.e(TAG,"file length < 0");
            }
            super.onFileLength(len);
        }
    }
}
