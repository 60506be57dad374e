/*
 * Posted to the task's Handler, it passes an error code and message to the task's callback, and
 * does nothing when that callback is null.
 */
package cn.melvilix.xyou.net;

class ErrorNotifier implements Runnable {
	final HttpTask task;	
	final int code;
	final String message;
	final HttpTask request;
	
	ErrorNotifier(HttpTask task, int code, String message, HttpTask request) {
		this.task = task;
		this.code=code;
		this.message=message;
		this.request=request;
	}

	@Override
	public void run() {
		if (task.callback!=null){
			task.callback.onError(code,message,request);
		}		
	}
}
