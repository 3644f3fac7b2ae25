/*
 * Checks the registration form on the device, then sends a sign-up request in the background with
 * a progress dialog. On status 1 it returns result code 100 to the caller and closes. In every
 * case it shows the message the server sent, or the default failure text if no reply could be
 * read.
 */
package com.dradevik.activity;

import android.app.Dialog;
import android.content.DialogInterface;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class RegesiterActivity extends BaseActivity {
	Button registerBtn;
	EditText usernameEdit, emailEdit, passwordEdit, ensurePasswordEdit;

	String username = "", email = "", password = "", ensurepassword = "";
	String toastString = "";
	/**
	 * Default text shown when no reply could be read; the background task overwrites it with the
	 * server's message.
	 */
	String message = "注册失败";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.regesiter, LAYOUT_TYPE_HEADER);
		setTitle("返回", "注册", "");
		initView();
		setCurrentTab(3);
	}

	public void initView() {
		usernameEdit = (EditText) findViewById(R.id.username);
		emailEdit = (EditText) findViewById(R.id.email);
		passwordEdit = (EditText) findViewById(R.id.password);
		ensurePasswordEdit = (EditText) findViewById(R.id.ensurepassword);

		registerBtn = (Button) findViewById(R.id.login_btn);
		registerBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.login_btn: {
			username = usernameEdit.getText().toString();
			email = emailEdit.getText().toString();
			password = passwordEdit.getText().toString();
			ensurepassword = ensurePasswordEdit.getText().toString();
			
			// Checks run in order and stop at the first failure, so only one message is shown; an
			// empty toastString means every check passed.
			toastString="";
			if (TextUtils.isEmpty(username)) {
				toastString="用户名不能为空";
			}
			else if (TextUtils.isEmpty(email)) {
				toastString="Email不能为空";
			}else if (!isEmail(email)) {
				toastString="邮箱格式不正确";
			}else if (TextUtils.isEmpty(password)) {
				toastString="密码不能为空";
			}else if (password.length() < 6) {
				toastString="请输入最少6位密码";
			}else if (TextUtils.isEmpty(ensurepassword)) {
				toastString="确认密码不能为空";
			}
			else if (!password.equals(ensurepassword)) {
				toastString="两次密码不一致，请重新输入";
			}
			
			if (!TextUtils.isEmpty(toastString)) {
				Toast.makeText(this, toastString, Toast.LENGTH_SHORT).show();
			}else{
				display();
			}
		}
			break;
		}
	}
	
	public static boolean isEmail(String emailAddress){
	    String strPattern = "^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";
	    Pattern p = Pattern.compile(strPattern);
	    Matcher m = p.matcher(emailAddress);
	    return m.matches();
	}


	@Override
	protected void handleHeaderEvent(int mode) {
		super.handleHeaderEvent(mode);
		if (mode == HEAD_LEFT) {
			// The left header button closes the screen without setting a result.
			this.finish();
		}
	}

	/*
	 * 注册
	 */
	private void display() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("method_name", "/Mobile_Account/Sign");
		map.put("username", username);
		map.put("email", email);
		map.put("password", password);
		// The confirmation is sent as password2 even though it was already checked locally to be
		// equal.
		map.put("password2", ensurepassword);
		new RequestDataAsy().execute(map);
	}

	/**
	 * The server reply is reduced to its status; status and dialog belong to this one task
	 * instance.
	 */
	class RequestDataAsy extends AsyncTask<HashMap<String, String>, Void, Integer> {

		int status = 0;
		Dialog dialog = null;

		@Override
		protected Integer doInBackground(HashMap<String, String>... params) {
			Integer result = 0;
			try {
				HashMap<String, String> hashMap = params[0];
				if (hashMap == null) {
					return 0;
				}
				String json = LoadDataFromJson.getString(hashMap);
				JSONObject jsonObject = new JSONObject(json);
				Log.i("aa", "json--" + jsonObject.toString());
				// Writes the activity's message field from the background thread. If the request
				// or parsing fails before this line, the previous or default message is toasted,
				// and result stays 0.
				message = jsonObject.getString("message");
				status = jsonObject.getInt("status");
				result = status;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// Only status 1 counts as success. Result code 100 tells the caller that registration
			// succeeded, and the toast is still shown after finish.
			if (result == 1) {
				RegesiterActivity.this.setResult(100);
				RegesiterActivity.this.finish();

			}
			Toast.makeText(RegesiterActivity.this, message, Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Dismissing the dialog before the reply arrives cancels the task, so onPostExecute is
			// not run for it.
			dialog = Utils.showProcessDialog(mContext);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					RequestDataAsy.this.cancel(true);
				}
			});
		}

	}
}
