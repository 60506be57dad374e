/*
 * Posted to the task's Handler, it passes the reply's body value to onSuccess, and skips a null
 * callback.
 */
package cn.melvilix.xyou.net;

class SuccessNotifier implements Runnable {
	final HttpTask task;	
	final Object result;	
	
	SuccessNotifier(HttpTask task,  Object result) {
		this.task = task;
		this.result = result;
	}

	@Override
	public void run() {
		if (task.callback!=null){
			task.callback.onSuccess(result);
		}
	}
}
