package cn.melvilix.xyou.view;

/**
 * Posted to hide the loading view when the page load finishes.
 */
class PageFinishedRunnable implements Runnable {
    final ViewWeb.ChromeClient outer;

    PageFinishedRunnable(ViewWeb.ChromeClient client) {
        outer = client;
    }

    @Override
    public void run() {
        outer.viewWeb.activity.hideLoading();
    }
}
