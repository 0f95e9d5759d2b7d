package com.melvevel.ihawk.Controler.jgremoter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class CustomDialog {
	private Context context;

	public CustomDialog(Context context) {
		this.context = context;
	}

	/**
	 * Shows an alert with the given title and message and an OK button that closes it.
	 */
	public void ShowOK(String title, String message) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}
}
