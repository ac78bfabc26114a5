/*
 * Extracts a downloaded issue zip into its folder, using the same backslash-to-directory mapping
 * and outside-folder check, then deletes the zip and runs the issue plist parser. It then reads
 * the parse flag of the current entry in the shared DownloadListActivity.down state. On success it
 * marks the issue downloaded in the database, sets mComplete, publishes the download state and
 * writes completeFlag.txt. A parse error, zip error or any other exception sets the matching flag,
 * deletes the issue folder, resets progress to 0 and publishes the state instead.
 */
package org.sylenex.com.library.core;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.util.Calendar;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.activity.IOUtilities;

public class DecompressPdf {


	private String zipFile;

	private String location;

	/**
	 * The issue folder name; it is the IssueFolderPath key for database updates and the folder
	 * removed on failure.
	 */
	private String mIssueId;

	private ParseIssuePlists issuePlistParser;

	public DecompressPdf(String zipFile, String location, String issFold, ParseIssuePlists parser){
		this.zipFile = zipFile;
		this.location = location;
		this.mIssueId = issFold;
		this.issuePlistParser = parser;
		checkDir("");
	}
	
	/**
	 * unzip(): extracts the zip file
	 */
	public void unzip(){	      
		ZipInputStream zin = null;
		FileOutputStream fout = null;
		try{
			Log.d("Unzip download ", "start1");
			main.CommonFunctions.CatchLog("DecompressPdf -  extracting started ", null);
			FileInputStream  fin = new FileInputStream(zipFile);
			zin = new ZipInputStream(fin);
			ZipEntry ze = null;
			while ((ze = zin.getNextEntry()) != null) {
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
				if (!isInsideLocation(outFile)) {
					// Throwing ZipException here sends escaping entries to the zip-error branch,
					// so they set mZipError rather than mError.
					throw new ZipException("Zip entry outside of target folder: " + ze.getName());
				}
				File f = new File(location + dirPath);
				if (!f.isDirectory()) {
					checkDir(dirPath);
				}

				fout = new FileOutputStream(outFile);

				byte[] buffer = new byte[8*1024];
				int size = 0;
				while ((size=zin.read(buffer)) > 0)
				{
					fout.write(buffer,0, size);
				}
				zin.closeEntry();
				fout.close();
			}
			
			zin.close();
			Log.d("Unzip ", "complete");
			main.CommonFunctions.CatchLog("DecompressPdf -  extracting completed ", null);
			// The zip is removed only after every entry is extracted; the failure branches of this
			// method do not delete it.
			File del = new File(zipFile);
			if(del.exists()){
				del.delete();
			}

			main.CommonFunctions.CatchLog("DecompressPdf -  zip file deleted ", null);
			this.issuePlistParser.checkAndParsePlistFiles();
			
			// Once done check that there isn't a parse error and complete the issue download                                 
			
			if(!DownloadListActivity.down.data.get(DownloadListActivity.down.downloads).mParseError){
				main.CommonFunctions.CatchLog("DecompressPdf -  Downloading issue completed ready to read ", null);
				updateDatabase();

				DownloadListActivity.down.data.get(DownloadListActivity.down.downloads).mComplete = true;
				DownloadListActivity.app.setCurrDownload(DownloadListActivity.down);

				// Marker file for a completed extraction
				File completeFlag = new File(location,"completeFlag.txt" );
				// createNewFile leaves an existing marker alone; the marker is written only on
				// this success path.
				completeFlag.createNewFile();
			}

			// This second check is a separate if, not an else; nothing between the two checks
			// changes mParseError, so only one of them runs.
			if(DownloadListActivity.down.data.get(DownloadListActivity.down.downloads).mParseError){
				main.CommonFunctions.CatchLog("DecompressPdf -  Error in parsing ", null);
				DownloadPdf.deleteIssueFolder(mIssueId);

				DownloadListActivity.down.progress = 0;
				DownloadListActivity.app.setCurrDownload(DownloadListActivity.down);
			}
		}
		catch(ZipException zipException){
			Log.i("ZipException", "ZipException");
			main.CommonFunctions.CatchLog("DecompressPdf -  Error in ZipException ", zipException);
			DownloadListActivity.down.data.get(DownloadListActivity.down.downloads).mZipError = true;
			DownloadPdf.deleteIssueFolder(mIssueId);
			DownloadListActivity.down.progress = 0;
			DownloadListActivity.app.setCurrDownload(DownloadListActivity.down);
		
		} 
		catch(Exception e)
		{
			Log.i("Exception", "Exception");
			Log.d("log_tag 1", "Error: " + e);
			// Below 2048 (in the units checkFreeMemory returns), the failure is flagged as a
			// memory error; otherwise it is flagged as a general error.
			if(CommonFunctions.checkFreeMemory() < 2048){
				main.CommonFunctions.CatchLog("DecompressPdf -  Exception  -  memory issue ", e);
				DownloadListActivity.down.data.get(DownloadListActivity.down.downloads).mMemoryError = true;
			}
			else {
				main.CommonFunctions.CatchLog("DecompressPdf -  global Exception", e);
				DownloadListActivity.down.data.get(DownloadListActivity.down.downloads).mError = true;
			}
			DownloadPdf.deleteIssueFolder(mIssueId);
			DownloadListActivity.down.progress = 0;
			DownloadListActivity.app.setCurrDownload(DownloadListActivity.down);
		}
		finally
		{
			IOUtilities.closeStream(fout);
			IOUtilities.closeStream(zin);
		}

	}

