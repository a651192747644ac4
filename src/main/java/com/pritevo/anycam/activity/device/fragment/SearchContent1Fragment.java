/*
 * Runs the first pane of the device search screen: it starts a search through the host
 * IntranetSearchActivity and keeps the search button disabled and animated until onSearchError
 * resets it. The fragment is registered on EventBus from onCreate to onDestroy, so it receives
 * SearchError events on the main thread. If Wi-Fi is off, the search is blocked, a dialog is shown
 * and the button goes straight to its error state. The QR and manual-entry buttons release the
 * activity's search before leaving.
 */
package com.pritevo.anycam.activity.device.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.device.DeviceAddActivity;
import com.pritevo.anycam.activity.device.IntranetSearchActivity;
import com.pritevo.anycam.activity.device.ScanQRCode;
import com.pritevo.anycam.api.bean.SearchError;
import com.pritevo.anycam.utils.DialogAllCueUtils;
import com.pritevo.anycam.utils.WifiAdmin;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Must be hosted by IntranetSearchActivity, because several methods cast getActivity() to it.
 */
public class SearchContent1Fragment extends Fragment implements View.OnClickListener {
    private ImageView btnSearch;
    private LinearLayout btnQrCode;
    private LinearLayout btnWrite;
    private TextView deviceNoFound;
    /**
     * Makes the automatic search run on the first onResume only, and only when Wi-Fi was on, not
     * each time the fragment comes back.
     */
    private boolean initFirst = true;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate to onDestroy, longer than the view exists, so
        // onSearchError can arrive before initView has set the fields.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_search_content1,container,false);
        initView(view);
        initListener();
        // If Wi-Fi is off when the view is created, initFirst is cleared so that onResume skips
        // the automatic search. The dialog and error state were already shown by NetworkIsError.
        if(NetworkIsError()){
            initFirst=false;
        }
        return view;
    }

    /**
     * Returns true when Wi-Fi is disabled. As a side effect it shows a dialog that only dismisses
     * and puts the search button into its error state.
     */
    private boolean NetworkIsError() {
        WifiAdmin wifiAdmin=new WifiAdmin(getActivity());
        boolean isWifi= wifiAdmin.isWifiEnabled();
        if(!isWifi){
            new DialogAllCueUtils(getActivity(), getString(R.string.search_network_error), new DialogAllCueUtils.onSureListener() {
                @Override
                public void showDialogSure(Dialog dialog) {
                    dialog.dismiss();
                }
            }).showDialog();
            // Calls the handler directly instead of posting an event, so the button resets at
            // once. The handler never reads its argument.
            this.onSearchError(new SearchError());
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(initFirst){
            initFirst=false;
            startSearch();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initListener() {
        btnSearch.setOnClickListener(this);
        btnQrCode.setOnClickListener(this);
        btnWrite.setOnClickListener(this);
    }

    private void initView(View view) {
        btnSearch=view.findViewById(R.id.search_btn);
        btnQrCode=view.findViewById(R.id.qr_code);
        btnWrite=view.findViewById(R.id.write);
        deviceNoFound=view.findViewById(R.id.device_no_found);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id==(R.id.search_btn)){
            if(NetworkIsError()){
                return;
            }
            startSearch();
        }else if(id==R.id.qr_code){
            ((IntranetSearchActivity)getActivity()).releaseSearch();
            onSearchError(null);
            Intent intent=new Intent(getActivity(),ScanQRCode.class);
            // Started from the activity with request code 1, so the scan result goes to the
            // activity's onActivityResult, not to this fragment.
            getActivity().startActivityForResult(intent,1);
        }else if(id==R.id.write){
            toWrite();
        }
    }

    private void toWrite() {
        ((IntranetSearchActivity)getActivity()).releaseSearch();
        startActivity(new Intent(getActivity(),DeviceAddActivity.class));
        // Finishing the search screen means that pressing back on the add screen does not return
        // here.
        getActivity().finish();
    }

    /**
     * Disables and animates the button and hides the not-found text, then hands the actual search
     * to the activity.
     */
    public void startSearch(){
        startAnim();
        deviceNoFound.setVisibility(View.GONE);
        ((IntranetSearchActivity)getActivity()).startSearch();
    }

    /**
     * The animation drawable has to be set before getDrawable(), because the cast to
     * AnimationDrawable depends on anim_search being an animation-list.
     */
    private void startAnim() {
        btnSearch.setEnabled(false);
        btnSearch.setImageResource(R.drawable.anim_search);
        ((AnimationDrawable)btnSearch.getDrawable()).start();
    }


    /**
     * Runs on the main thread whichever thread posts the event. It swaps in the error image,
     * re-enables the button and shows the not-found text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchError(SearchError searchError){
        if(btnSearch!=null){
            btnSearch.setImageResource(R.drawable.search_error);
            btnSearch.setEnabled(true);
        }
        if(deviceNoFound!=null){
            deviceNoFound.setVisibility(View.VISIBLE);
        }
    }
}
