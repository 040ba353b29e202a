/*
 * Steps the screen brightness once when started and then finishes itself. onCreate reads the
 * save_power and need_result extras and runs toggleBrightness, which changes the stored setting
 * through a SwitchController and this window's brightness directly. After a 100 ms pause on a
 * separate thread, it optionally returns the chosen level in a lightness extra before finishing,
 * and onDestroy unregisters the controller's receiver.
 */
package com.jallaren.smrtbst956;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.jallaren.smrtbst956.slidepanel.SlidePanel;
import com.jallaren.smrtbst956.utils._MyLog;

public class BrightnessDialog extends Activity{
	SwitchController sc;
	int systemSetting;
	
	/**
	 * Level picked by toggleBrightness: 0 lowest, 1 for 25 percent, 2 for 50, 3 for 100 and 4 for
	 * automatic.
	 */
	int mResult;
	boolean mNeedResult;
	
	private static BrightnessDialog _this = null;

	public static BrightnessDialog getInstance(Context context) {
		if (_this == null) {
			_this = new BrightnessDialog();
		}
		return _this;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_activity);
		sc = new SwitchController(this, null);
		Intent startIntent = this.getIntent();
		boolean savePower = false;
		if (startIntent != null) {
			savePower = startIntent.getBooleanExtra("save_power", false);
			this.mNeedResult = startIntent.getBooleanExtra("need_result", false);
		}
		toggleBrightness(savePower);
		// Sets the result and finishes from a separate thread after 100 ms; the result code is
		// RESULT_CANCELED, with the level carried in the lightness extra.
		new Thread(new Runnable(){
			public void run() {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (mNeedResult) {
					_MyLog.d("set result" + mResult);
					Intent intent = new Intent(BrightnessDialog.this, SlidePanel.class);
					intent.putExtra("lightness", mResult);
	        		BrightnessDialog.this.setResult(RESULT_CANCELED, intent);
				}
				BrightnessDialog.this.finish();
			}
		}).start();
	}
	
	@Override
	protected void onDestroy() {
		sc.unregisterReceiver();
		super.onDestroy();
	}

	/**
	 * Cycles the level: automatic goes to manual 0, below 23 percent goes to 25, below 48 to 50,
	 * below 98 to 100, and anything higher back to automatic at 50. For example, a reading of 30
	 * percent gives 50 and mResult 2. save_power skips the cycle and sets automatic at 50, and a
	 * failed read leaves original at 255.
	 */
	private void toggleBrightness(boolean savePower) {
		// state machine
		int original = 255;
		try{
			original = sc.getScreenLightness();
		}catch(Exception e){
			_MyLog.d("exception: " + e);
		}
		_MyLog.d("original lightness:" + original);
		int originalPercent = sc.convertToPercentLightness(original);
		_MyLog.d("original percent:" + originalPercent);
		if (savePower) {
			sc.setAutoLightness(true);
			sc.setScreenLightness(50);
			setBrightness(sc.convertToRealLightness(50));
			mResult = 4;
		} else {
			mResult = 0;
			if(sc.isAutoLightness()){				
				int real = sc.convertToRealLightness(0);
				sc.setAutoLightness(false);
				setBrightness(real);
				sc.setScreenLightness(0);
				_MyLog.d("toggle result lowest");
				mResult = 0;
			}
			else if(originalPercent < 23){
				_MyLog.d("toggle result 25");
				int real = sc.convertToRealLightness(25);
				sc.setScreenLightness(25);
				setBrightness(real);
				mResult = 1;
			}		
			else if(originalPercent < 48){
				_MyLog.d("toggle result 50");
				int real = sc.convertToRealLightness(50);
				sc.setScreenLightness(50);
				setBrightness(real);
				mResult = 2;
			}	
			else if(originalPercent < 98){
				_MyLog.d("toggle result 100");
				int real = sc.convertToRealLightness(100);
				sc.setScreenLightness(100);
				setBrightness(real);
				mResult = 3;
			}
			else{		
				// special case: original lightness is 255
				if(original == 255){
					_MyLog.d("toggle result auto");
					sc.setAutoLightness(true);
					int real = sc.convertToRealLightness(50);
					sc.setScreenLightness(50);
					setBrightness(real);
					mResult = 4;
				}
				else{
					_MyLog.d("toggle result other set to auto");
					sc.setAutoLightness(true);
					int real = sc.convertToRealLightness(50);
					sc.setScreenLightness(50);
					setBrightness(real);
					mResult = 4;
				}
			}
		}
	}
	
	// apply the brightness to this window immediately
	private void setBrightness(int brightness){		
		WindowManager.LayoutParams lp = getWindow().getAttributes();
	    // Maps 0 to 255 onto the window's 0.0 to 1.0 scale, for example 128 becomes about 0.502.
	    lp.screenBrightness = brightness / (float)255;
	    getWindow().setAttributes(lp);
	} 
}
