/*
 * Turns the "categories" array of a web-service reply into Category objects with name, image,
 * timestamps and Status. parseResult performs the "error" check and converts failures to
 * VCardRequestException. getCategories parses the array itself, and DataMapFactory reuses it on
 * the same-named key of a combined reply.
 */
package com.talrivan.vcard.data.factory;

import android.util.Log;

import com.talrivan.vcard.data.exception.VCardRequestException;
import com.talrivan.vcard.data.model.Category;
import com.talrivan.vcard.data.model.Status;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryListFactory {
	private static final String TAG = CategoryListFactory.class.getSimpleName();

	private CategoryListFactory() {
		
	}

	/**
	 * A JSONException from malformed text, a missing "categories" key or any bad item yields
	 * VCardRequestException("JSONException") and no list.
	 */
	public static ArrayList<Category> parseResult(String wsResponse) throws VCardRequestException {
		ArrayList<Category> categoryList = new ArrayList<Category>();
		try {
			JSONObject parser = new JSONObject(wsResponse);
			try {
				// An "error" key aborts with its text; a JSONException while reading that text is
				// ignored.
				if(parser.has("error")) {
					String error = parser.getString("error");
					Log.e(TAG, "Data Error: " + error);
					throw new VCardRequestException(error);
				}
			} catch(JSONException e) {}
			JSONArray jsonCategoryArray = parser.getJSONArray("categories");
			categoryList = getCategories(jsonCategoryArray);
		} catch (JSONException e) {
			Log.e(TAG, "JSONException", e);
			throw new VCardRequestException("JSONException");
		}
		return categoryList;
	}
	
	public static ArrayList<Category> getCategories(JSONArray jsonCategoryArray) throws JSONException {
		ArrayList<Category> categoryList = new ArrayList<Category>();
		// Null yields an empty list.
		if(jsonCategoryArray != null) {
			int size = jsonCategoryArray.length();
			for(int i = 0; i < size; ++i) {
				// Each element wraps its fields in "NewCategory". Unlike the tag and send-mode
				// timestamps, both times here are required, and a missing one fails the whole
				// list.
				JSONObject jsonCategory = jsonCategoryArray.getJSONObject(i).getJSONObject("NewCategory"); 
				Category category = new Category();
				category.categoryId = jsonCategory.getLong("id");
				category.categoryName = jsonCategory.getString("category_name");
				category.categoryImage = jsonCategory.getString("category_image");
				category.createTime = jsonCategory.getLong("create_time");
				category.modifyTime = jsonCategory.getLong("update_time");
				category.status = Status.getStatus(jsonCategory.getInt("status"));
				
				categoryList.add(category);
			}
		}
		return categoryList;
	}
}
