/*
 * ArrayAdapter that draws NewsItem entries into news_item rows with a fixed ic_berita icon, the
 * printable timestamp, a formatted source label and the content text, reusing row views through a
 * tagged holder.
 */
package com.app.strim.valuequest.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.strim.valuequest.main.R;

import id.co.fenrelio.strim.model.apps.NewsItem;

import java.util.List;

public class NewsArrayAdapter extends ArrayAdapter<NewsItem> {
    private Activity activity;

    public NewsArrayAdapter(Activity act, List<NewsItem> listObjects) {
        super(act, R.layout.news_item, listObjects);

        this.activity = act;
    }

    @Override
    public View getView(int position, View view, final ViewGroup parent) {

        final NewsItem item = getItem(position);
        NewsItemHolder holder;
        if(view==null){

            // Inflating with a null parent drops the root's layout parameters; the holder saved
            // below lets recycled rows skip the findViewById lookups.
            view = activity.getLayoutInflater().inflate(R.layout.news_item, null);
            holder = new NewsItemHolder();

            holder.newsIcon = (ImageView)view.findViewById(R.id.img_list);
            holder.textTimestamp = (TextView)view.findViewById(R.id.newsTimestampLabel);
            holder.textSource = (TextView)view.findViewById(R.id.newsSourceLabel);
            holder.textContent = (TextView)view.findViewById(R.id.newsContentLabel);

            view.setTag(holder);
        }else{
            holder=(NewsItemHolder)view.getTag();
        }

        // The icon is set on every bind, not just at inflation, even though every row uses the
        // same drawable.
        holder.newsIcon.setImageResource(R.drawable.ic_berita);
        holder.textTimestamp.setText(item.getPrintableTimestamp());
        // source_label is a format string that receives the item's source.
        holder.textSource.setText(String.format(activity.getString(R.string.source_label), item.getSource()));
        holder.textContent.setText(item.getContent());

        return  view;
    }

    private class NewsItemHolder {
        public ImageView newsIcon;
        public TextView textTimestamp;
        public TextView textSource;
        public TextView textContent;
    }
}
