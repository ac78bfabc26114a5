/*
 * Extracts a zip archive of cover images into a target directory, turning backslash-separated
 * entry names into nested folders under that directory. The constructor makes sure the target
 * directory exists. unzip then reads the entries in order: it builds an output path for each one,
 * skips any path that resolves outside the target, creates missing folders, and streams the bytes
 * out. Any exception is logged and ends the whole extraction, and the finally block closes
 * whichever streams are still open.
 */
package org.sylenex.com.library.core;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.sylenex.com.library.activity.IOUtilities;

public class DecompressSyncCovers {
	private String _zipFile;
	private String _location;
	public DecompressSyncCovers(String zipFile, String location) {
		_zipFile = zipFile;
		_location = location;
		checkDir("");
	}
	 
	public void unzip() {
		ZipInputStream zin = null;
		FileOutputStream fout = null;
		try {
				SyncCovers.commonFunctions.CatchLog("DecompressSyncCovers -  unzip started", null);
			Log.d("Unzip download ", "start1");
			FileInputStream fin = new FileInputStream(_zipFile);
			zin = new ZipInputStream(fin);
			ZipEntry ze = null;
			while ((ze = zin.getNextEntry()) != null) {
				// Entry names use backslashes as directory separators
				Pattern p = Pattern.compile("\\\\");
				String[] dirArr = p.split(ze.getName());
				String dirPath ="";
				// For an entry named "a\b\c.jpg", dirArr is [a, b, c.jpg] and dirPath becomes
				// "/a/b/", so the file is written to location + "/a/b/c.jpg"; a name with no
				// backslash leaves dirPath empty.
				if(dirArr.length > 1){
					dirPath = "/";
				for(int i=0;i<dirArr.length-1;i++){
					dirPath += dirArr[i]+"/";
				}
				}
				String outPath;
				if(dirArr.length > 1){
					outPath = _location+dirPath+dirArr[dirArr.length-1];
				}else{
					outPath = _location +File.separator+ ze.getName();
				}
				// Entries whose canonical path falls outside the location, for example through
				// ".." segments, are skipped without being written.
				if (!isInsideLocation(outPath)) {
					zin.closeEntry();
					continue;
				}
				File f = new File(_location+dirPath);
				if (!f.isDirectory()) {
					checkDir(dirPath);
				}
				
					// A new stream is opened for every entry and closed at the end of that entry;
					// the finally block only has to close one that an exception left open.
					fout = new FileOutputStream(outPath);
					byte[] buffer = new byte[8192];
					int len;
					while ((len = zin.read(buffer)) > 0) {
						fout.write(buffer, 0, len);
					}
					zin.closeEntry();
					fout.close();
					
				
				
			}
			zin.close();
			SyncCovers.commonFunctions.CatchLog("DecompressSyncCovers -  unzip completed", null);
			Log.d("Sync Unzip ", "complete");
		} catch (Exception e) {
			Log.e("Sync Decompress", "unzip", e);
			SyncCovers.commonFunctions.CatchLog("DecompressSyncCovers -  error in unzip ", e);
		} finally {
			IOUtilities.closeStream(fout);
			IOUtilities.closeStream(zin);
		}
	
	}
 
	private boolean isInsideLocation(String path) throws IOException {
		String base = new File(_location + File.separator).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		// The trailing separator stops a sibling directory such as "covers2" from matching a base
		// of "covers".
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.startsWith(prefix);
	}

	/**
	 * dir is appended to the location without a separator, so it must be empty or start with "/".
	 */
	private void checkDir(String dir) {
		File f = new File(_location+dir);
		if (!f.isDirectory()) {
			f.mkdirs();
		}
	}
}
