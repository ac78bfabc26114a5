/*
 * Shared flag, true from construction, that gates the store cover download.
 */
package org.sylenex.com.library.store;

import android.content.Context;

public class StoreCoverInfo 
{
	public boolean firstInstallation;
	
	public StoreCoverInfo(Context c)
	{
		firstInstallation =true;
	}
}
