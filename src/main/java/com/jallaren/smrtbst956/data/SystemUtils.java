/*
 * Static helpers for a memory-booster app: reading total and free memory, formatting byte counts,
 * stopping running apps through a root shell or ActivityManager, and querying installed packages
 * for network apps, input methods, antivirus packages or launchable activities. Many results are
 * cached in static fields on first use, so later calls return the same data until the process
 * restarts. These fields are total memory (read at class load), the SDK level, the network-app
 * map, the country code table, the device and subscriber IDs and the app's own Application.
 * killApp hands every app it stops to DeskBoosterService.remove. getOneKeyKillApps filters
 * DeskBoosterService's running apps through the DeskBoosterSettings whitelist. Other helpers only
 * build intents: opening a package or a web page, sending feedback mail, launching a security app.
 */
package com.jallaren.smrtbst956.data;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageParser;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.jallaren.smrtbst956.DeskBoosterService;
import com.jallaren.smrtbst956.DeskBoosterSettings;
import com.jallaren.smrtbst956.R;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

public class SystemUtils {
  public static final String  ACTION_ONEKEY               = "com.jallaren.mobileguard.onekey_action";
  /**
   * Created lazily by getMgSelf; being public and static, any code can read or replace it.
   */
  static public Application   mMgSelf                    = null;
  private static String       sSubscriberId              = null;
  private static String       sBuildId;
  private static Properties   sCountryCodeProp;
  /**
   * Computed once when the class is loaded, so it reflects the first read of /proc/meminfo or the
   * fallback value.
   */
  public static long          sTotalMemory               = getTotalMem();
  private static String       sDevicesId                 = null;
  /** SDK Version V6 is 6, V8 is 8, V15 is 15 */
  private static Integer      SDK;
 /**
  * Filled on the first getAllNetApps call and returned unchanged afterwards, so apps installed
  * later are not picked up.
  */
 private static HashMap<String, ApplicationInfo> sNetApps = null;
 public static String TWM_MS;
 public static String MS_PACKAGENAME_PREFIX; 
 static {
	 // Same values as TaskManagerService's fields of the same names; isAntivirusInstalled matches
	 // installed packages against these two.
	 TWM_MS = "com.jallaren.antivirustwm";
	 MS_PACKAGENAME_PREFIX = "com.nqmobile.antivirus";
 }
 /**
  * Reads at most the first 1024 bytes of /proc/meminfo, finds the "MemTotal" label and converts
  * the kB figure after it to bytes. If the file can't be read, the label isn't in that first
  * chunk, or the value is zero or less, it returns 536870912. Example: "MemTotal:  2048000 kB"
  * yields 2048000 * 1024 = 2097152000.
  */
 public static long getTotalMem() {
        byte[] mBuffer = new byte[1024];
        long mTotal = 536870912;
        try {
            FileInputStream is = new FileInputStream("/proc/meminfo");
            // For an empty file read returns -1, so the loop below does not run and the fallback
            // is returned.
            int len = is.read(mBuffer);
            is.close();
            for (int i = 0; i < len; i++) {
                if (matchText(mBuffer, i, "MemTotal")) {
                    // Moves past the label; extractMemValue then skips the colon and spaces itself
                    // until it meets the first digit.
                    i += 7;
                    mTotal = extractMemValue(mBuffer, i);
                    if (mTotal <= 0)
                        mTotal = 536870912;
                    return mTotal;
                }
            }
        } catch (FileNotFoundException e) {
            return mTotal;
        } catch (IOException e) {
            return mTotal;
        }
        return mTotal;
    }

