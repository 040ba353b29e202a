/*
 * Keeps a shared list of running apps with their memory use, icons, labels and filter levels,
 * keeps the device's memory-usage percentage, and shows or hides a desk icon depending on whether
 * a home-screen app is in front. Other code sends commands as an int extra through sendCommand,
 * and handleCommand dispatches them. onCreate starts a polling thread that ticks every half second
 * and calls checkTaskAndMemory after more than 60 ticks, or 10 seconds after the foreground
 * package changed. A second thread starts on command, or at creation when settings ask for it; it
 * reads the top task every second and broadcasts show-icon or hide-icon intents. Each thread loops
 * only while its id field still equals the id it was started with, so writing 0 or a new id stops
 * it. The app list, icon cache and memory numbers are static, so static getters serve them under
 * locks on the list and the map.
 */
package com.jallaren.smrtbst956;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.jallaren.smrtbst956.appmonitor.SWIManager;
import com.jallaren.smrtbst956.data.AppQueryCondition;
import com.jallaren.smrtbst956.data.Application;
import com.jallaren.smrtbst956.data.SystemUtils;
import com.jallaren.smrtbst956.data.TaskManagerService;
import com.jallaren.smrtbst956.utils.Utilities;
import com.jallaren.smrtbst956.utils._MyLog;
import com.jallaren.smrtbst956.widget.FastBitmapDrawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.Map;

/**
 * Service for DeskBooster, run in background.
 *
 */
 
 
public class DeskBoosterService extends Service 
{
    /**
     * Extra key written by sendCommand and read by handleCommand with COMMAND_NONE as the default,
     * so a start intent without it does nothing.
     */
    final public static String     START_COMMAND_ID          = "start_command_id";
    /**
     * Broadcast when scanTask reports a newly seen process, from onCreate and from
     * checkTaskAndMemory.
     */
    final public static String     ACTION_APP_CHANGED = "com.jallaren.smrtbst956.task_app_changed";
    
    /**
     * No case in handleCommand matches this value, so it is ignored.
     */
    final public static int COMMAND_NONE = 0;
    // Command for starting detect the current launcher app
    final public static int COMMAND_START_LAUNCHER_DETECT = 1;
    // Command for stopping detect the current launcher app
    final public static int COMMAND_STOP_LAUNCHER_DETECT = 2;
    // Command for updating the memory percent
    final public static int COMMAND_UPDATE_MEMORY_PERCENT = 3;
    // Command for checking running tasks and memory usage
    final public static int COMMAND_CHECK_TASK_AND_MEMORY = 4;
    // Command for updating the list of package names who is the launcher
    // apps 
    final public static int COMMAND_UPDATE_LAUNCHER = 5;
    /**
     * Handled only while the ringer mode is normal.
     */
    final public static int COMMAND_PLAY_OPTIMIZE_SOUND = 6;
    
    /**
     * Data class for caching application info
     */
    private static class CacheEntry
    {
        String mTitle;
        /**
         * Kept so initAppFilter can classify an app whose icon and label come from the cache.
         */
        ApplicationInfo mInfo;
        /**
         * Each scan wraps this shared bitmap in a new FastBitmapDrawable.
         */
        public Bitmap icon;
    }

    
    // The list of running apps
    private static ArrayList<Application> mRunningApps = new ArrayList<Application>();
    // Installed apps
    private static Hashtable<String, ResolveInfo> mInstalledApps;
    // The percentage of memory consumed
    private static int mMemoryPercent = 0;
    // The actual value of free memory
    private static long mFreeMemory = 0;
    // Cache the icons and labels for running apps
    public static Map<String,CacheEntry> mIconsCache = new HashMap<String,CacheEntry>();
    
    // Save current Application 
    DeskBoosterApplication mApp;
    
    /**
     * Constructs for DeskBoosterService
     */
    public DeskBoosterService()
    {
    }
    
    /**
     * Starts the service, if need be, with one of the COMMAND_ values.
     */
    public static void sendCommand(Context context, int command) {
        // startService runs onCreate first if the service is not running, then delivers the intent
        // through onStartCommand.
        Intent intent = new Intent(context, DeskBoosterService.class);
        intent.putExtra(START_COMMAND_ID, command);
        context.startService(intent);
    }

