/*
 * Service that only relays a scan request. scanRunningTask starts it with a private action, and
 * handleCommand forwards the task and memory check to DeskBoosterService, then stops the service
 * with that startId whatever the intent held. The class also holds package-name constants shared
 * with SystemUtils. initWhiteList seeds the DeskBoosterSettings whitelist from installed security
 * and input-method packages, fixed names and audio players.
 */
package com.jallaren.smrtbst956.data;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.IBinder;
import android.provider.MediaStore;

import com.jallaren.smrtbst956.DeskBoosterService;
import com.jallaren.smrtbst956.DeskBoosterSettings;

import java.util.List;

public class TaskManagerService extends Service {
  private static final String TASK_MANAGER_ACTION_SCAN = "com.jallaren.task_scan";
 
  public static final String ACTION_APP_CHANGED = "com.jallaren.task_app_changed";
  static public String TWM_MS;
  static public String MS_PACKAGENAME_PREFIX;
  /**
   * Also matched by SystemUtils.isAntivirusInstalled.
   */
  static public String MS_FREE = "com.zrgiu.antivirus"; 
  static public String MOBILE_BOOSTER = "com.jallaren.mobileguard";
  static public String Vault_PackageName = "com.jallaren.ps";
  static public String PARENT_CONTROL_PKGNAME = "com.jallaren.control";
  static List<PackageInfo> mInstalledList = null;
  static{
	  TWM_MS ="com.jallaren.antivirustwm";
	  MS_PACKAGENAME_PREFIX="com.nqmobile.antivirus";

  }
  @Override
  public void onCreate() {
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
	  handleCommand(intent,startId);
	  // START_NOT_STICKY: if the process is killed, the system does not restart the service, and
	  // the one-shot scan request is dropped.
	  return Service.START_NOT_STICKY;
  }
  
  /**
   * Pre-API 5 entry point; both entry points route to handleCommand so behavior is the same on
   * every version.
   */
  @Override
public void onStart(Intent intent, int startId) {
	  handleCommand(intent,startId);
  }
  private void handleCommand(Intent intent, int startId) {
	  // The scan itself is DeskBoosterService's task and memory check.
	  if (intent != null && TASK_MANAGER_ACTION_SCAN.equals(intent.getAction())) {
		  DeskBoosterService.sendCommand(this, DeskBoosterService.COMMAND_CHECK_TASK_AND_MEMORY);
	  }
	  // stopSelf(startId) stops the service only if no newer start request has arrived, so
	  // overlapping requests are each still handled.
	  stopSelf(startId);
  }
  @Override
  public void onDestroy() {
  }
  
  @Override
  public IBinder onBind(Intent intent) {
        return null;
  }
  /**
   * 扫描正在运行的任务
   */
  public static void scanRunningTask(Context context) {
      Intent intent = new Intent(context, TaskManagerService.class);
      intent.setAction(TASK_MANAGER_ACTION_SCAN);
      context.startService(intent);
  }
  /**
   * Resets the whitelist through DeskBoosterSettings.initWhiteList, then adds installed packages
   * with the security prefix or an input-method service. Next come the fixed package names, then
   * every activity that can VIEW an internal audio item. isInputMethodApp calls getPackageInfo
   * once per installed package, so the cost grows with the number of installed apps.
   */
  public static void initWhiteList(Context context) {
    DeskBoosterSettings.initWhiteList(context);
    PackageManager pm = context.getPackageManager();
    List<PackageInfo> list = pm.getInstalledPackages(0);
    for (PackageInfo info : list) {
        if(info.packageName != null) {        
           if(info.packageName.startsWith(MS_PACKAGENAME_PREFIX)){
        	   	DeskBoosterSettings.addWhiteApp(context, info.packageName);
           	}else if(SystemUtils.isInputMethodApp(context, info.packageName)){
           		DeskBoosterSettings.addWhiteApp(context, info.packageName);
           	}
        }
    }
    DeskBoosterSettings.addWhiteApp(context, MOBILE_BOOSTER);
    DeskBoosterSettings.addWhiteApp(context, TWM_MS);
    DeskBoosterSettings.addWhiteApp(context, PARENT_CONTROL_PKGNAME);
    DeskBoosterSettings.addWhiteApp(context, Vault_PackageName);
    DeskBoosterSettings.addWhiteApp(context, "com.tencent.qqmusic");
    
    DeskBoosterSettings.addWhiteApp(context, MS_FREE);
    
    // whitelist every app that can play audio
    Intent intent = new Intent(Intent.ACTION_VIEW);
    // Item "1" serves only as a sample audio URI; activities are matched through its audio content
    // type.
    Uri uri = Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI,"1");
    intent.setData(uri);
    List<ResolveInfo> playerList = null;
    try{
    	// Any exception is ignored; playerList then stays null and no players are added.
    	playerList = pm.queryIntentActivities(intent, 0);    	
    }catch(Exception e){
    	
    }
    if(playerList != null){
        for (ResolveInfo info : playerList) {
           DeskBoosterSettings.addWhiteApp(context, info.activityInfo.packageName);
        }
    }
    }
}
