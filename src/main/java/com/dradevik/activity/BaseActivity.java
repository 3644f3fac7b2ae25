/*
 * Base for the app's activities: builds the screen either from a plain layout or wrapped in
 * BaseLayout, which supplies the header, progress overlay and bottom tab views. Header, tab and
 * refresh clicks are all routed to this activity's onClick, which turns tab clicks into
 * handleTabClick and header clicks into handleHeaderEvent(HEAD_LEFT or HEAD_RIGHT) for subclasses
 * to override. It also finishes on an exit broadcast, tracks whether it is in front for toasts,
 * and wraps launches so they go through a parent activity when there is one and play slide
 * animations. setView must run before setTitle or the progress methods, which use baseLayout
 * directly.
 */
package com.dradevik.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.dradevik.DradeVikConstants;
import com.dradevik.MyApplication;
import com.dradevik.R;
import com.dradevik.utils.StringUtils;
import com.dradevik.utils.Utils;
import com.dradevik.view.BaseLayout;

/**
 * 所有Activity的基类
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener,
		DradeVikConstants {
	
	protected final static int LAYOUT_TYPE_NORMAL = 0;  //无标题栏
	protected final static int LAYOUT_TYPE_HEADER = 1;  //标题栏
	protected final static int LAYOUT_TYPE_PROGRESS = 2;  //进度条
	protected final static int LAYOUT_TYPE_HEADER_PROGRESS = 3;  //标题栏和进度条
	
	/**
	 * Has the same value as LAYOUT_TYPE_HEADER, so setView builds the same layout for either
	 * constant.
	 */
	protected final static int LAYOUT_TYPE_HEADER_BOTTOM = 1;  //标题栏+底部TAB


	
	/** 标题栏左按钮 */
	public static final int HEAD_LEFT = 0;
	/** 标题栏右按钮 */
	public static final int HEAD_RIGHT = 1;

	protected BaseLayout baseLayout;
	protected LayoutInflater mInflater;
	/**
	 * Defaults to LAYOUT_TYPE_HEADER and changes only through setActivityType; onResume reads it
	 * to decide whether to push this activity to mApp.
	 */
	protected byte activityType = LAYOUT_TYPE_HEADER;

	/**
	 * True between onResume and onPause; passed to Utils.toast with each message.
	 */
	protected boolean mIsFront = false;
	
	/** 广播监听退出APP */
	private BroadcastReceiver mExitAppReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	// -----------------------------底部Tab---------------------------------------
	protected int currentTab = -1;



	protected MyApplication mApp;
	protected Context mContext;
	{
		// The instance initializer runs before any constructor body, so mContext and mApp are set
		// before onCreate.
		mContext = this;
		mApp = MyApplication.getSelf();
	}

	protected void setView(int layoutResID, int layoutType) {
		switch (layoutType) {
		case LAYOUT_TYPE_NORMAL:
			setContentView(layoutResID);
			break;
		default:
			// Every non-zero type, including the header and progress types, goes through
			// BaseLayout, which receives the type and builds the matching header and overlay.
			baseLayout = new BaseLayout(this, layoutResID, layoutType);
			setContentView(baseLayout);
			break;
		}
		// baseLayout stays null for LAYOUT_TYPE_NORMAL, so no listeners are set and findViewById
		// searches the plain content view.
		if (baseLayout != null) {
			if (baseLayout.head_right!=null) {
				baseLayout.head_right.setOnClickListener(this);
				baseLayout.tv_header_left.setOnClickListener(this);
				baseLayout.ib_header_left.setOnClickListener(this);
			}
			if (baseLayout.head_left!=null) {
				baseLayout.head_left.setOnClickListener(this);
				baseLayout.tv_header_right.setOnClickListener(this);
				baseLayout.ib_header_right.setOnClickListener(this);
			}
			
			// The tab views and tv_collect_num are wired without the null checks used for the
			// header views.
			baseLayout.ll_home_tab.setOnClickListener(this);
			baseLayout.ll_shop_tab.setOnClickListener(this);
			baseLayout.ll_car_tab.setOnClickListener(this);
			baseLayout.ll_agent_tab.setOnClickListener(this);
			baseLayout.tv_collect_num.setOnClickListener(this);
		}
	}


	/** 显示底部Tab并禁用当前选中的Tab，需在setView()之后调用 */
	protected void setCurrentTab(int currentTabIndex) {
		// Enables every tab, then disables the one at currentTabIndex (0 home, 1 shop, 2 car, 3
		// agent) so the current tab can't be tapped again; any other index leaves all four
		// enabled.
		if (baseLayout != null) {
			if (baseLayout.bottom_layout != null) {
				baseLayout.bottom_layout.setVisibility(View.VISIBLE);

				baseLayout.ll_home_tab.setEnabled(true);
				baseLayout.ll_shop_tab.setEnabled(true);
				baseLayout.ll_car_tab.setEnabled(true);
				baseLayout.ll_agent_tab.setEnabled(true);
				
				switch (currentTabIndex) {
				case 0:
					baseLayout.ll_home_tab.setEnabled(false);
					break;
				case 1:
					baseLayout.ll_shop_tab.setEnabled(false);
					break;
				case 2:
					baseLayout.ll_car_tab.setEnabled(false);
					break;
				case 3:
					baseLayout.ll_agent_tab.setEnabled(false);
					break;
				default:
					break;
				}
			} 
		}
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// mContext is set to this by the instance initializer, so this runs unless a subclass
		// reassigns mContext first; onDestroy uses the same check so the unregister matches this
		// register.
		if (mContext == this) {
			super.onCreate(savedInstanceState);
			Utils.isNetworkAvailable(this);
			mInflater = getLayoutInflater();
			registerReceiver(mExitAppReceiver, new IntentFilter("com.soufun.xinfang.app.intent.action.EXIT_APP"));
		}
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		mIsFront = true;
		if (activityType == LAYOUT_TYPE_NORMAL) {
			// Only LAYOUT_TYPE_NORMAL activities are pushed here, while onDestroy calls mApp.pull
			// for every activity.
			mApp.push(this);
		}
		// Runs on each resume, so changes made while another screen was in front are shown on
		// return.
		refreshShopCarNum();
	}

	
	public void refreshShopCarNum(){
		if (baseLayout!=null) {
			baseLayout.refreshShopCarNum();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mIsFront = false;
	}
	
	
	/**
	 * Indexes match setCurrentTab: 0 main tab, 1 shop list, 2 shop car, 3 more screen.
	 */
	public void handleTabClick(int tabIndex) {
		Intent intent = new Intent();
		switch (tabIndex) {
		case 0:
			intent.setClass(mContext, MainTabActivity.class);
			break;
		case 1:
			intent.setClass(mContext, ShopListActivity.class);
			break;
		case 2:
			intent.setClass(mContext, ShopCarActivity.class);
			break;
		case 3:
			intent.setClass(mContext, MoreActivity.class);
			break;
		default:
			break;
		}
		startActivityForAnima(intent);
	}
	
	/**
	 * 点击事件分发：底部Tab、标题栏按钮及刷新按钮，其余交给handleHeaderEvent()
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_home_tab:
			handleTabClick(0);
			break;
		case R.id.ll_shop_tab:
			handleTabClick(1);
			break;
		case R.id.ll_car_tab:
			handleTabClick(2);
			break;
		case R.id.ll_agent_tab:
			handleTabClick(3);
			break;

		case R.id.ll_header_left:
		case R.id.tv_header_left:
		case R.id.ib_header_left:
			handleHeaderEvent(HEAD_LEFT);
			break;
		case R.id.ll_header_right:
		case R.id.tv_header_right:
		case R.id.ib_header_right:
			handleHeaderEvent(HEAD_RIGHT);
			break;
			
		case R.id.btn_refresh:
			handleOnClickProgress();
			break;

		default:
			// Any other clicked id goes straight to handleHeaderEvent, so subclasses can react to
			// their own views by id there.
			handleHeaderEvent(v.getId());
			break;
		}
	}

	// -----------------------------页面Progress--------------------------------
	protected void onPreExecuteProgress() {
		// Start state for a load: overlay and loading view shown, error text and refresh button
		// hidden but still taking space.
		baseLayout.progressbg.setVisibility(View.VISIBLE);
		baseLayout.plv_loading.setVisibility(View.VISIBLE);
		baseLayout.tv_load_error.setVisibility(View.INVISIBLE);
		baseLayout.btn_refresh.setVisibility(View.INVISIBLE);
	}

	public void onExecuteProgressNoData() {
		baseLayout.plv_loading.setVisibility(View.GONE);
		baseLayout.btn_refresh.setVisibility(View.GONE);
		baseLayout.tv_load_error.setVisibility(View.VISIBLE);
		baseLayout.tv_load_error.setText("暂无数据！");
	}

	public void onExecuteProgressNoData(String des1, String des2) {
		baseLayout.plv_loading.setVisibility(View.GONE);
		baseLayout.btn_refresh.setVisibility(View.GONE);
		baseLayout.tv_load_error.setVisibility(View.GONE);
		baseLayout.tv_des1.setVisibility(View.VISIBLE);
		baseLayout.tv_des1.setText(des1);
		baseLayout.tv_des2.setVisibility(View.VISIBLE);
		baseLayout.tv_des2.setText(des2);
	}

	protected void onExecuteProgressError() {
		// Stops the loading animation and fades the refresh button and error text in over 500 ms;
		// only when the fade ends are they made VISIBLE and the button's click routed to onClick,
		// which leads to handleOnClickProgress.
		baseLayout.plv_loading.stopAnimation();
		AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);
		alphaAnim.setDuration(500);
		baseLayout.btn_refresh.startAnimation(alphaAnim);
		baseLayout.tv_load_error.startAnimation(alphaAnim);
		alphaAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				baseLayout.btn_refresh.setVisibility(View.VISIBLE);
				baseLayout.btn_refresh.setOnClickListener(BaseActivity.this);
				baseLayout.tv_load_error.setVisibility(View.VISIBLE);
			}
		});
	}

	protected void onPostExecuteProgress() {
		// Fades the overlay from opaque to clear over 400 ms and sets it GONE only at the end, so
		// it keeps covering the content during the fade.
		AlphaAnimation alphaAnim = new AlphaAnimation(1, 0);
		alphaAnim.setDuration(400);
		baseLayout.progressbg.startAnimation(alphaAnim);
		alphaAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				baseLayout.progressbg.setVisibility(View.GONE);

			}
		});
	}

	/**
	 * The refresh button ends up here; this default only resets the overlay to its loading state.
	 */
	protected void handleOnClickProgress() {
		onPreExecuteProgress();
	}


	// -------------------------End页面Progress-------------------------------

	protected void handleHeaderEvent(int key) {
		// The left header button closes the screen and other keys do nothing here, so subclasses
		// handle HEAD_RIGHT and their own ids and call super to keep the back behavior.
		switch (key) {
		case HEAD_LEFT:
			exit();
			break;
		default:
			break;
		}
	}
	
	protected void setActivityType(byte type) {
		activityType = type;
	}
	
	protected boolean isCanSearch() {
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			// 搜索键总是被消费
			isCanSearch();
			// The search key is always consumed and never reaches the default handling;
			// isCanSearch's return value is not read.
			return true;
		}

		// A first back press in an activity that has a parent is handed to that parent; key
		// repeats and activities without a parent take the default path.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Activity parent = getParent();
			if (parent != null) {
				return parent.onKeyDown(keyCode, event);
			}
		}

		return super.onKeyDown(keyCode, event);
	}
	
	
	@Override
	public void finish() {
		super.finish();
		// Every finish, including the header back button and the exit broadcast, plays the
		// right-slide transition.
		overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
	}
	
	private void exit() {
		finish();
	}

	@Override
	public void onDestroy() {
		if (mContext == this) {
			unregisterReceiver(mExitAppReceiver);
		}
		if (mApp != null) {
			// pull runs for every activity, whether or not onResume pushed it.
			mApp.pull((Activity) mContext);
		}
		super.onDestroy();
	}
	
	
	// ------------------------------------公共区域--------------------------------------
	/** Toast提示消息 */
	protected void toast(String text) {
		// Null or empty text shows nothing; the resource-id overloads always call Utils.toast.
		if (!StringUtils.isNullOrEmpty(text)) {
			Utils.toast(mContext, text, mIsFront);
		}
	}

	protected void toast(int resid) {
		Utils.toast(mContext, resid, mIsFront);
	}
	
	protected void toast(String text, int duration) {
		if (!StringUtils.isNullOrEmpty(text)) {
			Utils.toast(mContext, text, mIsFront, duration);
		}
	}

	protected void toast(int resid, int duration) {
		Utils.toast(mContext, resid, mIsFront, duration);
	}
	
	/**
	 * 检查新版本并更新
	 */
	protected void checkForUpDate() {
		mApp.getUpdateManager().checkForUpDate();
	}
	
	// ------------------------------------自定义方法--------------------------------------
	
	protected void startActivityForResultAndAnima(Intent intent, int requestCode) {
		startActivityForResultAndAnima(intent, requestCode, null);
	}
	
	protected void startActivityForAnima(Intent intent) {
		startActivityForAnima(intent, null);
	}
	
	protected void startActivityForResultAndAnima(Intent intent, int requestCode, Activity activity) {
		if (intent != null) {
			// Whatever is passed as activity is replaced by getParent(): with a parent, the launch
			// and animation run through it and the result goes to the parent's onActivityResult;
			// otherwise they run through this activity.
			activity = getParent();
			if (activity != null) {
				activity.startActivityForResult(intent, requestCode);
				activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			} else {
				startActivityForResult(intent, requestCode);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		}
	}
	
	protected void startActivityForAnima(Intent intent, Activity activity) {
		if (intent != null) {
			activity = getParent();
			if (activity != null) {
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			} else {
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		}
	}

	public View findViewById(int id) {
		// Searches baseLayout when present, so ids inside the wrapped layout resolve; otherwise
		// falls back to the normal content view.
		return baseLayout != null ? baseLayout.findViewById(id) : super
				.findViewById(id);
	}
	
	public void setTitle(String title) {
		baseLayout.setButtonTypeAndInfo("", title, "");
	}
	
	public void setTitle(String title, String buttonTitle) {
		baseLayout.setButtonTypeAndInfo("", title, buttonTitle);
	}
	public void setTitle(int leftIconId, String title, int rightIconId) {
		baseLayout.setButtonTypeAndInfo(leftIconId, title, rightIconId);
	}
	public void setTitle(int leftIconId, String title) {
		baseLayout.setButtonTypeAndInfo(leftIconId, title, 0);
	}
	public void setTitle(String leftText,String title,int rightIconId){
		baseLayout.setButtonTypeAndInfo(leftText, title, rightIconId);
	}
	
	public void setTitle(int leftIconId,String title,int rightIconId,boolean b){
		baseLayout.setButtonTypeAndInfo(leftIconId, title, rightIconId);
	}
	
	public void setTitle(int leftIconId, String title, String rightText) {
		baseLayout.setButtonTypeAndInfo(leftIconId, title, rightText);
	}
	
	public void setTitle( String leftText, String title, String rightText) {
		baseLayout.setButtonTypeAndInfo( leftText, title, rightText);
	}
	
	public void setCollectNum(String num){
		baseLayout.setCollectNum(num);
	}
	
	public static boolean isLogin(Context context){
		boolean islogin=false;
		// Logged in means the "u" entry in the private "httphead" preferences is non-empty; a
		// missing entry counts as logged out.
		String name=context.getSharedPreferences("httphead", Context.MODE_PRIVATE).getString("u", "");
		if(!"".equals(name)){
			islogin=true;
		}
		return islogin;
	}
}
