/*
 * Runnable that, when run, hides the activity's loading view through the chrome client's ViewWeb.
 */
package cn.melvilix.xyou.view;

class PageFinishedRunnable implements Runnable {
    final ViewWeb.ChromeClient client;

    PageFinishedRunnable(ViewWeb.ChromeClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        client.viewWeb.activity.hideLoading();
    }
}
