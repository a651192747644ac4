/*
 * Shows the cloud-storage packages on offer for one device and passes the chosen package, rent
 * option and quantity to the payment screen. onCreate hides the form, reads the device id and
 * credentials from the intent and starts getCloudCombos. That method posts an RC4-encrypted,
 * Base64-encoded request and parses the reply into CloudCombo lists. It then calls
 * initCloudCombosInfo to fill the two grids and, unless an existing subscription is being renewed,
 * calls connectTo to authorize with the device. The grid click listeners, the quantity buttons and
 * the pay button all share mSinglePrice, renttype, renrid and selectedStoragerid, so the last
 * selection made decides the order that is sent.
 */
package com.pritevo.anycam.activity.cloudrecord;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.utils.Base64;
import com.pritevo.anycam.utils.DialogAllCueUtils;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.utils.HttpUtil;
import com.pritevo.anycam.utils.RC4Test;
import com.pritevo.anycam.v9.wxapi.PaySelectActivity;
import com.pritevo.anycam.views.TitleBarView;
import com.stripe.example.dialog.ErrorDialogFragment;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明:购买界面,购买数量只能是整数
 **/
public class CloudRecordFormActivity extends BaseActivity  implements View.OnClickListener {

    /**
     * Device id from the "gid" extra; it is the preference key for the status value, is matched
     * against Constants.listServer for the title, and is forwarded to the payment and free-trial
     * screens.
     */
    private String gid;
    private String user;
    private String psw;
    private final static String TAG=CloudRecordFormActivity.class.getSimpleName();
    private MySettingDataSource settingSource;
    // 连接通道
    private GlnkChannel settingChannel;
    /**
     * True when the caller sets "cloud_continue"; then the device connection is skipped, the pay
     * button starts enabled, and only the grid of the current package type accepts a new
     * selection.
     */
    private boolean cloudcontinue;
    /**
     * 参数
     */
    private Button btn_play;
    /**
     * Built in the network callback of getCloudCombos and null until then, so initCloudCombosInfo
     * is only called from that callback.
     */
    private ArrayList<CloudCombo> cloudCombos;
    RadioGroup radioGroup;

    private GridView gridViewStorage,gridViewPush;
    private EditText mEdtBuyNum;
    private TextView mTxtPayNum;
    private String dname="";
    /**
     * Value stored under this gid in the "status" preferences, or -1 when nothing is stored.
     */
    int   status=-1;


    /**
     * 记录单价
     */
    private float mSinglePrice=0f;

    /**
     * 根据选中的renttype，来限制添加的数量（renttype等于1时最多30，renttype等于2时最多11，renttype等于3时最多3）
     */
    private String renttype="1";

    /**
     * 根据选中的renttid购买传递的id
     */
    private String selectedStoragerid="1";
    /**
     * rid of the combo whose targettype contains "30*24"; copied into selectedStoragerid when a
     * push-grid item is chosen.
     */
    private String storageridPush = "1";
    /**
     * rid of the combo whose targettype contains "7*24"; copied into selectedStoragerid when a
     * storage-grid item is chosen.
     */
    private String storageridDay = "1";

    /**
     * rid of the selected rent option, sent to the payment screen as "rentrid".
     */
    private String renrid = "1";
    /**
     * Sent as "flag"; it starts from the intent extra or "1", and on pay mRe "7" turns it into "2"
     * while "8" or "9" turn it into "1".
     */
    private String orderFlag = "1";

    /**
     * Texts shown by the two about buttons; each is replaced by its combo's description once the
     * reply is parsed.
     */
    private String storageDescrip = "test";
    private String pushDescripString = "test";


    /**
     * Set once any combo's targettype contains "7*24"; together with cloudcontinue it decides
     * which grid is locked and which adapter gets a true third argument.
     */
    private boolean is724 = false;

    /**
     * The "re" code of the server reply; "-1" until a reply arrives, which leaves orderFlag
     * unchanged on pay.
     */
    private String mRe = "-1";

