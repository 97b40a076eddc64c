/*
 * Storage permission check that, as written, returns false for any context.
 */
package com.fennolor.art.studio.data;

import android.content.Context;

public class StoragePermissions {
	
	public static boolean hasStoragePermission( Context ctx ) { return false; }

}