    /**
     * Percent used is (total - free) * 100 / total in long arithmetic, then truncated; e.g. total
     * 2000, free 500 gives 1500 * 100 / 2000 = 75. Multiplying before dividing keeps the integer
     * division from rounding to 0 or 100. A change in free memory alone only stores the new value,
     * and ACTION_UPDATE_ICON goes out only when the percent changed and updateDeskIcon is true.
     */
    public static void updateMemoryPercent(Context context, boolean updateDeskIcon) {
        long free = SystemUtils.getAvailMem(context);
        int newPercent = (int) ((SystemUtils.sTotalMemory - free) * 100 / SystemUtils.sTotalMemory);
        if (free != mFreeMemory || mMemoryPercent != newPercent) {
            mFreeMemory = free;
            if (mMemoryPercent != newPercent && updateDeskIcon) {
                Intent intent = new Intent(DeskBoosterApplication.ACTION_UPDATE_ICON);
                context.sendBroadcast(intent);
            }
            // Assigned after the comparison above, so that comparison sees the old percent.
            mMemoryPercent = newPercent;
        }
    } 
    
    /**
     * Start of the current check cycle; UpdateTaskThread measures its 10-second interval from
     * here.
     */
    static long mLastCheckTime = 0;
    /**
     * Half-second ticks since the last check; more than 60 means about 30 seconds have passed.
     */
    static int mCount = 0;
    /**
     * Clears the change flag and restarts the cycle, so the next periodic check moves back by a
     * full cycle.
     */
    public static void resetCount() {
        mTopActivityChanged = false;
        mLastCheckTime = System.currentTimeMillis();
        mCount = 0;
    }
    
    /**
     * Synchronized on the service, so a command-driven check and the polling thread's check do not
     * run scanTask concurrently. ACTION_APP_CHANGED goes out only for newly added processes,
     * because scanTask ignores the result of removeNotRunningApps.
     */
    private synchronized void checkTaskAndMemory(boolean updateDeskIcon) {
        boolean updated = scanTask(this);
        updateMemoryPercent(this, updateDeskIcon);
        if (updated) {
            Intent intent = new Intent();
            intent.setAction(ACTION_APP_CHANGED);
            sendBroadcast(intent);
        }
        // Stamping here also covers checks started by COMMAND_CHECK_TASK_AND_MEMORY, which
        // restarts the 10-second wait.
        mLastCheckTime = System.currentTimeMillis();
    }
    
    // Package name of the last running app, uses for checking if the current app has been changed
    String mLastPkgName = null;
    
    // List of the package names who is the launcher applications. Commands clear and refill it on
    // the main thread while the polling thread reads it, so each read walks a snapshot.
    CopyOnWriteArrayList<String> mLauncherPkgNames = new CopyOnWriteArrayList<String>();
    
    /**
     * Id of the live launcher-detect thread, 0 when there is none; it is set to the start time in
     * milliseconds.
     */
    long mCheckLauncherThreadId = 0;
    /**
     * Set in onCreate and cleared in onDestroy; UpdateTaskThread compares it with its own id.
     */
    long mUpdateTaskThreadId = 0;
    
    /**
     * Set by the launcher thread when the front package changes; it lets the polling thread check
     * after 10 seconds instead of after 60 ticks.
     */
    private static boolean mTopActivityChanged = false;
    
    /**
     * check is it the launcher package
     * 
     * @param pkgName
     *            the package name need to be checked.
     */
    private boolean checkIsLauncher(String pkgName) {
        if (pkgName == null)
            return false;
        // The list holds every package that answers a home intent, so any installed launcher
        // counts, not only the default one.
        for (String launcherPkg : mLauncherPkgNames) {
            if (pkgName.equals(launcherPkg))
                return true;
        }        
        return false;
    }

