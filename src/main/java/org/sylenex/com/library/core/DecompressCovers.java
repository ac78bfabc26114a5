/*
 * Extracts every entry of a zip file under a target folder, turning backslash-separated entry
 * names into subdirectories. The constructor creates the target folder first, and unzip creates
 * each entry's parent directory before writing the entry. An entry whose path resolves outside the
 * folder stops the extraction; any error is printed and swallowed, and both streams are closed in
 * finally.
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

public class DecompressCovers {


	private String zipFile;

	private String location;



	public DecompressCovers(String zipFile, String location) {
		this.zipFile = zipFile;
		this.location = location;

		checkDir("");
	}

	public void unzip(){	      
		ZipInputStream zin = null;
		FileOutputStream fout = null;
		try{
			Log.i("DecompressCovers", "Now Extracting");
			FileInputStream fin = new FileInputStream(zipFile);
			zin = new ZipInputStream(fin);


			Log.i("DecompressCovers", "Zip Length");
			ZipEntry ze = null;
			while ((ze = zin.getNextEntry()) != null) {
				// Splitting "a\b\c.jpg" on backslashes gives dirPath "/a/b/" and the file location
				// + "/a/b/c.jpg"; a name with no backslash is written directly under location.
				Pattern p = Pattern.compile("\\\\");
				String[] dirArr = p.split(ze.getName());
				String dirPath = "";

				// Entry names use backslashes; build the parent directory path
				if (dirArr.length > 1) {
					dirPath = "/";
					for (int i = 0; i < dirArr.length - 1; i++) {
						dirPath += dirArr[i] + "/";
					}
				}
				File outFile;
				if(dirArr.length > 1){
					outFile = new File(location + dirPath + dirArr[dirArr.length -1]);
				}else{
					outFile = new File(location + File.separator + ze.getName());
				}
				// Entries already written stay on disk when a later entry fails this check, since
				// the exception ends the loop.
				if (!isInsideLocation(outFile)) {
					throw new IOException("Zip entry outside of target folder: " + ze.getName());
				}
				File f = new File(location + dirPath);
				if (!f.isDirectory()) {
					checkDir(dirPath);
				}
				fout = null;	           	

				fout =new FileOutputStream(outFile);

				byte[] buffer = new byte[8*1024];

				int size = 0;
				// Copies the current entry in 8 KB chunks until read reports the end of that
				// entry.
				while ((size=zin.read(buffer)) > 0)
				{
					fout.write(buffer,0, size);
				}
				zin.closeEntry();
				fout.close();
			}

			zin.close();
			Log.i("DecompressCovers", "Complete");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}		 
		finally {
			IOUtilities.closeStream(fout);
			IOUtilities.closeStream(zin);
		}
	}

	private void checkDir(String dir) {
		File f = new File(location + dir);

		if (!f.isDirectory()) {
			f.mkdirs();
		}
	}

	private boolean isInsideLocation(File target) throws IOException {
		// Both paths are canonical, so ".." segments are resolved first, and the trailing
		// separator stops a sibling such as "covers2" from matching "covers".
		String base = new File(location + File.separator).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.getCanonicalPath().startsWith(prefix);
	}
}
