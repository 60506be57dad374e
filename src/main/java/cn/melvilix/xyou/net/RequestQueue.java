/*
 * A singleton scheduler that runs HttpTasks on a fixed pool of five threads, keeping a FIFO
 * pending list and an unordered active list guarded by its own monitor. enqueue rejects a request
 * whose url and params match a pending or active task, adds the rest to pending and starts one if
 * fewer than five are active. A task that completes its request calls onTaskFinished, which frees
 * its slot and starts the next pending task.
 */
package cn.melvilix.xyou.net;

import android.os.Handler;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 队列结构：
 * 待执行任务列表 - 有序，队头为下次要执行的新任务。
 * 活动任务列表 - 当前正在执行的任务。无序。
 */
public class RequestQueue{
	private final int maxThreads=5;
	
	/**
	 * new Handler() binds to the Looper of the thread that first calls getInstance, so every
	 * notifier runs there.
	 */
	private Handler handler = new Handler();//需要在主线程中初始化

	private static RequestQueue instance;
	
	private static ExecutorService executor;	
	
	private ArrayList<HttpTask> pendingTasks;
	private ArrayList<HttpTask> activeTasks;// running tasks
	
	private RequestQueue(){
		activeTasks=new ArrayList<HttpTask>();
		pendingTasks=new ArrayList<HttpTask>();
		executor=Executors.newFixedThreadPool(maxThreads);
	}
	
	public static synchronized RequestQueue getInstance(){
		if(instance==null)
			instance=new RequestQueue();
		return instance;
	}
	
	/**从待执行列表中取出一个任务放到执行列表中*/
	private void processQueue(){
		synchronized(this){
			if(pendingTasks.size()>0){//还有要处理的任务
			    HttpTask task=pendingTasks.get(0);
				pendingTasks.remove(0);
				activeTasks.add(task);
				executor.execute(task);	
			}
		}
	}
	
	public HttpTask enqueuePost(RequestHolder holder,String url,String params,HttpCallback callback){
		return enqueue("POST",holder,url, params, callback);
	}
	
	public HttpTask enqueue(String method,RequestHolder holder,String url,String params,HttpCallback callback){
		// For example, url "/a" with params "data=x" gives "/adata=x", which is compared against
		// each task's toString.
		String key=url;
		
		if(params!=null){
			key=key+params;
		}
		
		HttpTask req;
		synchronized(this){
			// 查找待执行列表
			for(HttpTask item : pendingTasks){			
				if(key.equals(item.toString())){
					//如果有，则不执行
					return null;
				}
			}
			
			// 查找活动列表
			for(HttpTask item : activeTasks){
				if(key.equals(item.toString())){
					//如果有，则不执行
					return null;
				}
			}
			
			req = new HttpTask(method,handler,holder,url, params, callback);
			pendingTasks.add(req);
		}
		
		// This size check runs outside the lock, and processQueue starts at most one task per
		// call.
		if(activeTasks.size()<maxThreads)
			processQueue();
		return req;
	}
	
	public void onTaskFinished(Runnable request){
		synchronized(this){		
			if(activeTasks.contains(request)){
				activeTasks.remove(request);			
			}
		}
		processQueue();
	}	
}
