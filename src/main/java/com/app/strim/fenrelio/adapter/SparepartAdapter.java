/*
 * Lists Sparepart records by part name, one sparepart_item row each, from the list passed to the
 * constructor. The list view sizes itself with getCount and then calls getView for each visible
 * position. getView reuses a recycled row through the CompleteListViewHolder stored in its tag.
 */
package com.app.strim.fenrelio.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.strim.fenrelio.base.SystemParam;
import com.app.strim.fenrelio.main.R;

import id.co.fenrelio.strim.model.apps.Sparepart;

import java.util.ArrayList;

public class SparepartAdapter extends BaseAdapter implements SystemParam {

    private String TAG = SparepartAdapter.class.getName();
    private Context mContext;
    private ArrayList<Sparepart> mList;

    public SparepartAdapter(Context context, ArrayList<Sparepart> spareparts) {
        this.mContext = context;
        this.mList = spareparts;
    }

    @Override
    public int getCount() {
        // A null list is reported as zero rows, so a list view asks for no rows.
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids follow the list order and are not tied to a
        // particular sparepart.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        try {

            CompleteListViewHolder holder = null;
            Sparepart sparepart = mList.get(position);
            String textPartName = "";

            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                // Inflating against parent without attaching gives the row layout parameters from
                // the list, and the list then adds the row itself.
                convertView = inflater.inflate(R.layout.sparepart_item, parent,
                        false);
                holder = new CompleteListViewHolder();
                holder.partName = (TextView) convertView.findViewById(R.id.partName);
                convertView.setTag(holder);
            } else {
                holder = (CompleteListViewHolder) convertView.getTag();
            }

            // check if part name is null
            if (sparepart.getPartName() == null) {
                textPartName = "-";
            } else {
                textPartName = sparepart.getPartName();
            }

            holder.partName.setText(textPartName);

        } catch (Exception ex) {
            // A failure, such as a position outside the list, is logged. The row is returned as
            // far as it was bound, or null if no recycled view was passed and inflation did not
            // finish.
            Log.e(TAG, ex.getMessage(), ex);
        }

        return convertView;
    }

    public class CompleteListViewHolder {

        public TextView partName;

    }

}
