/*
 * Delayed task from refreshPage that flags GameActivity for a permission recheck on its next
 * resume.
 */
package cn.melvilix.xyou.ui;

class MarkPermissionRunnable implements Runnable {
    final GameActivity activity;

    MarkPermissionRunnable(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.markPermissionCheck();
    }
}
