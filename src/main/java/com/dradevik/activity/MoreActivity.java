/*
 * Shows the account page: order shortcuts, favorites, update check, about and feedback entries,
 * and logout. Every onResume runs onresumeDo. When isLogin reports a session, it loads the account
 * info through RequestDataAsy; otherwise it sends the user to LoginActivity once and finishes on
 * the next resume. RequestDataAsy shows a progress dialog while it fetches and parses the info,
 * and refreshPage then fills in the order counts and name or blanks them on failure.
 */
package com.dradevik.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dradevik.R;
import com.dradevik.entity.UserInfoEntity;
import com.dradevik.json.parser.UserInfoParser;
import com.dradevik.manager.JsonParserManager;
import com.dradevik.net.LoadDataFromJson;
import com.dradevik.utils.UpGradeUtil;
import com.dradevik.utils.Utils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MoreActivity extends BaseActivity {

	public View 	 finished_view;
	public View 	 freestagment_layout;
	public Button    logout;
	public View 	 payed_view;
	public View 	 unpayed_view;
	public View 	 collect_good;
	public View 	 collect_shop;
	public View 	 check_update;
	public View 	 about_us;
	public View 	 feedback;
	public View      order_delivered_layout;
	/**
	 * True only until the first redirect to login, so returning from LoginActivity without logging
	 * in finishes the page instead of redirecting again.
	 */
	public boolean isFromOncreate = true;
	private SharedPreferences user;
	TextView tv_complete,tv_nopay,tv_paied;
	TextView username;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.myspace, LAYOUT_TYPE_HEADER);
		setTitle("我的账号");
		initView(); 
		
		
		// Passes 3, the index at which MainTabActivity adds this activity as a tab.
		setCurrentTab(3);
	}