   /**
    * Compares each byte with a char of text, so only ASCII text can match. It returns false
    * whenever index + text length reaches or passes the buffer length.
    */
   public static boolean matchText(byte[] buffer, int index, String text) {
        int N = text.length();
        if ((index + N) >= buffer.length) {
            return false;
        }
        for (int i = 0; i < N; i++) {
            if (buffer[index + i] != text.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Walks from index toward the end of the current line, parses the first run of digits as kB
     * and multiplies by 1024 to get bytes. It returns 0 if the line ends, or the buffer runs out,
     * before any digit.
     */
    public static long extractMemValue(byte[] buffer, int index) {
        while (index < buffer.length && buffer[index] != '\n') {
            if (buffer[index] >= '0' && buffer[index] <= '9') {
                int start = index;
                index++;
                while (index < buffer.length && buffer[index] >= '0' && buffer[index] <= '9') {
                    index++;
                }
                // The String(byte[], hibyte, offset, count) constructor with hibyte 0 turns each
                // byte into one char; it is enough for the ASCII digits found here.
                String str = new String(buffer, 0, start, index - start);
                return ((long) Integer.parseInt(str)) * 1024l;
            }
            index++;
        }
        return 0;

    }

  /**
   * MemoryInfo.availMem is in bytes, so the result can be passed straight to formatBytes or
   * prettyByte.
   */
  public static long getAvailMem(Context context) {
    ActivityManager actManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    final ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
    actManager.getMemoryInfo(memInfo);

    return memInfo.availMem;
  }

  /**
   * Util function: format number
   */
  public static String formatBytes(Context context, double bytes) {
    // Values are cut to two decimals before formatting rather than rounded: 2500000 gives
    // (int)2500.0 / 1000 = 2.5, shown as "2.50 MB", and 5000 gives 500 / 100 = 5.0, shown as "5.00
    // KB". String.format uses the default locale, so the decimal separator may be a comma.
    if (bytes > 1000 * 1000) {
      float value = (int) (bytes / 1000) / 1000.0f;
      return String.format("%.2f MB", value);
    } else if (bytes > 1024) {
      float value = (int) (bytes / 10) / 100.0f;
      return String.format("%.2f KB", value);
    } else {
      return String.format("%d bytes", (int) bytes);
    }
  }

  /**
   * Works like formatBytes but takes a long and uses the "B" suffix. For example, 1500 gives 150 /
   * 100 = 1.5, shown as "1.50 KB", while exactly 1024 falls through to "1024 B".
   */
  public static String prettyByte(long nByte) {
    if (nByte > 1000 * 1000) {
      float value = (int) (nByte / 1000) / 1000.0f;
      return String.format("%.2f MB", value);
    } else if (nByte > 1024) {
      float value = (int) (nByte / 10) / 100.0f;
      return String.format("%.2f KB", value);
    } else {
      return String.format("%d B", (int) nByte);
    }
  }

  /**
   * With rootPower it first runs a force-stop command in a root shell. Any nonzero exit code falls
   * back to killBackgroundProcesses on API 8+ or restartPackage on older systems. The result is
   * true only when the root command exited with 0. When the target is this app itself, killSelf
   * runs on a new thread after 1.5 s, letting killApp and DeskBoosterService.remove return before
   * the process dies.
   */
  @SuppressLint("NewApi")
public static boolean killApp(final Context context, final Application app, boolean rootPower) {
    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    // Starting at -1 means the non-root path always takes the ActivityManager fallback below.
    int shellCallback = -1;
    boolean successByShell = false;
    if (rootPower) {
      // force stop app as root
      shellCallback = runCommandOnce("service call activity 79 s16 " + app.packageName);
      successByShell = true;
    } else {
      successByShell = false;
    }
    if (shellCallback != 0) {
      // restart app
      if (SystemUtils.isFroyoSDK()) {
        am.killBackgroundProcesses(app.packageName);
      } else {
        am.restartPackage(app.packageName);
      }
      successByShell = false;
    }
    // killing our own package: terminate ourselves after a short delay
    String self = context.getPackageName();
    if (self.equalsIgnoreCase(app.packageName)) {
      new Thread(new Runnable() {

        @Override
        public void run() {
          try {
            Thread.sleep(1500);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
          killSelf(context);
        }
      }).start();
    }
    DeskBoosterService.remove(context, app);
    return successByShell;
  }

  /**
   * Parses Build.VERSION.SDK once and caches it in SDK; API level 8 is Android 2.2, the first
   * level with killBackgroundProcesses.
   */
  public static boolean isFroyoSDK() {
    if (SDK == null) {
      SDK = Integer.parseInt(android.os.Build.VERSION.SDK);
    }
    return SDK >= 8;
  }

  /**
   * Starts one "su" process and writes each argument as its own shell line, followed by "exit". It
   * returns the shell's exit status, -1 on NumberFormatException, or 255 on an IOException or any
   * other exception, for example when su is missing. The process is destroyed in every case.
   */
  public static int runCommandOnce(String... cmdArgs) {
    java.lang.Process su = null;
    int retCode = 0;
    try {
      su = new ProcessBuilder().command(new String[] { "su" }).redirectErrorStream(true).start();

      DataOutputStream os = new DataOutputStream(su.getOutputStream());

      for (String kill_cmd : cmdArgs) {
        os.writeBytes(kill_cmd + "\n");
      }

      // Without "exit" the shell would keep reading stdin and waitFor would not return.
      os.writeBytes("exit\n");
      os.flush();

      retCode = su.waitFor();

    } catch (NumberFormatException nfe) {
      nfe.printStackTrace();
      retCode = -1;
    } catch (IOException ioe) {
      retCode = 255;
      ioe.printStackTrace();
    } catch (Exception e) {
      retCode = 255;
      e.printStackTrace();
    } finally {
      if (su != null) {
        su.destroy();
      }
    }

    return retCode;
  }

  /**
   * On API 8+ it kills its own pid; System.exit runs only if the process is still alive after
   * killProcess. Older systems ask ActivityManager to restart the app's own package instead.
   */
  private static void killSelf(Context context) {
    beforeKillSelf(context);
    if (SystemUtils.isFroyoSDK()) {
      android.os.Process.killProcess(android.os.Process.myPid());
      System.exit(android.os.Process.myUid());
    } else {
      ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
      am.restartPackage(context.getPackageName());
    }
  }

  /**
   * Called by killSelf just before the process is terminated; the body is empty.
   */
  private static void beforeKillSelf(Context context) {
  }

  /**
   * Cached map of non-persistent apps holding the INTERNET permission, keyed by process name.
   */
  public static final HashMap<String, ApplicationInfo> getAllNetApps(Context context) {
    // Returns the cached map when present. The map is keyed by processName, so apps sharing a
    // process name keep only the last one seen. If enumeration throws midway, the partial map is
    // still cached.
    HashMap<String, ApplicationInfo> netApps = sNetApps;
    if (netApps != null) {
      return netApps;
    }
    netApps = new HashMap<String, ApplicationInfo>();
    PackageManager pm = context.getPackageManager();
    try {
      List<ApplicationInfo> apps = pm.getInstalledApplications(0);
      for (ApplicationInfo ai : apps) {
        if ((pm.checkPermission("android.permission.INTERNET", ai.packageName) == PackageManager.PERMISSION_GRANTED)
            && ((ai.flags & ApplicationInfo.FLAG_PERSISTENT) == 0)) {
          netApps.put(ai.processName, ai);
        }
      }
    } catch (Exception ge) {
      ge.printStackTrace();
    }
    sNetApps = netApps;
    return netApps;
  }

  /**
   * 获取那些要杀掉的app
   */
  public static ArrayList<Application> getOneKeyKillApps(Context context) {
    // Asks DeskBoosterService for running apps matching appLevel 3, then drops packages ending in
    // ".fm" and any package on the DeskBoosterSettings whitelist.
    AppQueryCondition condition = new AppQueryCondition();
    condition.appLevel = 3;
    ArrayList<Application> apps=DeskBoosterService.getRunningApps(context, condition);
    ArrayList<Application> killApps=new ArrayList<Application>();
    for(Application app:apps){
    	if(!app.packageName.endsWith(".fm") && !DeskBoosterSettings.isInWhiteList(context, app.packageName)){
    		killApps.add(app);
    	}
    }
    return killApps;
  }

  /**
   * A null context returns null even when an instance is already cached; otherwise the Application
   * is built once from this app's package name.
   */
  public static Application getMgSelf(Context context) {
    if (context == null)
      return null;

    if (mMgSelf == null) {
      String pkgName = context.getPackageName();
      mMgSelf = new Application(pkgName);
    }
    return mMgSelf;
  }

  /**
   * Returns null if the lookup throws; callers such as getRunningAppProcessInfoNum must handle
   * null.
   */
  public static final List<ActivityManager.RunningAppProcessInfo> getRunningAppProcessInfo(Context context) {
    try {
      ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
      List<ActivityManager.RunningAppProcessInfo> procs = am.getRunningAppProcesses();
      return procs;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  public static final int getRunningAppProcessInfoNum(Context context) {
    List<ActivityManager.RunningAppProcessInfo> procs = SystemUtils.getRunningAppProcessInfo(context);
    if (procs == null)
      return 0;
    return procs.size();
  }

  /**
   * True when queryIntentActivities finds at least one activity for an Intent restricted to
   * pkgName and carrying no action or data.
   */
  public static boolean isPackageInstalled(Context context, String pkgName) {
    final PackageManager packageManager = context.getPackageManager();
    final Intent intent = new Intent();
    intent.setPackage(pkgName);
    List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
    if (list != null && list.size() > 0) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * If the package is installed, its launch intent is started. Otherwise a web page is opened in a
   * viewer; the URL is chosen by package name with the locale string appended, and any other
   * package gets the default URL.
   */
  public static void openAD(Context context, String packName) {
    final String pkg = packName;
    boolean isInstalled = isPackageInstalled(context, packName);
    if (isInstalled) {
      Intent it = context.getPackageManager().getLaunchIntentForPackage(pkg);
      context.startActivity(it);
    } else {
      Locale myPhoneLocale = Locale.getDefault();
      // Locale.toString() lowercased, for example en_US becomes "en_us".
      String lang = myPhoneLocale.toString().toLowerCase();
      Uri uri = Uri.parse("http://www.vendor.example");
      if ("com.jallaren.antivirusgm20".equalsIgnoreCase(packName)) {
        uri = Uri.parse("http://m.vendor.example/p/av/?c=201361&l=" + lang);
      } else if ("com.jallaren.cm".equalsIgnoreCase(packName)) {
        uri = Uri.parse("http://m.vendor.example/p/cm/?c=201362&l=" + lang);
      } else if ("com.feeliu".equalsIgnoreCase(packName)) {
        uri = Uri.parse("http://m.vendor.example/p/fl/?c=121&l=" + lang);
      }

      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
      context.startActivity(intent);
    }
  }
  /**
   * 显示一个简单对话框，使用一个按钮(确定按钮所在方位)
   * @param mContext
   * @param brandStringId 对话框标题
   * @param stringId 对话框内容
   */
  public static void showSimpleDialog(Context mContext, int brandStringId, int stringId) {
    // The neutral button has a null listener, so pressing it only dismisses the dialog.
    new AlertDialog.Builder(mContext).setIcon(android.R.drawable.ic_dialog_info).setTitle(brandStringId).setMessage(stringId).setNeutralButton(android.R.string.yes, null)
        .show();
  }

  /**
   * 判断是否是系统中已安装应用
   */
  public static boolean isSystemPackage(ApplicationInfo pkg) {
    // FLAG_SYSTEM is bit value 1, so the masked result is either 0 or 1 and the comparison with 1
    // tests that bit.
    return (pkg.flags & ApplicationInfo.FLAG_SYSTEM) == 1;

  }

  /**
   * Scales by the density from DisplayMetrics.setToDefaults, not from a Context. The result is
   * truncated, unlike dip2px which rounds; 10 dip at density 1.5 gives 15.
   */
  public static int getPixByDip(int dip) {
    DisplayMetrics dm = new DisplayMetrics();
    dm.setToDefaults();
    return (int) (dip * dm.density);
  }

  /**
   * Returns only the screen width in pixels, taken from the application context's resources.
   */
  public static int getDisplayMetrics(Context context) {
    DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
    return dm.widthPixels;
  }
  /**
   * Returns the first installed package, in PackageManager's list order, whose name contains
   * tagetPkgName as a substring, or null if none does.
   */
  public static String getPkgName(Context context, String tagetPkgName){
    String retPkgName = null;
	  final PackageManager packageManager = context.getPackageManager();
	  List<PackageInfo> paklist = packageManager.getInstalledPackages(0);

	  for (int i = 0; i < paklist.size(); i++) {
	      PackageInfo pak = paklist.get(i);
	      String pkgName = pak.packageName;
		  if(pkgName.contains(tagetPkgName)){
			  retPkgName=pkgName;
			  break;
		  }
	  }
	  return retPkgName;
  }
  /**
   * True only when PackageParser.parsePackage returns a package without throwing; a parse
   * exception or a null result gives false.
   */
  public static boolean isApkFileValid(String apkPath){
	  File file = new File(apkPath);
      PackageParser pr = new PackageParser();
      PackageParser.Package pkg = null;
      if (pr != null) {
    	  try {
    	    pkg = pr.parsePackage(file, 0);
    	  } catch (PackageParser.PackageParserException e) {
    	  }
      }
      if (pkg == null) {
          return false;
      }
      return true;
  }
  
  public static int dip2px(Context context, float dpValue) {
      final float scale = context.getResources().getDisplayMetrics().density;
      // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 3 dp at
      // density 1.5 gives 4.5 + 0.5 = 5.
      return (int) (dpValue * scale + 0.5f);
  }
  
  /**
	 * 居中绘制字符
	 * 
	 * @param canvas 画布
	 * @param text 绘制字符
	 * @param rect 绘制区间
	 * @param size 字符尺寸
	 * @param color 字符颜色
	 * 
	 */
	public static void drawText(Canvas canvas, String text, RectF rect,
			int size, int color) {
		if (rect == null)
			return;
		Paint paint = new Paint();
		paint.setTextSize(size);
		paint.setColor(color);
		float text_width = paint.measureText(text);
		// Centers horizontally using the measured text width; the cast to int snaps x to a whole
		// pixel.
		float x = (int) ((rect.width() - text_width) / 2f + rect.left);
		float text_height = paint.descent() - paint.ascent();
		// ascent is negative, so subtracting it moves from the top of the text box down to the
		// baseline. With a rect of top 0 and height 100, ascent -30 and descent 10, the box height
		// is 40 and y = (100 - 40) / 2 + 0 + 30 = 60.
		float y = (int) ((rect.height() - text_height) / 2f + rect.top - paint
				.ascent());
		canvas.drawText(text, x, y, paint);
	}
    /**
     * Only tests whether an su file exists under bin, xbin or sbin of the system root directory;
     * nothing is executed, so the test does not show whether root access is granted.
     */
    public static boolean isRootPower(){
    	String binSu = Environment.getRootDirectory().getPath().trim() + "/bin" + "/su";
    	String xbinSu = Environment.getRootDirectory().getPath().trim() + "/xbin" + "/su";
    	String sbinSu = Environment.getRootDirectory().getPath().trim() + "/sbin" + "/su";
    	File system_su = new File(binSu);
    	File system_xsu = new File(xbinSu);
    	File system_ssu = new File(sbinSu);
    	if (system_su.exists() || system_xsu.exists() || system_ssu.exists()) {
    		return true;
    	}
		return false;    	
    }
	/**
	 * True when any service declared by the package requires the BIND_INPUT_METHOD permission. It
	 * returns false for a package with no services, an unknown package, or any other exception.
	 */
	public static boolean isInputMethodApp(Context context, String packageName) {
		final PackageManager pm = context.getPackageManager();
		boolean isInputMethodApp = false;
		try {
			PackageInfo pkgInfo = pm.getPackageInfo(packageName,
					PackageManager.GET_SERVICES);
			ServiceInfo[] sInfo = pkgInfo.services;
			if(sInfo == null){
				
				return isInputMethodApp;
			}
			else {
				for (int i = 0; i < sInfo.length; i++) {
					ServiceInfo serviceInfo = sInfo[i];
					if (serviceInfo.permission != null
							&& serviceInfo.permission
									.equals("android.permission.BIND_INPUT_METHOD")) {
						return true;
					}
				}
				return isInputMethodApp;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e){
			e.printStackTrace();
		}
		return isInputMethodApp;
	}

  /**
   * Case-insensitive match against a fixed set of core system process names, plus any name ending
   * in ".fm" (the same suffix getOneKeyKillApps skips).
   */
  public static boolean isKeyProcess(String processName) {
    if ((processName.equalsIgnoreCase("com.android.phone")) || (processName.equalsIgnoreCase("com.android.providers.telephony")) || (processName.equalsIgnoreCase("android.process.acore"))
        || (processName.equalsIgnoreCase("system")) || (processName.equalsIgnoreCase("android.process.media"))
        || processName.endsWith(".fm")) {
      return true;
    }
    return false;
  }
  
  public static void callMailToFeedback(Context context){   
    
    Intent email = new Intent(android.content.Intent.ACTION_SEND);
    
    email.setType("plain/text");
    
    String[] emailReciver = new String[] { "support@vendor.example" };
    String emailSubject = context.getResources().getString(R.string.email_title);
    
    email.putExtra(android.content.Intent.EXTRA_EMAIL, emailReciver);   
    email.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);   
    email.putExtra(android.content.Intent.EXTRA_TEXT, "");   
    
    // Wrapping in a chooser lets the user pick the mail app; the body is sent empty and the
    // subject comes from R.string.email_title.
    context.startActivity(Intent.createChooser(email, context.getResources().getString(R.string.choose_email)));   
  }
  
  /**
   * If com.android.browser is installed, its launch intent is reused with ACTION_VIEW and the URL.
   * Otherwise a generic VIEW intent is sent. Both add FLAG_ACTIVITY_NEW_TASK so a non-activity
   * context can start them. Any exception, such as no handler for the URL, is printed and
   * swallowed.
   */
  public static void downloadAV(Context context){
    String url = "http://m.vendor.example/en/products/av/?c=1979&am=y&sid=114&mid=6";
    try{
      if(isPackageInstalled(context, "com.android.browser")){
        Intent it = context.getPackageManager().getLaunchIntentForPackage("com.android.browser");
        
        it.setAction(Intent.ACTION_VIEW);
        
        it.setData(Uri.parse(url));
        
        it.setFlags(it.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);         
        
        context.startActivity(it);
      }else{
        Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));     
        
        it.setFlags(it.getFlags()|Intent.FLAG_ACTIVITY_NEW_TASK);
        
        context.startActivity(it);
      }   
    }catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static String getMachineModel() {
    return Build.MODEL;
  }

  /**
   * Picks the code from the default locale's country, not its language: "31" for cn and "1"
   * otherwise. An empty string is returned only for a null context.
   */
  public static String getLanguageCode(Context context) {
    if (context == null) {
      return "";
    }
    String code = "1";
    Locale myPhoneLocale = Locale.getDefault();
    String countryCode = myPhoneLocale.getCountry().toLowerCase();
    if (countryCode.equals("cn")) {
      code = "31";
    }
    return code;
  }

  public static String getCountryCode(Context context) {
    String result = "";
    if (context == null) {
      return result;
    }
    Locale myPhoneLocale = Locale.getDefault();
    // Loaded lazily from the raw resource country_code. If loading fails, the empty Properties
    // stays cached and is never reloaded, so every lookup then returns "".
    if (sCountryCodeProp == null) {
      sCountryCodeProp = new Properties();
      try (InputStream in = context.getResources().openRawResource(R.raw.country_code)) {
        sCountryCodeProp.load(in);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    // Keys are lowercase country codes, so "US" is looked up as "us"; a missing key gives "".
    String country = sCountryCodeProp.getProperty(myPhoneLocale.getCountry().toLowerCase());
    if (country == null)
      result = "";
    else
      result = country;
    return result;
  }

  public static String getChannelId(Context context) {
    String result = "1979";
    return result;
  }

  public static String getDevicesId(Context context) {
    // Only a non-null ID is cached; a null result from TelephonyManager is queried again on the
    // next call.
    if (sDevicesId == null) {
      TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

      sDevicesId = tManager.getDeviceId();
    }
    return sDevicesId;
  }

  public static String getSubscriberId(Context context) {
    // Same caching as getDevicesId: a null subscriber ID is fetched again on every call until one
    // is returned.
    if (sSubscriberId == null) {
      TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

      sSubscriberId = tManager.getSubscriberId();
    }
    return sSubscriberId;
  }

  /**
   * Returns the package name of the first installed mobile security app, or null if none.
   */
  public static String isAntivirusInstalled(Context context) {
    String ret = null;
    List<PackageInfo> list = context.getPackageManager().getInstalledPackages(0);
    // Matches the package prefix, TWM_MS or TaskManagerService.MS_FREE, and returns the first
    // match in PackageManager's list order.
    for (PackageInfo info : list) {
      if (info.packageName != null && (info.packageName.startsWith(MS_PACKAGENAME_PREFIX)
          || info.packageName.equals(TWM_MS) || info.packageName.equals(TaskManagerService.MS_FREE))) {
        ret = info.packageName;
        break;
      }
    }
    return ret;
  }

  /**
   * Scans all launcher activities for the first one belonging to pkgName and starts it as a new
   * task, resetting that task if needed. It does nothing when none is found. Any exception,
   * including one from a null pkgName, is printed and swallowed.
   */
  public static void startMobileSecurity(Context context, String pkgName) {
    try {
      Intent queryIntent = new Intent(Intent.ACTION_MAIN, null);
      queryIntent.addCategory(Intent.CATEGORY_LAUNCHER);
      List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(queryIntent, 0);
      ResolveInfo info = null;
      if (apps != null) {
        int count = apps.size();
        for (int i = 0; i < count; i++) {
          ResolveInfo tmpInfo = apps.get(i);
          ActivityInfo activityInfo = tmpInfo.activityInfo;
          if (pkgName.equals(activityInfo.packageName)) {
            info = tmpInfo;
            break;
          }
        }
      }
      if (info != null) {
        Intent launchIntent = new Intent(Intent.ACTION_MAIN);
        launchIntent.setComponent(new ComponentName(pkgName, info.activityInfo.name));
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        launchIntent.setFlags(launchIntent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK
            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        context.startActivity(launchIntent);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
	
}
