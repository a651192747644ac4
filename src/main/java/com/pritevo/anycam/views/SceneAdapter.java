/*
 * Backs a list of sensor rows, where each list entry is a JSON string whose "senname" fills the
 * row's first label and each row has an on/off toggle. Toggle states live in a boolean array
 * parallel to the list, sized once in the constructor. getView restores a row's toggle from that
 * array, and the toggle's listener writes back into it, swaps which of two side layouts is
 * visible, then notifies the optional callback. The list strings are never edited, so chosen
 * states exist only in the array.
 */
package com.pritevo.anycam.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pritevo.anycam.R;
import com.pritevo.anycam.api.network.JsonGenerator;

import java.util.LinkedList;

import org.json.JSONObject;

public class SceneAdapter extends BaseAdapter {

    private Context mContext;
    private LinkedList<String> mData;
    /**
     * One entry per list position, true meaning on; its length is fixed to the list size at
     * construction, so positions index it only while the list keeps that size.
     */
    boolean[] checkBoxState;
    /**
     * Optional; it is null in the two-argument form, and then toggles update only the array and
     * the layouts.
     */
    AdapterCallBack itemCallBack;
    private String mComer;

    /** The 433 sensor list's form: each row starts as its sensor's "pushflag"; no one is told of toggles. */
    public SceneAdapter(Context mContext, LinkedList<String> mData) {
        this(mContext, mData, null);
        // Runs after the delegated constructor has replaced a null list with an empty one and
        // sized the array, so the loop bound matches the list. A row is on only for the exact
        // string "1": optString yields "" for a missing key, so {"pushflag":"0"} or no pushflag at
        // all leaves it false.
        for (int i = 0; i < checkBoxState.length; i++) {
            checkBoxState[i] = "1".equals(JsonGenerator.castStringToJson(this.mData.get(i)).optString("pushflag"));
        }
    }

    /**
     * Starts every row switched off; only the two-argument form reads initial states from the
     * data.
     */
    public SceneAdapter(Context mContext, LinkedList<String> mData, AdapterCallBack itemCallBack) {
        this.mContext = mContext;
        this.mData = mData;
        if (this.mData == null) {
            this.mData = new LinkedList<>();
        }
        checkBoxState = new boolean[this.mData.size()];
        this.itemCallBack = itemCallBack;
    }

    public SceneAdapter(Context mContext, LinkedList<String> mData, String comer, AdapterCallBack itemCallBack) {
        this.mContext = mContext;
        this.mData = mData;
        if (this.mData == null) {
            this.mData = new LinkedList<String>();
        }
        checkBoxState = new boolean[this.mData.size()];
        this.mComer = comer;
        this.itemCallBack = itemCallBack;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they identify an entry only while the list order holds.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Inflates only when no recycled row is given; the holder caches the labels so reuse skips
        // those lookups, though the toggle is still looked up on every bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_scene_alarm, null);

            holder = new ViewHolder();
            holder.horizontal_name1 = (TextView) convertView.findViewById(R.id.horizontal_name1);
            holder.horizontal_name2 = (TextView) convertView.findViewById(R.id.horizontal_name2);
            holder.horizontal_name3 = (TextView) convertView.findViewById(R.id.horizontal_name3);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        JSONObject json = JsonGenerator.castStringToJson(mData.get(position));
        String devnname = json.optString("senname");

        holder.horizontal_name1.setText(devnname);
        ToggleButton toggleButton = (ToggleButton) convertView.findViewById(R.id.button_toggle);
        // Detach the listener of a recycled row before restoring this row's state
        toggleButton.setOnCheckedChangeListener(null);
        toggleButton.setChecked(checkBoxState[position]);
        // The label follows the state on every bind, as in SceneSmartAdapter.
        convertView.findViewById(R.id.right_layout).setVisibility(checkBoxState[position] ? View.VISIBLE : View.GONE);
        convertView.findViewById(R.id.left_layout).setVisibility(checkBoxState[position] ? View.GONE : View.VISIBLE);
        // Captured so the listener changes the layouts of the row it was attached to; position is
        // likewise fixed at bind time, and rebinding the row replaces the listener.
        final View rowView = convertView;

        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Mirrors the restore step above: checked shows right_layout and hides
                // left_layout. For example, checking row 2 sets checkBoxState[2] to true before
                // the callback runs, so updateState already sees the new value.
                checkBoxState[position] = isChecked;
                rowView.findViewById(R.id.right_layout).setVisibility(isChecked ? View.VISIBLE : View.GONE);
                rowView.findViewById(R.id.left_layout).setVisibility(isChecked ? View.GONE : View.VISIBLE);
                if (itemCallBack != null) {
                    itemCallBack.updateState();
                }
            }

        });

        return convertView;
    }

    /**
     * Holds the label views found once per inflated row, stored as that row's tag.
     */
    private class ViewHolder {
        TextView horizontal_name1;
        TextView horizontal_name2;
        TextView horizontal_name3;
    }

    /**
     * Told after each user toggle, once the array and layouts already show the new state.
     */
    public interface AdapterCallBack {
        public void updateState();
    }

}
