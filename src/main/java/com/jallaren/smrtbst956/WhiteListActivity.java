/*
 * Shows a list of apps that the user can lock into or unlock from a white list. The list is built
 * from running apps plus installed non-system packages, and any package already in the white list
 * is kept even if it is a system app. onResume and every ACTION_APP_CHANGED broadcast rebuild the
 * list through updateList, which hands it to a new WhiteListAdapter. Taps go to onItemClick:
 * locking happens at once, while unlocking waits for the dialog's OK button, and mPosition carries
 * the tapped row between the two.
 */
package com.jallaren.smrtbst956;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jallaren.smrtbst956.data.AppQueryCondition;
import com.jallaren.smrtbst956.data.Application;

import java.util.ArrayList;
import java.util.List;

public class WhiteListActivity extends Activity implements AdapterView.OnItemClickListener {
    WhiteListAdapter mAdapter;
    ListView mList;
    int mPosition;
    
    DeskBoosterApplication mApp = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.white_list_activity);
        
        // Registered here and unregistered in onDestroy; each matching broadcast rebuilds the
        // whole list.
        registerReceiver(mReceiver, new IntentFilter(DeskBoosterService.ACTION_APP_CHANGED));
        
        initResource();
    }
    
    private void initResource() {
        
        mList = (ListView)findViewById(R.id.white_list);
        mList.setOnItemClickListener(this);
    }
    
    private void updateList() {
        PackageManager pm = getPackageManager();
        
        AppQueryCondition queryCondition = new AppQueryCondition();
        // WhiteListAdapter's constructor runs the same query with appLevel 3, so both lists come
        // from the same kind of query.
        queryCondition.appLevel = 3;
        
        //Here we get all running apps
        ArrayList<Application> appList = DeskBoosterService.getRunningApps(this, queryCondition);
        int count = appList.size();
        
        //Delete ourSelf
        for (int i = count - 1; i >= 0; i--) {
            Application app = appList.get(i);
            if (app.packageName != null && app.packageName.equals(getPackageName())) {
                appList.remove(i);
            }
        }
        
        //Here we get all installed packages
        List<PackageInfo> list = pm.getInstalledPackages(0);
        
        int result = 0;
        boolean contains;
        Application app;
        for (PackageInfo info : list) {
            if (info.packageName == null) {
                continue;
            }
            
            // A white-listed package skips the system-app filter below, so it stays listed even
            // when FLAG_SYSTEM is set.
            if (DeskBoosterSettings.isInWhiteList(this, info.packageName)) {
                
            } else if (info.packageName.equals(getPackageName())) {
                continue;
            } else {
                //Are there any of those system apps? Filter them out.
                result = info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM;
                if (result != 0) {
                    continue;
                }
            }
            
            app = new Application();
            app.packageName = info.packageName;
            // Matching is by package name, so a package that is already running keeps its existing
            // entry and is not added twice.
            contains = WhiteListAdapter.inList(appList, app);
            if (!contains) {
                app.setLabelName(pm.getApplicationLabel(info.applicationInfo).toString());
                // If the icon lookup throws, the exception is swallowed and the entry keeps no
                // icon set here; a null drawable falls back to the generic apk image.
                try {
                    Drawable drawable = pm.getApplicationIcon(app.packageName);
                    if (drawable == null) {
                        drawable = getResources().getDrawable(R.drawable.mime_type_apk);
                    }
                    
                    app.setIcon(drawable);
                } catch (Exception e) {
                }
                
                // The adapter's constructor recomputes isLocked for every entry from the white
                // list, so this value does not decide what is shown.
                app.isLocked = true;
                appList.add(app);
            }
        }
        
        // A fresh adapter is built on each rebuild, and its constructor sorts appList in place, so
        // adapter positions follow the sorted order.
        mAdapter = new WhiteListAdapter(this, appList);
        mList.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.settings_activity, menu);
        return true;
    }
    
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals(DeskBoosterService.ACTION_APP_CHANGED)) {
                updateList();
            }
        }
    };
    
    @Override
    protected void onDestroy() {
        // Unregistering before sending keeps this activity's own receiver from rebuilding the list
        // while it is being destroyed.
        unregisterReceiver(mReceiver);
        
        Intent intent = new Intent();
        intent.setAction(DeskBoosterService.ACTION_APP_CHANGED);
        sendBroadcast(intent);
        
        super.onDestroy();
    }
    
    @Override
    protected void onResume() {
        // Rebuilding on every resume picks up white-list and running-app changes made while the
        // screen was hidden.
        updateList();
        super.onResume();
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        
        Application app = mAdapter.getApplication(position);
        
        // Stored for the dialog's OK handler, which reads it at click time, so the shared dialog
        // acts on the row tapped most recently.
        mPosition = position;
        //if app is locked, we will update UI when ok button is click
        if (app.isLocked) {
            // A locked row asks for confirmation first, because the OK button is what unlocks it.
            showDialog(0);
        } else {
            // Here isLocked is false, so this locks the row at once and adds it to the white list.
            mAdapter.locked(position, !app.isLocked);
        }
    }
    
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        return createBuilder().setTitle(R.string.app_name).setMessage(R.string.lock_hint)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Unlocking removes the package from the white list; Cancel leaves
                                // everything unchanged.
                                mAdapter.locked(mPosition, false);
                            }
                        })
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                })
                .create();
    }
    
    private AlertDialog.Builder createBuilder() {
        // Returning true consumes every key, including back, so only the two buttons can close the
        // dialog.
        return new AlertDialog.Builder(this).setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });
    }
}
