/*
 * Checks whether the GPS provider is on, using the host activity from the mediator. When it is
 * off, a CommonDialog is shown: OK opens the system location settings if some activity can handle
 * that action, and Cancel dismisses the dialog. The dialog is kept in a field so that
 * closeGPSSettings can dismiss it later. The key listener swallows the first Back press while the
 * dialog is open.
 */
package com.qihoo.msearch.base.control;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.qihoo.msearch.base.dialog.CommonDialog;
import com.qihoo.msearch.base.utils.ToastUtils;

@SuppressLint("NewApi")
public class GpsController extends ViewController<RelativeLayout> {

	/**
	 * Held so that the cancel callback and closeGPSSettings can dismiss the dialog.
	 */
	private CommonDialog alertDialog;

	private Activity mContext;

	@Override
	protected void initAfterSetMainView(RelativeLayout mainView) {

	}

	public void openGPSSettings() {
		openGPSSettings(true);
	}

	/**
	 * Returns true only when GPS is already enabled. It returns false when the dialog is shown or
	 * when anything throws, e.g. with no mediator or host activity.
	 */
	public boolean openGPSSettings(boolean hint) {
		boolean result = true;

		try {
			mContext = mapMediator.getHostActivity();

			LocationManager alm = (LocationManager) mContext
					.getSystemService(Context.LOCATION_SERVICE);

			if (alm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				// hint controls only the confirmation toast; the no-argument overload passes true.
				if (hint) {
					ToastUtils.show(mContext, "GPS功能已打开");
				}
			} else {
				// Each call while GPS is off builds a new dialog and overwrites the field; an
				// earlier dialog is not dismissed here.
				alertDialog = new CommonDialog(mContext, new CommonDialog.OnOkCallback() {
					@Override
					public void onClick() {
						Intent intent = new Intent();

						intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						// Resolving first avoids starting an intent that no activity handles; in
						// that case a toast is shown instead.
						ResolveInfo resolveInfo = mContext.getPackageManager()
								.resolveActivity(intent,
										PackageManager.MATCH_DEFAULT_ONLY);

						if (resolveInfo == null) {
							ToastUtils.show(mContext, "您的手机不支持GPS");
						} else {
							mContext.startActivity(intent);
						}
					}
				}, new CommonDialog.OnCancelBack() {

					@Override
					public void onCancelClick() {
						alertDialog.dismiss();
					}
				});

				alertDialog.setOnKeyListener(keylistener);
				alertDialog.show();
				// setCancelable(false) is applied last; together with the key listener, the dialog
				// is meant to close through its buttons or closeGPSSettings.
				alertDialog.setCanceledOnTouchOutside(true);
				alertDialog.setCancelable(false);

				result = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}

		return result;
	}

	private DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode,
				KeyEvent event) {
			// Only the first Back event is consumed; repeats fall through to default handling.
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				return true;
			} else {
				return false;
			}
		}
	};

	public void closeGPSSettings() {
		// Does nothing when no dialog was created or it is no longer showing.
		if (null != alertDialog && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
	}
}