    @Override
    protected void initListener() {
         findViewById(R.id.id_btn_car_form).setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ExitApplication.getInstance().add(this);
        setContentView(R.layout.activity_cloudrecord_form);
        gid = getIntent().getStringExtra("gid");
        user = getIntent().getStringExtra("device_account");
        psw = getIntent().getStringExtra("device_psw");
        cloudcontinue = getIntent().getBooleanExtra("cloud_continue", false);

        // Both areas stay hidden until the package list arrives; initCloudCombosInfo makes them
        // visible.
        findViewById(R.id.scrl_view).setVisibility(View.GONE);
        findViewById(R.id.ll_count_action).setVisibility(View.GONE);

        // Starts the package request; its callback fills the grids and, for a new purchase,
        // connects to the device.
        getCloudCombos();

        orderFlag = getIntent().getStringExtra("flag");
        if (orderFlag == null) {
            orderFlag = "1";
        }
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("status", MODE_APPEND);
        status = preferences.getInt(gid, -1);
        btn_play = (Button) findViewById(R.id.id_btn_car_form);
        // For a new purchase, paying waits for onAuthorized to report 1.
        if (!cloudcontinue) {
            btn_play.setEnabled(false);
            btn_play.setText(R.string.please_wait_for_device_connection);
        }

       // Without a device list the method returns here, before the quantity, total and grid views
       // are looked up and before the other buttons get their listeners.
       if(Constants.listServer==null){
           dname="";
           return;
       }else{
           // If several entries share this gid, the last one's name is used; a blank name makes
           // the title show the gid.
           for (int i = 0; i < Constants.listServer.size(); i++) {
               /**
                * 查找是否有相同的设备ID
                */
               if (gid.equals(Constants.listServer.get(i).getDevno())) {
                   dname=Constants.listServer.get(i).getDevname();

               }
           }

           if(dname.trim().length()<1){
               TitleBarView titleBarView= (TitleBarView) findViewById(R.id.titlebar);
               titleBarView.setTitle(gid);
           }else{

               TitleBarView titleBarView= (TitleBarView) findViewById(R.id.titlebar);
               titleBarView.setTitle(dname);
           }

       }




        findViewById(R.id.id_btn_car_form).setOnClickListener(this);
        findViewById(R.id.btn_add_num).setOnClickListener(this);
        findViewById(R.id.btn_des_num).setOnClickListener(this);
        //了解警报套餐
        findViewById(R.id.btn_about_alarm_combo).setOnClickListener(this);
        //了解储存套餐
        findViewById(R.id.btn_about_storage_combo).setOnClickListener(this);

        mEdtBuyNum = (EditText) findViewById(R.id.txt_num);

        mTxtPayNum = (TextView) findViewById(R.id.txt_pay_sum);

        gridViewStorage = (GridView) findViewById(R.id.grid_order_storage);
        gridViewPush = (GridView) findViewById(R.id.grid_order_push);
        //默认买一份
        mEdtBuyNum.setText("1");


    }

