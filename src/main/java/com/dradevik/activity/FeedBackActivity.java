/*
 * Sends user feedback to the server. The header's right button checks that the content field is
 * not empty, then display() builds a request with the comments and the optional contact, and
 * RequestDataAsy posts it in the background. The background step copies status and message from
 * the JSON reply into the shared message field. onPostExecute closes the progress dialog and shows
 * that message whatever the status is.
 */
package com.dradevik.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.dradevik.R;
import com.dradevik.net.LoadDataFromJson;
import com.dradevik.utils.Utils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedBackActivity extends BaseActivity {
	EditText phone_edit, content_edit;
	/**
	 * Shown when no server message was read; an exception sets it back to this text.
	 */
	String message = "发送失败";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.feedback, LAYOUT_TYPE_HEADER);
		setTitle("返回", "意见反馈", "提交");
		initView();
		setCurrentTab(3);
	}
	
	public void initView(){
		phone_edit = (EditText) findViewById(R.id.phone_edit);
		content_edit = (EditText) findViewById(R.id.content_edit);
		
	}
	
	@Override
	protected void handleHeaderEvent(int mode) {
		super.handleHeaderEvent(mode);
		
		if (mode == HEAD_RIGHT) {
			// Only the content is required; an empty contact field is still sent.
			if (TextUtils.isEmpty(content_edit.getText().toString()))
				Toast.makeText(this, "亲，请填写内容再提交", Toast.LENGTH_SHORT).show();
			else
				display();
		}
	}
	
	private void display(){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("method_name", "/Mobile_Index/Feedback");
		map.put("comments", content_edit.getText().toString());
		map.put("contact", phone_edit.getText().toString());
		
		new RequestDataAsy().execute(map);
	}
	
	class RequestDataAsy extends AsyncTask<HashMap<String,String>,Void,Integer>
	{
		Dialog dialog = null;
		
		@Override
		protected Integer doInBackground(HashMap<String, String>... params) {
			
			// The returned status is not read by onPostExecute, which shows only message.
			int status = 0;
			try
			{
				HashMap<String, String> map = params[0];

				if (map == null)
				{
					status = 0;
				}
				else
				{
					String json = LoadDataFromJson.getString(map);
					Log.i("aa", "json--" + json);
					JSONObject jsonObject = new JSONObject(json);
					status = jsonObject.getInt("status");
					// message is written on the background thread and read in onPostExecute after
					// doInBackground has returned.
					message = jsonObject.getString("message");
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				status = 0;
				message = "发送失败";
			}

			return status;
		}
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext);
			// Dismissing the progress dialog cancels the task, so no toast appears for that
			// request.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					RequestDataAsy.this.cancel(true);
				}
			});
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			if (dialog != null && dialog.isShowing())
			{
				dialog.dismiss();
			}
			Toast.makeText(FeedBackActivity.this, message, Toast.LENGTH_SHORT).show();
		}
	}
	
}
