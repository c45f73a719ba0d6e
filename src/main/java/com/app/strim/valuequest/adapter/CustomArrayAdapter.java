/*
 * ArrayAdapter for NewsItem rows that fills the news_item layout with a timestamp, a source label
 * and the content text. setData replaces the whole contents, and getView reuses row views through
 * a holder kept in the view's tag.
 */
package com.app.strim.valuequest.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.app.strim.valuequest.main.R;

import id.co.fenrelio.strim.model.apps.NewsItem;

import java.util.List;

public class CustomArrayAdapter extends ArrayAdapter<NewsItem> {

    private final LayoutInflater mInflater;
    private Context context;

    /**
     * context must be an Activity, because getView casts it to one to inflate rows.
     */
    public CustomArrayAdapter(Context context, List<NewsItem> listObjects) {
        super(context, R.layout.news_item, listObjects);
        this.context = context;
        mInflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setData(List<NewsItem> data) {
        // Clears, then adds each item, so a null list leaves the adapter empty; with
        // ArrayAdapter's default notifyOnChange setting, each clear and add notifies observers.
        clear();
        if (data != null) {
            for (NewsItem obj : data) {
                add(obj);
            }
        }
    }

    @Override
    public View getView(int position, View view, final ViewGroup parent) {

        final NewsItem item = getItem(position);
        NewsItemHolder holder;

        if(view==null){

            // Inflated with a null parent, so layout parameters from the row's root element are
            // not applied.
            view = ((Activity)this.context).getLayoutInflater().inflate(R.layout.news_item, null);
            holder = new NewsItemHolder();

            holder.textTimestamp = (TextView)view.findViewById(R.id.newsTimestampLabel);
            holder.textSource = (TextView)view.findViewById(R.id.newsSourceLabel);
            holder.textContent = (TextView)view.findViewById(R.id.newsContentLabel);

            view.setTag(holder);
        }else{
            holder=(NewsItemHolder)view.getTag();
        }

        holder.textTimestamp.setText(item.getPrintableTimestamp());
        // source_label serves as a format string, with the source as its argument.
        holder.textSource.setText(String.format(context.getString(R.string.source_label), item.getSource()));
        holder.textContent.setText(item.getContent());

        return view;
    }

    private class NewsItemHolder {
        public TextView textTimestamp;
        public TextView textSource;
        public TextView textContent;
    }
}