    /**
     * Shows the form, splits the combos into a storage list and a push list by targettype, builds
     * both grid adapters, then picks a default option, preferring a rent of "0.00".
     */
    private void initCloudCombosInfo() {
        findViewById(R.id.scrl_view).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_count_action).setVisibility(View.VISIBLE);
        try {
            ArrayList<CloudRentInfo> storageInfoData = new ArrayList<>();
            ArrayList<CloudRentInfo> pushCloudInfoData = new ArrayList<>();

            // An empty list shows an error dialog and leaves both grids without adapters.
            if (cloudCombos.isEmpty()) {
                Log.d(TAG, "cloud combos is empty");
                ErrorDialogFragment.newInstance(R.string.error, "network Error").show(getSupportFragmentManager(), "error");
                return;
            }

            int numCombo = cloudCombos.size();

            // A reply holding only the combo with rid "xxx" sends the user to the free-trial
            // screen instead of this form.
            if (numCombo == 1 && cloudCombos.get(0).getRid().equals("xxx")) {
                goToFreeStorageView();

                return;
            }

            // Combos matching neither "7*24" nor "30*24" are dropped; if several match one
            // pattern, their rent options pile up in one list while the title, rid and description
            // come from the last one.
            for (CloudCombo combo : cloudCombos) {
                if (combo.getTargettype().contains("7*24")) {
                    is724 = true;
                    ((TextView)findViewById(R.id.txt_serial_storage_combo_title)).setText(combo.getTargettype());
                    storageInfoData.addAll(combo.getRentInfos());
                    storageridDay = combo.getRid();
                    storageDescrip = combo.getDescription();
                }else if (combo.getTargettype().contains("30*24")) {
                    ((TextView)findViewById(R.id.txt_serial_alarm_combo_title)).setText(combo.getTargettype());
                    pushCloudInfoData.addAll(combo.getRentInfos());
                    storageridPush = combo.getRid();
                    pushDescripString = combo.getDescription();
                }
            }

            CloudRentInfo rentInfo = null;
            OrderAdapter orderAdapterStorage,orderAdapterPush;

            // When renewing, the true third argument goes to the push grid if a 7*24 combo exists
            // and to the storage grid otherwise; for a new purchase both adapters get false.
            if (cloudcontinue)
            {
                orderAdapterStorage = new OrderAdapter(this,storageInfoData,is724?false:true);
                gridViewStorage.setAdapter(orderAdapterStorage);

                orderAdapterPush = new OrderAdapter(this,pushCloudInfoData,is724?true:false);
                gridViewPush.setAdapter(orderAdapterPush);
            }
            else
            {
                orderAdapterStorage = new OrderAdapter(this, storageInfoData,false);
                gridViewStorage.setAdapter(orderAdapterStorage);
                orderAdapterPush = new OrderAdapter(this, pushCloudInfoData,false);
                gridViewPush.setAdapter(orderAdapterPush);
            }

            if (!storageInfoData.isEmpty())
            {

                // The first storage option priced "0.00" is highlighted; selectedStoragerid is
                // only set to storageridDay in the fallback to index 0.
                for (int index = 0; index < storageInfoData.size(); ++index)
                {
                    String rent = storageInfoData.get(index).getRent();
                    if (rent.equals("0.00"))
                    {
                        rentInfo = storageInfoData.get(index);
                        ((OrderAdapter)gridViewStorage.getAdapter()).seletedPosition(index);
                        break;
                    }

                }

                if (rentInfo == null)
                {
                    rentInfo = storageInfoData.get(0);
                    selectedStoragerid = storageridDay;
                    ((OrderAdapter)gridViewStorage.getAdapter()).seletedPosition(0);
                }

                // A push option priced "0.00", if any, replaces the storage option as the priced
                // choice and is highlighted as well.
                if (!pushCloudInfoData.isEmpty())
                {
                    for (int index = 0; index < pushCloudInfoData.size(); ++index)
                    {
                        String rent = pushCloudInfoData.get(index).getRent();
                        if (rent.equals("0.00"))
                        {
                            rentInfo = pushCloudInfoData.get(index);
                            ((OrderAdapter)gridViewPush.getAdapter()).seletedPosition(index);
                            break;
                        }

                    }

                    if (rentInfo == null)
                    {
                        rentInfo = pushCloudInfoData.get(0);
                        selectedStoragerid = storageridPush;
                        ((OrderAdapter)gridViewPush.getAdapter()).seletedPosition(0);
                    }
                }
                else
                {
                    findViewById(R.id.btn_about_alarm_combo).setVisibility(View.VISIBLE);
                }

            }
            else
            {
                findViewById(R.id.btn_about_storage_combo).setVisibility(View.VISIBLE);
            }

            // Each about button appears only when its grid has no options.
            if (pushCloudInfoData.isEmpty())
            {
                findViewById(R.id.btn_about_alarm_combo).setVisibility(View.VISIBLE);
            }
            // The chosen option sets the unit price, for example a rent of "9.99" gives
            // mSinglePrice 9.99f, plus the limit type and rent rid.
            if (rentInfo != null)
            {
                mSinglePrice= Float.parseFloat(rentInfo.getRent());
                renttype=rentInfo.getRenttype();
                renrid=rentInfo.getRid();
            }

            orderAdapterStorage.notifyDataSetChanged();
            orderAdapterPush.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }

