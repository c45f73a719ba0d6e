/*
 * Binds a list of PoIItem records to rows of the poi_item layout. getView reuses a recycled row
 * when one is given, finding its child views only once and keeping them in a PoIItemHolder stored
 * as the row's tag. Each call sets the visited or unvisited icon, the route date, the name and a
 * comma-joined address line from the item at that position.
 */
package com.app.strim.fenrelio.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.strim.fenrelio.main.R;

import id.co.fenrelio.strim.model.apps.PoIItem;

import java.util.List;

public class PoIArrayAdapter extends ArrayAdapter<PoIItem> {

    /**
     * Kept to get the layout inflater when a new row has to be built.
     */
    private Activity activity;

    public PoIArrayAdapter(Activity activity, List<PoIItem> items) {
        super(activity, R.layout.poi_item, items);
        this.activity = activity;
    }

    /**
     * Caches the four child views of one row, so findViewById runs only when the row is first
     * inflated.
     */
    private class PoIItemHolder {
        public ImageView poiIcon;
        public TextView textName;
        public TextView textAddress;
        public TextView routeDate;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PoIItemHolder viewHolder = null;
        String poiAddress = "";

        // Get the data item for this position
        PoIItem poiItem = getItem(position);

        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            convertView = inflater.inflate(R.layout.poi_item, null);
            viewHolder = new PoIItemHolder();
            viewHolder.poiIcon = (ImageView) convertView.findViewById(R.id.poiIcon);
            viewHolder.textName = (TextView) convertView.findViewById(R.id.poiNameText);
            viewHolder.textAddress = (TextView) convertView.findViewById(R.id.poiAddressText);
            viewHolder.routeDate = (TextView) convertView.findViewById(R.id.routeDate);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PoIItemHolder) convertView.getTag();
        }

        // Both branches set an image, so a recycled row never keeps the icon of the item it showed
        // before.
        if (poiItem.isVisited() == true) {
            viewHolder.poiIcon.setImageResource(R.drawable.poi_visited);
        } else {
            viewHolder.poiIcon.setImageResource(R.drawable.poi_unvisited);
        }

        // A null date clears the field for the same reason, so the previous item's date does not
        // stay on the row.
        if (poiItem.getRouteDate() != null) {
            viewHolder.routeDate.setText(poiItem.getRouteDate());
        } else {
            viewHolder.routeDate.setText("");
        }


        viewHolder.textName.setText(poiItem.getName());

        // address
        poiAddress = poiItem.getAddress();

        // Builds address, subdistrict and city, each followed by a comma and space, and shows an
        // empty part as a dash. For example, address "", subdistrict "North" and city "" give "-,
        // North, -, ".
        if (poiAddress.equals("") == true) {
            poiAddress = "-";
        }

        poiAddress += ", ";

        // subdistrict
        if (poiItem.getSubDistrict().equals("") == true) {
            poiAddress += "-, ";
        } else {
            poiAddress += poiItem.getSubDistrict() + ", ";
        }

        // city
        if (poiItem.getCity().equals("") == true) {
            poiAddress += "-, ";
        } else {
            poiAddress += poiItem.getCity() + ", ";
        }

        viewHolder.textAddress.setText(poiAddress);

        // Return the completed view to render on screen
        return convertView;
    }
}
