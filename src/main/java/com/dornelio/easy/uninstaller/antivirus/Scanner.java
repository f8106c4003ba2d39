/*
 * Sends an app list to the TrustLook query endpoint and writes the verdicts back into the same
 * AppInfo objects. queryTrustLook encodes each app's toJSON into a form POST, post2TrustLook adds
 * the headers and token, and _post2TrustLook runs the request and returns the body. The caller
 * passes that body to parseQueryResult, which matches results to apps by md5. Failures are caught,
 * not thrown, so they show up as an empty string or as AppInfos left unchanged.
 */
package com.dornelio.easy.uninstaller.antivirus;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Scanner {
	
	private static final String TAG = "AV";
	/**
	 * Times in milliseconds, as HttpConnectionParams expects: 3 s to connect and 5 s to wait for
	 * data.
	 */
	public static final int CONNECTION_TIMEOUT   = 3000;
	public static final int SOCKET_TIMEOUT =  5000;

	/**
	 * Read each time queryTrustLook builds its request, so reassigning it affects later queries.
	 */
	public static String QUERY_URL = "https://api.trustlook.com/drapp/api/v1/query/";
	
	private String token;
	
	/**
	 * Form field name for the JSON array of apps, and JSON key for each result's score.
	 */
	String DATA 	= "data";
	String SCORE          					= "score";
	
	
	public Scanner(String token){
		this.token = token;
	}

	public static String getVersion(){
		return "1.0.0";
	}
	
	/**
	 * query the TrustLook service for information about the applications.
	 * 
	 * @param deviceId --- the ID of device. 
	 * @param appInfos --- pkg info list.
	 */
	public String queryTrustLook(String deviceId, List<AppInfo> appInfos){
		
		// Any exception, including a null appInfos, is swallowed below, and the method returns "".
		HttpPost request = new HttpPost(QUERY_URL);

		String result = "";
		try {
			
			JSONArray appJsonList = new JSONArray();
			for(AppInfo ai : appInfos){
				appJsonList.put(ai.toJSON());
			}
			
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();

			nvps.add(new BasicNameValuePair("devid", deviceId));
			nvps.add(new BasicNameValuePair("action", "QUERY"));
			nvps.add(new BasicNameValuePair(DATA, appJsonList.toString()));

			request.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
			
			result = post2TrustLook(request);

		} catch (Exception e) {
		}

		return result;

	}
	
	private String post2TrustLook(HttpPost request) {

		request.setHeader("Accept", "application/json");
		request.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");

		// A null token still sends the header, with the value "NO-TOKEN".
		request.setHeader("token", token != null ? token : "NO-TOKEN");

		return _post2TrustLook(request, CONNECTION_TIMEOUT, SOCKET_TIMEOUT);
	}
	
	/**
	 * parse json format query result to app info.
	 * 
	 * @param appInfos --- app infos
	 * @param queryResult --- The query back JSON string.
	 */
	public void parseQueryResult(List<AppInfo> appInfos, String queryResult){
		 try 
         {
			 // An empty queryResult, as returned after a network failure, makes this throw. The
			 // outer catch logs it and leaves every AppInfo unchanged.
			 JSONObject jsonobject = new JSONObject(queryResult);
	         JSONArray mArr = jsonobject.getJSONArray("results");
	            
	         for (int ctr = 0; ctr < mArr.length(); ctr++) 
	         {
	         // The inner try skips only a malformed entry, such as one with no md5, and goes on
	         // with the rest.
	         try 
	         {
	                JSONObject dobj = mArr.getJSONObject(ctr);
	                String md5 = dobj.getString("md5");

	                // A null score becomes -1. A fractional score is truncated by intValue, so 7.9
	                // is stored as 7.
	                Double score = dobj.isNull(SCORE) ? -1
	                               : dobj.getDouble(SCORE);

	                List<String> summaryList = new ArrayList<String>();

	                if (!dobj.isNull("summary")) 
	                {
	                   JSONArray summaryArray = dobj.getJSONArray("summary");

	                       if(summaryArray != null)
	                       {
	                                    
	                           for (int i = 0; i < summaryArray.length(); i++) 
	                           {
	                               String summaryString = summaryArray.get(i).toString();
	                               summaryList.add(summaryString);
	                           }
	                        }
	             }

	             // Every matched app gets an empty report URL, replacing any earlier value.
	             String reportUrl = "";

	             // only the first app with a matching md5 is updated
	             for(AppInfo ai : appInfos){
	            	 // Case-sensitive string match, so the md5 in a result must be written exactly
	            	 // as toJSON sent it.
	            	 if(ai.getMd5().equals(md5)){
	            		 ai.setScore(score.intValue());
	            		 ai.setReportUrl(reportUrl);
	            		 ai.setSummary(summaryList.toArray(new String[summaryList.size()]));
	            		 break;
	            	 }
	             }
	            
	            
	         }
	         catch (JSONException e) 
	         {
	                e.printStackTrace();
	         }
		 
	 }
	} catch (JSONException e) 
    {
            Log.d(TAG,"query - parsing error of \n" + queryResult);
            e.printStackTrace();
    }
		 
	}
	
	
	private String _post2TrustLook(HttpPost request, int connectionTimeout, int socketTimeout) {
		String result = "";
		try {
			// Timeouts go on the request's own parameters, so they apply to this request only.
			HttpConnectionParams.setConnectionTimeout(request.getParams(), connectionTimeout);
			HttpConnectionParams.setSoTimeout(request.getParams(), socketTimeout);

			// A new client is built for each request, so nothing is shared between calls.
			HttpResponse response = (new DefaultHttpClient()).execute(request);

			HttpEntity respEntity = response.getEntity();
			result = EntityUtils.toString(respEntity);

		} catch (Exception e) {
			// Connection errors, timeouts and read errors all end here, and the method returns "".
			Log.e(TAG, "========== NETWORK ERROR ========");
			e.printStackTrace();
		}

		
		return result;
	}

}
