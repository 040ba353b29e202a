/*
 * Shows one dialog inside an activity that is started through showDialog, which packs the title,
 * message and type into intent extras. onCreate reads those extras back and builds one of three
 * dialogs: the rate view, a single-choice list of icon options, or a plain message with OK. Every
 * path ends in finish, either from a button or from the dialog's dismiss listener, so the activity
 * closes along with its dialog. Choosing an icon option saves the choice and, while the desk icon
 * is enabled, restarts launcher detection.
 */
package com.jallaren.smrtbst956;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * A transparent activity that shows one dialog and closes with it. Types: 0 a title and message
 * with OK, 4 the rate prompt, 6 the shortcut icon options.
 */
public class CommonDialogActivity extends Activity {
	public static final int TYPE_MESSAGE = 0;
	public static final int TYPE_RATE = 4;
	public static final int TYPE_LOCK_ICON_OPTIONS = 6;

	private static final String EXTRA_TITLE = "title";
	private static final String EXTRA_MESSAGE = "message";
	private static final String EXTRA_TYPE = "type";

	public static void showDialog(Context context, String title, String message, int type) {
		showDialog(context, title, message, type, false);
	}

	/**
	 * newTask is for callers outside an activity, such as the desk icon.
	 */
	public static void showDialog(Context context, String title, String message, int type, boolean newTask) {
		Intent intent = new Intent(context, CommonDialogActivity.class);
		intent.putExtra(EXTRA_TITLE, title);
		intent.putExtra(EXTRA_MESSAGE, message);
		intent.putExtra(EXTRA_TYPE, type);
		if (newTask) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String title = intent.getStringExtra(EXTRA_TITLE);
		String message = intent.getStringExtra(EXTRA_MESSAGE);
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialog);
		// Any type other than 4 or 6, including a missing extra, falls through to the plain
		// message dialog.
		switch (intent.getIntExtra(EXTRA_TYPE, TYPE_MESSAGE)) {
		case TYPE_RATE:
			builder.setView(createRateView(message));
			break;
		case TYPE_LOCK_ICON_OPTIONS:
			// Index 1 stands for "all the time"; onClick maps the picked index back the same way.
			int checked = DeskBoosterSettings.showLockIconAlltime(this) ? 1 : 0;
			builder.setSingleChoiceItems(R.array.lock_icon_options, checked, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					setShowIconAlltime(which == 1);
					// A single-choice list has no button, so picking an item closes the activity
					// at once.
					finish();
				}
			});
			break;
		default:
			// The null listener lets OK simply dismiss the dialog, which reaches finish through
			// the dismiss listener below.
			builder.setTitle(title).setMessage(message).setPositiveButton(R.string.dialog_ok, null);
			break;
		}
		AlertDialog dialog = builder.create();
		// Back, a touch outside or a button all dismiss the dialog; finishing here keeps the
		// transparent activity from lingering with nothing shown.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
		dialog.show();
	}

	private View createRateView(String message) {
		View view = getLayoutInflater().inflate(R.layout.rate_dlg, null);
		((TextView) view.findViewById(R.id.rate_text)).setText(message);
		view.findViewById(R.id.rate_five_star_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// Without an app for market links this throws; the error is ignored and the
					// prompt is still turned off.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
				} catch (Exception e) {
				}
				DeskBoosterSettings.setFeedbacksWritten(CommonDialogActivity.this, true);
				// Rating records that feedback was written and stops further prompts.
				DeskBoosterSettings.setPromptReview(CommonDialogActivity.this, false);
				finish();
			}
		});
		view.findViewById(R.id.later_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Later leaves the settings unchanged, so the prompt can appear again.
				finish();
			}
		});
		view.findViewById(R.id.never_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DeskBoosterSettings.setPromptReview(CommonDialogActivity.this, false);
				finish();
			}
		});
		return view;
	}

	/**
	 * Restarts the launcher detection so that the new choice takes effect.
	 */
	private void setShowIconAlltime(boolean alltime) {
		// The choice is saved first because enableDeskIcon reads it to decide whether to show the
		// icon at once.
		DeskBoosterSettings.setShowLockIconAlltime(this, alltime);
		if (DeskBoosterSettings.deskIconEnabled(this)) {
			// Detection is stopped before it is started again, so that it restarts under the new
			// mode.
			DeskBoosterService.sendCommand(this, DeskBoosterService.COMMAND_STOP_LAUNCHER_DETECT);
			((DeskBoosterApplication) getApplication()).enableDeskIcon(true);
		}
	}
}
