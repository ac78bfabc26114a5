/*
 * Forwards analytics reports to UmsAgent, covering setup, lifecycle, errors, client data and
 * events, each behind a single global string flag check. initialiseAnalytics does both setup steps
 * in one call. onPause and onEvent pack their id arguments into JSON arrays through
 * CommonFunctions before forwarding.
 */
package com.wbtech.ums;

import android.app.Activity;

import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.SylenexApplication;

/**
 * Thin wrapper over UmsAgent. Every call does nothing unless SylenexApplication.isAnalytics is
 * exactly "true" (case-sensitive); a null flag throws.
 */
public class MyAnalytics {
	
	/**
	 * Sets the same fixed base URL as setBaseURL, then applies the report policy value.
	 */
	public static void initialiseAnalytics(Activity act,int value){
		if(SylenexApplication.isAnalytics.equals("true")){
			UmsAgent.setBaseURL("http://analytics.example/webanalytics/Default.aspx?RequestForResourceType=PageInfo");
			UmsAgent.setDefaultReportPolicy(act, value);
		}
	}
	public static void setBaseURL(){
		if(SylenexApplication.isAnalytics.equals("true")){
			UmsAgent.setBaseURL("http://analytics.example/webanalytics/Default.aspx?RequestForResourceType=PageInfo");
		}
	}
	public static void setDefaultReportPolicy(Activity act,int value){
		if(SylenexApplication.isAnalytics.equals("true")){
			UmsAgent.setDefaultReportPolicy(act, value);
		}
	}
	public static void postClientData(Activity act){
		if(SylenexApplication.isAnalytics.equals("true")){
			UmsAgent.postClientData(act);
		}
	}
	
	public static void onError(Activity act, String errorString){
		if(SylenexApplication.isAnalytics.equals("true")){
			UmsAgent.onError(act, errorString);
		}
	}
	
	public static void onResume(Activity act){
		if(SylenexApplication.isAnalytics.equals("true")){
			UmsAgent.onResume(act);
		}
	}
	
	public static void onPause(Activity act,String activityname,String issueid,String articleid,String linkid,String productid,String product_id){
		if(SylenexApplication.isAnalytics.equals("true")){
		    // The four ids go into one JSON array, while product_id is passed to UmsAgent as a
		    // separate argument.
		    UmsAgent.onPause(act, activityname, CommonFunctions.getActivityJsonArray(issueid, articleid, linkid, productid), product_id);
		}
	}
	
	
	/**
	 * Takes a Context, not an Activity, so callers without an activity can log events.
	 */
	public static void onEvent(android.content.Context act,int cnt,String action,String category,String label,String issueid,String articleid){
		if(SylenexApplication.isAnalytics.equals("true")){
			// The event id comes from CommonFunctions.updateEventId and is turned into a string by
			// concatenation. It is only requested when analytics is on.
			String event_id = ""+CommonFunctions.updateEventId();
			String user_id = "";
			
			// Only issueid and articleid go into the event JSON array. The count, action, category
			// and label are passed to UmsAgent unchanged.
			UmsAgent.onEvent(act, event_id, user_id, cnt, action, category, label, CommonFunctions.getEventJsonArray(issueid, articleid));
		}
	}
	
}
