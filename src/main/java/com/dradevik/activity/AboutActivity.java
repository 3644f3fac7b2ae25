/*
 * Shows a page in a WebView, chosen by the "label" extra. "about_us" and "statement" fetch HTML
 * from /Mobile_Index/Page. "web_description" shows HTML passed in the "web" extra. "deliver"
 * fetches from /Mobile_Order/Express and loads the returned data as a URL. Both AsyncTasks show a
 * progress dialog, parse status, message and data on a background thread into the activity's
 * fields, and pass data to the WebView only when status is 1.
 */
package com.dradevik.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import com.dradevik.R;
import com.dradevik.net.LoadDataFromJson;
import com.dradevik.utils.Utils;

import java.util.HashMap;

import org.json.JSONObject;

public class AboutActivity extends BaseActivity {
	WebView webview;
	/**
	 * The default is overwritten in onCreate with the extra.
	 */
	String label="about_us";
	String message="发送失败";
	/**
	 * Payload of the last response: HTML for RequestDataAsy, a URL for RequestDataAsy2.
	 */
	String data="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.about, LAYOUT_TYPE_HEADER);
		webview=(WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		
		// The launching intent must carry extras with a "label" string, or the equals call below
		// has nothing to compare. An unknown label sets no title and loads nothing.
		label=getIntent().getExtras().getString("label");
		if(label.equals("about_us")){
			setTitle("返回","关于我们","");
			// display() sends the current label as a request parameter, so the server picks the
			// page by the same label.
			display();
			setCurrentTab(3);
		}else if(label.equals("web_description")){
			String web=getIntent().getStringExtra("web");
			setTitle("返回",getIntent().getStringExtra("title"),"");
			// The HTML comes straight from the intent, with no network request and a null base
			// URL.
			webview.loadDataWithBaseURL(null, web, "text/html", "UTF-8", null);
			setCurrentTab(0);
		}else if(label.equals("statement")){
			setTitle("返回","免责声明","");
			display();
			setCurrentTab(3);
		}else if(label.equals("deliver")){
			setTitle("返回","物流查询","");
			displayExpress();
			setCurrentTab(3);
		}
		
	}
	@Override
	protected void handleHeaderEvent(int mode) {
		super.handleHeaderEvent(mode);
		if(mode==HEAD_LEFT){
			finish();
		}
	}
	private void display(){
		HashMap<String, String> map=new HashMap<String, String>();
		map.put("method_name", "/Mobile_Index/Page");
		map.put("label", label);
		// doInBackground reads only params[0], so exactly one map is passed.
		new RequestDataAsy().execute(map);
	}
	private void displayExpress(){
		HashMap<String, String> map=new HashMap<String, String>();
		map.put("method_name", "/Mobile_Order/Express");
		// Needs an "order_id" extra; the label alone is not enough for this branch.
		map.put("order_id", getIntent().getExtras().getString("order_id"));
		new RequestDataAsy2().execute(map);
	}
	
	class RequestDataAsy extends AsyncTask<HashMap<String, String>, Void, Integer> {
		Dialog dialog=null; 
		@Override
		protected void onPostExecute(Integer result) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// The Integer is unboxed here. Any status other than 1, including the 0 set on
			// failure, leaves the WebView unchanged.
			if(result==1){
				webview.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
			}
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Dismissing the dialog, for example with the back key, cancels the task through the
			// listener. A cancelled AsyncTask then skips onPostExecute.
			dialog = Utils.showProcessDialog(mContext);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					RequestDataAsy.this.cancel(true);	
				}
			});
		}
		@Override
		protected Integer doInBackground(
				HashMap<String, String>... params) {
			// 0 is the failure value returned when params[0] is null or anything throws.
			int status=0;
			try {
				HashMap<String, String> map = params[0];
				if (map == null) {
					return status;
				}
				// Blocking network call, which is why it runs in doInBackground.
				String json = LoadDataFromJson.getString(map);
				Log.i("aa", "json--"+json);
				JSONObject jsonObject = new JSONObject(json);
				// Keys are read in order: status, message, data. If "data" is missing, status may
				// already be 1 when the JSONException is thrown.
				status=jsonObject.getInt("status");
				message=jsonObject.getString("message");
				data=jsonObject.getString("data");
				Log.i("aa", "data"+data);
			}catch (Exception e) {
				e.printStackTrace();
				// Resets status so that a response read only partly, such as status 1 without
				// "data", is not treated as success.
				status=0;
			}
			return status;
		}
	}
	/**
	 * Same flow as RequestDataAsy, except the returned data is loaded as a URL.
	 */
	class RequestDataAsy2 extends AsyncTask<HashMap<String, String>, Void, Integer> {
		Dialog dialog=null; 
		@Override
		protected void onPostExecute(Integer result) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if(result==1){
				// Here data is a page address, not HTML content.
				webview.loadUrl(data);
			}
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					RequestDataAsy2.this.cancel(true);	
				}
			});
		}
		@Override
		protected Integer doInBackground(
				HashMap<String, String>... params) {
			int status=0;
			try {
				HashMap<String, String> map = params[0];
				if (map == null) {
					return status;
				}
				String json = LoadDataFromJson.getString(map);
				Log.i("aa", "json--"+json);
				JSONObject jsonObject = new JSONObject(json);
				status=jsonObject.getInt("status");
				message=jsonObject.getString("message");
				data=jsonObject.getString("data");
				Log.i("aa", "data"+data);
			}catch (Exception e) {
				e.printStackTrace();
				status=0;
			}
			return status;
		}
	}
}
