package com.jallaren.smrtbst956.slidepanel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jallaren.smrtbst956.R;

/**
 * The main screen's pages in SlidePanel's order: the battery saver at VIEW0, the booster at VIEW1.
 * Each page is inflated once and handed back on every later call.
 */
public class SlidePanelAdapter extends BaseAdapter {
	private static final int[] LAYOUTS = { R.layout.battery_saver_panel, R.layout.boost_panel };

	private LayoutInflater mInflater;
	private View[] mViews = new View[SlidePanel.VIEWCOUNT];

	public SlidePanelAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return SlidePanel.VIEWCOUNT;
	}

	@Override
	public Object getItem(int position) {
		return mViews[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (mViews[position] == null) {
			mViews[position] = mInflater.inflate(LAYOUTS[position], parent, false);
		}
		return mViews[position];
	}
}
