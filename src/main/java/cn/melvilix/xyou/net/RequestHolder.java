/*
 * Keeps the tasks one activity has queued, adding each task that RequestQueue accepts and dropping
 * it when that task's run finishes.
 */
package cn.melvilix.xyou.net;

import cn.melvilix.xyou.base.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RequestHolder {

    private List<HttpTask> requests = Collections.synchronizedList(new ArrayList<HttpTask>());


    public RequestHolder(BaseActivity activity) {

    }

    public void request(String url, String params, final HttpCallback callback) {
        // A null result means a task with the same url and params is already pending or running;
        // nothing is recorded, and this callback is never called.
        final HttpTask req = RequestQueue.getInstance().enqueuePost(this, url, params, callback);
        if (req != null) {
            requests.add(req);
        }
    }

    public void request(String method, String url, String params, final HttpCallback callback) {
        final HttpTask req = RequestQueue.getInstance().enqueue(method, this, url, params, callback);
        if (req != null) {
            requests.add(req);
        }
    }

    /**
     * Called from a worker thread while request() adds on the caller's thread; the list is
     * synchronized.
     */
    public void removeTask(HttpTask request) {
        if (requests == null) {
            return;
        }

        if (requests.contains(request)) {
            requests.remove(request);
        }
    }

}
