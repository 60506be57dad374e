/*
 * Posted on a 302 reply, it calls onRedirect on the task's callback.
 */
package cn.melvilix.xyou.net;

class RedirectNotifier implements Runnable {
	final HttpTask task;

	RedirectNotifier(HttpTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		task.callback.onRedirect();
	}
}
