/*
 * Shows the second pane of the search screen: it lists the devices found by the host
 * IntranetSearchActivity and opens the add-device screen for the one the user picks. The result
 * list is read once, in onCreateView, and each entry is a Bundle with "gid" and "ip" strings. A
 * device whose gid already appears, ignoring case, in Constants.listServer is drawn in a different
 * colour and ignores taps. Any other device passes its gid as the "gidadd" extra, and this screen
 * then finishes.
 */
package com.pritevo.anycam.activity.device.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.device.DeviceAddActivity;
import com.pritevo.anycam.activity.device.IntranetSearchActivity;

import java.util.ArrayList;

public class SearchContent2Fragment extends Fragment {
    private TextView devCount;
    private ListView listSearchResult;
    private ArrayList<Bundle> searchResultList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_search_content2,container,false);
        initView(view);
        initData();
        initListener();
        return view;
    }

    private void initView(View view) {
        devCount=view.findViewById(R.id.device_count);
        listSearchResult=view.findViewById(R.id.search_result_list);
    }



    private void initData() {
        // Fetched once when the view is created; a null list leaves the count text and the adapter
        // unset.
        searchResultList=((IntranetSearchActivity)getActivity()).getSearchResultList();
        if(searchResultList!=null){
            // Concatenating with "" turns the count into text; setText(int) would treat the number
            // as a resource id.
            devCount.setText(""+searchResultList.size());
            SearchResultAdapter searchResultAdapter=new SearchResultAdapter(searchResultList);
            listSearchResult.setAdapter(searchResultAdapter);
        }
    }

    private void initListener(){
        listSearchResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the Bundle at the tapped position back from the adapter; if its gid is
                // already added, the tap does nothing.
                Bundle bundle=(Bundle) listSearchResult.getAdapter().getItem(position);
                String gid=bundle.getString("gid");
                if(gidHaveAdded(gid)){
                    return;
                }
                Intent intent=new Intent(getActivity(),DeviceAddActivity.class);
                intent.putExtra("gidadd", gid);
                startActivity(intent);
                getActivity().finish();
            }
        });
    }

    /**
     * Scans the server list's device numbers one by one, ignoring case, so gid "abc" matches devno
     * "ABC". A null server list counts as nothing added, but gid must be non-null.
     */
    public boolean gidHaveAdded(String gid){
        if(Constants.listServer==null){
            return false;
        }
        int listServersize=Constants.listServer.size();
        for (int i = 0; i <listServersize ; i++) {
            if(gid.equalsIgnoreCase(Constants.listServer.get(i).getDevno())){
                return true;
            }
        }
        return false;
    }
    /**
     * Wraps the Bundle list directly. When the list is null, getCount returns 0, so getView is
     * never called for it.
     */
    public class SearchResultAdapter extends BaseAdapter{
        private ArrayList<Bundle> ListResult = null;


        public SearchResultAdapter(ArrayList<Bundle> searchResultList) {
            super();
            ListResult = searchResultList;
        }

        @Override
        public int getCount() {
            return ListResult == null ? 0 : ListResult.size();
        }

        @Override
        public Object getItem(int position) {
            return ListResult == null ? null : ListResult.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id, because the Bundles carry no numeric key.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Reuses rows: a new row gets a ViewHolder stored in its tag, and a recycled row gets
            // it back from the tag, so findViewById is not called again.
            if(convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_result,parent,false);
                holder = new ViewHolder(convertView);

            }else holder = (ViewHolder)convertView.getTag();

            Bundle results = ListResult.get(position);

            String gid = results.getString("gid");
            String ip = results.getString("ip");


            // Both branches set the same text; an added device is coloured background_white
            // instead of text_blue.
            if(!gidHaveAdded(gid)){
                holder.gid.setText(gid);
                holder.gid.setTextColor(getResources().getColor(R.color.text_blue));
                holder.ip.setText(ip);
                holder.ip.setTextColor(getResources().getColor(R.color.text_blue));
            }else{
                holder.gid.setText(gid);
                holder.gid.setTextColor(getResources().getColor(R.color.background_white));
                holder.ip.setText(ip);
                holder.ip.setTextColor(getResources().getColor(R.color.background_white));
            }

            return convertView;
        }

        /**
         * Caches the row's two TextViews. Its constructor stores it as the row's tag, which
         * getView relies on when reusing rows.
         */
        class ViewHolder {
            TextView gid;
            TextView ip;

            public ViewHolder(View convertView) {
                gid = (TextView) convertView.findViewById(R.id.left_text);
                ip = (TextView) convertView.findViewById(R.id.right_text);

                convertView.setTag(this);
            }
        }

    }
}
