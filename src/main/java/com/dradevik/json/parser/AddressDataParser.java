/*
 * Turns a paged address-list response into an AddressData object. The constructor parses the raw
 * text into root, and getBean reads status and message, then, only when status is 1, reads the
 * paging counters and the rows array from the nested data object.
 */
package com.dradevik.json.parser;

import com.dradevik.entity.AddressData;
import com.dradevik.entity.AddressItem;
import com.dradevik.utils.UtilsLog;

import org.json.JSONObject;

public class AddressDataParser extends BaseJasonParser{
	
	JSONObject root;
	public AddressDataParser(String json){
		try {
			UtilsLog.i("msg", "json:"+json);
			root = new JSONObject(json);
		} catch (Exception e) { 
			e.printStackTrace();
		}
		
	}
	
	@Override
	public Object getBean() {
		AddressData data = null;
		try{
			data = new AddressData();
			data.status = root.getInt("status");
			data.message = root.getString("message");
			if(data.status == 1){
				JSONObject temp_data = root.getJSONObject("data");
				data.pageCount = temp_data.getInt("pageCount");
				data.rowCount = temp_data.getInt("rowCount");
				data.rowsPerPage = temp_data.getInt("rowsPerPage");
				data.pageIndex = temp_data.getInt("pageIndex");
				data.pageNumber = temp_data.getInt("pageNumber");
				data.data = getListByReflect(temp_data, "rows", AddressItem.class);
			}
		}catch(Exception e){
			e.printStackTrace();
			// A missing key, a wrong type or a root left null by the constructor all discard the
			// half-filled object, so callers see null.
			data = null;
		}		
		return data;
	}

}
