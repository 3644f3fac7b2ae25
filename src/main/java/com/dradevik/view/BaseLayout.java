/*
 * A RelativeLayout that wraps a page's content layout with optional shared chrome: a header bar
 * with a hidden bottom tab bar, a loading and error overlay, or both. The type argument picks
 * which of these is inflated. Child views are exposed as public fields for activities to wire up,
 * and fields for parts not inflated stay null. All setButtonTypeAndInfo overloads funnel into one
 * five-argument form that shows either text or an icon on each side of the header. The cart badge
 * is drawn into a fresh bitmap from a count, which can be read from the "shopcar"
 * SharedPreferences.
 */
package com.dradevik.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradevik.R;
import com.dradevik.utils.StringUtils;

public class BaseLayout extends RelativeLayout {

	private static final int HEADER = 0X01;
	private static final int PROGRESS = 0X02;
	private static final int HEADERANDPROGRESS = 0X03;

	public View header_bar;

	public ImageButton ib_header_left;

	public ImageButton ib_header_right;

	public TextView tv_header_left;

	public TextView tv_header_right;

	public TextView head_title;

	public TextView tv_city_header;

	public View progressbg;
	public View bottom_layout;

	public ImageView shopcar_num;
	public LinearLayout ll_home_tab;
	public LinearLayout ll_shop_tab;
	public LinearLayout ll_car_tab;
	public LinearLayout ll_agent_tab;

	public Button btn_refresh;

	public PageLoadingView plv_loading;

	public TextView tv_load_error;

	public TextView tv_des1;

	public TextView tv_des2;

	public View head_left;

	public View head_right;

	protected int shopcar_number_bg;

	public TextView tv_collect_num;

	Bitmap bitmap_bg = null;
	Bitmap newb = null;

	protected DisplayMetrics outMetrics = new DisplayMetrics();

	private Context mContext;

	/**
	 * context must be an Activity, because it is cast to read display metrics. A type of 1 adds
	 * the header, 2 adds the progress overlay, 3 adds both, and any other value adds only the
	 * content.
	 */
	public BaseLayout(Context context, int resId, int type) {
		super(context);
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		this.mContext = context;
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		switch (type) {
		case HEADER:
			setHeaderBar(mInflater);
			break;
		case PROGRESS:
			setProgressBg(mInflater);
			break;
		case HEADERANDPROGRESS:
			setHeaderBar(mInflater);
			setProgressBg(mInflater);
			break;
		default:
			break;
		}
		View content = mInflater.inflate(resId, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// RelativeLayout ignores a rule whose anchor id matches no sibling, so without a header or
		// bottom bar the content fills the layout from the top.
		params.addRule(RelativeLayout.BELOW, R.id.header_bar);
		params.addRule(RelativeLayout.ABOVE, R.id.bottom_bar);
		addView(content, params);
	}

	protected void setHeaderBar(LayoutInflater mInflater) {
		// Inflated with a null root, so the XML root's layout params are dropped and the params
		// below are used instead.
		header_bar = mInflater.inflate(R.layout.header_bar_new, null);
		head_title = (TextView) header_bar.findViewById(R.id.tv_header_middle);
		tv_header_left = (TextView) header_bar.findViewById(R.id.tv_header_left);
		tv_header_right = (TextView) header_bar.findViewById(R.id.tv_header_right);
		ib_header_left = (ImageButton) header_bar.findViewById(R.id.ib_header_left);
		ib_header_right = (ImageButton) header_bar.findViewById(R.id.ib_header_right);
		tv_collect_num = (TextView) header_bar.findViewById(R.id.collect_num);
		head_left = header_bar.findViewById(R.id.ll_header_left);
		head_right = header_bar.findViewById(R.id.ll_header_right);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		addView(header_bar, params);

		// The tab bar is created together with the header but starts GONE, so callers must make it
		// visible themselves.
		bottom_layout = mInflater.inflate(R.layout.bottom_layout, null);
		bottom_layout.setVisibility(View.GONE);
		ll_home_tab = (LinearLayout) bottom_layout.findViewById(R.id.ll_home_tab);
		ll_shop_tab = (LinearLayout) bottom_layout.findViewById(R.id.ll_shop_tab);
		ll_car_tab = (LinearLayout) bottom_layout.findViewById(R.id.ll_car_tab);
		ll_agent_tab = (LinearLayout) bottom_layout.findViewById(R.id.ll_agent_tab);
		shopcar_num = (ImageView) bottom_layout.findViewById(R.id.shopcar_num);
		// drawShopCarNum draws nothing while this is zero, so the badge works only when the header
		// was inflated (type 1 or 3).
		shopcar_number_bg = R.drawable.shopcar_number_bg;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		addView(bottom_layout, lp);
	}

	protected void setProgressBg(LayoutInflater mInflater) {
		progressbg = mInflater.inflate(R.layout.process_page, null);
		// Gives the overlay a fixed id so other views can be positioned relative to it.
		progressbg.setId(R.id.process_page);
		plv_loading = (PageLoadingView) progressbg.findViewById(R.id.plv_loading);
		tv_load_error = (TextView) progressbg.findViewById(R.id.tv_load_error);
		tv_des1 = (TextView) progressbg.findViewById(R.id.tv_des1);
		tv_des2 = (TextView) progressbg.findViewById(R.id.tv_des2);
		btn_refresh = (Button) progressbg.findViewById(R.id.btn_refresh);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.BELOW, R.id.header_bar);
		addView(progressbg, params);
	}

	/**
	 * The shorter overloads pass "" or 0 for any side they leave out, which hides that side.
	 */
	public void setButtonTypeAndInfo(String mLeftText, String mHeaderTitle) {
		setButtonTypeAndInfo(mLeftText, 0, mHeaderTitle, "", 0);
	}

