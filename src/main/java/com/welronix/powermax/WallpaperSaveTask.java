/*
 * Saves the wallpaper bitmap held by PowerStateManager to a private PNG file on a background
 * thread. It records the result under "wps", which ends the manager's wait and guides the later
 * restore. On the main thread, a successful save points the wallpaper helper at a drawable
 * resource.
 */
package com.welronix.powermax;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

import java.io.FileOutputStream;

import org.acra.ACRA;

class WallpaperSaveTask extends AsyncTask<Void, Void, Boolean> {

	@Override
	protected Boolean doInBackground(Void... params) {
		
		return saveWallpaper(params);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		
		onSaveFinished(result);
	}
	
	protected Boolean saveWallpaper(Void... params) {
		
		Boolean result = false;
		
		try {
		
			// With no drawable loaded, false is recorded and no file is touched.
			if (controller.wallpaperDrawable == null) {
				
				result = false;
			} else {
			
				controller.context.deleteFile("wallpaperbits.png");
				try (FileOutputStream output = controller.context.openFileOutput("wallpaperbits.png", Context.MODE_PRIVATE)) {
					// A drawable that isn't a BitmapDrawable throws ClassCastException. The outer
					// catch reports it and records false.
					Bitmap bitmap = ((BitmapDrawable)controller.wallpaperDrawable).getBitmap();
				
					// PNG is lossless, so the quality value of 100 has no effect.
					result = bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
					// The file is flushed to disk before "wps" is written, so a reader that sees
					// true finds complete data.
					output.getFD().sync();
					bitmap.recycle();
				}
			}
			
		} catch (Exception e) {
			
			ACRA.getErrorReporter().handleSilentException(e);
			result = false;
		}
		
		// The key is written on every path, after the stream closes. That write is what clears
		// wallpaperSaving in the manager's wait loop.
		controller.prefs.edit().putBoolean("wps", result).commit();			
		return result;
	}
	
	protected void onSaveFinished(Boolean result) {
		
		super.onPostExecute(result);
		
		if (result) {
			controller.wallpaper.setResourceId(R.drawable.backgroundchunk);
		}

		// Dropping the reference releases the manager once the task has finished.
		controller = null;
	}
	
	public WallpaperSaveTask(PowerStateManager controller) {
		
		this.controller = controller;
	}
	
	private PowerStateManager controller;
}
