package com.dradevik.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.dradevik.R;

/**
 * 商品描述: shows the HTML of the "content" extra, with a back header.
 */
public class DataDetailViewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.data_detail_view, LAYOUT_TYPE_HEADER);
		setTitle("返回", "商品描述", "");
		WebView wv_content = (WebView) findViewById(R.id.wv_content);
		wv_content.loadDataWithBaseURL(null, getIntent().getStringExtra("content"), "text/html", "UTF-8", null);
		setCurrentTab(0);
	}
}
