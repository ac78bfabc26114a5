/*
 * Plain public fields with no methods or locking. The shelf and the download list change them in
 * place, so every screen sees the same queue through SylenexApplication.getCurrDownload().
 */
package org.sylenex.com.library.core;

import java.util.Vector;

import org.sylenex.com.library.activity.SylenexGridActivity;

/**
 * The issue download queue, kept in SylenexApplication so it outlives the shelf screen.
 * data holds the queued issues in order; Qholder the row views of the download list;
 * downloads is the index in data of the entry being (or next to be) downloaded;
 * downloadCount the number of entries not yet done; progress the current download's progress.
 */
public class DownloadInfo {
	public Vector<SylenexGridActivity.QueueHolder> data = new Vector<SylenexGridActivity.QueueHolder>();
	public Vector<DownloadAdapter.ViewHolder> Qholder = new Vector<DownloadAdapter.ViewHolder>();
	public int downloads = 0;
	public int downloadCount = 0;
	public int progress = 0;
}
