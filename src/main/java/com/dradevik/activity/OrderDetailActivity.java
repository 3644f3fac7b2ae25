/*
 * Shows one order's details, passed in through the launching Intent, and lets the user pay for it,
 * confirm delivery, delete it, track delivery, review or open its products, and share it. onCreate
 * builds the views in initView and then fills them in setValue, so the view fields must be bound
 * before setValue runs. The order's status string decides which action buttons are visible. Button
 * taps go to onClick, which starts one of two AsyncTasks that call the server off the UI thread
 * and report back through a progress dialog and toasts.
 */
package com.dradevik.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradevik.MyApplication;
import com.dradevik.R;
import com.dradevik.entity.OrderGoodListItem;
import com.dradevik.entity.OrderListItem;
import com.dradevik.entity.OrderResultData;
import com.dradevik.json.parser.OrderResultDataParser;
import com.dradevik.manager.JsonParserManager;
import com.dradevik.net.LoadDataFromJson;
import com.dradevik.utils.ImageTools;
import com.dradevik.utils.Utils;
import com.dradevik.wxapi.ShareUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.unionpay.UPPayAssistEx;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity {
	/**
	 * Starts as "new" but setValue replaces it with the Intent's "status" extra; the later
	 * visibility checks and comment buttons all read this value.
	 */
	public String status = "new";
	TextView order_id,order_time,order_status,deliver_name,
	deliver_phone,deliver_address,pay_total,pay_reduce,
	pay_deliver;
	LinearLayout good_linear;
	/**
	 * Stays empty when the status is none of the four known values, so the status view then shows
	 * no text.
	 */
	String statusTitle = "";
	Button delete_btn,deliver_ensure,pay_btn,deliver_look;
	OrderListItem orderEntity;
	/**
	 * Holds the path of the most recently saved product photo; the share action reads it, so it is
	 * still empty if no image has finished loading yet.
	 */
	String imagePath = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.order_detail, LAYOUT_TYPE_HEADER);
		setTitle("返回", "订单详情", "分享");
		initView();
		setCurrentTab(3);
		setValue();
	}
	public void initView(){
		order_id = (TextView) findViewById(R.id.order_id);
		order_time = (TextView) findViewById(R.id.order_time);
		order_status = (TextView) findViewById(R.id.order_status);
		deliver_name = (TextView) findViewById(R.id.deliver_name);
		deliver_phone = (TextView) findViewById(R.id.deliver_phone);
		deliver_address = (TextView) findViewById(R.id.deliver_address);
		pay_total = (TextView) findViewById(R.id.pay_total);
		pay_reduce = (TextView) findViewById(R.id.pay_reduce);
		pay_deliver = (TextView) findViewById(R.id.pay_deliver);
		good_linear = (LinearLayout) findViewById(R.id.good_linear);
		pay_btn = (Button) findViewById(R.id.pay_btn);
		pay_btn.setOnClickListener(this);
		delete_btn = (Button) findViewById(R.id.delete_btn);
		deliver_ensure = (Button) findViewById(R.id.deliver_ensure);
		deliver_look = (Button) findViewById(R.id.deliver_look);
		delete_btn.setOnClickListener(this);
		deliver_ensure.setOnClickListener(this);
		deliver_look.setOnClickListener(this);
	}
	public void setValue(){
		// The Intent must carry a serializable OrderListItem under "entity" and a "status" string;
		// every later step reads from these two.
		orderEntity = (OrderListItem) getIntent().getExtras().getSerializable("entity");
		status = getIntent().getStringExtra("status");
		if(status.equals("new")){
			statusTitle = "未支付";
		}else if(status.equals("paid")){
			statusTitle = "已付款";
		}else if(status.equals("shipped")){
			statusTitle = "已发货";
		}else if(status.equals("completed")){
			statusTitle = "已完成";
		}
		order_id.setText(orderEntity.order_id);
		order_status.setText(statusTitle);
		// create_time is given in seconds
		Date d = new Date(Long.parseLong(orderEntity.create_time)*1000);
		order_time.setText(d.toLocaleString());
		// Clears any earlier rows so that running setValue again does not duplicate the product
		// list.
		good_linear.removeAllViews();
		for(int i=0;i<orderEntity.goodListItem.size();i++){
			View item_view = mInflater.inflate(
					R.layout.order_list_item_item, null);
			final OrderGoodListItem goodItem = orderEntity.goodListItem.get(i);
			TextView order_title = (TextView) item_view.findViewById(R.id.short_name);
			TextView order_price = (TextView) item_view.findViewById(R.id.price);
			TextView order_number = (TextView) item_view.findViewById(R.id.number);
			ImageView imageView = (ImageView) item_view.findViewById(R.id.iv_image);
			ImageView last_line = (ImageView) item_view.findViewById(R.id.last_line);
			Button comment = (Button) item_view.findViewById(R.id.comment);
			// Hides the divider under the final row only, so with three products rows 0 and 1 show
			// it and row 2 does not.
			if(i==orderEntity.goodListItem.size()-1){
				last_line.setVisibility(View.GONE);
			}else {
				last_line.setVisibility(View.VISIBLE);
			}
			order_title.setText(goodItem.product_short_name);
			order_price.setText("￥"+goodItem.price);
			order_number.setText("X"+goodItem.quantity);
			imageView.setBackgroundColor(0xffedf4ec);
			// When a load completes, the bitmap is written to storage and imagePath is
			// overwritten, so with several products the share image is whichever finished last.
			MyApplication.imageLoader.displayImage(goodItem.image,
					imageView, MyApplication.options, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap photoBitmap) {
					imagePath = ImageTools.savePhotoToSDCard(photoBitmap, "/sdcard/dradevik/", "photo"+goodItem.product_id);
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					
				}
			});
			// Review buttons appear only for completed orders; an item whose is_commented is "0"
			// gets a tappable button, and any other value shows a plain reviewed label with no
			// listener.
			if(status.equals("completed")){
				comment.setVisibility(View.VISIBLE);
				if(goodItem.is_commented.equals("0")){
					comment.setText("评价商品");
					comment.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext,OrderCommentActivity.class);
							intent.putExtra("order_id", orderEntity.order_id);
							intent.putExtra("product_id", goodItem.product_id);
							intent.putExtra("product_name", goodItem.product_short_name);
							mContext.startActivity(intent);
						}
					});
				}else{
					comment.setText("已评价");
				}
			}else {
				comment.setVisibility(View.GONE);
			}
			// Tapping a row's product area opens that product's detail page by product_id,
			// whatever the order status.
			item_view.findViewById(R.id.product_id).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							ProductDetailActivity.class);
					intent.putExtra("product_id", goodItem.product_id);
					mContext.startActivity(intent);
				}
			});
			good_linear.addView(item_view);
		}
		pay_total.setText(orderEntity.total_price+"元");
		pay_reduce.setText(orderEntity.reduce_price+"元");
		pay_deliver.setText(orderEntity.delivery_price+"元");
		deliver_name.setText(orderEntity.addressItem.uname);
		deliver_phone.setText(orderEntity.addressItem.mobile);
		// Joins the four address parts with no separators, in the order pname, cname, aname, then
		// the street address.
		deliver_address.setText(orderEntity.addressItem.pname+orderEntity.addressItem.cname+orderEntity.addressItem.aname+orderEntity.addressItem.address);
		if(status.equals("shipped")){
			deliver_ensure.setVisibility(View.VISIBLE);
		}else{
			deliver_ensure.setVisibility(View.GONE);
			// Clears the confirm listener as well as hiding the button, so it cannot fire for
			// orders that are not shipped.
			deliver_ensure.setOnClickListener(null);
		}
		// Delivery tracking is offered for shipped and completed orders, payment only for new
		// ones; so "shipped" shows confirm and track, "completed" shows track, and "new" shows
		// pay.
		if(status.equals("shipped") || status.equals("completed")){
			deliver_look.setVisibility(View.VISIBLE);
		}else {
			deliver_look.setVisibility(View.GONE);
		}
		if(status.equals("new")){
			pay_btn.setVisibility(View.VISIBLE);
		}else {
			pay_btn.setVisibility(View.GONE);
		}
	}
	@Override
	protected void handleHeaderEvent(int mode) {
		super.handleHeaderEvent(mode);
		if(mode==HEAD_LEFT){
			finish();
		}else if(mode==HEAD_RIGHT){
			// Uses the first product's short name as the share text, so the order must hold at
			// least one product.
			ShareUtil.showShare(this, getString(R.string.app_name), orderEntity.goodListItem.get(0).product_short_name, imagePath, "http://www.shop.example/");
		}
	}

	@Override
	public void onClick(View v) {
		// The base class handles the click first; the switch then covers only this screen's four
		// buttons.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.delete_btn:
			// Deletion asks the user first, while confirming delivery below goes straight to the
			// server.
			showDeleteDialog(orderEntity.order_id);
			break;
		case R.id.deliver_ensure:
			// Both confirm and delete use EnsureOrderAsy; only the method_name differs.
			HashMap<String, String> map2 = new HashMap<String, String>();
			map2.put("method_name", "/Mobile_Order/ConfirmOrder");
			map2.put("order_id", orderEntity.order_id);
			new EnsureOrderAsy().execute(map2);
			break;
		case R.id.pay_btn:
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("method_name", "/Mobile_Cart/OrderPay");
			map.put("order_id", orderEntity.order_id);
			new SubmitOrderAsy().execute(map);
			break;
		case R.id.deliver_look:
			Intent intent = new Intent(mContext,AboutActivity.class);
			intent.putExtra("label", "deliver");
			intent.putExtra("order_id", orderEntity.order_id);
			mContext.startActivity(intent);
			break;
		}
	}
	/**
	 * Shown when the payment plugin cannot start; the button labelled 确定 closes the dialog and
	 * launches the plugin install.
	 */
	public void showInstallUnionDialog() {
		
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
	 * order_id is final so the button listener can capture it; the delete request is sent only
	 * after that button is tapped.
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
	 * Asks the server to pay for the order and then opens the payment flow the response chooses.
	 */
	class SubmitOrderAsy extends AsyncTask<HashMap<String, String>, Void, OrderResultData>{
		Dialog dialog = null;
		@Override
		protected void onPostExecute(OrderResultData result) {
			// Closing the dialog also fires its dismiss listener, which calls cancel; by this
			// point the task has finished, so that call no longer changes the outcome.
			if(dialog!=null && dialog.isShowing()){
				dialog.dismiss();
			}
			if(result!=null && result.status==1){
				// A non-empty pay_url means a web payment page; otherwise the response's tn goes
				// to the installed plugin in the mode set by DealCenterActivity.
				if(!TextUtils.isEmpty(result.pay_url)){
					Intent i = new Intent(mContext,WapPayActivity.class);
					i.putExtra("url", result.pay_url);
					i.putExtra("trade_id", result.trade_id);
					mContext.startActivity(i);
				}else{
					int ret = UPPayAssistEx.startPay((OrderDetailActivity)mContext, null, null, result.tn, DealCenterActivity.mMode);
					// -1: plugin not found, 2: plugin needs upgrade
					if(ret==-1 || ret==2){
						showInstallUnionDialog();
					}
				}
			}else if(result!=null){
				Toast.makeText(mContext, result.message, Toast.LENGTH_SHORT).show();
			}else {
				Toast.makeText(mContext, "网络连接失败，请重试！", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext);
			// If the user dismisses the progress dialog early, the task is cancelled, so
			// onPostExecute does not run for that request.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					cancel(true);
				}
			});
		}
		@Override
		protected OrderResultData doInBackground(HashMap<String, String>... params) {
			OrderResultData data = null;
			try {
				HashMap<String, String> map = params[0];
				if(map==null){
					return null;
				}
				String json = LoadDataFromJson.getString(map);
				// The custom parser builds a single OrderResultData from the JSON; parserList is
				// never needed here and returns null.
				data = JsonParserManager.getBean(json, new JsonParserManager.SelfDefineParser() {
					
					@Override
					public <T> List<T> parserList(String json) {
						return null;
					}
					
					@Override
					@SuppressWarnings("unchecked")
					public <T> T parser(String json) {
						return (T) new OrderResultDataParser(json).getBean();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return data;
		}
		
	}
	/**
	 * Sends a confirm-delivery or delete request and closes the screen when the server returns
	 * status "1".
	 */
	class EnsureOrderAsy extends AsyncTask<HashMap<String, String>, Void, OrderResultData>{
		Dialog dialog = null;
		/**
		 * Written on the background thread and read in onPostExecute, which runs after
		 * doInBackground returns; it hides the activity's own status field inside this task.
		 */
		String status = "0";
		String message = "";
		@Override
		protected void onPostExecute(OrderResultData result) {
			if(dialog!=null && dialog.isShowing()){
				dialog.dismiss();
			}
			// Success shows the server's message and finishes the activity, so the caller's order
			// list is shown again.
			if(status.equals("1")){
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
				finish();
			}else if(result!=null){
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
			}else {
				Toast.makeText(mContext, "网络连接失败，请重试！", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					cancel(true);
				}
			});
		}
		@Override
		protected OrderResultData doInBackground(HashMap<String, String>... params) {
			OrderResultData data = null;
			try {
				HashMap<String, String> map = params[0];
				if(map==null){
					return null;
				}
				String json = LoadDataFromJson.getString(map);
				JSONObject jsons = new JSONObject(json);
				status = jsons.getString("status");
				message = jsons.getString("message");
				// The object is empty and serves only as a flag that the response was read; the
				// values travel in the status and message fields.
				data = new OrderResultData();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return data;
		}
		
	}
}
