package com.melvevel.ihawk.Controler.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.melvevel.ihawk.Controler.jgremoter.ReviewActivity;

import java.io.File;

/**
 * Opens a file in whatever app handles its type.
 */
public class OpenFileHelper
{
	
	public static void openFile(Context context, File file)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), ReviewActivity.getFileUriString(file.getPath()));
		try
		{
			context.startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
			Toast.makeText(context, "No application can open this file", Toast.LENGTH_SHORT).show();
		}
	}
}
