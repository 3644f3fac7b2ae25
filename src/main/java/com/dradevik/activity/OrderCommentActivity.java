/*
 * Sends a product review for an order and shows the reply as a toast. The header's right button
 * checks that the text box has content, then display sends comments, rating and the order_id and
 * product_id from the starting intent to /Mobile_Product/AddProductComments in RequestDataAsy. The
 * screen stays open whether the call succeeds or fails.
 */
package com.dradevik.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dradevik.R;
import com.dradevik.net.LoadDataFromJson;
import com.dradevik.utils.Utils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * @description 商品评论
 */
public class OrderCommentActivity extends BaseActivity {
	EditText content_edit;
	TextView goodName;
	RatingBar ratingBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.order_comment, LAYOUT_TYPE_HEADER);
		setTitle("返回", "商品评价", "发布评价");
		initView();
		setCurrentTab(3);
	}

	public void initView() {
		content_edit = (EditText) findViewById(R.id.content_edit);
		goodName = (TextView) findViewById(R.id.title);
		ratingBar = (RatingBar) findViewById(R.id.all);
		goodName.setText(this.getIntent().getStringExtra("product_name"));
	}

	@Override
	protected void handleHeaderEvent(int mode) {
		super.handleHeaderEvent(mode);
		if (mode == HEAD_RIGHT) {
			// Whitespace alone counts as content, since TextUtils.isEmpty checks only for null or
			// zero length.
			if (TextUtils.isEmpty(content_edit.getText().toString())) {
				Toast.makeText(this, "亲，请填写内容再提交", Toast.LENGTH_SHORT).show();
			} else {
				display();
			}
		}
	}

	private void display() {
		HashMap<String, String> _args = new HashMap<String, String>();
		_args.put("method_name", "/Mobile_Product/AddProductComments");
		_args.put("comments", content_edit.getText().toString());
		// getRating returns a float, so the rating goes out as text such as "4.0" or "3.5".
		_args.put("rating", ratingBar.getRating() + "");
		// Both ids come from the intent that opened the screen; an absent extra is put into the
		// map as null.
		_args.put("order_id", this.getIntent().getStringExtra("order_id"));
		_args.put("product_id", this.getIntent().getStringExtra("product_id"));
		new RequestDataAsy().execute(_args);
	}

	class RequestDataAsy extends AsyncTask<HashMap<String, String>, Void, Integer> {
		Dialog dialog = null;

		@Override
		protected Integer doInBackground(HashMap<String, String>... params) {
			// The code only records whether a status was read; onPostExecute uses message instead.
			int resultCode = 0;
			try {
				HashMap<String, String> _args = params[0];
				if (_args != null) {
					String json = LoadDataFromJson.getString(_args);
					Log.i("aa", "json--" + json);
					JSONObject object = new JSONObject(json);
					if (object != null) {
						int status = object.getInt("status");
						// Stored in the activity so onPostExecute can show it; if parsing fails
						// before here, the field keeps its earlier text.
						message = object.getString("message");
						resultCode = status;
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resultCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// The result code is not checked, so success and failure alike show message and leave
			// the screen open.
			Toast.makeText(OrderCommentActivity.this, message, Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Dismissing this dialog calls cancel(true), so a request cancelled while still
			// running shows no toast.
			dialog = Utils.showProcessDialog(mContext);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					cancel(true);
				}
			});
		}
	}

	/**
	 * Initial text shown when no reply has set a message yet; each parsed reply replaces it.
	 */
	String message = "发送失败";
}
