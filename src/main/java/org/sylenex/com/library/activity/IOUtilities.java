/*
 * Static helper for finally blocks: an IOException from close is logged and swallowed, so it
 * cannot replace an exception already being thrown.
 */
package org.sylenex.com.library.activity;

import android.util.Log;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stream helpers.
 */
public class IOUtilities {

	/**
	 * Closes the stream if there is one; a failure to close is only logged.
	 */
	public static void closeStream(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				Log.e("IOUtilities", "Could not close stream", e);
			}
		}
	}
}