	private void updateDatabase() {
		try {

			SQLiteDatabase db =SylenexApplication.openDatabase();
			Calendar currentDate = Calendar.getInstance();
			int month = currentDate.get(Calendar.MONTH);
			// The deprecated java.sql.Date constructor takes years since 1900 and a zero-based
			// month, matching Calendar.MONTH, so year is reduced by 1900 and month is used as is.
			int year = currentDate.get(Calendar.YEAR)-1900;
			int day = currentDate.get(Calendar.DAY_OF_MONTH);


			Date downloadDate = new Date(year,month,day);

			String updateQuery ="update IssueInfo set Isdownloaded = 1, DownloadDate=? where IssueFolderPath=?";
			// String.valueOf on a java.sql.Date gives yyyy-mm-dd text, which is stored in
			// DownloadDate.
			db.execSQL(updateQuery, new Object[]{String.valueOf(downloadDate), String.valueOf(mIssueId)});

			/*
			 * Calculate Filename String
			 * 
			 * Calculate TOC , NOP
			 */
			if(SylenexApplication.isTestingFramework.equals("yes")){
				String fileNameStr = getFileNameStr(mIssueId);
				Log.i("ss="+fileNameStr, "test15");
				int toc=0, NOP=0;
				String query = "SELECT * FROM PdfIssueInfo where IssueFolderPath=?";
				Cursor c=db.rawQuery(query, new String[]{String.valueOf(mIssueId)});
				// Columns 4 and 5 must parse as integers; with several matching rows the last one
				// wins, and with none both values stay 0.
				while(c.moveToNext()){
					String TOC = c.getString(4);
					toc = Integer.parseInt(TOC);
					String NumberOfPages = c.getString(5);
					NOP = Integer.parseInt(NumberOfPages);
				}
				
				Log.i("toc="+toc+" NOP="+NOP, "test15");
				c.close();
				// toc and NOP are ints concatenated into the SQL, while the file name and folder
				// are bound as parameters.
				String updateQuery1 ="update IssueInfo set FileNameStr =?, TOC="+toc+", NumberOfPages="+NOP+" where IssueFolderPath=?";
				db.execSQL(updateQuery1, new Object[]{fileNameStr, String.valueOf(mIssueId)});
				
		}
			SylenexApplication.closeDatabase(db);

		} catch (Exception e) {
			main.CommonFunctions.CatchLog("DecompressPdf -  Exception in updateDatabase", e);
		}
	}

	/**
	 * checkDir(dir): creates the directory if it does not exist
	 */
	private void checkDir(String dir) {
		File f = new File(location + dir);

		if (!f.isDirectory()) {
			f.mkdirs();
		}
	}

	private boolean isInsideLocation(File target) throws IOException {
		String base = new File(location + File.separator).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.getCanonicalPath().startsWith(prefix);
	}
	
	/**
	 * Builds the prefix shared by an issue's thumbnail files; a missing thumb folder returns an
	 * empty string.
	 */
	private String getFileNameStr(String mIssueFolderName)
	{
		String actual_path = SylenexApplication.installationPath +"/Pages/"+mIssueFolderName+"/"+"thumb"+"/";
		File f=new File(actual_path);
		String fileName = "";
		String act_fileName = "" , newFileName = "";
		boolean exists = f.isDirectory();
		
		if (exists) {
			
			
			f = new File(actual_path);
			File[] children = f.listFiles();

			// Only the first two entries of listFiles are checked, whose order Java does not
			// specify, and a later .jpg match replaces an earlier one.
			for (int j = 0; j < 2; j++) {
				if (children[j].getName().contains(".jpg")) {
					fileName = children[j].getAbsolutePath();
					act_fileName = children[j].getName();
				}
			}
			
			Log.i("File name::"+fileName, "actual_path :: "+actual_path);
			// The name needs at least two underscores: "abc_12_3.jpg" gives "abc_12_".
			newFileName = act_fileName.split("_")[0]+"_"+act_fileName.split("_")[1]+"_";
			main.CommonFunctions.CatchLog("1="+fileName, null);
			main.CommonFunctions.CatchLog("2="+act_fileName, null);
			return newFileName;
		}
		
		return newFileName;
	}


}
