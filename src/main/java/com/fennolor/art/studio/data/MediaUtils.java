/*
 * Static Android helpers with no fields of their own, covering bitmaps, memory, files and sharing.
 * Both bitmap loaders read the image bounds first and pass them to calculateInSampleSize, then
 * decode again downsampled. They then rotate and, when asked, make the result a mutable ARGB_8888
 * bitmap. calculateCacheSize and calculateCacheLimit both size caches from getAvailableMemory.
 * File paths under the app files directory come from getAppFile, getAppDir and getDataDirPath, and
 * getUriForFile uses copyToTempPicture and copyFile to stage a shared copy there.
 */
package com.fennolor.art.studio.data;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cas.man.suit.photo.editor.R;

import com.fennolor.art.studio.eraser.StickerInfo;
import com.fennolor.art.studio.share.FragmentNavigator;
import com.fennolor.art.studio.share.ImageUtils;
import com.fennolor.art.studio.social.fragment.PostCreateFragment;
import com.fennolor.art.studio.social.fragment.SocialRegisterFragment;
import com.fennolor.art.studio.social.socialconfig.AppState;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

public class MediaUtils {

	/*
	 * Given a media store ID, resolve the image, downsample and rotate it according to the
	 * parameters, and decode.
	 */
	@SuppressLint("NewApi")
	public static Bitmap loadBitmapFromMediaStore(Context ctx, long id, int roughBoundary, int reqToleranceBound, boolean handleRotation )
	{
		/* Step 1: decode jus the boundary */
		Uri u = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.toString(id));
		// Returns null if the content resolver cannot open a descriptor for the id or if the full
		// decode fails; the first decode, with inJustDecodeBounds, only fills outWidth and
		// outHeight.
		BitmapFactory.Options options = new BitmapFactory.Options();

		/* Decode the dimension first*/
		options.inJustDecodeBounds = true;

		AssetFileDescriptor fileDescriptor = null;
		try {
			fileDescriptor = ctx.getContentResolver().openAssetFileDescriptor(u, "r");
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		if (fileDescriptor == null) {
			return null;
		}
		BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, options);

