/*
 * Shows an image in an ImageView from a local cache file, downloading the file first when it is
 * absent, and decodes it downsampled. The loader keeps one bitmap at a time and recycles the
 * previous one before decoding the next.
 */
package com.ralritor.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.ralritor.http.HttpRequestSession;
import com.ralritor.http.base.HttpUrls;

import java.io.File;

public class SimpleImageLoader {

	private Bitmap bmp;
	
	public void loadImage(String path,final ImageView view){
		
		if(!TextUtils.isEmpty(path)){
			String url=HttpUrls.getDownloadUrl(path);
			
			// The cache file is named by MD5Util.string2MD5 of the full URL, so each URL gets its
			// own cached file.
			final File destFile=FileUtils.getCacheFile(MD5Util.string2MD5(url));
			if(destFile.exists()){
				decodeBitmap(destFile.getAbsolutePath(),view);
			}else{
				HttpRequestSession.getInstance().download(url,destFile.getAbsolutePath(),
						new HttpRequestSession.OnDownloadCallback() {
							@Override
							public void onProgress(long currentSize, long totalSize) {
							}
							@Override
							public void onFinish(String filePath, int code) {
								decodeBitmap(filePath,view);
							}
						});
			}
		}
	}
	
	public void decodeBitmap(String filePath,ImageView view){
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		
		int w = options.outWidth;
		int scale = 1;
		// Halves the width while half of it stays above 100 px: an 800 px image gives scale 4 and
		// about 200 px; an unreadable file with width 0 keeps scale 1.
		while (w / 2 > 100) {
			w /= 2;
			scale *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = scale;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		clear();
		bmp = BitmapFactory.decodeFile(filePath, options);
		
		view.setImageBitmap(bmp);
	}
	

	public void clear(){
		if(bmp!=null&&!bmp.isRecycled()){
			bmp.recycle();
			bmp=null;
		}
	}
}
