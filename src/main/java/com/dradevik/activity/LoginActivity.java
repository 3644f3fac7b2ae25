/*
 * Logs the user in. onClick checks the two fields, and display() sends the username and password
 * to the login method through RequestDataAsy. On status 1 the username is stored in the userinfo
 * preferences, result code 100 is set and the screen closes. onResume reads that stored name back
 * into the username field, so it is filled in next time. When registration, opened with request
 * 10000, returns 100, this screen finishes as well.
 */
package com.dradevik.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dradevik.R;
import com.dradevik.net.LoadDataFromJson;
import com.dradevik.utils.Utils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Login screen. Header mode 0 opens registration for a result (request 10000), and mode 1 opens
 * password reset.
 */
public class LoginActivity extends BaseActivity {
	EditText usernameEdit;
	EditText passwordEdit;
	Button loginBtn;
	String username = "";
	String password = "";
	String toastString = "";
	/**
	 * Default toast text. It stays if the request fails before the server message is read; after
	 * that it holds the last server message.
	 */
	String message = "发送失败";
	String data = "";
	SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.login, LAYOUT_TYPE_HEADER);
		setTitle("注册", "登录", "找回密码");
		sp = getSharedPreferences("userinfo", MODE_PRIVATE);
		initView();
		setCurrentTab(3);
	}

	public void initView() {
		usernameEdit = (EditText) findViewById(R.id.username);
		passwordEdit = (EditText) findViewById(R.id.password);
		loginBtn = (Button) findViewById(R.id.login_btn);
		loginBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.login_btn:
			username = usernameEdit.getText().toString();
			password = passwordEdit.getText().toString();
			// The checks run in order and only the first failure is shown. Example: a filled
			// username with the password "abc12" (5 characters) passes both empty checks but fails
			// the six-character minimum.
			toastString = "";
			if (TextUtils.isEmpty(username)) {
				toastString = "用户名不能为空";
			}else if (TextUtils.isEmpty(password)) {
				toastString = "密码不能为空";
			} else if (password.length() < 6) {
				toastString = "请输入最少6位密码";
			}
			if (!TextUtils.isEmpty(toastString)) {
				Toast.makeText(this, toastString, Toast.LENGTH_SHORT).show();
			} else {
				display();
			}
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.i("aa", "huoqu--"+ sp.getString("username", ""));
		// Fills the field only when a name was saved; an empty stored value leaves whatever the
		// field already holds.
		if(!TextUtils.isEmpty(sp.getString("username", ""))){
			usernameEdit.setText(sp.getString("username", ""));
		}
	}

	class RequestDataAsy extends AsyncTask<HashMap<String, String>, Void, Integer>{
		Dialog dialog = null;
		@Override
		protected Integer doInBackground(HashMap<String, String>... params) {
			int status = 0;
			try {
				HashMap<String, String> paramsMap = params[0];
				if(paramsMap != null){
					String json = LoadDataFromJson.getString(paramsMap);
					JSONObject obj = new JSONObject(json);
					status = obj.getInt("status");
					message = obj.getString("message");
				}

			} catch (Exception e) {
				e.printStackTrace();
				status = 0;
			}
			return status;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
			}
			// Only status 1 counts as success. The toast below shows for every result, using
			// either the server message or the default text.
			if(result == 1){
				Log.i("aa", "baocun--"+username);
				sp.edit().putString("username", username).commit();
				// Result code 100 tells the caller that the login succeeded.
				setResult(100);
				finish();
			}
			Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
		}
		
		@Override
		protected void onPreExecute() {
			// The progress dialog appears before the request; dismissing it cancels the task, and
			// AsyncTask then skips onPostExecute.
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					cancel(true);
				}
			});
		}
		
	}
	
	@Override
	protected void handleHeaderEvent(int mode) {
		if(mode == HEAD_LEFT){
			Intent intent = new Intent(this,RegesiterActivity.class);
			// Registration is opened for a result so that its code 100 can close this screen too,
			// in onActivityResult.
			startActivityForResult(intent, 10000);
		}else if(mode == HEAD_RIGHT){
			Intent intent = new Intent(this,ResetPasswordActivity.class);
			startActivity(intent);
		}
	}
	
	private void display(){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("method_name", "/Mobile_Account/Login");
		map.put("username", username);
		map.put("password", password);
		new RequestDataAsy().execute(map);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both request code 10000 and result code 100 must match; any other result leaves the
		// login screen open.
		if(requestCode == 10000 && resultCode == 100){
			finish();
		}
	}
	
}
