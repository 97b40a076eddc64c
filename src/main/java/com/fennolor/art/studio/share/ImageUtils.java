/*
 * Loads a small bitmap for a media-store image id or a file path and turns it by the given
 * orientation in degrees. Both loaders return null for a null context or a failed decode, and
 * recycle the unrotated thumbnail only when rotation produced a different bitmap.
 */
package com.fennolor.art.studio.share;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.provider.MediaStore;

import com.fennolor.art.studio.filter.decode.BitmapDecoder;

public class ImageUtils {
	
	public static Bitmap loadThumbnail (Context context, long photoId, int orientation) {
		if (context == null) {
			return null;
		}
		ContentResolver contentResolver = context.getContentResolver();

		Bitmap thumbnail = null;
		try {
			thumbnail = MediaStore.Images.Thumbnails.getThumbnail(contentResolver, photoId, MediaStore.Images.Thumbnails.MINI_KIND, null);
		} catch (Exception e){
			 // ignore
		}
		
		if (thumbnail == null) {
			return null;
		}
		
		// A null result means orientation 0, so the unrotated thumbnail is returned as is.
		Bitmap rotateBitmap = rotateBitmap(thumbnail, orientation);
		if (rotateBitmap == null) {
			return thumbnail;
		}
		
		if (rotateBitmap == thumbnail) {
			return rotateBitmap;
		}
		
		thumbnail.recycle();
		return rotateBitmap;
	}

	public static Bitmap loadFileThumbnail (Context context, String filePath, int orientation,int scale) {
		if (context == null) {
			return null;
		}

		Bitmap thumbnail = null;
		try {
			thumbnail = BitmapDecoder.decodeSampled(filePath,scale);
		} catch (Exception e){
			// ignore
		}

		if (thumbnail == null) {
			return null;
		}

		Bitmap rotateBitmap = rotateBitmap(thumbnail, orientation);
		if (rotateBitmap == null) {
			return thumbnail;
		}

		if (rotateBitmap == thumbnail) {
			return rotateBitmap;
		}

		thumbnail.recycle();
		return rotateBitmap;
	}
	
	public static Bitmap rotateBitmap(Bitmap source, int orientation) {
		Matrix matrix = new Matrix();
		if (orientation == 0) {
			return null;
		}
		else if (orientation == 90) {
			matrix.postRotate(90);
		}
		else if (orientation == 180) {
			matrix.postRotate(180);
		}
		else if (orientation == 270) {
			matrix.postRotate(270);
		}
		// Values other than 0, 90, 180 or 270 leave the matrix unrotated; createBitmap may then
		// hand back source itself, which is why callers compare before recycling.
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);  
    }
}
