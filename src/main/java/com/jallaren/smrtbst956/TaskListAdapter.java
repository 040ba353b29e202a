/*
 * Backs a list of running apps in which each row shows an icon, a label, a memory figure and
 * either a checkbox or a lock icon. Apps in the DeskBoosterSettings white list are marked locked
 * and unchecked, the rest are marked checked, and the list is then sorted. This runs in the
 * constructors and again whenever updateAllData reloads from DeskBoosterService. Users change
 * isChecked through the row checkboxes, which report to the TaskListStateCallback. getSelected
 * collects the checked, unlocked apps other than this package.
 */
package com.jallaren.smrtbst956;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallaren.smrtbst956.data.AppQueryCondition;
import com.jallaren.smrtbst956.data.Application;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class TaskListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Never null after construction; the list passed in is kept and sorted in place, so the
     * caller's list changes with it, and updateAllData clears it before replacing it.
     */
    private ArrayList<Application> mData;
    private Context mContext;
    /**
     * Only the four-argument constructor sets this; otherwise updateAllData passes null to
     * getRunningApps.
     */
    private AppQueryCondition mQueryCondition;
    TaskListStateCallback mCallback;

    public TaskListAdapter(Context context, ArrayList<Application> data, TaskListStateCallback callBack) {
        mInflater = LayoutInflater.from(context);
        mData = data;
        if (mData == null) {
            mData = new ArrayList<Application>();
        }
        mContext = context;
        mCallback = callBack;
        initCheckedAndLock();

    }

    public TaskListAdapter(Context context, ArrayList<Application> data, AppQueryCondition queryCondition, TaskListStateCallback callBack) {
        mInflater = LayoutInflater.from(context);
        mData = data;
        if (mData == null) {
            mData = new ArrayList<Application>();
        }
        mContext = context;
        mQueryCondition = queryCondition;
        mCallback = callBack;
        initCheckedAndLock();
    }

    public synchronized ArrayList<Application> getAll() {
        return mData;
    }

    /**
     * Returns null rather than an empty list when there are no apps; otherwise returns a new list,
     * in display order, of the apps that are checked, not locked and not this package.
     */
    public synchronized ArrayList<Application> getSelected() {
        if (mData == null || this.getCount() == 0) {
            return null;
        }

        ArrayList<Application> rtn = new ArrayList<Application>(this.getCount());
        for (Application appItem : mData) {
            boolean curAppIsLauncher = appItem.packageName.equals(mContext.getPackageName());
            if (!curAppIsLauncher && appItem.isChecked && !appItem.isLocked) {
                rtn.add(appItem);
            }
        }
        return rtn;
    }

    /**
     * Counts by the current isLocked flags, which getView also sets for this app's own row once
     * that row is shown.
     */
    public synchronized int getAppsCount() {
        int count = 0;
        for (Application appItem : mData) {
            if (!appItem.isLocked) {
                count++;
            }
        }
        return count;
    }

    public synchronized void updateWhiteList() {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Inflates a row only when no recycled view is given, and caches its child views in a
        // ViewHolder tag so later binds skip the lookups.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.tasklist_item, null);
            holder = new ViewHolder();
            holder.checkBox = (CheckBox)convertView.findViewById(R.id.checkbox);
            holder.iconView = (ImageView)convertView.findViewById(R.id.icon);
            holder.nameView = (TextView)convertView.findViewById(R.id.name);
            holder.memoryView = (TextView)convertView.findViewById(R.id.memory);
            holder.lockView = (ImageView)convertView.findViewById(R.id.lock_icon);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        final Application app = getApplication(position);
        final ViewHolder holder1 = holder;
        holder.nameView.setText(app.getLabelName(mContext));
        holder.iconView.setImageDrawable(app.getIcon(mContext));

        // This app's own row shows neither checkbox nor lock and is forced to unchecked and
        // locked, which keeps it out of getSelected; its memory figure is halved before scaling,
        // so a reading of 45,000 shows as 22.5 where another app would show 45.0.
        if (app.packageName.equals(mContext.getPackageName())) {
            String memoryInfo = mContext.getString(R.string.memory_info,
                    getDecimalPoint((((app.getMemory(mContext) * 1.0) / 2.0) / 1000.0), 1));

            holder.memoryView.setText(memoryInfo);
            holder.lockView.setVisibility(View.INVISIBLE);
            holder.checkBox.setVisibility(View.INVISIBLE);
            app.isChecked = false;
            app.isLocked = true;
        } else {
            if (app.isLocked) {
                holder.lockView.setVisibility(View.VISIBLE);
                holder.checkBox.setVisibility(View.INVISIBLE);
            } else {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.lockView.setVisibility(View.INVISIBLE);
            }

            String memoryInfo = mContext.getString(R.string.memory_info,
                    getDecimalPoint(((app.getMemory(mContext) / 1000.0)), 1));

            holder.memoryView.setText(memoryInfo);


        }
        // The listener is replaced on every bind, so a recycled checkbox always updates the app
        // now bound to it; clicks on locked apps change nothing, and the callback must not be
        // null.
        holder.checkBox.setChecked(app.isChecked);
        holder.checkBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!app.isLocked) {
                    if (holder1.checkBox.isChecked()) {
                        app.isChecked = true;
                    } else {
                        app.isChecked = false;
                    }
                    mCallback.checkSelection();
                }
            }
        });

        return convertView;
    }

    /**
     * Rounds to the given number of decimals: for 22.46 and 1 digit, times is 10,
     * Math.round(224.6) is 225 and the result is 22.5.
     */
    private double getDecimalPoint(double value, int digits) {
        int times = 1;
        for (int index = 0; index < digits; index++) {
            times *= 10;
        }
        int temp = (int)Math.round(value * times);

        return (double)temp / times;
    }

    public synchronized Application getApplication(int pos) {
        return mData.get(pos);
    }

    /**
     * thread safe
     */
    public synchronized void checked(int pos, boolean checked) {
        // Changes only the flag and refreshes the views; the selection callback is not called from
        // here.
        Application appItem = mData.get(pos);
        appItem.isChecked = checked;
        super.notifyDataSetChanged();
    }

    public synchronized void updateAllData() {
        if (mData != null) {
            // Clears the current list before reloading; if getRunningApps throws, mData keeps this
            // now-empty list and the adapter shows nothing.
            mData.clear();
        }

        try {
            mData = DeskBoosterService.getRunningApps(mContext, mQueryCondition);
        } catch (Exception e) {

        }
        // New data gets the white-list flags and the sort again, so any earlier user checks are
        // reset to the defaults.
        initCheckedAndLock();
        notifyDataSetChanged();
    }

    // Own app last, locked apps after unlocked ones, otherwise by label.
    private static final Comparator<Application> sDefaultComparator =
            new Comparator<Application>() {
                @Override
                public int compare(Application ri, Application ri2) {

                    int rtn;
                    if (ri.packageName.equals("com.jallaren.deskbooster")) {
                        rtn = 1;
                    } else if (ri2.packageName.equals("com.jallaren.deskbooster")) {
                        rtn = -1;
                    } else if (ri.isLocked && !ri2.isLocked) {
                        rtn = 1;
                    } else if (!ri.isLocked && ri2.isLocked) {
                        rtn = -1;
                    } else {
                        // Ties on lock state fall back to compareToIgnoreCase on the label, so
                        // "alpha" sorts before "Beta".
                        rtn = ri.labelName.compareToIgnoreCase(ri2.labelName);
                    }
                    return rtn;
                }
            };

    private void initCheckedAndLock() {
        for (Application app : mData) {
            // White-listed apps become locked and unchecked; every other app is checked, so a
            // fresh list starts with all unlocked apps selected.
            boolean inWhiteList = DeskBoosterSettings.isInWhiteList(mContext, app.packageName);
            if (inWhiteList) {
                app.isLocked = true;
                app.isChecked = false;
            } else {
                app.isLocked = false;

                app.isChecked = true;
            }
        }

        // Sorting in place reorders positions, so indexes taken before this call no longer match.
        Collections.sort(mData, sDefaultComparator);
    }

    /**
     * Child views of one row, kept as that row's tag.
     */
    static class ViewHolder {
        CheckBox checkBox;
        ImageView iconView;
        TextView nameView;
        TextView memoryView;
        ImageView lockView;
    }

    /**
     * thread safe
     */
    public synchronized void remove(int i) {
        // Does not notify, so the views are not refreshed until notifyDataSetChanged is called.
        mData.remove(i);
    }

    /**
     * thread safe
     */
    public void remove(Application app) {
        // Removes without notifying; a caller that needs a redraw can use the two-argument form
        // with true.
        remove(app, false);
    }

    /**
     * thread safe
     */
    public synchronized void remove(Application app, boolean notifyDataSetChange) {
        // Removes only the first element equal to app and does nothing if it is absent.
        mData.remove(app);
        if (notifyDataSetChange) {
            notifyDataSetChanged();
        }
    }

    interface TaskListStateCallback {
        /**
         * Called after the user checks or unchecks the row of an unlocked app.
         */
        void checkSelection();
    }
}