        //默认选中
        gridViewStorage.setSelection(0);
        // The first total is the rent of storage item 0 as received, without multiplying by the
        // quantity.
        mTxtPayNum.setText("$" + ((CloudRentInfo)gridViewStorage.getAdapter().getItem(0)).getRent());

        gridViewStorage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // When renewing a push package, the storage grid refuses changes and only shows
                // the "don't change package" dialog.
                if (cloudcontinue && !is724)
                {

                    DialogAllCueUtils dialogAllCueUtils = new DialogAllCueUtils(CloudRecordFormActivity.this, getString(R.string.dont_change_pack), new DialogAllCueUtils.onSureListener() {
                        @Override
                        public void showDialogSure(Dialog dialog) {
                            dialog.dismiss();
                        }
                    });
                    dialogAllCueUtils.showDialog();
                    return;
                }

                // The price is updated first so that updatePayNum multiplies the current quantity
                // by the new rent.
                mSinglePrice=Float.parseFloat(((CloudRentInfo)parent.getItemAtPosition(position)).getRent());

                updatePayNum(mSinglePrice);

                selectedStoragerid = storageridDay;

                renrid=((CloudRentInfo)parent.getItemAtPosition(position)).getRid();

                renttype=((CloudRentInfo)parent.getItemAtPosition(position)).getRenttype();

