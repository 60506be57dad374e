/*
 * Title bar view that inflates its layout into itself, shows a title and routes the back button to
 * the onClose of the activity last given to setTitle. Until setTitle runs, back clicks do nothing.
 * The bar color can come from a color resource or from a decimal-packed integer.
 */
package cn.melvilix.xyou.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melvilix.xyou.base.BaseActivity;
import cn.xyou.cqsjzzjty.R;

public class ViewTitle  extends RelativeLayout{

	private BaseActivity activity;

	private RelativeLayout titleBg;
	private LinearLayout backBtn;
	private TextView titleText,backText;
	/**
	 * 点击事件
	 */
	private BackClickListener clickListener;

	public ViewTitle(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Passing this as root attaches the layout, which initViews then searches for its
		// children.
		layoutInflater.inflate(R.layout.view_title, this);

		initViews();
	}
	
	/**
	 * 用颜色资源设置标题栏背景颜色
	 * @param resid
	 *			颜色资源id
	 */
	public void setBarColorRes(int resid){
		titleBg.setBackgroundColor(getContext().getResources().getColor(resid));
	}

	/**
	 * 初始化控件
	 */
	private void initViews(){
		/* 初始化点击事件  */
		clickListener = new BackClickListener();

		titleBg = (RelativeLayout) findViewById(R.id.title_bg);
		backBtn = (LinearLayout) findViewById(R.id.back);
		titleText = (TextView) findViewById(R.id.titleTxt);
		backText = (TextView) findViewById(R.id.backTv);

		backBtn.setOnClickListener(clickListener);
	}

	/**
	 * 设置标题栏内容
	 *
	 * @param activity 当前activity对象，点击回调
	 * @param title 要显示的标题
	 */
	public void setTitle(BaseActivity activity, String title) {
		this.activity = activity;

		// A null or empty title shows as empty text.
		title = TextUtils.isEmpty(title) ? "" : title;
		titleText.setText(title);
	}

	/**
	 * 设置标题栏背景颜色
	 *
	 * @param color 按十进制 RRRGGGBBB 编码的颜色
	 */
	public void setBarColor(int color) {
		// Splits the decimal number into three-digit groups: 255128000 gives red 255, green 128
		// and blue 0. Each group should stay within 0 to 255.
		color = Color.rgb(color / 1000000, color / 1000 % 1000, color % 1000);
		titleBg.setBackgroundColor(color);
	}
	
	/**
	 * 
	 * <p>后退按钮点击监听器</p>
	 *
	 */
	class BackClickListener implements OnClickListener{
		@Override
		public void onClick(View view) {
			if (view.getId() == R.id.back) {
				if(activity != null)
					activity.onClose();
			}
		}
	}

}
