/*
 * Loads a payment page from the url extra in a WebView with back, forward and refresh-or-stop
 * controls, then leaves for PayStatusActivity carrying the trade_id extra. The header's right
 * button and the hardware back key both call gotoPayStatus, which also finishes this activity.
 * WebViewC keeps every link inside the view and shows a loading dialog while a page loads. When a
 * page finishes, it syncs the navigation buttons and clears isLoading, which decides whether the
 * refresh button stops or reloads.
 */
package com.dradevik.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.Toast;

import com.dradevik.R;
import com.dradevik.utils.Utils;

public class WapPayActivity extends BaseActivity {
	private String url;
	
	ImageButton back_btn,forward_btn,refresh_btn;
	
	/**
	 * True between onPageStarted and onPageFinished; while it is set the refresh button stops
	 * loading, otherwise it reloads.
	 */
	boolean isLoading = true;
	
	Drawable cancel_d,refresh_d;
	
	String trade_id;
	
	private WebView wapView;
	
	Dialog dialog = null;
	
	/**
	 * Runs after setView, since findViewById needs the inflated layout; back starts disabled until
	 * a finished page has history.
	 */
	public void initView() {
		back_btn = (ImageButton) findViewById(R.id.ctrlbar_back);
		back_btn.setOnClickListener(this);
		back_btn.setEnabled(false);
		forward_btn = (ImageButton) findViewById(R.id.ctrlbar_forward);
		forward_btn.setOnClickListener(this);
		refresh_btn = (ImageButton) findViewById(R.id.ctrlbar_refresh);
		refresh_btn.setOnClickListener(this);
		refresh_d = getResources().getDrawable(R.drawable.wappay_ctrlbar_reload);
		cancel_d = getResources().getDrawable(R.drawable.wappay_ctrlbar_reload_cancel);
	}

	@Override
	protected void handleHeaderEvent(int mode) {
		super.handleHeaderEvent(mode);
		switch(mode){
			case HEAD_RIGHT:
				gotoPayStatus();
				break;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.ctrlbar_back:
				// With no history the button is only disabled, so a press never leaves the page.
				if (wapView.canGoBack())
					wapView.goBack();
				else
					back_btn.setEnabled(false);
				break;
			case R.id.ctrlbar_forward:
				if (wapView.canGoForward())
					wapView.goForward();
				else
					forward_btn.setEnabled(false);
				break;
			case R.id.ctrlbar_refresh:
				if (isLoading)
					wapView.stopLoading();
				else
					wapView.reload();
				break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key never steps back through page history; it always leaves for the payment
		// status screen and is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			gotoPayStatus();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.wappay_layout,LAYOUT_TYPE_HEADER);
		setTitle("支付宝支付","完成");
		wapView = (WebView)findViewById(R.id.wapView);
		trade_id = getIntent().getStringExtra("trade_id");
		url = getIntent().getStringExtra("url");
		initView();
		Toast.makeText(this, "加载时间较长，请耐心等候...", Toast.LENGTH_SHORT).show();
		// The later setCacheMode call replaces this one, so LOAD_DEFAULT is in effect.
		wapView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		wapView.getSettings().setDomStorageEnabled(true);
		wapView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		// 1024*1024*8 is 8388608 bytes.
		wapView.getSettings().setAppCacheMaxSize(1024*1024*8);
		wapView.getSettings().setAllowFileAccess(true);
		wapView.getSettings().setAppCacheEnabled(true);
		wapView.getSettings().setJavaScriptEnabled(true);
		wapView.getSettings().setSupportZoom(true);
		// Exceptions from enabling zoom controls are printed and ignored, so the page still loads.
		try{
			wapView.getSettings().setBuiltInZoomControls(true);
		}catch(RuntimeException e){
			e.printStackTrace();
		}
		wapView.setWebViewClient(new WebViewC());
		wapView.loadUrl(url);
	}
	
	class WebViewC extends WebViewClient {
		private int index = 0;
		/**
		 * Loading the url in the same view and returning true keeps all navigation inside this
		 * activity.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			isLoading = true;
			refresh_btn.setImageDrawable(cancel_d);
			// The dialog is created on the first page start and shown again on later ones if
			// hidden.
			if (dialog==null) {
				dialog = Utils.showProcessDialog(mContext);
			} else if (!dialog.isShowing()) {
				try {
					dialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (dialog!=null && dialog.isShowing())
				dialog.dismiss();
			// Button states follow the view's history after each page load.
			if (wapView.canGoBack()) back_btn.setEnabled(true);
			else back_btn.setEnabled(false);
			if (wapView.canGoForward()) forward_btn.setEnabled(true);
			else forward_btn.setEnabled(false);
			isLoading = false;
			refresh_btn.setImageDrawable(refresh_d);
		}
	}
	
	public void gotoPayStatus() {
		// Both exit paths end here, passing only the trade id.
		Intent intent = new Intent(this,PayStatusActivity.class);
		intent.putExtra("trade_id", trade_id);
		startActivity(intent);
		finish();
	}
	
}
