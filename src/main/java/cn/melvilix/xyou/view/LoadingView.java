/*
 * Adds a full-screen loading overlay to the activity the first time it is shown and drives a
 * progress bar whose width is a percentage of the screen width. Three overlay layers each have a
 * touch listener that swallows touches only when the shared state field holds that layer's number,
 * from 1 to 3. hide resets state to 0, so none of the layers block input.
 */
package cn.melvilix.xyou.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.melvilix.xyou.base.BaseActivity;
import cn.melvilix.xyou.config.AppConfig;
import cn.xyou.cqsjzzjty.R;

public class LoadingView {
    private BaseActivity activity;
    private boolean inflated; //载入标记，避免多次载入
    private boolean hidden;
    private ImageView progressImage;
    private RelativeLayout firstInterrupt;
    private RelativeLayout secondInterrupt;
    private RelativeLayout thirdInterrupt;
    /**
     * Read by the three interrupt touch listeners; 0 means no overlay consumes touches.
     */
    int state;

    public LoadingView(BaseActivity act) {
        activity = act;
    }

    private void inflateLoadingView() {
        View mView = LayoutInflater.from(activity).inflate(R.layout.view_zk_loading, null);
        progressImage = (ImageView)mView.findViewById(R.id.imgProgress);
        firstInterrupt = (RelativeLayout)mView.findViewById(R.id.firstInterrupt);
        secondInterrupt = (RelativeLayout)mView.findViewById(R.id.secondInterrupt);
        thirdInterrupt = (RelativeLayout)mView.findViewById(R.id.thirdInterrupt);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                                                          RelativeLayout.LayoutParams.MATCH_PARENT);
        activity.addContentView(mView, params);
        inflated = true;

        //state为1时消费点击事件
        firstInterrupt.setOnTouchListener(new FirstInterruptTouchListener(this));

        //state为2时消费点击事件
        secondInterrupt.setOnTouchListener(new SecondInterruptTouchListener(this));

        //state为3时消费点击事件
        thirdInterrupt.setOnTouchListener(new ThirdInterruptTouchListener(this));
    }

    public void hide() {
        state = 0;
        if(progressImage != null) {
            hidden = true;
            progressImage.clearAnimation();
            progressImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Must be called before setProgress, which needs the inflated progress image; it restarts the
     * bar at width 0.
     */
    public void show() {
        if(!inflated) inflateLoadingView();
        progressImage.setVisibility(View.VISIBLE);
        setProgress(0);
    }

    public void setProgress(int progress) {
        int screenWidth = AppConfig.screenWidth;
        ViewGroup.LayoutParams layoutParams = progressImage.getLayoutParams();
        // Width is screenWidth × progress / 100, truncated: with a screen width of 1080, progress
        // 33 gives 356 and progress 100 gives the full 1080.
        layoutParams.width= (int) (1.0*(screenWidth*progress)/100);
        progressImage.setLayoutParams(layoutParams);
    }

}