    /**
     * 
     * Start detecting which application is on screen periodically.
     * 
     */
    private synchronized void startLauncherDetect()
    {
        // Only one detect thread at a time; a start command while one is running does nothing. The
        // launcher list is filled before the thread starts, so its first check sees it.
        if (mCheckLauncherThreadId == 0)
        {
            updateLauncherApps();
            // Giving each start a new time-based id means a thread from before a stop, still
            // asleep, sees a mismatch and exits even if detection restarts within its sleep.
            mCheckLauncherThreadId = System.currentTimeMillis();
            CheckLauncherThread thread = new CheckLauncherThread(mCheckLauncherThreadId);
            thread.start();
        }
    }
    
    /**
     * Update the launcher application
     */
    private void updateLauncherApps()
    {
        // Cleared first, so packages that no longer answer the home intent drop out.
        mLauncherPkgNames.clear();
        PackageManager packageManager = getPackageManager(); 
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> appsList = packageManager.queryIntentActivities(intent, 32); 
        for (int i = 0; i < appsList.size(); i++) 
        { 
            ResolveInfo app = appsList.get(i);
            // A package with several home activities is added more than once, which
            // checkIsLauncher tolerates.
            mLauncherPkgNames.add(app.activityInfo.packageName);
        }        
    }
    /**
     * 
     * Stopping thread for checking which application is on screen periodically.
     * 
     */
    private synchronized void stopLauncherDetect()
    {
        // The thread exits at its next loop check, up to about a second later. Until then the
        // empty list makes checkIsLauncher return false.
        mLauncherPkgNames.clear();
        mCheckLauncherThreadId = 0;
    }
    
    /**
     * 
     * Start detecting which application is on screen periodically.
     * 
     */
    private class CheckLauncherThread extends Thread
    {
        long mId = 0;
        public CheckLauncherThread(long id)
        {
            mId = id;
        }
        
