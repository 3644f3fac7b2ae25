/*
 * Asks the server for the payment status of the trade_id passed in the intent and shows the
 * result. It sets an image, two texts and a button that opens OrderListActivity filtered by the
 * matching order status. doInBackground stores the response fields in activity fields, and
 * onPostExecute reads them on the UI thread once the status code is 1. A failed payment is mapped
 * to the same order filter as an unpaid one.
 */
package com.dradevik.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dradevik.R;
import com.dradevik.net.LoadDataFromJson;
import com.dradevik.utils.Utils;

import java.util.HashMap;

import org.json.JSONObject;

public class PayStatusActivity extends BaseActivity {
	ImageView image;
	TextView  statusText;
	TextView  detailText;
	Button    btn;
	String    payStatus;
	String    total_price;
	String    payment_time;
	String    trade_id;
	String message = "发送失败";
	String reason;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.pay_status, LAYOUT_TYPE_HEADER);
		setTitle("", "支付状态", "");
		initView();
		display();
	}

	public void initView() {
		image = (ImageView) findViewById(R.id.pay_status);
		statusText = (TextView) findViewById(R.id.status_text);
		detailText = (TextView) findViewById(R.id.text2);
		// Until a status arrives, the button opens the list for status new; onPostExecute replaces
		// this listener once a status is known.
		btn = (Button) findViewById(R.id.orderlist);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PayStatusActivity.this, OrderListActivity.class);
				intent.putExtra("status", "new");
				startActivity(intent);
				finish();// 关闭当前activity
			}
		});
	}

	private void display() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("method_name", "/Mobile_Cart/PaymentStatus");
		// The request sends the trade_id extra as given; the screen has no other way to name the
		// trade.
		map.put("trade_id", getIntent().getStringExtra("trade_id"));
		new RequestDataAsy().execute(new HashMap[] { map });
	}

	class RequestDataAsy extends AsyncTask<HashMap<String, String>, Void, Integer> {
		Dialog dialog = null;

		@Override
		protected Integer doInBackground(HashMap<String, String>... params) {
			// Stays 0 when the map is null or any step throws, which onPostExecute treats as a
			// network error.
			int result=0;
			try {
				HashMap<String, String> map = params[0];
				if (map != null) {
						String json = LoadDataFromJson.getString(map);
						Log.i("aa", "json--" + json);
						JSONObject jsonObject = new JSONObject(json);
						 result = jsonObject.getInt("status");
						message = jsonObject.getString("message");
					
					JSONObject dataObj = jsonObject.getJSONObject("data");
					// The payment status, total_price, payment_time and reason are kept in fields
					// for onPostExecute to read.
					payStatus = dataObj.getString("status");
					total_price = dataObj.getString("total_price");
					payment_time = dataObj.getString("payment_time");
					reason = dataObj.getString("reason");					
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = 0;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// Only status 1 reaches the branches below; payStatus is read only here, after a
			// successful response has set it.
			if(result==1){
				if (payStatus.equals("new")) {
							image.setBackgroundResource(R.drawable.pay_status_fail);
							statusText.setText("对不起，订单还未支付");
							detailText.setText("");
							btn.setText("查看订单 再次支付");
						} else if (payStatus.equals("paid")) {
							image.setBackgroundResource(R.drawable.pay_status_ok);
							statusText.setText("恭喜您支付成功");
							detailText.setText("支付金额:" + total_price + "元");
							btn.setText("查看订单");
						} else if (payStatus
								.equals("failed")) {
							// Rewritten to new so the button opens the same order list as an
							// unpaid order, which OrderListActivity accepts as a filter.
							payStatus = "new";
							image.setBackgroundResource(R.drawable.pay_status_fail);
							statusText.setText("对不起，您尚未完成付款");
							detailText.setText(reason);
							btn.setText("查看订单 再次支付");
						}
			// Set for every status, this listener passes payStatus on as the order list filter. A
			// status other than the three above leaves the layout's image and texts as they were,
			// but is still passed on.
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(PayStatusActivity.this, OrderListActivity.class);
					intent.putExtra("status", payStatus);
					startActivity(intent);
					finish();// 关闭当前activity
				}
			});
		}else{
			Toast.makeText(PayStatusActivity.this, "网络链接错误，请稍后重试", Toast.LENGTH_SHORT).show();
		}
	}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext);
			// Dismissing the dialog cancels the task; a cancelled AsyncTask skips onPostExecute,
			// so the screen keeps its initial texts.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					RequestDataAsy.this.cancel(true);
				}
			});
		}
	}

}
