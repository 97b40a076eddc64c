/*
 * Static app settings: the suffix list MediaUtils.isBinaryFile checks, two mutable static fields,
 * and a flag.
 */
package com.fennolor.art.studio.data;

import com.fennolor.art.studio.model.ResourcePaths;

public class AppConfig {

	public static final String binExtensions[] = {
			"bin"
	};
	public static boolean isEnabled()
	{
		return true;
	}
	
	public static ResourcePaths settings;
	public static int previewGridWidth;
}
