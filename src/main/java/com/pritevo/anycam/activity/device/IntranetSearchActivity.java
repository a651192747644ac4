/*
 * Runs a LAN search for devices and shows its progress and results in fragments swapped into
 * fragment_content. startSearch arms a 30-second timeout and starts a LanSearchIndep. Each
 * onSearched2 callback posts a FIND_DEVICE message, so searchResultList only grows on the main
 * thread, and onSearchFinish posts SEARCH_FINISH. On finish the timeout is cancelled and either a
 * SearchError is posted on EventBus or SearchContent2Fragment replaces the first fragment. On
 * timeout the searcher is released and SearchError is posted. A QR scan result for SCANQR_REQUEST
 * is forwarded as a gid to DeviceAddActivity.
 */
package com.pritevo.anycam.activity.device;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.activity.device.fragment.SearchContent1Fragment;
import com.pritevo.anycam.activity.device.fragment.SearchContent2Fragment;
import com.pritevo.anycam.api.bean.SearchError;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.utils.SDKinitUtil;
import com.pritevo.anycam.views.TitleBarView;

import glnk.client.OnLanSearchListener;
import glnk.client.indep.LanSearchIndep;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 *
 *
 * 内网搜索
 */
public class IntranetSearchActivity extends BaseActivity implements
        OnLanSearchListener {

    private final int SEARCH_TIMEOUT = 0;
    private final int FIND_DEVICE = 2;
    private final int SEARCH_FINISH = 3;

    public static final String GID = "gid";
    public static final String IP = "ip";
    public static final int SCANQR_REQUEST = 1;

    /**
     * Each Bundle holds a GID and an IP entry. The list is cleared at every startSearch and
     * exposed through getSearchResultList.
     */
    ArrayList<Bundle> searchResultList = new ArrayList<Bundle>();
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FIND_DEVICE:
                    Bundle bundle = msg.getData();
                    searchResultList.add(bundle);
                    break;
                case SEARCH_FINISH:
                    // A finish that arrives after the searcher was released, by the timeout or by
                    // onDestroy, is ignored.
                    if (lanSearcher == null) {
                        break;
                    }
                    mHandler.removeMessages(SEARCH_TIMEOUT);
                    if (searchResultList.isEmpty()) {
                        EventBus.getDefault().post(new SearchError());
                    } else {
                        SearchContent2Fragment fragment = new SearchContent2Fragment();
                        replaceFragment(fragment);
                    }
                    break;
                case SEARCH_TIMEOUT:
                    releaseSearch();
                    // Queued results and finish messages are dropped so that a late finish cannot
                    // also show results after the error.
                    mHandler.removeMessages(FIND_DEVICE);
                    mHandler.removeMessages(SEARCH_FINISH);
                    EventBus.getDefault().post(new SearchError());
                    break;
                default:
                    break;
            }
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitApplication.getInstance().add(this);
        SDKinitUtil.initGlnkSDK();
        setContentView(R.layout.activity_intranet_search);
        initView();
        initListener();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
        releaseSearch();
    }

    @Override
    protected void initListener() {
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SCANQR_REQUEST && resultCode == RESULT_OK) {
            String result = data.getStringExtra("scanresult");
            Intent intent = new Intent(IntranetSearchActivity.this, DeviceAddActivity.class);
            intent.putExtra("gidadd", result);
            startActivity(intent);
            finish();
        }
    }

    private void initView() {
        TitleBarView titleBar = ((TitleBarView) findViewById(R.id.titlebar));
        titleBar.setTitle(R.string.title_adddevice);
        SearchContent1Fragment fragment = new SearchContent1Fragment();
        replaceFragment(fragment);
    }

    private void replaceFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_content, fragment);
        // commitAllowingStateLoss lets the swap happen after state has been saved, which a delayed
        // handler message can cause, instead of throwing.
        fragmentTransaction.commitAllowingStateLoss();
    }

    private LanSearchIndep lanSearcher = null;

    public void startSearch() {

        if (lanSearcher == null) {
            // An existing searcher is reused. Removing the old timeout before rearming gives each
            // search a full 30 seconds.
            lanSearcher = new LanSearchIndep(IntranetSearchActivity.this, this);
        }
        searchResultList.clear();
        mHandler.removeMessages(SEARCH_TIMEOUT);
        mHandler.sendEmptyMessageDelayed(SEARCH_TIMEOUT, 30000L);
        lanSearcher.start();
    }

    public void releaseSearch() {
        if (lanSearcher != null) {
            lanSearcher.stop();
            lanSearcher.release();
            lanSearcher = null;
        }
    }

    @Override
    public void onSearched(String gid, String ip) {

    }

    @Override
    public void onSearched2(String gid, String ip) {
        int colonIndex;
        String deviceIP;
        // Only the part before the first colon is kept, so "host:port" becomes "host".
        if(ip.contains(":")){
            colonIndex = ip.indexOf(":");
            deviceIP = ip.substring(0, colonIndex);
        }else {
            deviceIP=ip;
        }
        Bundle bundle = new Bundle();
        bundle.putString(GID, gid);
        bundle.putString(IP, deviceIP);
        Message msg = new Message();
        msg.setData(bundle);
        msg.what = FIND_DEVICE;
        // The result is handed to the main thread through mHandler rather than added to the list
        // here.
        mHandler.sendMessage(msg);
    }

    @Override
    public void onSearchFinish() {
        mHandler.sendEmptyMessage(SEARCH_FINISH);
    }


    public ArrayList<Bundle> getSearchResultList() {
        return searchResultList;
    }

}