        @Override
        public void run()
        {      
            // Reset so the first poll always counts as a change and sends a show or hide
            // broadcast.
            mLastPkgName = null;
            while (mCheckLauncherThreadId == mId)
            {
                synchronized (this) {
                    ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE); 
                    // Only the topmost task is requested.
                    List<ActivityManager.RunningTaskInfo> list = manager.getRunningTasks(1);
                    if (list != null && list.size() > 0)
                    {
                        ComponentName cn = list.get(0).topActivity; 
                        String pkgName = cn.getPackageName();
                        if (pkgName != null)
                        {
                            boolean isLauncher = checkIsLauncher(pkgName);
                            // The package is handled when it is seen for the first time, when it
                            // changed, or when the icon state disagrees with what is in front.
                            // E.g. the icon is enabled while a non-launcher package stays on top,
                            // which sends a hide broadcast without any package change.
                            if ( (mLastPkgName == null)     // first time, last Package Name is null
                                    || (!pkgName.equals(mLastPkgName))  // last Package Name is not matched
                                    || ((mApp.isIconEnabled() && !isLauncher) || (!mApp.isIconEnabled() && isLauncher)) ) // current icon state is wrong
                            {

                                mLastPkgName = pkgName;

                                // Lets UpdateTaskThread rescan 10 seconds after this change
                                // instead of waiting for the full cycle.
                                mTopActivityChanged = true;
                                if (isLauncher)
                                {
                                    Intent intent = new Intent(DeskBoosterApplication.ACTION_SHOW_ICON);
                                    sendBroadcast(intent);
                                }
                                else
                                {
                                    // When the lock icon is to show all the time, run returns,
                                    // ending this thread without a hide broadcast.
                                    if (DeskBoosterSettings.showLockIconAlltime(DeskBoosterService.this))
                                    {
                                        return;
                                    }
                                    Intent intent = new Intent(DeskBoosterApplication.ACTION_HIDE_ICON);
                                    sendBroadcast(intent);
                                }
                            }
                        }
                    }
                }
                
                try
                {
                    // Poll once per second.
                    Thread.sleep(1000);
                }
                catch (Exception e)
                {
                }
            }
        }
    }
    
    /**
     * Guards the tick counter, the change flag and the check inside UpdateTaskThread.
     */
    public static Object mLock = new Object();
    
    private class UpdateTaskThread extends Thread
    {
        long mId = 0;
        public UpdateTaskThread(long id)
        {
            mId = id;
        }
        
        @Override
        public void run()
        {             
            while (mUpdateTaskThreadId == mId)
            {
                try
                {
                    // Sleeps before each tick, so the first tick comes half a second after start.
                    Thread.sleep(500);
                }
                catch (Exception ex)
                {

                }
                
                synchronized (mLock) {
                    mCount++;
                    // Time since the last full check, whether it was periodic, from a command or
                    // from onCreate.
                    long interval = System.currentTimeMillis() - mLastCheckTime;
                    
                    // check after about 30 seconds, or after 10 seconds once the top activity changed
                    if (mCount > 60 || (mTopActivityChanged && interval > 10000)) {
                        // Cleared so one front-app change triggers only one early check.
                        mTopActivityChanged = false;
                        
                        _MyLog.d("mLastCheckTime:" + mLastCheckTime);
                        _MyLog.d("interval:" + interval);
                        _MyLog.d("count:" + mCount);
                        
                        // true, so a change in the percent also refreshes the desk icon.
                        checkTaskAndMemory(true);
                        mCount = 0;
                    }
                }
            }
        }
    }
    
    /**
     * Created in onCreate and released in onDestroy; COMMAND_PLAY_OPTIMIZE_SOUND starts it.
     */
    MediaPlayer mMediaPlayer;
    
    @Override
    public void onCreate()
    {
        mMediaPlayer = MediaPlayer.create(this, R.raw.optimize);
        mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE); 
        // Any exception from prepare is ignored, and the player is kept.
        try {
            mMediaPlayer.prepare();
        } catch (Exception e) {
            
        }
        
        mCheckLauncherThreadId = 0;
        // The current time becomes the id that the new UpdateTaskThread loops on.
        mUpdateTaskThreadId = System.currentTimeMillis();
        
        mApp = (DeskBoosterApplication) getApplication();
        mApp.initData(false);
        // Seeds the memory numbers without an icon broadcast.
        updateMemoryPercent(this, false);
        
        // First scan, so getRunningApps has data before the first periodic check.
        if (scanTask(this))
        {
            sendBroadcast(new Intent(ACTION_APP_CHANGED));
        }
        
        // Baseline for the polling thread's interval.
        mLastCheckTime = System.currentTimeMillis();
        new UpdateTaskThread(mUpdateTaskThreadId).start();
        mSWIManager = new SWIManager(this);
        // Cancelled in onDestroy.
        mSWIManager.beginMonitorSWI();
        
        // At creation, detection starts only when both the all-time lock icon and the desk icon
        // settings are on; otherwise it waits for COMMAND_START_LAUNCHER_DETECT.
        if (DeskBoosterSettings.showLockIconAlltime(this) && DeskBoosterSettings.deskIconEnabled(this))
        {
            startLauncherDetect();
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // onStartCommand is overridden without calling super, so Service's default forwarding to
        // onStart does not happen and each intent is handled once.
        handleCommand(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        handleCommand(intent);
        // After the system kills a sticky service it may restart it with a null intent, which
        // handleCommand skips.
        return START_STICKY;
    }

    void handleCommand(Intent intent) {
        if (intent != null) {
            int command = intent.getIntExtra(START_COMMAND_ID, COMMAND_NONE);
            switch (command) {
                case COMMAND_START_LAUNCHER_DETECT:
                    startLauncherDetect();
                    break;
                case COMMAND_STOP_LAUNCHER_DETECT:
                    stopLauncherDetect();
                    break;
                case COMMAND_UPDATE_MEMORY_PERCENT:
                    updateMemoryPercent(this, false);
                    break;
                case COMMAND_CHECK_TASK_AND_MEMORY:
                    checkTaskAndMemory(false);
                    break;
                case COMMAND_UPDATE_LAUNCHER:
                    // Refreshed only while detection runs; stopLauncherDetect leaves the list
                    // empty, and startLauncherDetect refills it.
                    if (mCheckLauncherThreadId != 0)
                    {
                        updateLauncherApps();
                    }
                    break;
                case COMMAND_PLAY_OPTIMIZE_SOUND:
                    // Silent and vibrate modes skip the sound.
                    if(mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL){
                        try 
                        {
                            mMediaPlayer.start();
                        } 
                        catch (Exception e) 
                        {
                            // Errors from start are printed and not rethrown, so command handling
                            // goes on.
                            System.out.println(e);
                        }                           
                    }
                    break;                
            }
        }
    }
    
    @Override
    public void onDestroy()
    {
        mLauncherPkgNames.clear();
        
        // Zeroing both ids ends each polling thread at its next loop check.
        mCheckLauncherThreadId = 0;
        mUpdateTaskThreadId = 0;
        // The icon cache is cleared, but the static running-app list is not, so it survives into
        // the next onCreate, where removeNotRunningApps prunes it.
        mIconsCache.clear();
        mSWIManager.cancelMonitorSWI();
        mSWIManager = null;

        // Released after monitoring stops; a later COMMAND_PLAY_OPTIMIZE_SOUND would need a new
        // onCreate.
        mMediaPlayer.release();
        mMediaPlayer = null;
        mAudioManager = null;
    }
    
    SWIManager mSWIManager = null;
    AudioManager mAudioManager;
    
    /**
     * 
     * Get all running applications, this function is very heavy call.
     * 
     * @param context
     *            the context to query running processes with.
     * @return true if a new running app was found
     */
    private synchronized boolean scanTask(Context context)
    {    	
        _MyLog.d("get running apps in deskbooster service");
        
        boolean updated = false;
        
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        
        final PackageManager pm = context.getPackageManager();

        List<ActivityManager.RunningAppProcessInfo> runningAppsInfo = am.getRunningAppProcesses();
        // Drops entries whose uid is gone; its result is not used, so removals alone do not set
        // updated.
        removeNotRunningApps(runningAppsInfo);

        // One probe object serves every indexOf lookup below; only its uid is set on each pass.
        Application temp = new Application();
        for (ActivityManager.RunningAppProcessInfo runAppInfo : runningAppsInfo)
        {
            
            // Processes that SystemUtils counts as key are never listed.
            if (SystemUtils.isKeyProcess(runAppInfo.processName))
            {
                continue;
            }

            boolean isNewProcess = true;

            temp.uid = runAppInfo.uid;
            synchronized(mRunningApps)
            {
                int index = mRunningApps.indexOf(temp);
                if (index >= 0) {
                    Application runningApp = mRunningApps.get(index);
                    // Known entries refresh only their memory, the total PSS of this pid; their
                    // label, icon, lock flag and level stay as first set.
                    runningApp.setMemory(am.getProcessMemoryInfo(new int[] {runAppInfo.pid})[0].getTotalPss());
                    isNewProcess = false;
                }
            }

            if (isNewProcess) {
                
                Application app = new Application();
                
                app.importance = runAppInfo.importance;
                app.processName = runAppInfo.processName;
                app.uid = runAppInfo.uid;

                boolean err = false;
                CacheEntry entry = null;
                try {
                    // The first package in the process is taken as its package; an empty array
                    // throws, and the catch below marks an error.
                    app.packageName = runAppInfo.pkgList[0];
                    // check to see whether in the white list
                    if (DeskBoosterSettings.isInWhiteList(this, app.packageName)) {
                        app.isLocked = true;                        
                    } else {
                        app.isLocked = false;
                    }

                    // Cached by package name, so processes of one package share an icon and label.
                    if (mIconsCache.containsKey(app.packageName)) {
                        entry = mIconsCache.get(app.packageName);
                    }
                    if (entry != null) {
                        app.setIcon(new FastBitmapDrawable(entry.icon));
                        app.setLabelName(entry.mTitle);
                    } else {
                        // An unknown package makes PackageManager throw NameNotFoundException,
                        // which the catch below handles.
                        Drawable drawable = pm.getApplicationIcon(app.packageName);

                        if (drawable != null) {
                            Bitmap bitmap = Utilities.createIconBitmap(drawable, this);
                            entry = new CacheEntry();
                            entry.icon = bitmap;
                            entry.mInfo = pm.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA);
                            entry.mTitle = pm.getApplicationLabel(entry.mInfo).toString();
                            app.setIcon(new FastBitmapDrawable(entry.icon));
                            app.setLabelName(entry.mTitle);
                            // The map is also read and changed by the static methods below, which
                            // lock it too.
                            synchronized(mIconsCache)
                            {
                                mIconsCache.put(app.packageName, entry);
                            }
                        }
                    }

                    // Sets the app's filter level, which getRunningApps matches against a query.
                    initAppFilter(getApplicationContext(),app,entry.mInfo);

                } catch (Exception e) {
                    e.printStackTrace();
                    err = true;
                }
                // Memory is read even on error, before deciding whether to add the app.
                app.setMemory(am.getProcessMemoryInfo(new int[] {runAppInfo.pid})[0].getTotalPss());
                synchronized(mRunningApps)
                {
                    // A process that failed is not added, so it is tried again on the next scan,
                    // and it still sets updated.
                    if (!err)
                    {
                        mRunningApps.add(app);
                    }
                    updated = true;
                }
            }
        }
        return updated;
    }
    
    /**
     * 
     * Remove those already stop applications.
     * return true if any app is deleted
     * @param runningAppsInfo
     */
    public boolean removeNotRunningApps(List<ActivityManager.RunningAppProcessInfo> runningAppsInfo)
    {
        boolean updated = false;

        // The whole walk holds the lock, since remove and getRunningApps change or copy the list
        // from other threads.
        synchronized(mRunningApps)
        {
            // Removal goes through the iterator so the walk does not throw
            // ConcurrentModificationException.
            Iterator<Application> appIterator = mRunningApps.iterator();
            while (appIterator.hasNext()) {
                boolean isRunning = false;
            
                Application app = appIterator.next();

            
                for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppsInfo)
                {
                    // Matched by uid alone, so an entry stays while any process with its uid runs.
                    if (app.uid == runningAppProcessInfo.uid)
                    {
                        isRunning = true;
                        break;
                    }
                }
            
                if (!isRunning)
                {
                    updated = true;
                    appIterator.remove();
                }
            

            }
        }
        return updated;
    }

    /**
     * 
     * Initialize the filter
     * @param context context info of app
     * @param app app info
     * @param info application info of the app
     */
    private void initAppFilter(Context context,Application app, ApplicationInfo info)
    {
        // Launchable activities keyed by process name.
        Hashtable<String, ResolveInfo> itables = getInstalledApps(context);
        // Compares the app's process name with those of launchable activities, e.g. an app whose
        // launcher activity runs in its default process matches here.
        if(itables.containsKey(info.processName))
        {
            // System apps with such an activity get level 2, others level 1.
            if (SystemUtils.isSystemPackage(info))
            {
                // "System App"
                app.filter.setAppLevel(2);
            }
            else    
            {
                // "User App"
                app.filter.setAppLevel(1);
            }
        }
        else
        {
            // Not inside installed apps
            if (SystemUtils.isSystemPackage(info))
            {
                // "Background App"
                app.filter.setAppLevel(4);
            }
            else
            {
                // A non-system app not matched by process name is still a user app if its package
                // has any launcher activity, e.g. one whose launcher runs in a separate process.
                Intent intent = new Intent(Intent.ACTION_MAIN, null);
                intent.setPackage(info.packageName);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                PackageManager packageManager = context.getPackageManager();
                List<ResolveInfo> infos = packageManager.queryIntentActivities(intent, 0);
                if (infos != null && infos.size() > 0)
                {
                    // "User App", it has the Activity
                    app.filter.setAppLevel(1);
                }
                else
                {
                    // "Background App"
                    app.filter.setAppLevel(4);
                }
            }
        }
    }
    
    
    
    /**
     * Returns the cached launchable app list, building it if it does not exist yet.
     * 
     * @param context to get description
     * @return Hashtable collection content each app info 
     */
    public synchronized Hashtable<String, ResolveInfo> getInstalledApps(Context context) {  
        // Built once and stored in a static field, and no shown code rebuilds it, so apps
        // installed later are missing. Entries that share a process name overwrite earlier ones.
        if (mInstalledApps == null) {  
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> infos = packageManager.queryIntentActivities(intent, 0);
            mInstalledApps = new Hashtable<String, ResolveInfo>();
            for (ResolveInfo resolveInfo : infos)
            {
                // Activities without a process name are skipped, since Hashtable rejects null
                // keys.
                if (resolveInfo.activityInfo != null && resolveInfo.activityInfo.processName != null)
                {
                    mInstalledApps.put(resolveInfo.activityInfo.processName, resolveInfo);
                }
            }
            return mInstalledApps;   
        } else {  
            return mInstalledApps;   
        }  
    }
    
    /**
     * 
     * Get current memory percent
     *
     * @return MemoryPercent. range 0-100, the percentage of memory consumed
     */
    public static int getMemoryPercent()
    {
        // The value from the last updateMemoryPercent call, 0 before any call.
        return mMemoryPercent;
    }
    
    /**
     * 
     * Get free memory size.
     * 
     * @return free memory size
     */
    public static long getFreeMemory()
    {
        return mFreeMemory;
    }
    
    /**
     * 
     * Get running apps.
     * 
     * @param queryCondition
     *            to filter running apps,it can be null.
     */
    public static ArrayList<Application> getRunningApps(Context context, AppQueryCondition queryCondition)
    {
        // Filtering and copying both run under the list lock, so a scan cannot change the list
        // mid-copy.
        synchronized(mRunningApps)
        {
            ArrayList<Application> apps = null;
            if(queryCondition != null)
            {
                apps = new ArrayList<Application>();
                // This app leaves out only filtered results; a null condition returns every entry,
                // this app included.
                final Application mgDeskBooster = SystemUtils.getMgSelf(context);
                // ArrayList.clone is shallow, so callers get a new list holding the same
                // Application objects.
                ArrayList<Application> runningApps = (ArrayList<Application>) mRunningApps.clone();
                for(Application app : runningApps)
                {
                    if(app.filter.match(queryCondition))
                    {
                        if(app.packageName.equals(mgDeskBooster.packageName))
                        {
                            continue;
                        }
                        apps.add(app);
                    }
                }
                
            }
            else
            {
                // Copying lets callers iterate without holding the lock.
                apps = (ArrayList<Application>)mRunningApps.clone();
            }
            
            return apps;
        }
    }

    /**
     * 
     * Remove an app from the running app list.
     * 
     * @param app
     *            the app to be removed.
     */
    public static void remove(Context context, Application app)
    {
        if (app != null)
        {          
            synchronized(mRunningApps)
            {
                // ArrayList.remove drops the first entry equal to app, by Application.equals.
                mRunningApps.remove(app);
            }
        }
    }
    
    /**
     * Checks only packages whose icons were cached by past scans, that is, packages seen running
     * since the cache was last cleared, not the installed package list.
     */
    public static boolean isAntivirusInstalled(Context context)
    {
        boolean isInstalled = false;
        synchronized(mIconsCache) {
            for (Map.Entry<String,CacheEntry> entry : mIconsCache.entrySet()) {
                String key = entry.getKey();
                if (key == null)
                {
                    continue;
                }
                if (key.startsWith(TaskManagerService.MS_PACKAGENAME_PREFIX)
                        || key.equals(TaskManagerService.TWM_MS)
                        || key.equals(TaskManagerService.MS_FREE)) {
                    // Returns at the first key that starts with the prefix or equals either exact
                    // name.
                    return true;
                }
            }
        }
        // Nothing assigns isInstalled, so reaching this point returns false.
        return isInstalled;
    }
    
    public static void removeCache(String pkgName) {
        // Locks the same map as scanTask's cache writes.
        synchronized(mIconsCache) {
            if (mIconsCache.containsKey(pkgName))
            {
                mIconsCache.remove(pkgName);
            }
        }
    }


}
