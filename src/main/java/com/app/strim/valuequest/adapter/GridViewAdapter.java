/*
 * ArrayAdapter that shows ImageItem entries as a title above a bitmap and opens ImageGalleryDetail
 * when a cell is tapped. getView binds the visible fields and also copies the item's description,
 * file name, time and name into the row's holder. The click handler reads these back from the
 * clicked view's tag, so a recycled cell always launches with the item it is currently bound to.
 */
package com.app.strim.valuequest.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.strim.valuequest.main.R;

import com.app.strim.valuequest.main.ImageGalleryDetail;
import com.app.strim.valuequest.model.ImageItem;

import java.util.ArrayList;

public class GridViewAdapter extends ArrayAdapter<ImageItem> {

    private ArrayList<ImageItem> data = new ArrayList<ImageItem>();
    private int layoutResourceId;
    private Context context;

    public GridViewAdapter(Context context, int layoutResourceId, ArrayList<ImageItem> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    /**
     * Besides the two views, the holder carries plain strings whose only job is to pass the bound
     * item's details to the click handler.
     */
    static class ViewHolder {
        TextView imageTitle;
        ImageView image;
        String desc;
        String fileName;
        String time;
        String name;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;

        if (row==null){

            row = ((Activity)this.context).getLayoutInflater().inflate(this.layoutResourceId, parent, false);
            holder = new ViewHolder();

            holder.imageTitle = (TextView)row.findViewById(R.id.text);
            holder.image = (ImageView)row.findViewById(R.id.image);

            row.setTag(holder);
        }else{
            holder = (ViewHolder)row.getTag();
        }

        // Rows are read from data, the list given to the constructor, while the row count comes
        // from ArrayAdapter.
        ImageItem item = data.get(position);

        holder.imageTitle.setText(item.getTitle());
        holder.image.setImageBitmap(item.getImage());
        holder.desc = item.getDesc();
        holder.fileName = item.getFileName();
        holder.time = item.getTime();
        holder.name = item.getName();

        // Each bind replaces the old listener with a new one; it captures no row state and relies
        // only on the tag of the clicked view.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ViewHolder holder = (ViewHolder) v.getTag();
                String filename = holder.fileName;
                String descr = holder.desc;
                String title = holder.imageTitle.getText().toString();
                String time = holder.time;
                String name = holder.name;

                Intent nextpage = new Intent(GridViewAdapter.this.context, ImageGalleryDetail.class);
                nextpage.putExtra("fileName", filename);
                nextpage.putExtra("description", descr);
                nextpage.putExtra("time", time);
                // The "status" extra carries the title text shown in the cell, not a separate
                // status field.
                nextpage.putExtra("status", title);
                nextpage.putExtra("name", name);
                GridViewAdapter.this.context.startActivity(nextpage);
            }
        });

        return row;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
