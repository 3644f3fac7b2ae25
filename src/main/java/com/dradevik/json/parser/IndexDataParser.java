/*
 * Parses the home-page response into an Index that holds banners, hot items and five image areas.
 * The constructor creates both root and the Index object. getBean fills that same Index, so
 * calling it twice returns the same instance with its fields overwritten.
 */
package com.dradevik.json.parser;

import com.dradevik.entity.Banner;
import com.dradevik.entity.Hot;
import com.dradevik.entity.Image_area1;
import com.dradevik.entity.Image_area2;
import com.dradevik.entity.Image_area3;
import com.dradevik.entity.Image_area4;
import com.dradevik.entity.Image_area5;
import com.dradevik.entity.Index;
import com.dradevik.entity.IndexData;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class IndexDataParser extends BaseJasonParser implements Serializable{

	JSONObject root;
	/**
	 * Created in the constructor after root is parsed, so a failed parse leaves this null as well.
	 */
	Index indexData;
	public IndexDataParser(String json){
		try {
			root = new JSONObject(json);
			indexData = new Index();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Any failure, including a body that was not JSON, yields null.
	 */
	@Override
	public Object getBean() {
		try{
			indexData.status = root.getInt("status");
			indexData.message = root.getString("message");

			if(indexData.status == 1){
				JSONObject temp_data = root.getJSONObject("data");
				// Seven sections are read by key, each with its own item class. An exception from
				// any one of them drops the whole result.
				indexData.data = new IndexData();
				
				indexData.data.banner = getListByReflect(temp_data,"banner",Banner.class);
				indexData.data.image_area1 = getListByReflect(temp_data,"image_area1",Image_area1.class);
				indexData.data.hot = getListByReflect(temp_data,"hot",Hot.class);
				indexData.data.image_area2 = getListByReflect(temp_data,"image_area2",Image_area2.class);
				indexData.data.image_area3 = getListByReflect(temp_data,"image_area3",Image_area3.class);
				indexData.data.image_area4 = getListByReflect(temp_data,"image_area4",Image_area4.class);
				indexData.data.image_area5 = getListByReflect(temp_data,"image_area5",Image_area5.class);
			}
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}	
		return indexData;
	}

}
