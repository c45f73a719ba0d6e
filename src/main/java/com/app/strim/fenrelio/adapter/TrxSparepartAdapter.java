/*
 * Lists spare part transactions as trxsparepart_item rows with POI, part, date, unit, quantity,
 * brand, linked ticket and a status. getView reuses recycled rows through the tagged
 * CompleteListViewHolder. It turns a null POI name, part name, created date or unit into a dash
 * and writes each value after a tab-aligned label. The status text is shown as stored and coloured
 * by whether it reads UNSENT.
 */
package com.app.strim.fenrelio.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.strim.fenrelio.base.SystemParam;
import com.app.strim.fenrelio.main.R;

import id.co.fenrelio.strim.model.apps.TrxSparepart;

import java.util.ArrayList;

public class TrxSparepartAdapter extends BaseAdapter implements SystemParam {

    private String TAG = TrxSparepartAdapter.class.getName();
    private Context mContext;
    private ArrayList<TrxSparepart> mList;

    public TrxSparepartAdapter(Context context, ArrayList<TrxSparepart> trxSparepart) {
        this.mContext = context;
        this.mList = trxSparepart;
    }

    @Override
    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        try {

            CompleteListViewHolder holder = null;
            TrxSparepart trx = mList.get(position);
            String textPoiName = "";
            String textPartName = "";
            String textCreateDate = "";

            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                // Inflating with the parent but not attaching gives the row the list's layout
                // parameters; the list attaches the row itself.
                convertView = inflater.inflate(R.layout.trxsparepart_item, parent,
                       false);
                holder = new CompleteListViewHolder();
                holder.poiName = (TextView) convertView.findViewById(R.id.poiName);
                holder.partName = (TextView) convertView.findViewById(R.id.partName);
                holder.trxStatus = (TextView) convertView.findViewById(R.id.trxStatus);
                holder.trxDate = (TextView) convertView.findViewById(R.id.trxDate);

                holder.partUnit = (TextView) convertView.findViewById(R.id.partUnit);
                holder.partQty = (TextView) convertView.findViewById(R.id.partQty);
                holder.partMerk = (TextView) convertView.findViewById(R.id.partMerk);
                holder.ticketDesc = (TextView) convertView.findViewById(R.id.ticketDesc);

                convertView.setTag(holder);
            } else {
                holder = (CompleteListViewHolder) convertView.getTag();
            }

            if (trx.getPoiName() == null) {
                textPoiName = "-";
            } else {
                textPoiName = trx.getPoiName();
            }

            if (trx.getPartName() == null) {
                textPartName = "-";
            } else {
                textPartName = trx.getPartName();
            }

            if (trx.getCreatedDate() == null) {
                textCreateDate = "-";
            } else {
                textCreateDate = trx.getCreatedDate();
            }

            // The unit follows the same rule as the names above: null becomes a dash.
            String partUnit = "";
            if (trx.getPartUnit() != null) {
                partUnit = trx.getPartUnit();
            } else {
                partUnit = "-";
            }

            holder.partUnit.setText(partUnit);
            holder.trxDate.setText("Tanggal \t: " + textCreateDate);
            holder.poiName.setText("Nama POI\t: " + textPoiName);
            holder.partName.setText("Nama Barang: " + textPartName);
            // Replaces the bare unit set just above with the labelled text, so only the labelled
            // form is seen.
            holder.partUnit.setText("Satuan\t\t: " + partUnit);
            // Quantity and brand get no dash default, so concatenation shows a null brand as the
            // word null.
            holder.partQty.setText("Jumlah\t\t: " + trx.getQty());
            holder.partMerk.setText("Merek\t\t: " + trx.getPartMerk());
            holder.trxStatus.setText(trx.getStatus());

            // Joins ticket id and description with a slash; id 12 and description "Pump leak" give
            // "12 / Pump leak".
            holder.ticketDesc.setText(trx.getTicketId() + " / " + trx.getTicketDesc());

            // The match ignores case, so "unsent" turns red and any other status, such as "SENT",
            // turns green. A null status throws here and ends in the catch below.
            if (trx.getStatus().equalsIgnoreCase("UNSENT")) {
                holder.trxStatus.setTextColor(Color.RED); // UNSENT
            } else {
                holder.trxStatus.setTextColor(Color.GREEN);
            }

        } catch (Exception ex) {
            // The exception is logged and the partly filled row is still returned.
            Log.e(TAG, ex.getMessage(), ex);
        }

        return convertView;
    }

    /**
     * Filled with one lookup per inflated row and read back from the tag on recycled rows.
     */
    public class CompleteListViewHolder {

        public TextView poiName;
        public TextView partName;
        public TextView trxStatus;
        public TextView trxDate;

        public TextView partQty;
        public TextView partUnit;
        public TextView partMerk;

        public TextView ticketDesc;

    }

}
