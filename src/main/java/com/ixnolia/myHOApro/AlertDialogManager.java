package com.ixnolia.myHOApro;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ixnolia.library.R;

public class AlertDialogManager {

	/**
	 * Shows a message with an OK button; status true shows the success icon, false the fail
	 * icon, null none.
	 */
	public void showAlertDialog(Context context, String title, String message, Boolean status) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		if (status != null) {
			builder.setIcon(status ? R.drawable.success : R.drawable.fail);
		}
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}
}
