/*
 * ArrayAdapter of UnsentReportItem rows that shows a 1-based row number, the item's name, its
 * extra info and its survey in four TextViews of the given layout. getCount and getItem read the
 * adapter's own data field instead of ArrayAdapter's internal list, so swapList can replace the
 * shown list wholesale. After a swap, ArrayAdapter methods such as add or clear no longer change
 * what is displayed.
 */
package com.app.strim.valuequest.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.app.strim.valuequest.main.R;

import id.co.fenrelio.strim.model.apps.UnsentReportItem;

import java.util.ArrayList;

public class DraftItemAdapter extends ArrayAdapter<UnsentReportItem> {

    private ArrayList<UnsentReportItem> data = new ArrayList<>();
    private int layoutResourceId;
    private Context context;

    static class ViewHolder {
        TextView no;
        TextView name;
        TextView time;
        TextView survey;
    }

    /**
     * The layout resource must contain the four onprogress text views, and context must be an
     * Activity, since getView casts it to one.
     */
    public DraftItemAdapter(Context context, int resource, ArrayList<UnsentReportItem> objects) {
        super(context, resource, objects);
        this.layoutResourceId = resource;
        this.context = context;
        this.data = objects;
    }

    /**
     * newList must not be null, because getCount calls size on it.
     */
    public void swapList(ArrayList<UnsentReportItem> newList){
        data = newList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public UnsentReportItem getItem(int position) {
        return data.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;

        if (view==null){

            view = ((Activity)this.context).getLayoutInflater().inflate(this.layoutResourceId, parent, false);
            holder = new ViewHolder();

            holder.no = (TextView) view.findViewById(R.id.onprogress_no_txt);
            holder.name = (TextView) view.findViewById(R.id.onprogress_name_txt);
            holder.time = (TextView) view.findViewById(R.id.onprogress_time_txt);
            holder.survey = (TextView) view.findViewById(R.id.onprogress_survey_txt);

            view.setTag(holder);
        }else{
            holder = (ViewHolder)view.getTag();
        }

        UnsentReportItem item = data.get(position);

        // Numbering comes from the position, so row 0 shows 1.
        holder.no.setText(String.valueOf(position + 1));
        holder.name.setText(item.getName());
        holder.time.setText(item.getExtraInfo());
        holder.survey.setText(item.getSurvey());

        return view;
    }
}
