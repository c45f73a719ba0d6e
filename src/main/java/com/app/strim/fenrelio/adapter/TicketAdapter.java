/*
 * Renders Ticket records as ticket_item rows showing number, type, description, remark, POI name,
 * status and last update. getView reads the ticket's public fields directly, replaces a null
 * description, update date, updater or POI name with a dash, and puts a short label before most
 * values. Status text and colour are chosen separately: a survey id of zero forces the text NEW,
 * while the colour depends only on the stored ticket status.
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

import id.co.fenrelio.strim.model.apps.Ticket;

import java.util.ArrayList;

public class TicketAdapter extends BaseAdapter implements SystemParam {

    private String TAG = TicketAdapter.class.getName();
    private Context mContext;
    private ArrayList<Ticket> mList;

    public TicketAdapter(Context context, ArrayList<Ticket> tickets) {
        this.mContext = context;
        this.mList = tickets;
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
        // The position is returned as the id, so ids shift when tickets are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        try {

            CompleteListViewHolder holder = null;
            Ticket ticket = mList.get(position);
            String updatedBy = "";
            String description = "";
            String updatedDate = "";
            String textPoiName = "";

            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                // Passing parent with false gives the row layout parameters from the list without
                // attaching it.
                convertView = inflater.inflate(R.layout.ticket_item, parent,
                        false);
                holder = new CompleteListViewHolder();
                holder.ticketId = (TextView) convertView.findViewById(R.id.ticketId);
                holder.ticketDesc = (TextView) convertView.findViewById(R.id.ticketDesc);
                holder.ticketStatus = (TextView) convertView.findViewById(R.id.ticketStatus);
                holder.updatedDate = (TextView) convertView.findViewById(R.id.ticketDate);
                holder.updatedName = (TextView) convertView.findViewById(R.id.createName);
                holder.ticketType = (TextView) convertView.findViewById(R.id.ticketType);

                holder.remarks = (TextView) convertView.findViewById(R.id.remarks);
                holder.poiName = (TextView) convertView.findViewById(R.id.poiName);

                convertView.setTag(holder);
            } else {
                holder = (CompleteListViewHolder) convertView.getTag();
            }

            // Each of these four values becomes a dash when null, so those fields show a dash
            // rather than the word null.
            if (ticket.updatedName == null) {
                updatedBy = "-";
            } else {
                updatedBy = ticket.updatedName;
            }

            if (ticket.ticketDesc == null) {
                description = "-";
            } else {
                description = ticket.ticketDesc;
            }

            if (ticket.updatedDate == null) {
                updatedDate = "-";
            } else {
                updatedDate = ticket.updatedDate;
            }

            if (ticket.poiName == null) {
                textPoiName = "-";
            } else {
                textPoiName = ticket.poiName;
            }

            holder.ticketDesc.setText(description);
            // No dash default is applied here, so string concatenation shows a null remark as
            // "Remark. null".
            holder.remarks.setText("Remark. " + ticket.remark_agent);

            // The null check comes first because comparing a null boxed id with 0 would unbox it
            // and throw. surveyId 0 shows NEW whatever the stored status; null or any other id
            // shows ticketStatus.
            if (ticket.surveyId != null && ticket.surveyId == 0) {
                holder.ticketStatus.setText("NEW");
            } else {
                holder.ticketStatus.setText(ticket.ticketStatus);
            }

            holder.poiName.setText("Poi. " + textPoiName);
            holder.ticketId.setText("Ticket No. " + ticket.ticketId);
            holder.ticketType.setText("Type. " + ticket.answerType);
            holder.updatedDate.setText("Upd. " + updatedDate);
            holder.updatedName.setText("By. " + updatedBy);
            // The colour follows ticketStatus, not the text shown. OPEN in any letter case is red
            // and everything else is green, so a ticket with surveyId 0 and status open shows NEW
            // in red.
            if (ticket.ticketStatus.equalsIgnoreCase("OPEN")) {
                holder.ticketStatus.setTextColor(Color.RED);
            } else {
                holder.ticketStatus.setTextColor(Color.GREEN);
            }

        } catch (Exception ex) {
            // A failure, for example a null ticketStatus at the colour check, is logged. The row
            // is returned with whatever was set before the failure.
            Log.e(TAG, ex.getMessage(), ex);
        }

        return convertView;
    }

    /**
     * Holds the row's text views so a recycled row is refilled without new lookups.
     */
    public class CompleteListViewHolder {

        public TextView ticketId;
        public TextView ticketDesc;
        public TextView ticketStatus;
        public TextView updatedDate;
        public TextView updatedName;
        public TextView ticketType;
        public TextView remarks;
        public TextView poiName;
        public TextView ticketDate;

    }

}