public 	void initView(){
		unpayed_view    = findViewById(R.id.order_unpay_layout);
		payed_view      = findViewById(R.id.order_payed_layout);
		finished_view   = findViewById(R.id.order_finished_layout);
		collect_good    = findViewById(R.id.collect_good_layout);
		collect_shop	= findViewById(R.id.collect_shop_layout);
		check_update	= findViewById(R.id.check_new_layout);
		about_us        = findViewById(R.id.aboutus_layout);
		feedback		= findViewById(R.id.feedback_layout);
		logout			= (Button) findViewById(R.id.logout_btn);
		order_delivered_layout			= findViewById(R.id.order_delivered_layout);
		freestagment_layout			= findViewById(R.id.freestagment_layout);
		// Every row and the logout button route to onClick below, which dispatches on the view id.
		unpayed_view.setOnClickListener(this);
		payed_view.setOnClickListener(this);
		finished_view.setOnClickListener(this);
		collect_good.setOnClickListener(this);
		collect_shop.setOnClickListener(this);
		check_update.setOnClickListener(this);
		about_us.setOnClickListener(this);
		feedback.setOnClickListener(this);
		logout.setOnClickListener(this);
		order_delivered_layout.setOnClickListener(this);
		freestagment_layout.setOnClickListener(this);
		tv_complete = (TextView) findViewById(R.id.tv_complete);
		tv_nopay = (TextView) findViewById(R.id.tv_nopay);
		tv_paied = (TextView) findViewById(R.id.tv_paied);
		username = (TextView) findViewById(R.id.username);
	}
	/**
	 * Runs on every resume, so a login made elsewhere shows up the next time this page appears.
	 */
	public void onresumeDo() {

		Log.i("aa", "1111");
		if (isLogin(this)) {
			Log.i("aa", "222");
			display();
		} else {
			if (isFromOncreate) {
				Log.i("aa", "333");
				isFromOncreate = false;
				Intent intent = new Intent(MoreActivity.this, LoginActivity.class);
				// Uses request code 10000. onActivityResult adds nothing beyond super, so the
				// onResume that follows decides what happens after login.
				startActivityForResult(intent, 10000);
			} else {
				Log.i("aa", "444");
				finish();
			}
		}
		
	}
    public void onClick(View view){
    	super.onClick(view);
    	switch (view.getId()) {
    	case R.id.order_unpay_layout:
    		 Intent i_order = new Intent(MoreActivity.this,OrderListActivity.class);
    		 // Each order row opens OrderListActivity with a status extra: new, paid, shipped or
    		 // completed.
    		 i_order.putExtra("status", "new");
    		 startActivity(i_order);
    		break;
    	case R.id.order_payed_layout:
				Intent i_pay = new Intent(MoreActivity.this,OrderListActivity.class);
				i_pay.putExtra("status", "paid");
				startActivity(i_pay);
			break;
    	case R.id.order_delivered_layout:
			Intent i_ship = new Intent(MoreActivity.this,OrderListActivity.class);
			i_ship.putExtra("status", "shipped");
			startActivity(i_ship);
		break;
    	case R.id.order_finished_layout:
    		Intent i_complete = new Intent(MoreActivity.this,OrderListActivity.class);
			i_complete.putExtra("status", "completed");
			startActivity(i_complete);
			        	
		break;
    	case R.id.collect_good_layout:
    		Intent intent = new Intent(this,MyCollectGoodActivity.class);
    	    startActivity(intent);
    		break;
    	case R.id.collect_shop_layout:
    		Intent shopIntent =new Intent(this,MyCollectActivity.class); 
    		startActivity(shopIntent);
    		break;
    	case R.id.check_new_layout:
    		 UpGradeUtil.upGrade(this, true);
    		break;
    	case R.id.aboutus_layout:
    		Intent aboutIntent = new Intent(this,AboutActivity.class);
    		// One AboutActivity serves both the about_us and statement rows, chosen by the label
    		// extra.
    		aboutIntent.putExtra("label", "about_us");
    		startActivity(aboutIntent);
    		break;
    	case R.id.freestagment_layout:
    		Intent statement = new Intent(this,AboutActivity.class);
    		statement.putExtra("label", "statement");
    		startActivity(statement);
    		break;
    	case R.id.feedback_layout:
    		Intent feedbackIntent = new Intent(this,FeedBackActivity.class);
    		startActivity(feedbackIntent);
    		break;
	case R.id.logout_btn:
		user = getSharedPreferences("httphead",MODE_PRIVATE);
		// commit writes the blanked u value synchronously, before finish closes the page.
		user.edit().putString("u", "").commit();
		finish();
		break;
	
	default:
		break;
	}
    }
	/*
	 * 获取个人信息如果登录的话
	 */
	@SuppressWarnings("unchecked")
	private void display(){
		
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("method_name","/Mobile_Account/Info");
		new RequestDataAsy().execute(map);
	}
	
	/**
	 * A null argument blanks the counts and the name; only the new, paid and completed counts are
	 * shown.
	 */
	public void refreshPage(UserInfoEntity userinfo){
		if(userinfo != null){
			
			tv_nopay.setText("未付款订单  ("+userinfo.new_number+")");	
			tv_paied.setText("已付款订单("+userinfo.paid_number+")");
			tv_complete.setText("交易完成订单  ("+userinfo.completed_number+")");
			username.setText(userinfo.username);
		}else{
			tv_nopay.setText("未付款订单  ");	
			tv_paied.setText("已付款订单  ");
			tv_complete.setText("交易完成订单  ");
			username.setText("");
		}
	}
    
    protected void onResume() {
    	super.onResume();
    	onresumeDo();
    };
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
	};
	
	
	 class RequestDataAsy extends  AsyncTask<HashMap<String,String>,Void,UserInfoEntity>{

		/**
		 * Kept so onPostExecute can close the progress dialog opened in onPreExecute.
		 */
		Dialog dialog = null;
		@Override
		protected void onPostExecute(UserInfoEntity result) {
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
			}
			// Any failure, whether a null result or a status other than 1, blanks the page rather
			// than keeping old values.
			if(result == null || result.status != 1){
				refreshPage(null);
			}else{
				refreshPage(result);
			}
			
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext);
			// Dismissing the progress dialog early, for example with back, cancels the task, and
			// AsyncTask then skips onPostExecute.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				public void onDismiss(DialogInterface dialog) {
					RequestDataAsy.this.cancel(true);
				}
			});
			
		}

		@Override
		protected UserInfoEntity doInBackground(
				HashMap<String, String>... params) {
			UserInfoEntity infos = null;
			try{
				HashMap<String,String> param = params[0];
				if(param == null){
					return null;
				}
				String json = LoadDataFromJson.getString(param); 
				// Parsing into a JSONObject first makes a malformed response throw here. The catch
				// leaves infos null, which onPostExecute shows as a blank page.
				JSONObject j = new JSONObject(json);
				Log.i("aa", "json--"+j.toString());
				infos = JsonParserManager.getBean(json, new JsonParserManager.SelfDefineParser() {
					
					public <T> T parser(String json) {
						return (T) new UserInfoParser(json).getBean();
					}
					
					public <T> List<T> parserList(String json) {
						return null;
					}
				});
			}catch(Exception e){
				e.printStackTrace();
				
			}
			return infos;
		}
		
	}
}
