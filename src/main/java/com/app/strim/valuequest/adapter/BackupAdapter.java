/*
 * Binds a list of File objects to backup_item rows, showing each file's name and a line with its
 * size in kilobytes and its last-modified time. Row views are recycled through a holder stored in
 * the view's tag.
 */
package com.app.strim.valuequest.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.app.strim.fenrelio.base.SystemParam;
import com.app.strim.valuequest.main.R;

import java.io.File;
import java.util.List;

public class BackupAdapter extends BaseAdapter implements SystemParam {
	private List<File> mList;
	private Context mContext;
	private String TAG = BackupAdapter.class.getName();
 
	public BackupAdapter(Context context, List<File> list){
		this.mList = list;
		this.mContext = context;
	}
  
	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// Any failure while binding is logged, and the view is returned as it stands, which is
		// null if inflation itself failed.
		try {
			final File item = mList.get(position); 
			CompleteListViewHolder holder;
			if(vi==null){
				vi = LayoutInflater.from(mContext).inflate(R.layout.backup_item, parent, false);
				holder = new CompleteListViewHolder();
				holder.filename = (TextView) vi.findViewById(R.id.filename); 
				holder.desc = (TextView) vi.findViewById(R.id.desc); 
				vi.setTag(holder);
			} else {
				holder=(CompleteListViewHolder)vi.getTag();
			} 
			
			holder.filename.setText(item.getName());
			
			// Bytes divided by 1024 as a float, e.g. 2560 bytes gives 2.5 KB; the value is printed
			// unrounded.
			Float sizeKb = Float.parseFloat(String.valueOf(item.length()))/1024;
			String fileDate = SystemParam.yyyyMMddHHmmss.format(item.lastModified());

			
			holder.desc.setText("FileSize: "+sizeKb+" KB - FileDate: "+fileDate); 

		}catch(Exception e){
			Log.e(TAG, e.getMessage(),e);
		}
		
		return vi;
	}

	public class CompleteListViewHolder { 
		public TextView filename;
		public TextView desc;
		/**
		 * getView never binds cbox.
		 */
		public CheckBox cbox; 
	}
}
