/*
 * Lists activity records as rows showing a name, a description and a reward, and starts a
 * follow-up screen when a row's bar is tapped. getView tags each row's bar with its Activity, and
 * onClick reads that tag back. Only one paramName value leads anywhere: it opens
 * ShareCardAppActivity for a result, under a request code defined by MainTabsMoreActivity. Taps on
 * rows with any other paramName do nothing.
 */
package com.talrivan.vcard.ui.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivan.vcard.R;
import com.talrivan.vcard.data.model.Activity;
import com.talrivan.vcard.ui.activity.BaseActivity;
import com.talrivan.vcard.ui.activity.ShareCardAppActivity;
import com.talrivan.vcard.ui.activity.maintabs.MainTabsMoreActivity;

import java.util.ArrayList;

public class ActAdapter extends BaseAdapter implements View.OnClickListener {

	private LayoutInflater mInflater;
	private ArrayList<Activity> mActList;
	/**
	 * Typed as BaseActivity rather than a plain Context so onClick can call
	 * startActivityForResult, and the result then returns to the hosting screen.
	 */
	private BaseActivity context;

	public ActAdapter(BaseActivity context, ArrayList<Activity> actList) {
		mInflater = LayoutInflater.from(context);
		mActList = actList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return mActList.size();
	}

	@Override
	public Object getItem(int position) {
		return mActList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CardViewHolder holder;
		// The view and its holder are built once per inflated row, and the click listener is
		// attached only then. Recycled views bring their holder back through the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_activity_item,
					parent, false);
			holder = new CardViewHolder();
			holder.textViewName = (TextView) convertView
					.findViewById(R.id.TextView_act_name);
			holder.textViewDesc = (TextView) convertView
					.findViewById(R.id.TextView_act_tip);
			holder.textViewReward = (TextView) convertView
					.findViewById(R.id.TextView_act_gold_gift);
			holder.relativeLayoutActBar = (RelativeLayout) convertView
					.findViewById(R.id.RelativeLayout_act_bar);
			holder.relativeLayoutActBar.setOnClickListener(this);
			convertView.setTag(holder);
		} else {
			holder = (CardViewHolder) convertView.getTag();
		}
		Activity act = mActList.get(position);
		holder.textViewName.setText(act.actName);
		holder.textViewDesc.setText(act.actDesc);
		// Concatenating with an empty string hands setText the reward's text instead of a raw
		// number.
		holder.textViewReward.setText(act.reward + "");
		// The tag is reset on every bind, so a recycled bar reports the Activity it currently
		// shows, not an earlier one.
		holder.relativeLayoutActBar.setTag(act);
		return convertView;
	}

	static class CardViewHolder {
		TextView textViewName;
		TextView textViewDesc;
		TextView textViewReward;
		RelativeLayout relativeLayoutActBar;
	}

	@Override
	public void onClick(View v) {
		Activity act = (Activity) v.getTag();
		// The constant comes first, so a null paramName simply fails the test.
		if ("ICardShareFriendViewController".equals(act.paramName)) {
			Intent intent = new Intent(context,
					ShareCardAppActivity.class);
			context.startActivityForResult(intent, MainTabsMoreActivity.REQUEST_CODE_SHARE_THIRD_PART);
		}
	}
}
