/*
 * A singleton entry point that sends requests through an activity's RequestHolder, which tracks
 * them, or straight to the shared RequestQueue when no activity is given.
 */
package cn.melvilix.xyou.net;

import cn.melvilix.xyou.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HttpHelper{
	
	private static  HttpHelper instance;

	/**
	 * Lazily creates the single instance; it is synchronized so concurrent first calls cannot
	 * build two.
	 */
	public static synchronized HttpHelper getInstance(){
		if (instance==null){
			instance = new HttpHelper();
		}
		return instance;
	}

	/**
	 * This always sends POST; with a null activity, the task is queued with no holder, so nothing
	 * tracks it per activity.
	 */
	public void request(BaseActivity activity,String url, String params, HttpCallback callback){
		if (activity==null){
			RequestQueue.getInstance().enqueuePost(null,url, params, callback);
		}else {
			activity.getRequestHolder().request(url, params, callback);
		}
	}

	/**
	 * A method of "POST" sends params as a body; HttpTask sends any other value as GET, with
	 * params in the query.
	 */
	public void request(String method, BaseActivity activity,String url, String params, HttpCallback callback){
		if (activity==null){
			RequestQueue.getInstance().enqueue(method,null,url, params, callback);
		}else {
			activity.getRequestHolder().request(method, url,params, callback);
		}
	}

	/**
	 * Posts one statistics record, {"action": action, "statData": statData}, encoded like every
	 * request; its reply is not read.
	 */
	public void reportStatistics(BaseActivity activity, String action, JSONObject statData){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", action);
		map.put("statData", statData);
		// With a null callback, the success and error notifiers skip delivery.
		request(activity, "http://api.stats.example/app/statistics",
				HttpTask.encodeParams(map, "YOUR_ENCRYPTION_KEY"), null);
	}

}
