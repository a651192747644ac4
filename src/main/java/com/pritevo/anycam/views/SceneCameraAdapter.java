/*
 * Backs a list of camera rows whose entries are JSON strings: "devname" and "senname" fill the
 * first two labels, and a toggle shows and edits the entry's "flag". The list string is the source
 * of truth, so each bind recomputes the row's state from "flag". A toggle rewrites that entry in
 * place with the new flag before calling the callback. When a list is passed in, it is kept by
 * reference, so the caller sees the edited strings afterwards.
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

import org.json.JSONException;
import org.json.JSONObject;

public class SceneCameraAdapter extends BaseAdapter {

    public final String PUSHFLAG = "pushflag";
    public final String FLAG = "flag";
    boolean enabled = false;
    private Context mContext;
    private LinkedList<String> mData;
    /**
     * Parallel to the list and sized once at construction; getView overwrites each entry from the
     * JSON on every bind, so it holds only the last state shown or toggled.
     */
    boolean[] checkBoxState;
    /**
     * Invoked on every toggle with no null check, so toggling relies on a non-null callback from
     * the constructor.
     */
    AdapterCallBack itemCallBack;
    private String mComer;

    public SceneCameraAdapter(Context mContext, LinkedList<String> mData, AdapterCallBack itemCallBack) {
        this.mContext = mContext;
        this.mData = mData;
        if (this.mData == null) {
            this.mData = new LinkedList<>();
        }
        checkBoxState = new boolean[this.mData.size()];
        this.itemCallBack = itemCallBack;
    }

    public SceneCameraAdapter(Context mContext, LinkedList<String> mData, String comer, AdapterCallBack itemCallBack) {
        this.mContext = mContext;
        this.mData = mData;
        if (this.mData == null) {
            this.mData = new LinkedList<>();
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_scene_alarm, null);

            holder = new ViewHolder();
            holder.horizontal_name1 = (TextView) convertView.findViewById(R.id.horizontal_name1);
            holder.horizontal_name2 = (TextView) convertView.findViewById(R.id.horizontal_name2);
            holder.horizontal_name3 = (TextView) convertView.findViewById(R.id.horizontal_name3);
            // The toggle is cached with the labels, so a recycled row reuses the same button and
            // keeps its old listener until that listener is replaced below.
            holder.toggleButton = (ToggleButton) convertView.findViewById(R.id.button_toggle);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Captured as the string at bind time; the listener rebuilds the entry from this copy, not
        // from the list's current value.
        final String item = mData.get(position);
        JSONObject json = JsonGenerator.castStringToJson(item);
        String devnname = json.optString("devname");
        if (devnname == null || devnname.equals("")) {

        }

        String senname = json.optString("senname");
        if (senname == null || senname.equals("")) {
        }

        holder.horizontal_name1.setText(devnname);

        holder.horizontal_name2.setText(senname);

        // Only the exact string "1" turns the row on: optString gives "" for a missing key, so
        // {"flag":"0"} or no flag shows it off. Whatever the entry now holds overrides the array's
        // earlier value.
        String flag = json.optString(FLAG);

        if (flag != null && flag.equals("1")) {
            checkBoxState[position] = true;
        } else {
            checkBoxState[position] = false;
        }
        // Cleared first so that restoring the bound state with setChecked does not fire the
        // previous row's listener, which would rewrite that row's entry and call the callback.
        holder.toggleButton.setOnCheckedChangeListener(null);
        holder.toggleButton.setChecked(checkBoxState[position]);
        holder.toggleButton
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        checkBoxState[position] = isChecked;
                        String flag = isChecked ? "1" : "0";

                        // Parses the bind-time string again and sets the flag. For example,
                        // checking {"devname":"A","flag":"0"} gives the same object with
                        // "flag":"1", with all other fields kept.
                        JSONObject json = JsonGenerator.castStringToJson(item);
                        try {
                            json.put(FLAG, flag);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Replaces the entry at the same index so the list size and order stay
                        // fixed; the next bind reads the new flag and shows the toggle on.
                        mData.remove(position);
                        mData.add(position, json.toString());
                        itemCallBack.updateState();
                    }
                });


        return convertView;
    }

    public void setEnable(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Caches the row's labels and toggle, kept as the row's tag.
     */
    private class ViewHolder {
        TextView horizontal_name1;
        TextView horizontal_name2;
        TextView horizontal_name3;
        ToggleButton toggleButton;
    }

    /**
     * Receives each toggle after the list entry has been rewritten, so the updated string is
     * already in place.
     */
    public interface AdapterCallBack {
        public void updateState();
    }

}