	public void setButtonTypeAndInfo(int mLeftID, String mHeaderTitle) {
		setButtonTypeAndInfo("", mLeftID, mHeaderTitle, "", 0);
	}

	public void setButtonTypeAndInfo(String mLeftText, String mHeaderTitle, String mRightText) {
		setButtonTypeAndInfo(mLeftText, 0, mHeaderTitle, mRightText, 0);
	}

	public void setButtonTypeAndInfo(String mLeftText, String mHeaderTitle, int mRightID) {
		setButtonTypeAndInfo(mLeftText, 0, mHeaderTitle, "", mRightID);
	}

	public void setButtonTypeAndInfo(int mLeftID, String mHeaderTitle, int mRightID) {
		setButtonTypeAndInfo("", mLeftID, mHeaderTitle, "", mRightID);
	}

	public void setButtonTypeAndInfo(int mLeftID, String mHeaderTitle, String mRightText) {
		setButtonTypeAndInfo("", mLeftID, mHeaderTitle, mRightText, 0);
	}

	/**
	 * Does nothing when no header was inflated. On each side, text takes priority over an icon id.
	 * For example, ("", iconId, "Title", "Save", 0) shows the left icon, the title and the right
	 * text.
	 */
	public void setButtonTypeAndInfo(String mLeftText, int mLeftID, String mHeaderTitle, String mRightText, int mRightID) {
		if (head_left != null) {

			if (StringUtils.isNullOrEmpty(mLeftText) && mLeftID == 0) {
				head_left.setVisibility(View.GONE);
			} else if (!StringUtils.isNullOrEmpty(mLeftText)) {
				head_left.setVisibility(View.VISIBLE);
				tv_header_left.setText(mLeftText);
				tv_header_left.setVisibility(View.VISIBLE);
				ib_header_left.setVisibility(View.GONE);
			} else if (mLeftID != 0) {
				head_left.setVisibility(View.VISIBLE);
				tv_header_left.setVisibility(View.GONE);
				ib_header_left.setVisibility(View.VISIBLE);
				ib_header_left.setImageResource(mLeftID);
			}

			if (StringUtils.isNullOrEmpty(mHeaderTitle)) {
				head_title.setVisibility(View.GONE);
			} else {
				head_title.setVisibility(View.VISIBLE);
				head_title.setText(mHeaderTitle);
			}

			if (StringUtils.isNullOrEmpty(mRightText) && mRightID == 0) {
				head_right.setVisibility(View.GONE);
			} else if (!StringUtils.isNullOrEmpty(mRightText)) {
				head_right.setVisibility(View.VISIBLE);
				tv_header_right.setText(mRightText);
				tv_header_right.setVisibility(View.VISIBLE);
				ib_header_right.setVisibility(View.GONE);
			} else if (mRightID != 0) {
				head_right.setVisibility(View.VISIBLE);
				tv_header_right.setVisibility(View.GONE);
				ib_header_right.setVisibility(View.VISIBLE);
				ib_header_right.setImageResource(mRightID);
			}
		}
	}

	/**
	 * Needs the header inflated, because tv_collect_num is assigned only in setHeaderBar.
	 */
	public void setCollectNum(String num) {
		if (TextUtils.isEmpty(num)) {
			tv_collect_num.setVisibility(View.GONE);
		} else {
			tv_collect_num.setVisibility(View.VISIBLE);
			tv_collect_num.setText(num);
		}
	}

	public void refreshShopCarNum() {
		SharedPreferences sp = mContext.getSharedPreferences("shopcar", Context.MODE_PRIVATE);
		// Defaults to 0 when nothing is stored, which hides the badge.
		int shopcarnum = sp.getInt("num", 0);
		drawShopCarNum(shopcarnum);
	}

	public void drawShopCarNum(int shopcarnum) {
		if (shopcar_number_bg != 0 && shopcar_number_bg != 0) {
			// Sizes scale with scaledDensity. At 2.0 the bitmap is 66x66 px, the text is 24 px,
			// the baseline is at y 30 and the start x is 14.
			float x = 7 * outMetrics.scaledDensity;
			bitmap_bg = ((BitmapDrawable) getResources().getDrawable(shopcar_number_bg)).getBitmap();
			// A new bitmap is allocated on every call; the background is drawn unscaled at its
			// top-left corner.
			newb = Bitmap.createBitmap((int) (33 * outMetrics.scaledDensity), (int) (33 * outMetrics.scaledDensity), Config.ARGB_8888);
			Canvas canvasTemp = new Canvas(newb);
			canvasTemp.drawBitmap(bitmap_bg, 0, 0, null);
			Paint p = new Paint();
			p.setAntiAlias(true);
			p.setFakeBoldText(true);
			p.setTextSize(12 * outMetrics.scaledDensity);
			p.setARGB(255, 255, 255, 255);
			// shift the text left a little for wider numbers
			if (shopcarnum > 0 && shopcarnum < 10) {
				canvasTemp.drawText(shopcarnum + "", x, 15 * outMetrics.scaledDensity, p);
			} else if (shopcarnum < 1000 && shopcarnum >= 10) {
				canvasTemp.drawText(shopcarnum + "", x - 4, 15 * outMetrics.scaledDensity, p);
			} else {
				canvasTemp.drawText(shopcarnum + "", x - 3, 15 * outMetrics.scaledDensity, p);
			}
			shopcar_num.setImageBitmap(newb);
			// A count of zero hides the badge even though its bitmap was just set.
			if (shopcarnum == 0) {
				shopcar_num.setVisibility(View.GONE);
			} else {
				shopcar_num.setVisibility(View.VISIBLE);
			}
		}
	}
}
