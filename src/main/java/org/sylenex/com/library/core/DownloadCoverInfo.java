/*
 * Two public flags with no locking. The constructor's values mean no cover download is running and
 * no blank covers are requested.
 */
package org.sylenex.com.library.core;

/**
 * Shared by the cover download tasks through SylenexApplication.getDownloadCover().
 * firstInstallation is true while no cover download is running (a task sets it false when it
 * starts and true again when it ends); addEmpty asks addBlankRecords to add the blank covers once.
 */
public class DownloadCoverInfo {
	public boolean firstInstallation;
	public boolean addEmpty;

	public DownloadCoverInfo() {
		firstInstallation = true;
		addEmpty = false;
	}
}
