/*
 * Adapter for the white-list screen that wraps the list it is given and draws each row with an
 * icon, a label and a lock or unlock image. At construction it sets each entry's locked flag from
 * DeskBoosterSettings and sorts the list in place. locked saves one row's change to settings at
 * once and redraws, while saveData writes the state of every row. The adapter's own running-apps
 * query (mAppList) only affects sort order, and the static inList match by package name is also
 * used by WhiteListActivity.
 */
package com.jallaren.smrtbst956;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallaren.smrtbst956.data.AppQueryCondition;
import com.jallaren.smrtbst956.data.Application;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WhiteListAdapter extends BaseAdapter {
    
    static class ViewHolder {
        ImageView iconView;
        TextView nameView;
        ImageView lockView;
    }
    
    private LayoutInflater mInflater;
    private ArrayList<Application> mData;
    private Context mContext;
    
    /**
     * Snapshot of running apps taken once in the constructor; only the comparator reads it, to
     * list running apps ahead of others.
     */
    ArrayList<Application> mAppList;
    
    public WhiteListAdapter(Context context, ArrayList<Application> data) {
        AppQueryCondition queryCondition = new AppQueryCondition();
        queryCondition.appLevel = 3;
        
        //Here we get all running apps
        mAppList = DeskBoosterService.getRunningApps(context, queryCondition);
        mInflater = LayoutInflater.from(context);
        mData = data;
        // A null argument becomes an empty list, so getCount and the loops see zero rows instead
        // of failing.
        if (mData == null) {
            mData = new ArrayList<Application>();
        }
        mContext = context;
        
        initLock();
    }
    
    public synchronized ArrayList<Application> getAll() {
        return mData;
    }
    
    public synchronized ArrayList<Application> getSelected() {
        // Returns null rather than an empty list when there are no rows; otherwise it returns
        // checked entries except this app's own package.
        if (null == mData || 0 == getCount()) {
            return null;
        }
        
        ArrayList<Application> rv = new ArrayList<Application>(getCount());
        for (Application s : mData) {
            if (!s.packageName.equals(mContext.getPackageName())) {
                if (s.isChecked) {
                    rv.add(s);
                }
            }
        }
        
        return rv;
    }
    
    @Override
    public synchronized int getCount() {
        return mData.size();
    }
    
    @Override
    public synchronized Object getItem(int position) {
        return mData.get(position);
    }
    
    @Override
    public synchronized long getItemId(int position) {
        // The id is the position, so ids change whenever the list is re-sorted.
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled: a new row is inflated only when none is offered, and the ViewHolder
        // in its tag saves repeated findViewById calls.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.white_list_item, null);
            
            holder = new ViewHolder();
            holder.iconView = (ImageView)convertView.findViewById(R.id.icon);
            holder.nameView = (TextView)convertView.findViewById(R.id.name);
            holder.lockView = (ImageView)convertView.findViewById(R.id.lock_icon);
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        
        final Application app = getApplication(position);
        holder.nameView.setText(app.getLabelName(mContext));
        holder.iconView.setImageDrawable(app.getIcon(mContext));
        if (app.isLocked) {
            holder.lockView.setBackgroundResource(R.drawable.lock);
        } else {
            holder.lockView.setBackgroundResource(R.drawable.unlock);
        }
        
        return convertView;
    }
    
    public synchronized Application getApplication(int pos) {
        return mData.get(pos);
    }
    
    /**
     * Order: locked apps first, then running ones, then by label ignoring case. Example: a locked
     * "Zed" comes before an unlocked running "Alpha", and among unlocked, non-running apps "alpha"
     * comes before "Beta". Instance initializers run before the constructor body, so this is ready
     * when initLock sorts.
     */
    private final Comparator<Application> sDefaultComparator = new Comparator<Application>() {
        
        @Override
        public int compare(Application o1, Application o2) {
            int result = -1;
            if (o1.isLocked && !o2.isLocked) {// locked apps list on top,
                result = -1;
            } else if (!o1.isLocked && o2.isLocked) {
                result = 1;
            } else if (inList(mAppList, o1) && !inList(mAppList, o2)) {// running
                result = -1;
            } else if (!inList(mAppList, o1) && inList(mAppList, o2)) {
                result = 1;
            } else {// otherwise, compare by name
                // Reached only when both apps match on locked and running, and both labelName
                // values must then be non-null.
                result = o1.labelName.compareToIgnoreCase(o2.labelName);
            }
            
            return result;
        }
        
    };
    
    /**
     * Overwrites every incoming isLocked from the saved white list, then sorts mData in place,
     * which reorders the caller's list too.
     */
    private void initLock() {
        for (Application s : mData) {
            if (DeskBoosterSettings.isInWhiteList(mContext, s.packageName)) {
                s.isLocked = true;
            } else {
                s.isLocked = false;
            }
        }
        
        if (null != mData) {
            Collections.sort(mData, sDefaultComparator);
        }
    }
    
    /**
     * Updates both the in-memory flag and the saved white list, then redraws; the list is not
     * re-sorted, so the row stays where it is.
     */
    public synchronized void locked(int pos, boolean selected) {
        Application app = mData.get(pos);
        app.isLocked = selected;
        
        if (selected) {
            DeskBoosterSettings.addWhiteApp(mContext, app.packageName);
        } else {
            DeskBoosterSettings.removeWhiteApp(mContext, app.packageName);
        }
        
        super.notifyDataSetChanged();
    }
    
    /**
     * Entries with a null package name are skipped; every other entry is added to or removed from
     * the white list according to its flag.
     */
    public void saveData() {
        
        if (mData != null) {
            for (Application s : mData) {
                if (s.isLocked && s.packageName != null) {
                    DeskBoosterSettings.addWhiteApp(mContext, s.packageName);
                } else if (!s.isLocked && s.packageName != null) {
                    DeskBoosterSettings.removeWhiteApp(mContext, s.packageName);
                }
            }
        }
    }
    
    /**
     * Linear scan that matches on equal, non-null package names; an app with a null package name
     * never matches, and the comparator may call this up to four times per comparison.
     */
    public static boolean inList(List<Application> list, Application app) {
        boolean result = false;
        
        for (Application tmp : list) {
            if (tmp.packageName != null && app.packageName != null && tmp.packageName.equals(app.packageName)) {
                result = true;
                break;
            }
        }
        
        return result;
    }
}