		/* Set the inSampleSize parameter to adjust for downsampling*/
		BitmapFactory.Options resampleOptions= new BitmapFactory.Options();
		// The same bound is given for width and height, so in effect the larger side of the image
		// decides the power-of-two sample size.
		resampleOptions.inSampleSize = calculateInSampleSize(options, reqToleranceBound, reqToleranceBound);

		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB && handleRotation) {
			// Asking the decoder for a mutable bitmap up front can spare the copy at the end;
			// inMutable exists only from Honeycomb on.
			resampleOptions.inMutable = true;
		}

		Bitmap rawBitmap = BitmapFactory.decodeFileDescriptor( fileDescriptor.getFileDescriptor() , null, resampleOptions);
		try {
			// The descriptor is closed only after both decodes, since the second decode reads it
			// again.
			fileDescriptor.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if ( rawBitmap == null) 
			return null;

		/* Rotate by the given degrees*/
		Bitmap b = rotateBitmap(rawBitmap, roughBoundary);

		// roughBoundary is used as the rotation angle, so only 90, 180 and 270 turn the image; on
		// 0 the same object comes back, and the identity check keeps it from being recycled.
		if (b != null && b != rawBitmap) {
			rawBitmap.recycle();
			rawBitmap = null;

		}

		// When handleRotation is set the caller gets a mutable bitmap: an immutable one is copied
		// to ARGB_8888, and the original is recycled if the copy is a different object.
		if (!b.isMutable() && handleRotation) {
			Bitmap m = b.copy(Bitmap.Config.ARGB_8888, true);
			if (m != b) {
				b.recycle();
				b = null;
			}
			b = m;
		}

		return b;
	}

	@SuppressLint("NewApi")
	public static Bitmap loadBitmapFromPath( String absolutePath , int bound , boolean handleRotation )
	{
		// Any IOException from opening or reading the file, including a missing path, makes the
		// method return null.
		Bitmap rawBitmap = null;
		try {

			File f = new File(absolutePath);
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			// Bounds-only decode returns null, so rawBitmap stays null until the real decode
			// below; each stream is closed after its decode.
			FileInputStream stream = new FileInputStream(f);
			rawBitmap = BitmapFactory.decodeStream(stream, null, o);
			stream.close();

			BitmapFactory.Options imageOptions = new BitmapFactory.Options();
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB && handleRotation) {
				imageOptions.inMutable = true;
			} 

			// The sample size comes from the bounds in o, with bound applied to both sides; a
			// 4000x3000 file with bound 1024 gets 2.
			imageOptions.inSampleSize = calculateInSampleSize(o, bound, bound);
			stream = new FileInputStream(f);
			rawBitmap = BitmapFactory.decodeStream(stream, null, imageOptions);
			stream.close();

			int rotation;
			try {
				ExifInterface exif = new ExifInterface(absolutePath);
				try {
					// The EXIF orientation code (6, 3, 8) is turned into the degrees
					// ImageUtils.rotateBitmap takes; a missing tag yields 0.
					rotation = exif.getAttributeInt("Orientation", 0);
					rotation = rotation == 6 ? 90 : rotation == 3 ? 180 : rotation == 8 ? 270 : 0;
				} catch (Exception e) {
					// If reading the tag throws, the method returns early with the
					// ImageUtils.rotateBitmap result, or the decoded bitmap if that result is
					// null, and skips the mutable copy below.
					e.printStackTrace();
					Bitmap rotated = ImageUtils.rotateBitmap(rawBitmap, 1);
					return rotated == null ? rawBitmap : rotated;
				}
			} catch (IOException e) {
				e.printStackTrace();
				rotation = 1;
			}
			Bitmap result = ImageUtils.rotateBitmap(rawBitmap, rotation);

			// A non-null result replaces the decoded bitmap, and the decoded one is recycled to
			// release its pixels.
			if (result != null) {
				rawBitmap.recycle();
				rawBitmap = result;
			}

			result = null;

			/* Configuration check */
			if (rawBitmap != null && !rawBitmap.isMutable()) {
				result = rawBitmap.copy(Bitmap.Config.ARGB_8888, true);
				// copy rawBitmap if immutable
				if (result != rawBitmap) {
					rawBitmap.recycle();
					rawBitmap = result;
				}
			}

			return rawBitmap;
		} catch (IOException e) {

			return null;
		} 
	}

	/**
	 * Only 90, 180 and 270 add a rotation, and 0 returns bm itself; any other value goes through
	 * createBitmap with no rotation applied, and filter true smooths the rotated pixels.
	 */
	public static Bitmap rotateBitmap(Bitmap bm, int orientation)
	{
		Matrix matrix = new Matrix();

		if (orientation == 90) matrix.postRotate(90);
		else if (orientation == 180) matrix.postRotate(180);
		else if (orientation == 270) matrix.postRotate(270);

		if (orientation == 0)
			return bm;
		return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
	}

	/**
	 * Calculate a sampling factor to inSampleSize of Options object. Used for decoding sampled bitmap
	 * 
	 * @param options Contains cached image information
	 * @param boundWidth Target upper bound for width
	 * @param boundHeight Target upper bound for height
	 * @return A sampling factor
	 */
	public static int calculateInSampleSize(
			BitmapFactory.Options options, int boundWidth, int boundHeight) {

		/* Raw size */
		final int height = options.outHeight;
		final int width = options.outWidth;
		// Starts at 1, so an image within both bounds decodes at full size. Because the halves are
		// compared, the loop stops at the smallest power of two that brings both halves within
		// bound. Example: 4000x3000 with bound 1024 gives halves 2000 and 1500, and 1500 > 1024
		// doubles to 2, where 1000 and 750 fit, so 2 is returned. A 1200x800 image with bound 1024
		// gets 1, because 600 already fits.
		int inSampleSize = 1;

		/* Downsize if exceeds bound */
		if (height > boundHeight || width > boundWidth) {

			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			/* Calculate the largest inSampleSize power of 2 and higher */
			while ((halfHeight / inSampleSize) > boundHeight
					|| (halfWidth / inSampleSize) > boundWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	/**
	 * Gets the available java heap memory.
	 * 
	 * @return Available memory (maxHeap - (totalHeap - freeHeap) - nativeHeapAllocated)
	 */
	public static double getAvailableMemory() {

		// Heap in use is totalMemory minus freeMemory, so maxMemory minus that is how far the Java
		// heap can still grow; the native heap allocation is then subtracted, so the result can be
		// negative.
		Runtime info = Runtime.getRuntime();
		double maxSize = info.maxMemory();
		double totalSize = info.totalMemory();
		double freeSize = info.freeMemory();

		final double reallyFree = maxSize - (totalSize - freeSize);

		return reallyFree - Debug.getNativeHeapAllocatedSize();
	}

	public static int calculateCacheSize(Context context, float dynamicScale ) {

		// Both branches below replace this start value: the divisor is 160 on API 11 and below and
		// 30 above.
		float memoryScale = 0.25f;

		if( Build.VERSION.SDK_INT <= 11 )
			memoryScale = 160.0f;
		else
			memoryScale = 30f;

		double availableMemory = getAvailableMemory();

		// if the cacheSize is less than or equals to 0 then it means not enough memory
		// we return the maximum scaled cache size
		int cacheSize = (int) Math.sqrt(availableMemory/memoryScale );
		// Example: 48 MB free (50,331,648 bytes) over 30 is about 1,677,722, whose square root
		// gives 1295, so a dynamicScale of 1024 wins. A negative free value makes sqrt return NaN,
		// which casts to 0 and lands in the else branch.
		if (cacheSize > 0) {
			return (int) Math.min( cacheSize, dynamicScale );
		} else {
			return (int) dynamicScale;
		}
	}


	private static int computeSize( int insSampleSize, float dynamicScale ) {
		// Divides the hard limit by the square root of the sample count; 1024 with a count of 4
		// gives 512.
		return (int) ( dynamicScale / Math.sqrt( insSampleSize ) );
	}


	/**
	 * Used to calculate an angle given locations of two points
	 * @param x1 The x location of the first point
	 * @param y1 The y location of the first point
	 * @param x2 The x location of the second point
	 * @param y2 The y location of the second point
	 * @return The angle between the two points
	 */
	public static float calculateAngle( float x1, float y1, float x2, float y2 ) {
		// Each branch picks a quadrant from the signs of x1-x2 and y1-y2, and adds the arctangent
		// of the leg ratio to that quadrant's base angle, giving 0 up to 360 before normalization.
		// Example: (0,0) to (1,1) takes the last branch, 45+180=225, normalized to -135. (0,0) to
		// (0,1) gives 270, then -90. Equal points match no branch and return 0.
		float angle = 0;

		if( (x1 >= x2) && (y1 < y2 ) ) {
			angle = (float) (Math.toDegrees( Math.atan( (double)(x1-x2)/(y2-y1))) + 270);
		}
		else if( x1 > x2  && y1 >= y2) {
			angle =  (float) Math.toDegrees(Math.atan( (double)(y1-y2)/(x1-x2)));
		}
		else if( (x1 <=x2  && y1 > y2) )  {
			angle =  (float) (90 + Math.toDegrees( Math.atan( (double)(x2-x1)/(y1-y2))));
		}
		else if( (x1 < x2 && y1 <=y2)) {
			angle = (float) Math.toDegrees( Math.atan((double)(y2-y1)/(x2-x1))) + 180;
		}

		// Normalize the degrees to be between -180 and 180.
		if( angle < -180 )
			angle += 360;

		if( angle > 180 )
			angle -= 360;

		return angle;
	}

	public static int calculateCacheLimit( Context context, int count, float reqMinimumHardLimit ) {

		float memoryScale = 0.25f;
		if( Build.VERSION.SDK_INT <= 11 )
			memoryScale = 160.0f;
		else
			memoryScale = 30f;


		double availableMemory = getAvailableMemory();

		// The free memory is split over count entries before the square root. Example: 48 MB,
		// divisor 30 and count 4 give sqrt(419,430), about 647, while computeSize(4, 1024) is 512,
		// so 512 is returned.
		int cacheSize = (int)Math.sqrt( availableMemory / (memoryScale * count) );

		// never exceed the hard limit scaled down by the sample count
		return (int) Math.min( cacheSize <= 0 ? computeSize( count, reqMinimumHardLimit ) : cacheSize, computeSize( count, reqMinimumHardLimit ) );
	}

	public static boolean isNetworkAvailable(Context ctx) {  
		try {

			ConnectivityManager cm =  
					(ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);  
			// getActiveNetworkInfo returns null when no network is active; the resulting exception
			// is swallowed and, like any other failure, yields false.
			return cm.getActiveNetworkInfo().isConnectedOrConnecting();
		}
		catch ( Exception e ) {

		}

		return false;
	}


	public static void applyCustomFont(Context context, TextView textView){
		// The font is loaded from assets again on every call; nothing is cached.
		Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/nabila.ttf");
		textView.setTypeface(tf);

	}

	public static int getActionBarHeight(Context ctx)
	{
		TypedValue tv = new TypedValue();
		// Resolves the theme's actionBarSize and converts that dimension to pixels for the current
		// display; a theme without the attribute gives 0.
		if (ctx.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
		{
			return TypedValue.complexToDimensionPixelSize(tv.data, ctx.getResources().getDisplayMetrics());
		} 

		return 0;
	}



	////////////// File operations ///////////////////////

	public static File getAppFile( String filename , Context ctx , String relativePath , String subPath ) {

		// Checks the ctx object to be not null.
		if (ctx == null) {
			return null;
		}
		// Uses the three-argument getAppDir, so the directory is created if missing; the file
		// itself is not created, and a null context or unresolved directory gives null.
		File dir = getAppDir( ctx , relativePath , subPath );
		if ( dir != null ) {
			return new File( dir , filename );	
		} else {
			return null;
		}

	}
	
	public static File getAppDir( Context ctx , String relativePath , String subPath , boolean createIfNotFound ) {

		// Checks the ctx object to be not null.
		if (ctx == null) {
			return null;
		}
		File fDir = ctx.getFilesDir();
		String dataDirPath = null;
		
		// If getFilesDir gives null, the path is built on getDataDirPath instead. Here mkdir
		// creates only the last level, while the normal path below uses mkdirs to create every
		// missing parent.
		if( fDir == null ) {
			dataDirPath = getDataDirPath(ctx);
			if( dataDirPath == null )
				return null;
			
			File fTmp = new File( dataDirPath + relativePath + subPath );
			
			if( createIfNotFound && !fTmp.exists() )
				fTmp.mkdir();
			
			return fTmp;
		}
		
			// relativePath and subPath are appended as plain strings, so each needs its own
			// leading separator: base .../files, relativePath "/stickers" and subPath "/pack" give
			// .../files/stickers/pack.
			File ret = new File( fDir.getAbsolutePath() + relativePath + subPath );

			if( createIfNotFound && !ret.exists() )
				ret.mkdirs();

			return ret;
		

	}

		/**
		 * Default overload: always creates the directory when it does not exist.
		 */
		public static File getAppDir( Context ctx , String relativePath , String subPath ) {
			return getAppDir(ctx , relativePath , subPath , true );
		}
	/**
	 * 
	 * @param ctx	Context whose package data directory is resolved
	 * @return	Something like "/data/data/&lt;package&gt;/files" with package name corresponding to the context		
	 */
	private static String getDataDirPath( Context ctx ) {
		// Reads dataDir from the package's ApplicationInfo and appends "/files"; any lookup
		// failure returns null, which makes getAppDir return null too.
		try {
			PackageManager m = ctx.getPackageManager();
			String s = ctx.getPackageName();
			PackageInfo p = m.getPackageInfo(s, 0);
			
			return p.applicationInfo.dataDir + "/files";

		} catch (Exception e) {
		}	
		return null;

	}
	
	public static void initialize(Context ctx) {
	}
	
	// Extracts the archive into folderPath and renames the extracted files to ".bin"
	public static List<String> zipFolderContents( String password , String folderPath, String dataFolder, AtomicBoolean isCanceled  ) throws ZipException {
		
		// Returns null when the archive at folderPath + dataFolder is missing, or when isCanceled
		// is set before extraction or between files. Files already renamed by then stay renamed.
		// The password is applied only to encrypted archives.
		List<String> outputFileNames = new ArrayList<String>();
		
		File zipSource = new File( folderPath + dataFolder );
		
		if( !zipSource.exists() )
			return null;
		
		ZipFile zipFile = new ZipFile( zipSource );
		
		if ( zipFile.isEncrypted() )
			zipFile.setPassword(password);


		String path = new String( folderPath );
		File folder = new File(path);

		if( isCanceled.get() )
			return null;


		zipFile.extractAll( path );
		// The loop walks everything now in folderPath, not only the entries just extracted; names
		// ending in ".io" are neither renamed nor listed.
		for ( File file : folder.listFiles() ) {
			
			if( isCanceled.get() )
				return null;
			
			if( !file.getName().endsWith( ".io" )  ){
				int index = file.getAbsolutePath().lastIndexOf('.');

				// The last dot is found in the absolute path and everything after it is replaced,
				// so /x/y/a.png becomes /x/y/a.bin.
				if ( index > 0) {

					String destFileName = file.getAbsolutePath().substring(0,index) + ".bin";
					file.renameTo( new File(destFileName));
					file = new File(destFileName);
				}

				// Adds the path the file has now, after the rename.
				outputFileNames.add( file.getAbsolutePath());
			}

		}
		
		return outputFileNames;
		
	}

	public static String getFileExtension( String fileName ) {
		// The dot must come after the first character, so "a.tar.gz" gives "gz", while ".nomedia"
		// and "readme" give an empty string; the case is kept as is.
		int index = fileName.lastIndexOf('.');
		String ret = "";
		if ( index > 0) {

			ret = fileName.substring(index+1);
		}

		return ret;
	}


	public static String formatMemoryUsage( float actuallyUsed , float totalAllocatable ) {

		// Converts bytes to megabytes with two decimals: 5,242,880 and 10,485,760 give "5.00MB
		// /10.00MB". String.format uses the default locale, so the decimal separator can be a
		// comma.
		if( totalAllocatable == 0.0f )
			return "";

		return String.format( "%.2f", actuallyUsed / 1024.0f / 1024.0f ) + "MB" + " /" 
				+ String.format( "%.2f", totalAllocatable / 1024.0f / 1024.0f ) + "MB";
	}
	
	public static boolean isBinaryFile( String path ) {
		
		// Compares the lowercased path with each suffix in AppConfig.binExtensions; the suffixes
		// carry no dot, so any path ending in those letters matches.
		for (int i = 0 ; i < AppConfig.binExtensions.length; i++) {
			if( path.toLowerCase().endsWith( AppConfig.binExtensions[i] ) ){
				return true;
			}
		}
		
		return false;
	}
	
	public static int dpToPx( Context ctx, int dp) {
		// Scales by display density and rounds to the nearest pixel; 16 dp at density 2.0 gives 32
		// px.
		return Math.round( TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, dp, 
				ctx.getResources().getDisplayMetrics() ));
	}
	
	public static void deleteRecursive( String path ) {
		File fileOrDirectory = new File( path );
		
		// Children go first because File.delete fails on a non-empty directory; a missing path
		// does nothing.
		if ( fileOrDirectory.exists() ) {
			if ( fileOrDirectory.isDirectory() ) {
				for (File child : fileOrDirectory.listFiles())
					deleteRecursive(child.getAbsolutePath());
			}
			fileOrDirectory.delete();
		}
	}
	
	/**
	 * Same depth-first deletion; the children are passed on to the String overload.
	 */
	public static void deleteRecursive( File fileOrDirectory ) {

		if ( fileOrDirectory.exists() ) {
			if ( fileOrDirectory.isDirectory() ) {
				for (File child : fileOrDirectory.listFiles())
					deleteRecursive(child.getAbsolutePath());
			}
			fileOrDirectory.delete();
		}
	}
	
	public static boolean containsNoImages( File folder ) {
		// Stops at the first name with extension "png" or "jpg"; the match is case-sensitive, so
		// "A.PNG" does not count as an image.
		String files[] = folder.list();
		for ( int i = 0 ; i < files.length; i++ ) {
			if ( getFileExtension( files[i] ).equals("png") || getFileExtension( files[i] ).equals("jpg") ) {
				return false;
			}
		}
		
		return true;
	}
	
	public static void deleteFileAndFolder( File file , String directoryPath ) {
		// The file and the tree at directoryPath are removed independently: first the single file,
		// then everything under the path.
		if ( file.exists() ) {
			file.delete();
		}
		deleteRecursive( directoryPath );
	}

	public static void deleteWithDataFile( File file ) {
		// The companion file is the same path with ".dat" appended, so a.png pairs with a.png.dat;
		// the file itself is then removed, recursively if it is a directory.
		File dataFile = new File( file.getAbsolutePath() + ".dat" );
		if ( dataFile.exists() ) {
			dataFile.delete();
		}
		deleteRecursive( file );
	}
	public static List<StickerInfo> limitSelectedItems(List<StickerInfo> stickers){
		// A null list gives an empty one. Only locked stickers are kept, in their original order,
		// and no more than the first 16; the loop still visits the rest but adds nothing.
		if(stickers == null)return new ArrayList<StickerInfo>();
		List<StickerInfo> selectedStickers=new ArrayList<StickerInfo>();
		int count=0;
		for(StickerInfo s: stickers){
			if(s.isLocked()&&count<16){
				selectedStickers.add(s);
				count++;
			}
		}
		return selectedStickers;

	}

	public static void copyFile(File srcFile, File destFile) throws IOException {
		InputStream in = new FileInputStream(srcFile);
		// The nested finally blocks close the output and then the input even when a read or write
		// throws. Data moves in 1 KB chunks until read reports the end, and destFile is
		// overwritten.
		try {
			OutputStream out = new FileOutputStream(destFile);
			try {
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
			}
			finally {
				out.close();
			}
		}
		finally {
			in.close();
		}
	}

	private static boolean isImageExtension(String path) {
		// Lowercases before matching, so "JPG" counts; matching by suffix works both for the bare
		// extension copyToTempPicture passes and for full paths.
		String[] imageExten = {"png", "jpg", "jpeg", "gif", "bmp"};
		for (int i = 0; i < imageExten.length; i++) {
			if (path.toLowerCase().endsWith(imageExten[i])) {
				return true;
			}
		}
		return false;
	}

	private static File copyToTempPicture(File originPicture, Context ctx) {
		String fileExt = getFileExtension(originPicture.getName());
		String fileName;
		// The copy always lands in the app files directory under one fixed base name, so each call
		// overwrites the previous copy, and unknown extensions are saved as ".jpg". A failed copy
		// is only printed, and the File is returned anyway.
		if (isImageExtension(fileExt)) {
			fileName = "tmppic2211." + fileExt;
		} else {
			fileName = "tmppic2211" + ".jpg";
		}
		File copiedPicture = getAppFile(fileName, ctx, "", "");
		try {
			copyFile(originPicture, copiedPicture);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return copiedPicture;

	}

	public static Uri getUriForFile(Context ctx, File outputFile, boolean isPrimitive){
		if (Build.VERSION.SDK_INT >= 24 && !isPrimitive) {
			File sharePicture;
			if (outputFile.getName().equals("tmppic209.jpg")) {
				sharePicture = outputFile;
			} else {
				sharePicture = copyToTempPicture(outputFile, ctx);
			}
			return FileProvider.getUriForFile(ctx, ctx.getApplicationContext()
					.getPackageName() + ".provider", sharePicture);
		} else
			return Uri.fromFile(outputFile);
	}

	public static void hideKeyboard(Activity ctx ) {
		// Check if no view has focus:
		View view = ctx.getCurrentFocus();
		// The keyboard is hidden through the focused view's window token; with nothing focused the
		// call does nothing.
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static boolean isWithinUploadLimit(Uri uri, Context ctx){
		String scheme = uri.getScheme();
		// -1 marks an unknown size. It stays when the scheme is neither content nor file, or when
		// the lookup fails, and an unknown size passes the check.
		long fileSize = -1;
		if (scheme.equals("content")) {
			try {
				InputStream stream = ctx.getApplicationContext().getContentResolver().openInputStream(uri);
				// available() is treated as the file size and may be lower than the real length.
				fileSize = stream.available();
				stream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else if (scheme.equals("file")) {
			String path = uri.getPath();
			try {
				fileSize = new File(path).length();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (fileSize == -1)
			return true;
		else {
			long limit = AppState.getImageUploadLimit();
			if (fileSize <= limit) {
				return true;
			}
		}
		return false;
	}

	public static boolean isUploadSizeValid(File file, Context ctx, boolean isGif){
		long limit;
		if (isGif) {
			limit = AppState.getGifUploadLimit();
		}
		else {
			limit = AppState.getImageUploadLimit();
		}
		if (file.length() > limit) {
			// The limit is shown in whole megabytes by integer division, so 5,767,168 bytes (5.5
			// MB) appears as 5MB. A file exactly at the limit passes, and GIFs are held to their
			// own limit.
			long mb = limit / (1024 * 1024);
			Toast.makeText(ctx, ctx.getString(R.string.exceeded_upload_photo) + " " + mb + "MB", Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}


	public static void postPhotoToSocial(final FragmentActivity fragment, final String photoPath, final int type, final int requestCode, final String caption, final String watermarkMode, final PostCreateFragment.OnUserSelectListener onUserSelectListener){
		// Without a signed-in user the register screen comes first, and the post screen opens only
		// from its onSuccess; onFailure does nothing. Otherwise the post screen opens directly
		// with the same arguments.
		if (AppState.currentUser == null) {
			FragmentNavigator.showRegisterFragment(fragment, new SocialRegisterFragment.RegisterCallback() {
				@Override
				public void onSuccess() {
					FragmentNavigator.showPostFragment(fragment, type, photoPath, caption, watermarkMode, onUserSelectListener);
				}

				@Override
				public void onFailure() {

				}
			}, requestCode);
		}
		else {
			FragmentNavigator.showPostFragment(fragment, type, photoPath, caption, watermarkMode, onUserSelectListener);
		}
	}

	public static void tintSeekBar(Context context, SeekBar seekBar){
		seekBar.getProgressDrawable().setColorFilter(ContextCompat.getColor(context, R.color.red_main), PorterDuff.Mode.SRC_IN);
		// getThumb needs API 16, so older versions tint only the progress track.
		if (android.os.Build.VERSION.SDK_INT >= 16)
			seekBar.getThumb().setColorFilter(ContextCompat.getColor(context, R.color.red_main),PorterDuff.Mode.SRC_IN);
	}

	public static SpannableString formatDisplayName(String text){
		SpannableString spanString = new SpannableString(text);
		// Bolds the whole text; SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either end from
		// turning bold.
		spanString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanString;
	}

	public static void openStoreListing(Activity activity){
		try{
			// Tries the market: scheme first. If no app handles it, the web listing is opened
			// instead, and if that fails too a toast is shown.
			activity.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=" + activity.getPackageName())));
		}
		catch(ActivityNotFoundException anfe){
			try {
				activity.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
			}
			catch (Exception ex){
				Toast.makeText(activity, "Can't open browser to go to store", Toast.LENGTH_SHORT).show();
			}
		}
	}
	public static boolean isPackageInstalled(String packagename, Activity activity) {
		PackageManager pm = activity.getPackageManager();
		try {
			// The lookup succeeds only for an installed package; NameNotFoundException means it is
			// absent.
			pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
