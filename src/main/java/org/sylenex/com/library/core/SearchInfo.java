/*
 * Holds a search's state: a combined result list, separate device and online result lists, and the
 * search text, empty by default.
 */
package org.sylenex.com.library.core;

import java.util.Vector;

public class SearchInfo {
	public Vector<OuterSearchList.SearchHolder> SearchData=new Vector<OuterSearchList.SearchHolder>();
	public Vector<OuterSearchList.SearchHolder> deviceData=new Vector<OuterSearchList.SearchHolder>();
	public Vector<OuterSearchList.SearchHolder> onlineData=new Vector<OuterSearchList.SearchHolder>();
	
	public String searchText="";
}
