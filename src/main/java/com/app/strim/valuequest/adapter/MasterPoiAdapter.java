/*
 * ArrayAdapter of MasterPoi entries drawn in poi_item rows, each with a visited or unvisited icon,
 * the name and a composed address line. For each bound row it asks the StorageDB for the PoIItem
 * with the master entry's id and uses its visited flag to choose the icon. The icon therefore
 * reflects the stored visit state at the moment the row is drawn.
 */
package com.app.strim.valuequest.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.strim.valuequest.main.R;

import id.co.fenrelio.strim.data.apps.StorageDB;
import id.co.fenrelio.strim.model.apps.MasterPoi;
import id.co.fenrelio.strim.model.apps.PoIItem;

import java.util.List;

public class MasterPoiAdapter extends ArrayAdapter<MasterPoi> {
    private Activity activity;
    private StorageDB dao = null;
    private String TAGNAME = MasterPoiAdapter.class.getName();

    public MasterPoiAdapter(Activity act, List<MasterPoi> listObjects, StorageDB dao) {
        super(act, R.layout.poi_item, listObjects);

        this.activity = act;
        this.dao = dao;
    }

    @Override
    public View getView(int position, View view, final ViewGroup parent) {
        // Any exception, such as a null address, is logged, and the row is returned with whatever
        // was already set on it.
        try{
            final MasterPoi item = getItem(position);
            PoIItemHolder holder;
            if(view==null){

                view = activity.getLayoutInflater().inflate(R.layout.poi_item, null);
                holder = new PoIItemHolder();

                holder.poiIcon = (ImageView)view.findViewById(R.id.poiIcon);
                holder.textName = (TextView)view.findViewById(R.id.poiNameText);
                holder.textAddress = (TextView)view.findViewById(R.id.poiAddressText);

                view.setTag(holder);
            }else{
                holder=(PoIItemHolder)view.getTag();
            }

            // One database lookup per bind, on the calling thread; a missing record counts as
            // unvisited.
            PoIItem poiItem = dao.getPoiByPoiId(item.getId());
            if (poiItem != null && poiItem.isVisited())
                holder.poiIcon.setImageResource(R.drawable.poi_visited);
            else
                holder.poiIcon.setImageResource(R.drawable.poi_unvisited);

            holder.textName.setText(item.getName());

            // Each part is replaced by "-" when empty and followed by ", ", so the line always
            // ends with a comma; e.g. address "Main St", an empty subdistrict and city "Town" give
            // "Main St, -, Town, ".
            String address = item.getAddress();
            if (address.equals("")) address = "-";
            String fullAddress = address + ", ";

            if (item.getSubDistrict().equals("")) fullAddress += "-, ";
            else fullAddress += item.getSubDistrict() + ", ";


            if (item.getCity().equals("")) fullAddress += "-, ";
            else fullAddress += item.getCity() + ", ";

            holder.textAddress.setText(fullAddress);
        }catch (Exception e){
            Log.e(TAGNAME, e.getMessage(),e);
        }

        return  view;
    }

    private class PoIItemHolder {
        public ImageView poiIcon;
        public TextView textName;
        public TextView textAddress;
    }
}
