/*
 * Adapter that shows a list of categories, reusing row views through a holder kept in the view
 * tag. Each row loads its logo through the shared image loader, with a fixed drawable shown while
 * loading and on error, and sets the category name. Left and right margins alternate by position
 * parity.
 */
package com.talrivan.vcard.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.talrivan.vcard.R;
import com.talrivan.vcard.data.model.Category;
import com.talrivan.vcard.ui.volley.image.ImageCacheManager;

import java.util.ArrayList;

public class CategoryAdapter extends BaseAdapter
{
	private LayoutInflater	mInflater;
	private ArrayList<Category> mCategoryList;

	public CategoryAdapter(Context context, ArrayList<Category> categoryList)
	{
		// Cache the LayoutInflate to avoid asking for a new one each time.
		mInflater = LayoutInflater.from(context);

		mCategoryList = categoryList;
	}

	@Override
	public int getCount()
	{
		return mCategoryList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mCategoryList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		CardViewHolder holder;
		// A row is inflated and its holder created only when nothing is being recycled; otherwise
		// the holder comes back from the tag.
		if (convertView == null)
		{
			// Inflate a new view
			convertView = mInflater.inflate(R.layout.listitem_category_item, parent, false);

			holder = new CardViewHolder();
			holder.imageViewCategoryLogo = (NetworkImageView) convertView
					.findViewById(R.id.imageView_category_item_logo);

			// Placeholder and error drawables are set once at inflation and stay with the recycled
			// view.
			holder.imageViewCategoryLogo.setDefaultImageResId(R.drawable.category_joy_note);
			holder.imageViewCategoryLogo.setErrorImageResId(R.drawable.category_joy_note);

			holder.textViewName = (TextView) convertView
					.findViewById(R.id.textView_category_item_name);
			holder.relativeLayoutRoot = (RelativeLayout) convertView
					.findViewById(R.id.RelativeLayout_category_item_root);

			convertView.setTag(holder);
		}
		else
		{
			holder = (CardViewHolder) convertView.getTag();
		}

		// The cast needs the root layout's parent to be a RelativeLayout; any other parent makes
		// it throw ClassCastException.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.relativeLayoutRoot
				.getLayoutParams();

		Category category = mCategoryList.get(position);

		// categoryImage is appended to a fixed host prefix, so it is expected to be a path.
		String logoUrl = "http://www.cardshop.example" + category.categoryImage;
		holder.imageViewCategoryLogo.setImageUrl(logoUrl, ImageCacheManager.getInstance()
				.getImageLoader());

		holder.textViewName.setText(category.categoryName);

		// Even positions get margins of 45 left and 15 right, odd positions 15 and 45, in pixels.
		// They are set on every bind because a recycled view keeps the margins of its previous
		// row.
		if (position % 2 == 0)
		{
			params.leftMargin = 45;
			params.rightMargin = 15;
		} else
		{
			params.leftMargin = 15;
			params.rightMargin = 45;
		}

		holder.relativeLayoutRoot.setLayoutParams(params);

		return convertView;
	}

	class CardViewHolder
	{
		NetworkImageView imageViewCategoryLogo;
		RelativeLayout	 relativeLayoutRoot;
		TextView textViewName;
	}

}
