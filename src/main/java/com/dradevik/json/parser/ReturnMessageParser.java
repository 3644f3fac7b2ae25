/*
 * Reads only the status and message fields into a ReturnMessage and ignores any data the response
 * carries.
 */
package com.dradevik.json.parser;

import com.dradevik.entity.ReturnMessage;
import com.dradevik.utils.UtilsLog;

import org.json.JSONObject;

public class ReturnMessageParser extends BaseJasonParser{
 
	JSONObject root;
	public ReturnMessageParser(String json){
		try {
			root  = new JSONObject(json);
			UtilsLog.i("msg", "json"+root.toString());
		} catch (Exception e) { 
			e.printStackTrace();
		}
	}

	@Override
	public Object getBean() {
		ReturnMessage returnMessage = null;
		try{
			returnMessage = new ReturnMessage();
			returnMessage.status = root.getInt("status");
			// message is required: a reply without it returns null even though status was already
			// read.
			returnMessage.message = root.getString("message");
		}catch(Exception e){
			e.printStackTrace();
			returnMessage = null;
		}
		return returnMessage;
	}

}
