/*
 * List adapter for boost result rows: each ResultItem pairs a type code with text, addItem appends
 * one and notifies the list, and getView puts the text into a recycled result_item row. Count,
 * item, id, clear and add all synchronize on the adapter, so a writer on one thread and a reader
 * on another share one lock, while getView reads mData without it.
 */
package com.jallaren.smrtbst956;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class BoostResultAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private ArrayList<ResultItem> mData;
    private Context mContext;
    
	/**
	 * Cached in the row's tag, so recycled rows skip the findViewById lookups.
	 */
	static class ViewHolder{
		TextView textView;
		ImageView iconView;
	}
	
	public static class ResultItem {
		public static final int TYPE_NEED_VAULT = 2;
		public static final int TYPE_NO_NEED_VAULT = 4;
		public static final int TYPE_APP_KILLED = 0;
		public static final int TYPE_NO_NEED_ANTIVIRUS = 3;
		public static final int TYPE_NEED_ANTIVIRUS = 1;
		/**
		 * A ResultItem defaults to TYPE_APP_KILLED, but the constructor always overwrites it with
		 * the passed type.
		 */
		int mType = TYPE_APP_KILLED;
		String mText;
		ResultItem(int type, String text) {
			mType = type;
			mText = text;
		}
	}
	
	public BoostResultAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
		mData = new ArrayList<ResultItem>();
	}
	
    public synchronized int getCount() {
        return mData.size();
    }

    public synchronized Object getItem(int position) {
        return mData.get(position);
    }

    /**
     * Position doubles as the row id.
     */
    public synchronized long getItemId(int position) {
        return position;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.result_item, null);
            holder = new ViewHolder();
            holder.iconView = (ImageView)convertView.findViewById(R.id.result_img);
            holder.textView = (TextView)convertView.findViewById(R.id.result_text);
            convertView.setTag(holder);
        } else {
        	holder = (ViewHolder)convertView.getTag();
        }
        ResultItem item;
        item = mData.get(position);
        holder.textView.setText(item.mText);
        switch (item.mType) {
        case ResultItem.TYPE_APP_KILLED:
        	break;
        case ResultItem.TYPE_NEED_ANTIVIRUS:
        	break;
        case ResultItem.TYPE_NO_NEED_ANTIVIRUS:
        	break;
        case ResultItem.TYPE_NEED_VAULT:
        	break;
        case ResultItem.TYPE_NO_NEED_VAULT:
        	break;
        default:
        	break;
        }
        return convertView;
    }

    /**
     * Unlike addItem, this does not notify the list, so the rows shown change only on the next
     * notification, such as the next addItem.
     */
    public synchronized void clearData() {
		mData.clear();
	}
    
    public synchronized void addItem(int type, String text) {
    	ResultItem item = new ResultItem(type, text);
    	mData.add(item);
    	this.notifyDataSetChanged();
	}
}
