package org.sylenex.com.library;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.concurrent.BlockingQueue;

public class ThreadSafeErrorLog implements Runnable {
	private final BlockingQueue<LogEntry> queue;
	File myFile;
	public ThreadSafeErrorLog(BlockingQueue<LogEntry> queue) {
		this.queue = queue;

	}


	@Override
	public void run() {

		try {

			myFile = new File("/sdcard/mysdfile.txt");
			if(!myFile.exists())
				myFile.createNewFile();
			FileOutputStream fOut= new FileOutputStream(myFile,true);
			OutputStreamWriter myOutWriter=new OutputStreamWriter(fOut);
			LogEntry entry = null;
			Log.i("queue.size()="+queue.size(), "queue.size()="+queue.size());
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

		Log.i("end of run ", "Casey Field");
	}
}
