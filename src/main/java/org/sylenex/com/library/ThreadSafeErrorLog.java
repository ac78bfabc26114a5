/*
 * Drains LogEntry messages from a shared BlockingQueue and appends each one, preceded by a
 * newline, to a fixed file on the sdcard, creating the file if absent. The queue's producers add
 * entries, and each run of this Runnable writes what it finds.
 */
package org.sylenex.com.library;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.concurrent.BlockingQueue;

import org.sylenex.com.library.activity.IOUtilities;

public class ThreadSafeErrorLog implements Runnable {
	private final BlockingQueue<LogEntry> queue;
	File myFile;
	public ThreadSafeErrorLog(BlockingQueue<LogEntry> queue) {
		this.queue = queue;

	}


	@Override
	public void run() {

		OutputStreamWriter myOutWriter = null;
		try {

			myFile = new File("/sdcard/mysdfile.txt");
			if(!myFile.exists())
				myFile.createNewFile();
			FileOutputStream fOut= new FileOutputStream(myFile,true);
			myOutWriter=new OutputStreamWriter(fOut);
			LogEntry entry = null;
			Log.i("queue.size()="+queue.size(), "queue.size()="+queue.size());
			// The loop checks size instead of blocking, so run ends as soon as the queue is empty.
			// Later entries need another run.
			while (queue.size() > 0) {
				entry = queue.take();
				Log.i("entry="+entry.message, "test1");
				myOutWriter.append("\n" + entry.message);
			}
			myOutWriter.close();
			fOut.close();
		}

		catch (Exception e) {
		}
		finally {
			IOUtilities.closeStream(myOutWriter);
		}

		Log.i("end of run ", "Casey Field");
	}
}
