/*
 * Lists spare part transactions in the trxsparepart_item_detail layout, each row with a delete
 * button whose clicks go to a caller-supplied CustomButtonListener. getView refills a new or
 * recycled row, tags the delete button with the row's TrxSparepart, and installs a click handler
 * that reports the row position and that tagged item. The listener is read at click time, so it
 * can be set through setCustomButtonListner after rows exist; with no listener set, clicks do
 * nothing.
 */
package com.app.strim.fenrelio.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.app.strim.fenrelio.base.SystemParam;
import com.app.strim.fenrelio.main.R;

import id.co.fenrelio.strim.model.apps.Ticket;
import id.co.fenrelio.strim.model.apps.TrxSparepart;

import java.util.ArrayList;

public class TrxSparepartDetailAdapter extends BaseAdapter implements SystemParam {
    private String TAG = TrxSparepartDetailAdapter.class.getName();
    private Context mContext;
    private ArrayList<TrxSparepart> mList;
    /**
     * Receives delete clicks; null until setCustomButtonListner is called.
     */
    private CustomButtonListener customListener;
    /**
     * Overwritten by every getView call, so after a layout pass it holds whichever row was bound
     * last.
     */
    private TrxSparepart trx = null;
    /**
     * Also overwritten on each bind; the click handler reports the getView parameter of the same
     * name, not this field.
     */
    private int pos = 0;
    private Ticket ticket = null;

    public TrxSparepartDetailAdapter(Context context, ArrayList<TrxSparepart> trxSparepart) {
        this.mContext = context;
        this.mList = trxSparepart;
    }

    /**
     * Implemented by the caller to act on a delete click, receiving the row position and the
     * TrxSparepart tagged on the button.
     */
    public interface CustomButtonListener {
        public void onButtonClickListner(int position, Object value);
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
        return position;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {

        try {

            CompleteListViewHolder holder = null;
            this.pos = pos;
            trx = mList.get(pos);
            String textPoiName = "";
            String textPartName = "";
            String textCreateDate = "";

            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                view = inflater.inflate(R.layout.trxsparepart_item_detail, parent,
                        false);
                holder = new CompleteListViewHolder();
                holder.poiName = (TextView) view.findViewById(R.id.poiName);
                holder.partName = (TextView) view.findViewById(R.id.partName);
                holder.trxStatus = (TextView) view.findViewById(R.id.trxStatus);
                holder.trxDate = (TextView) view.findViewById(R.id.trxDate);
                holder.partDesc = (TextView) view.findViewById(R.id.partDesc);
                holder.btnDelete = (ImageButton) view.findViewById(R.id.btnDelete);

                holder.ticketDesc = (TextView) view.findViewById(R.id.ticketDesc);

                view.setTag(holder);
            } else {
                holder = (CompleteListViewHolder) view.getTag();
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

            if (trx.getCreatedDate() != null) {
                textCreateDate = trx.getCreatedDate();
            } else {
                textCreateDate = "-";
            }

            holder.trxDate.setText("Tanggal \t: " + textCreateDate);
            holder.poiName.setText("Nama POI\t: " + textPoiName);
            holder.partName.setText("Nama Barang: " + textPartName);
            // Quantity, unit and brand share one line with no dash defaults; qty 3, unit pcs and
            // brand Z give "Jumlah: 3 pcs Merek: Z".
            holder.partDesc.setText("Jumlah: " + trx.getQty() + " " + trx.getPartUnit() + " Merek: " + trx.getPartMerk());
            holder.trxStatus.setText(trx.getStatus());
            // UNSENT in any letter case is red, and other statuses are green.
            if (trx.getStatus().equalsIgnoreCase("UNSENT")) {
                holder.trxStatus.setTextColor(Color.RED); // UNSENT
            } else {
                holder.trxStatus.setTextColor(Color.GREEN);
            }

            holder.ticketDesc.setText(trx.getTicketId() + " / " + trx.getTicketDesc());

            // The item rides on the button's tag, so the handler gets this row's transaction even
            // after the shared trx field moves on.
            holder.btnDelete.setTag(trx);
            // A new handler is set on every bind, replacing the one left from the row's previous
            // position.
            holder.btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TrxSparepart trx = (TrxSparepart) v.getTag();

                    // report the position of the row that was clicked
                    if (customListener != null) {
                        // pos here is the captured getView argument, so the reported position
                        // matches the row that was bound.
                        customListener.onButtonClickListner(pos, trx);
                    }
                }
            });

        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }

        return view;
    }

    public class CompleteListViewHolder {

        public TextView poiName;
        public TextView partName;
        public TextView trxStatus;
        public TextView trxDate;
        public TextView partDesc;
        public ImageButton btnDelete;

        public TextView ticketDesc;

    }

    /**
     * Can be called before or after the list is shown, because handlers read the field when
     * clicked.
     */
    public void setCustomButtonListner(CustomButtonListener listener) {
        this.customListener = listener;
    }

}
