/*
 * HttpTask hands a success body, an error code or a redirect to these methods on its Handler's
 * thread.
 */
package cn.melvilix.xyou.net;

 public interface HttpCallback{
    void onSuccess(Object result);
    void onError(int errCode, String errMsg, HttpTask request);
    void onRedirect();
}
