/*
 * Builds the rows of an order list and runs the order actions started from them. Each row reads
 * the static OrderListActivity.status to pick its buttons: confirm receipt for "shipped",
 * logistics for "shipped" or "completed", pay for "new", and per-product review buttons for
 * "completed". Confirm and delete go through EnsureOrderAsy, which on success reloads the list by
 * calling the host activity's onResume. Pay goes through SubmitOrderAsy, which opens either a web
 * payment page or the UnionPay plugin. Both tasks cast the context to OrderListActivity, so the
 * adapter must be built with that activity.
 */
package com.dradevik.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradevik.MyApplication;
import com.dradevik.R;
import com.dradevik.activity.AboutActivity;
import com.dradevik.activity.DealCenterActivity;
import com.dradevik.activity.OrderCommentActivity;
import com.dradevik.activity.OrderDetailActivity;
import com.dradevik.activity.OrderListActivity;
import com.dradevik.activity.ProductDetailActivity;
import com.dradevik.activity.WapPayActivity;
import com.dradevik.entity.OrderGoodListItem;
import com.dradevik.entity.OrderListItem;
import com.dradevik.entity.OrderResultData;
import com.dradevik.json.parser.OrderResultDataParser;
import com.dradevik.manager.JsonParserManager;
import com.dradevik.net.LoadDataFromJson;
import com.dradevik.utils.Utils;
import com.unionpay.UPPayAssistEx;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MyOrderListAdapter<T> extends BaseListAdapter<T> {
	public MyOrderListAdapter(Context context, List<T> values){
		super(context,values);
	}
	
	@Override
	protected View getItemView(View convertView, int position) {
		// The row is inflated anew each time, so good_linear starts with only what the layout
		// holds and the goods added below never pile up across reuses.
		convertView=mInflater.inflate(R.layout.myorder_list_item, null);
		TextView order_id=(TextView) convertView.findViewById(R.id.order_id);
		TextView order_time = (TextView)convertView.findViewById(R.id.order_time);
		Button phone=(Button) convertView.findViewById(R.id.phone);
		Button deliver_btn = (Button)convertView.findViewById(R.id.deliver_btn);
		TextView total_price=(TextView) convertView.findViewById(R.id.total_price);
		Button gotopay=(Button) convertView.findViewById(R.id.gotopay);
		Button delete_btn = (Button) convertView.findViewById(R.id.delete_btn);
		LinearLayout good_linear=(LinearLayout) convertView.findViewById(R.id.good_linear);
		// The item is captured as final so the click listeners created below can read its order_id
		// later.
		final OrderListItem item=(OrderListItem) mValues.get(position);
		
		order_id.setText("订单号:" + item.order_id);
		// create_time is in seconds and is scaled to milliseconds, e.g. "1400000000" becomes
		// 1400000000000; a non-numeric value throws NumberFormatException.
		Date date=new Date(Long.parseLong(item.create_time) * 1000);
		order_time.setText("下单时间：" + date.toLocaleString());
		// The status is one static value shared by every row, so all rows in the list show the
		// same set of buttons.
		if (OrderListActivity.status.equals("shipped")) {
			phone.setVisibility(View.VISIBLE);
			phone.setText("确认收货");
			phone.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					HashMap<String, String> map = new HashMap<String, String>();
					// Confirming receipt posts the ConfirmOrder method with this order's id; the
					// result is handled by EnsureOrderAsy.
					map.put("method_name", "/Mobile_Order/ConfirmOrder");
					map.put("order_id", item.order_id);
					new EnsureOrderAsy().execute(map);
				}
			});
		} else {
			phone.setVisibility(View.GONE);
			// The listener is cleared as well as hidden, so this button triggers nothing for other
			// statuses.
			phone.setOnClickListener(null);
		}
		if(OrderListActivity.status.equals("shipped")||OrderListActivity.status.equals("completed")){
			deliver_btn.setVisibility(View.VISIBLE);
			deliver_btn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The logistics screen is the About activity opened with label "deliver" and
					// the order id.
					Intent intent = new Intent(mContext, AboutActivity.class);
					intent.putExtra("label", "deliver");
					intent.putExtra("order_id", item.order_id);
					mContext.startActivity(intent);
				}
			});
		}else{
			deliver_btn.setVisibility(View.GONE);
		}
		total_price.setText("总价：￥"+item.total_price+"(运费"+item.delivery_price+"元)");
		// The pay button is visible only for "new" orders; its listener is attached either way but
		// can only be tapped while visible.
		if (OrderListActivity.status.equals("new")) {
			gotopay.setVisibility(View.VISIBLE);
		} else {
			gotopay.setVisibility(View.GONE);
		}
		gotopay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				HashMap<String, String> map = new HashMap<String, String>();
				// Payment asks the OrderPay method for payment data for this order; SubmitOrderAsy
				// decides how to pay from the reply.
				map.put("method_name", "/Mobile_Cart/OrderPay");
				map.put("order_id", item.order_id);
				new SubmitOrderAsy().execute(map);

			}
		});
		
		// One sub-row per product in the order is inflated, filled and added to the order's goods
		// container in list order.
		for(int i=0;i<item.goodListItem.size();i++){
			View v=mInflater.inflate(R.layout.order_list_item_item, null);
			// goodItem is final so the review and detail listeners for this product keep their own
			// item.
			final OrderGoodListItem goodItem=item.goodListItem.get(i);
			TextView order_title=(TextView) v.findViewById(R.id.short_name);
			TextView order_price=(TextView) v.findViewById(R.id.price);
			TextView order_number=(TextView) v.findViewById(R.id.number);
			ImageView imageView=(ImageView) v.findViewById(R.id.iv_image);
			Button comment = (Button)v.findViewById(R.id.comment);
			order_title.setText(goodItem.product_short_name);
			order_price.setText("￥"+goodItem.price);
			order_number.setText("X"+goodItem.quantity);
			imageView.setBackgroundColor(0xffedf4ec);
			MyApplication.imageLoader.displayImage(goodItem.image, imageView, MyApplication.options);
			if(OrderListActivity.status.equals("completed")){
				comment.setVisibility(View.VISIBLE);
				// Only the exact string "0" counts as not yet reviewed; any other value shows the
				// reviewed label and sets no click listener.
				if(goodItem.is_commented.equals("0")){
					comment.setText("评价商品");
					comment.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext, OrderCommentActivity.class);
							intent.putExtra("order_id", item.order_id);
							intent.putExtra("product_id", goodItem.product_id);
							intent.putExtra("product_name", goodItem.product_short_name);
							mContext.startActivity(intent);
						}
					});
				}else{
					comment.setText("已评价");
				}
			}else{
				comment.setVisibility(View.GONE);
			}
			// Tapping the product area opens its detail page by product_id, separate from the
			// whole-order click below.
			v.findViewById(R.id.product_id).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(mContext, ProductDetailActivity.class);
					intent.putExtra("product_id", goodItem.product_id);
					mContext.startActivity(intent);
				}
			});
			good_linear.addView(v);
		}
		
		View order_view=convertView.findViewById(R.id.order_view);
		order_view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, OrderDetailActivity.class);
				// The whole order entity is passed as an extra, so OrderListItem must be
				// Serializable or Parcelable for putExtra to accept it.
				intent.putExtra("entity", item);
				intent.putExtra("status", OrderListActivity.status);
				mContext.startActivity(intent);

			}
		});

		delete_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Deleting asks for confirmation first; the request runs only from the dialog's
				// confirm button.
				showDeleteDialog(item.order_id);

			}
		});
		return convertView;
	}
	
	// 显示安装银联支付控件对话框
	public void showInstallUnionDialog() {
		// Shown when the UnionPay plugin is missing or too old; the "确定" button starts the plugin
		// install and "取消" just closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("提示");
		builder.setMessage("完成支付需要安装银联支付控件，是否安装？");
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				UPPayAssistEx.installUPPayPlugin(mContext);
			}
		});
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	 * The order id is final so the dialog's confirm handler can send it after the method has
	 * returned.
	 */
	public void showDeleteDialog(final String order_id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("提示");
		builder.setMessage("确认删除订单吗？");
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				HashMap<String, String> map = new HashMap<String, String>();
				// Delete reuses EnsureOrderAsy, so it shares the confirm flow's success reload and
				// toast handling.
				map.put("method_name", "/Mobile_Order/DeleteOrder");
				map.put("order_id", order_id);
				new EnsureOrderAsy().execute(map);
			}
		});
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Sends one order action request and reports only the reply's status and message, with no
	 * other parsing.
	 */
	class EnsureOrderAsy extends AsyncTask<HashMap<String, String>, Void, OrderResultData> {
		Dialog dialog = null;
		/**
		 * status starts at "0", so a failed request never takes the success branch unless the
		 * reply has already set it to "1".
		 */
		String status = "0";
		String message = "";

		@Override
		protected OrderResultData doInBackground(HashMap<String, String>... params) {
			OrderResultData bean = null;
			try {
				// Only the first map is used; a null map skips the request and leaves the result
				// null.
				HashMap<String, String> map = params[0];
				if (map != null) {
					String json = LoadDataFromJson.getString(map);
					JSONObject jsonObject = new JSONObject(json);
					status = jsonObject.getString("status");
					message = jsonObject.getString("message");
					// An empty OrderResultData is returned just to signal that the reply was read;
					// the values used later are in status and message.
					bean = new OrderResultData();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bean;
		}

		@Override
		protected void onPostExecute(OrderResultData result) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// Status "1" means success: the server message is shown and onResume is called on the
			// host activity to reload the list.
			if (status.equals("1")) {
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
				((OrderListActivity) mContext).onResume();
			} else if (result != null) {
				// A reply that was read but was not "1" shows the server's message; a null result
				// means the request or parsing failed.
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext, "网络连接失败，请重试！", Toast.LENGTH_SHORT).show();
			}

			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog is shown before the request, and dismissing it cancels the task;
			// once cancelled, AsyncTask calls onCancelled instead of onPostExecute.
			dialog = Utils.showProcessDialog(mContext);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					MyOrderListAdapter.EnsureOrderAsy.this.cancel(true);
				}
			});
		}
	}
	
	/**
	 * Requests payment data for an order and parses it into OrderResultData, which it then uses to
	 * start the matching payment flow.
	 */
	class SubmitOrderAsy extends AsyncTask<HashMap<String, String>, Void, OrderResultData> {
		Dialog dialog = null;

		@Override
		protected OrderResultData doInBackground(HashMap<String, String>... params) {
			OrderResultData bean = null;
			try {
				HashMap<String, String> map = params[0];
				if (map == null)
					return null;
				String json = LoadDataFromJson.getString(map);
				// Only the single-object parse is used here; the list parse returns null.
				bean = JsonParserManager.getBean(json, new JsonParserManager.SelfDefineParser() {

					@Override
					public <T> List<T> parserList(String json) {
						return null;
					}

					@Override
					public <T> T parser(String json) {
						return (T) new OrderResultDataParser(json).getBean();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bean;
		}

		@Override
		protected void onPostExecute(OrderResultData result) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// Success is result.status == 1; a non-empty pay_url sends the user to the web payment
			// page with the trade id.
			if (result != null && result.status == 1) {
				if (!TextUtils.isEmpty(result.pay_url)) {
					Intent intent = new Intent(mContext, WapPayActivity.class);
					intent.putExtra("url", result.pay_url);
					intent.putExtra("trade_id", result.trade_id);
					mContext.startActivity(intent);
				} else {
					// Without a pay_url the UnionPay plugin is started with the transaction number
					// tn and the shared DealCenterActivity.mMode.
					int ret = UPPayAssistEx.startPay(((OrderListActivity) mContext), null, null, result.tn, DealCenterActivity.mMode);
					// 提示安装银联控件
					if (ret == UPPayAssistEx.PLUGIN_NOT_FOUND || ret == UPPayAssistEx.PLUGIN_NEED_UPGRADE) {
						// A missing or outdated plugin is handled by offering to install it
						// instead of failing silently.
						showInstallUnionDialog();
					}
				}
			} else if (result != null) {
				// A parsed reply with a status other than 1 shows its message; a null result
				// (network or parse failure) shows a generic retry toast.
				Toast.makeText(mContext, result.message, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext, "网络连接失败，请重试！", Toast.LENGTH_SHORT).show();
			}

			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext);
			// Dismissing the progress dialog cancels the task, so a payment reply that arrives
			// later is not acted on.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					MyOrderListAdapter.SubmitOrderAsy.this.cancel(true);
				}
			});
		}
	}
}
