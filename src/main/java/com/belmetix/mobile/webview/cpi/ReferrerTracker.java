/*
 * Reports an install referrer to the stats server. trackReferrer first sends the raw referrer
 * string. It then URL-decodes the string, reads utm_source as a JSON object and, when its "ref"
 * field matches the expected network name in any case, builds and sends an install event URL. Base
 * URLs come from EndpointConfig for the chosen Environment. Every request carries the headers from
 * buildHeaders and is handed to an HttpRequestTask without waiting for a response.
 */
package com.belmetix.mobile.webview.cpi;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

import com.belmetix.mobile.webview.device.DeviceInfo;
import com.belmetix.mobile.webview.device.HttpRequestTask;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReferrerTracker {
	
	
	/**
	 * PflxReceiver calls this overload, which always targets the production endpoint.
	 */
	public void trackReferrer(String referrerString, Context context) throws JSONException {
		this.trackReferrer(referrerString, context, Environment.ProductionEnvironment);
	}
	
	//track refererr and send install event
	public void trackReferrer(String referrerString, Context context, Environment env ) throws JSONException {
		
		//send raw refererr
		this.sendReferrerEvent(referrerString, context, env);
		
		//decode referer string
		referrerString = this.decodeUrl(referrerString);
		Map referrerParams = this.parseQuery(referrerString);
		String utmSourceString = (String) referrerParams.get("utm_source");
		if (utmSourceString == null || "".equals(utmSourceString)) {
			Log.i("Acme SDK", "utm_source string is empty");
			return;
		}
		
		// Parse the Json format utm string
		JSONObject utmSourceJson = new JSONObject(utmSourceString);
		//Account for casing issue with JSON parsing
		String sourceType = (String) utmSourceJson.get("ref");
		// Reaching here means utm_source parsed as JSON and had a "ref" key, because the
		// JSONObject constructor and get above throw JSONException otherwise; that exception goes
		// to the caller.
		if (sourceType != null && "acme".equalsIgnoreCase(sourceType)) {

			String installUrl = this.buildInstallUrl(utmSourceJson, context, env);
			//send install event
			Map headers = this.buildHeaders(context);
			this.sendRequest(installUrl, headers);
		}

	}
	
	//send raw referer 
	private void sendReferrerEvent(String referrerString,  Context context, Environment env) {
		// Null or empty text sends nothing here, but trackReferrer still goes on to the decoding
		// step.
		if (referrerString == null || "".equals(referrerString)) {
			return;
		}
		// The referrer is encoded into a single path segment, e.g. "a=b&c=d" becomes
		// "a%3Db%26c%3Dd".
		String url = getBaseUrl(env) + "/event/referrer/" + this.encodeUrl(referrerString);
		Map headers = this.buildHeaders(context);
		this.sendRequest(url, headers);
	}

	//Special logic to handle uuid
	public String buildInstallUrl(JSONObject referrerJson, Context context, Environment env) throws JSONException {
		String url = getBaseUrl(env);
		// Without a uuid, the event goes out as three encoded path segments: event info, displayed
		// offers and displayed oids. With a uuid, it goes out as query parameters plus each device
		// identifier that is not empty.
		String uuid = getJsonString(referrerJson,"uuid");
		if (uuid == null || "".equals(uuid)) {
			String srcId = getJsonString(referrerJson,"srcid");
			String srcType = getJsonString(referrerJson,"srctype");
			String ssid = getJsonString(referrerJson,"ssid");
			
			JSONObject eventInfo = new JSONObject();
			eventInfo.put("etype", "ins");
			eventInfo.put("srctype", srcType);
			eventInfo.put("appid", context.getPackageName());
			eventInfo.put("eparent", "install");
			// getJsonString returns null for an absent key, so ssid and pid are added only when
			// the referrer has them.
			if (ssid != null) {
				eventInfo.put("ssid", ssid);
			}
			// handle special case for emailer
			if(!"appymail".equalsIgnoreCase(srcType)) {
				String pid = getJsonString(referrerJson,"pid");
				if(pid != null) {
					eventInfo.put("pid", pid);
				}
			}			
			JSONObject displayedInfo = new JSONObject();
			JSONArray displayOids = new JSONArray();
			JSONObject displayOid = new JSONObject();
			displayOid.put("oid", srcId);
			displayOids.put(displayOid);				
			// displayedoffers replaces the default one-element array [{"oid":srcId}]; the cast
			// throws ClassCastException if the value is not a JSON array.
			if (!"appymail".equalsIgnoreCase(srcType) && getJsonValue(referrerJson,"displayedoffers") != null) {
				displayOids = (JSONArray) getJsonValue(referrerJson,"displayedoffers");
			}
			
			JSONArray oids = new JSONArray();
			oids.put(srcId);
			// oid likewise replaces srcId, e.g. srcid "12" and oid "34" give {"oids":["34"]}.
			if(!"appymail".equalsIgnoreCase(srcType) && getJsonString(referrerJson,"oid") != null) {
				oids = new JSONArray();
				oids.put(getJsonString(referrerJson,"oid"));
			} 
			displayedInfo.put("oids", oids);
			url += "/event/ins/" + this.encodeUrl(eventInfo.toString()) + "/" + this.encodeUrl(displayOids.toString()) + "/" + this.encodeUrl(displayedInfo.toString());
		} else {
			// Only uuid is encoded; the package name and the device identifiers below are added as
			// returned.
			url += "/event/ins?uuid=" + this.encodeUrl(uuid) + "&network=acme&appid=" + context.getPackageName();
			DeviceInfo deviceInfo =	DeviceInfo.getInstance(context);
			String openUdid = deviceInfo.getOpenUdid(context);
			String odin = deviceInfo.getOdin(context);
			String imei = deviceInfo.getImei(context);
			String androidId = deviceInfo.getAndroidId(context);
			if (openUdid != null && !"".equals(openUdid)) {
				url += "&openudid=" + openUdid;
			}
			if (odin != null && !"".equals(odin)) {
				url += "&odin=" + odin;
			}
			if (imei != null && !"".equals(imei)) {
				url += "&imei=" + imei;
			}
			if (androidId != null && !"".equals(androidId)) {
				url += "&androidid=" + androidId;
			}
		}
		return url;
	}
	
	
	
	
	/**
	 * Splits on "&" and then "=", keeping only the first two parts, so "a=b=c" maps a to "b". A
	 * bare key such as "flag" maps to null, and a later duplicate key overwrites an earlier one.
	 */
	private Map parseQuery(String query) {
		
		Map dataMap = new HashMap();
		
		String[] params = query.split("&");
		for (String param: params) {
			String[] valuePair = param.split("=");
			if (valuePair.length > 1) {
				dataMap.put(valuePair[0], valuePair[1]);
			} else if (valuePair.length == 1) {
				dataMap.put(valuePair[0], null);
			}
		}
		return dataMap;
	}
	
	/**
	 * A fresh EndpointConfig is created on each call, so the static URL fields are read at call
	 * time and no state is kept between calls.
	 */
	public String getBaseUrl(Environment env) {
		EndpointConfig config = new EndpointConfig();
		config.setEnvironment(env);
		return config.getUrl();
	}

	public Map buildHeaders(Context context){
		
		Map headerMap = new HashMap();
		DeviceInfo deviceInfo = DeviceInfo.getInstance(context);
		headerMap.put("X-Pflex-Referer", deviceInfo.getReferer(context));
		headerMap.put("X-Pflex-Agent", deviceInfo.getUserAgent(context));
		// A WebView is constructed here only to read its default user agent string.
		headerMap.put("User-Agent", new WebView(context).getSettings().getUserAgentString());	
		return headerMap;
	}
	
	public void sendRequest(String url, Map headerMap){
		try {
			// The request runs asynchronously; if the executor rejects the task, the request is
			// dropped without logging.
			new HttpRequestTask(null).execute(url, true, headerMap);
		} catch (RejectedExecutionException r) {
			
		}		
	}
	
	/**
	 * Returns null for null input, and returns the input unchanged if UTF-8 is unavailable; spaces
	 * become "+".
	 */
	public String encodeUrl(String data) {
		if (data != null) {
			try {
				data = URLEncoder.encode(data, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				Log.e("Acme SDK", "UTF-8 encoding not supported on device");
			}
		}
		return data;
	}
	
	protected String decodeUrl(String data) {
		if (data != null) {
			try {
				data = URLDecoder.decode(data, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				Log.e("Acme SDK", "UTF-8 encoding not supported on device");
			}
		}
		return data;
	}
	
	/**
	 * Unlike getJsonString, a missing key is logged and yields null.
	 */
	protected Object getJsonValue(JSONObject json, String key) {
		Object value = null;
		try {
			value = json.get(key);
		} catch (JSONException e) {
			Log.e("Acme SDK", "Not able to found key in json object. Key : " + key);
		}
		return value;
	}
	
	/**
	 * Returns null when the key is absent and turns other values into text, e.g. a number 5
	 * becomes "5".
	 */
	protected String getJsonString(JSONObject json, String key) {
		return json.optString(key, null);
	}
}
