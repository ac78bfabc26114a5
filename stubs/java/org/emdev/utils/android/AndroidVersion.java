/*
 * Plain stand-in for org.emdev.utils.android.AndroidVersion (from the EBookDroid code base),
 * outside code not available here. Only VERSION, which this app reads, exists.
 */
package org.emdev.utils.android;

import android.os.Build;

public class AndroidVersion {

	public static final int VERSION = Build.VERSION.SDK_INT;
}