                ((OrderAdapter) gridViewStorage.getAdapter()).seletedPosition(position);
                ((OrderAdapter) gridViewPush.getAdapter()).seletedPosition(-1);
            }
        });

        gridViewPush.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This mirrors the storage grid: when renewing a 7*24 package, the push grid is
                // locked.
                if (cloudcontinue && is724)
                {

                    DialogAllCueUtils dialogAllCueUtils = new DialogAllCueUtils(CloudRecordFormActivity.this, getString(R.string.dont_change_pack), new DialogAllCueUtils.onSureListener() {
                        @Override
                        public void showDialogSure(Dialog dialog) {
                            dialog.dismiss();
                        }
                    });
                    dialogAllCueUtils.showDialog();
                    return;
                }
                mSinglePrice = Float.parseFloat(((CloudRentInfo)parent.getItemAtPosition(position)).getRent());
                renttype=((CloudRentInfo)parent.getItemAtPosition(position)).getRenttype();

                selectedStoragerid = storageridPush;

                renrid=((CloudRentInfo)parent.getItemAtPosition(position)).getRid();

                updatePayNum(mSinglePrice);
                ((OrderAdapter) gridViewPush.getAdapter()).seletedPosition(position);
                ((OrderAdapter) gridViewStorage.getAdapter()).seletedPosition(-1);

            }
        });

    }

    /**
     * Opens a channel to the device with its id and credentials; MySettingDataSource.onAuthorized
     * then decides whether paying is enabled.
     */
    private void connectTo(String gid, String user, String psw) {

        settingSource = new MySettingDataSource();
        settingChannel = new glnk.client.GlnkChannel(settingSource);
        settingChannel.setMetaData(gid, user, psw, 0, 3, 0);
        settingChannel.start();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_about_alarm_combo:
                ErrorDialogFragment dialoga= ErrorDialogFragment.newInstance(R.string.label_alarm_combo_title, pushDescripString);
                dialoga.show(getSupportFragmentManager(), "help");
                break;
            case R.id.btn_about_storage_combo:
                ErrorDialogFragment dialogb= ErrorDialogFragment.newInstance(R.string.label_storage_combo_title, storageDescrip);
                dialogb.show(getSupportFragmentManager(), "help");
                break;
            case R.id.btn_add_num:
                // renttype selects a limit (1 gives 30, 2 gives 11, 3 gives 3); a quantity above
                // it is first reset to the limit before the increment below, and parseInt throws
                // on empty or non-numeric text.
                int num = Integer.parseInt(mEdtBuyNum.getText().toString());
                if (renttype.equals("1")){
                    if (num>30) {
                        mEdtBuyNum.setText(String.valueOf(30));
                        updatePayNum(mSinglePrice);
                    }
                }else if (renttype.equals("2")){
                    if (num>11) {
                        mEdtBuyNum.setText(String.valueOf(11));
                        updatePayNum(mSinglePrice);
                    }
                }else if (renttype.equals("3")){
                    if (num>3) {
                        mEdtBuyNum.setText(String.valueOf(3));
                        updatePayNum(mSinglePrice);
                    }
                }
                mEdtBuyNum.setText(String.valueOf(Integer.parseInt(mEdtBuyNum.getText().toString())+1));
                updatePayNum(mSinglePrice);
                break;
            case R.id.btn_des_num:
                num = Integer.parseInt(mEdtBuyNum.getText().toString());
                // The quantity never drops below 1; for example 2 becomes 1 and then stays 1.
                if (num > 1) {
                    mEdtBuyNum.setText(String.valueOf(num-1));
                    updatePayNum(mSinglePrice);
                }

                break;
            case R.id.id_btn_car_form:
                // A disabled button means the device has not authorized yet, so no payment screen
                // opens.
                if (!btn_play.isEnabled()) {
                    Toast.makeText(this, getString(R.string.please_wait_for_device_connection), Toast.LENGTH_SHORT);

                    return;
                }
                Intent mPayIntent = new Intent(this, PaySelectActivity.class);
                mPayIntent.putExtra("gid",gid);
                mPayIntent.putExtra("rentrid",renrid);
                mPayIntent.putExtra("storagerid",selectedStoragerid);
                mPayIntent.putExtra("renttime", mEdtBuyNum.getText().toString());
                // For re "7", paying is allowed only if the selected rent rid equals the "rentid"
                // extra when that extra is given, and the order is then sent with flag "2"; for
                // example rentid "5" with renrid "6" stops here with a message.
                if ("7".equals(mRe))
                {
                    String rentrId = getIntent().getStringExtra("rentid");

                    if (rentrId != null && !renrid.equals(rentrId))
                    {
                        Toast.makeText(getApplicationContext(), "Only Renews allow!", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    orderFlag = "2";
                }
                else if ("8".equals(mRe) || "9".equals(mRe))
                {
                    orderFlag = "1";
                }
                mPayIntent.putExtra("flag",orderFlag);
                startActivity(mPayIntent);
                break;
        }

    }

    /**
     * Total = quantity × unit price, formatted with ".00" and prefixed with "$"; for example 3 ×
     * 9.99 gives "$29.97", and since the pattern has no integer digit, 0.5 gives "$.50".
     */
    private void updatePayNum(float mSinglePrice) {
        int num = Integer.parseInt(mEdtBuyNum.getText().toString());
        String TwoDecimalPathPattern=".00";
        DecimalFormat decimalFormat=new DecimalFormat(TwoDecimalPathPattern);
        String payNum = decimalFormat.format(num*mSinglePrice);
        mTxtPayNum.setText("$"+payNum);
    }

    /**
     * Callbacks of the device channel; only the authorization result changes anything, switching
     * the pay button between its pay text and the wrong-credentials text.
     */
    class MySettingDataSource extends DataSourceListener2 {
        @Override
        public void onIOCtrl(int avChannelID, byte[] data) {
            super.onIOCtrl(avChannelID, data);
            Log.v(TAG,"type="+avChannelID);
        }

        public void onRecvDevRecVersion(int recordstatus, int VideoRecChn) {
        }

        @Override
        public void onAuthorized(int result) {
            super.onAuthorized(result);
            // A result of 1 means the credentials were accepted, so the pay button is enabled.
            if (result == 1) {
                btn_play.setEnabled(true);
                btn_play.setText(R.string.label_to_pay);

            } else {
                btn_play.setText(R.string.user_pswd_wrong);
                Toast.makeText(CloudRecordFormActivity.this, getString(R.string.user_pswd_wrong), Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onPermision(int result) {
        }
    }

    /**
     * Forwards the device id and credentials so the free-trial screen can connect on its own, then
     * finishes so that Back does not return to this form.
     */
    private void goToFreeStorageView()
    {
        Intent mPayIntent = new Intent(this, GetStorageFreeActivity.class);
        mPayIntent.putExtra("gid", gid);
        mPayIntent.putExtra("device_account", user);
        mPayIntent.putExtra("device_psw", psw);
        startActivity(mPayIntent);

        finish();
    }

    /**
     * Builds a JSON request holding the current time as "wtoken", the user name and the device id,
     * RC4-encrypts and Base64-encodes it, and decodes the reply in the reverse order.
     */
    private void getCloudCombos()
    {
        JSONObject jObject=new JSONObject();
        try {
            jObject.put("wtoken",System.currentTimeMillis());
            jObject.put("ua", Constants.userName);
            jObject.put("devno",gid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtil.getInstance().post(Constants.ServerURL+Constants.addrMap.get(Constants.CLOUD_RECORD_INFO), new String(Base64.encode(RC4Test.RC4(jObject.toString().getBytes(),"YOUR_RC4_KEY"))), new HttpUtil.IGetHttpResult() {
            @Override
            public void onGetHttpResult(String result) {
                String cloudInfos=new String(RC4Test.RC4(Base64.decode(result.getBytes()),"YOUR_RC4_KEY"));

                Log.d(TAG,"cloudInfos = " + cloudInfos);

                JSONObject re;
                try {
                    re=new JSONObject(cloudInfos);
                    String sre=re.optString("re");
                    // mRe is stored before the check, so a "6" reply still sets it; that reply
                    // returns before any combos are built, so the form stays hidden and no device
                    // connection starts.
                    mRe = sre;
                    // re为6时没有套餐数据
                    if (sre.equalsIgnoreCase("6")) {
                        return;
                    }

                    Constants.publicKey=re.optString("strPub");

                    // A reply without "stoservices" makes getJSONArray throw; the outer catch
                    // prints the error and nothing is shown.
                    JSONArray arrays=re.getJSONArray("stoservices");
                    int count = arrays.length();
                    cloudCombos = new ArrayList<>();
                    cloudCombos.ensureCapacity(count);
                    for (int i = 0 ; i < count; ++i)
                    {
                        JSONObject js=arrays.getJSONObject(i);
                        CloudCombo combo = new CloudCombo();
                        combo.setRid(js.optString("rid"));
                        combo.setName(js.optString("name"));
                        combo.setDmaxSize(js.optString("dmaxsize"));
                        combo.setRecordDays(js.optString("recorddays"));
                        combo.setDescription(js.optString("description"));
                        combo.setTargettype(js.optString("targettype"));

                        ArrayList<CloudRentInfo> rentList = new ArrayList<CloudRentInfo>();
                        try {

                            JSONArray array = js.optJSONArray("storents");
                            // A combo without "storents" is skipped completely, because the
                            // continue also skips adding it to cloudCombos.
                            if (array == null) {
                                continue;
                            }
                            int rentCount = array.length();
                            rentList.ensureCapacity(rentCount);

                            for (int j = 0; j < rentCount; ++j)
                            {
                                JSONObject jsRent = array.getJSONObject(j);
                                CloudRentInfo rent = new CloudRentInfo();
                                rent.setRid(jsRent.optString("rid"));
                                rent.setName(jsRent.optString("name"));
                                rent.setStoragerid(jsRent.optString("storagerid"));
                                rent.setRent(jsRent.optString("rent"));
                                rent.setRenttype(jsRent.optString("renttype"));
                                rent.setDescription(jsRent.optString("description"));
                                rentList.add(rent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        combo.setRentInfos(rentList);
                        cloudCombos.add(combo);
                    }

                    // The grids are only filled when at least one combo survived parsing; the
                    // device connection for a new purchase starts even when none did.
                    if (cloudCombos.size() > 0)
                    {
                        initCloudCombosInfo();

                    }

                    if (!cloudcontinue)
                    {
                        connectTo(gid,user,psw);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }
}
