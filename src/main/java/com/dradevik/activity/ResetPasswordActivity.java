/*
 * Handles two password-reset steps on one screen. The code button checks the email and asks the
 * server to send a reset code there. The reset button checks the code, the email and the new
 * password, then sends all three. Both requests use the same background task with a progress
 * dialog and only toast the server's message; the screen stays open whatever the outcome.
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

public class ResetPasswordActivity extends BaseActivity {
	Button resetBtn, codeBtn;
	EditText codeEdit, emailEdit, passwordEdit, ensurePasswordEdit;

	String code="", email = "", password = "",
			ensurepassword = "";
	String toastString = "";
	/**
	 * Default text shown when no reply could be read; the task replaces it with the server's
	 * message.
	 */
	String message="失败";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.resetpassword, LAYOUT_TYPE_HEADER);
		setTitle("返回", "找回密码", "");
		initView();
		setCurrentTab(3);
	}
	
	public void initView() {
		codeEdit = (EditText) findViewById(R.id.code_edit);
		emailEdit = (EditText) findViewById(R.id.email);
		passwordEdit = (EditText) findViewById(R.id.password);
		ensurePasswordEdit = (EditText) findViewById(R.id.ensurepassword);

		resetBtn = (Button) findViewById(R.id.reset_btn);
		resetBtn.setOnClickListener(this);
		
		codeBtn = (Button) findViewById(R.id.code_btn);
		codeBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.reset_btn: {
			code = codeEdit.getText().toString();
			email = emailEdit.getText().toString();
			password = passwordEdit.getText().toString();
			ensurepassword = ensurePasswordEdit.getText().toString();
			
			// Checks run in order and stop at the first failure; an empty toastString means every
			// check passed and the reset request is sent.
			toastString="";
			if (TextUtils.isEmpty(code)) {
				toastString="验证码不能为空";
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
				resetPassword();
			}
		}
			break;
		// Requesting a code needs only a valid email; the code and password fields are ignored
		// here.
		case R.id.code_btn: {
			email = emailEdit.getText().toString();
			
			toastString="";
			if (TextUtils.isEmpty(email)) {
				toastString="Email不能为空";
			}else if (!isEmail(email)) {
				toastString="邮箱格式不正确";
			}
			
			if (!TextUtils.isEmpty(toastString)) {
				Toast.makeText(this, toastString, Toast.LENGTH_SHORT).show();
			}else{
				sendResetCode();
			}
		}
			break;
		}
	}
	
	public static boolean isEmail(String emailAddress){
	    String strPattern = "^[a-zA-Z0-9][ \\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";
	    Pattern p = Pattern.compile(strPattern);
	    Matcher m = p.matcher(emailAddress);
	    return m.matches();
	}


	@Override
	protected void handleHeaderEvent(int mode) {
		super.handleHeaderEvent(mode);
		// The left header button closes the screen.
		if (mode == HEAD_LEFT) {
			this.finish();
		}
	}

	/*
	 * 验证码
	 */
	private void sendResetCode() {
		HashMap<String, String> map = new HashMap<String, String>();
		// Only the email is sent, and the field value is the one read when the code button was
		// tapped.
		map.put("method_name", "/Mobile_Account/SendResetPasswordEmail");
		map.put("email", email);
		new RequestDataAsy().execute(map);
	}
	/*
	 * 重设密码
	 */
	private void resetPassword() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("method_name", "/Mobile_Account/ResetPassword");
		map.put("email", email);
		// The confirmation is not sent; equality with password was checked only on the device.
		map.put("password", password);
		map.put("code", code);
		new RequestDataAsy().execute(map);
	}

	/**
	 * Shared by both requests; the returned status is not used to choose what happens next.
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
				// Writes the activity's message field from the background thread; on any exception
				// before this line the previous or default message stays, and result stays 0.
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
			// The server's message is shown for both success and failure, and the screen is not
			// closed.
			Toast.makeText(ResetPasswordActivity.this, message, Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Dismissing the dialog before the reply arrives cancels the task, so onPostExecute
			// does not run for it.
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
