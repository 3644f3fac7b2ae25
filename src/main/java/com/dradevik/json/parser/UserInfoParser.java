/*
 * Parses the user-profile response into a UserInfoEntity, all kept as strings. It reads avatar,
 * uid and username from data, plus three order counts from the nested order_count object. The
 * constructor logs the parsed JSON under the tag aa.
 */
package com.dradevik.json.parser;

import android.util.Log;

import com.dradevik.entity.UserInfoEntity;

import org.json.JSONObject;

public class UserInfoParser extends BaseJasonParser{

	JSONObject root;
	public UserInfoParser (String json){
		try {
			root = new JSONObject(json);
			Log.i("aa", "json-->"+root.toString());
		} catch (Exception e) { 
			e.printStackTrace();
		}
	}
	@Override
	public Object getBean() {
		UserInfoEntity user = null;
		try{
			user = new UserInfoEntity();
			user.status = root.getInt("status");
			user.message = root.getString("message");
			if(user.status == 1){
				JSONObject temp_data = root.getJSONObject("data");
				user.avatar = temp_data.getString("avatar");
				user.uid = temp_data.getString("uid");
				user.username = temp_data.getString("username");
				// order_count is required: without it the whole profile comes back null, including
				// the fields already read.
				JSONObject order_count = temp_data.getJSONObject("order_count");
				user.new_number = order_count.getString("new_number");
				user.completed_number = order_count.getString("completed_number");
				user.paid_number = order_count.getString("paid_number");
			}	
		}catch(Exception e){
			e.printStackTrace();
			user = null;
		}
		return user;
	}

}
