/*
 * Forwards a click to WebActivity.handleJump with the rightTopBtn entry of the activity's jump
 * data, read at click time.
 */
package cn.melvilix.xyou.ui;

import android.view.View;

class  RightTopBtnListener  implements View.OnClickListener{
        final WebActivity activity;

        @Override
        public void onClick(View view) {
            activity.handleJump(activity.jumpData.data.rightTopBtn);
        }

        RightTopBtnListener(WebActivity activity) {
            this.activity = activity;
        }
    }
