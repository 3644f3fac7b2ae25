/*
 * Parses the category list response into an IndexCategory. When status is 1, the category entries
 * come straight from a top-level data array.
 */
package com.dradevik.json.parser;

import com.dradevik.entity.Categories;
import com.dradevik.entity.IndexCategory;
import com.dradevik.utils.UtilsLog;

import org.json.JSONObject;

public class IndexCategoryParser extends BaseJasonParser {

	JSONObject root;
	public IndexCategoryParser (String json){
		try {
			UtilsLog.i("msg", "json:"+json);
			// A parse failure is swallowed here without printing. root then stays null, and
			// getBean returns null from its own catch.
			root = new JSONObject(json);
		} catch (Exception e) {
		} 
		
	}
	@Override
	public Object getBean() {
		IndexCategory indexCategory = null;
		try{
			indexCategory = new IndexCategory();
			indexCategory.status = root.getInt("status");
			indexCategory.message = root.getString("message");
			if(indexCategory.status == 1){
				indexCategory.data = getListByReflect(root, "data", Categories.class);
			}
		}catch(Exception e){
			e.printStackTrace();
			indexCategory = null;
		}
		
		return indexCategory;
	}

}
