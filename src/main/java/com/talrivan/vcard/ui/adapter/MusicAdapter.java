/*
 * Adapter that lists music entries, reusing row views through a holder kept in the view tag. Each
 * row shows the entry's name and a play icon that starts hidden. The icon's tag holds the resolved
 * track URL and its clicks go to this adapter.
 */
package com.talrivan.vcard.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivan.vcard.R;
import com.talrivan.vcard.data.model.Music;

import java.util.ArrayList;

public class MusicAdapter extends BaseAdapter implements View.OnClickListener
{
	private ArrayList<Music> mMusicList;
	private LayoutInflater   mInflater;

	public MusicAdapter(Context context, ArrayList<Music> musicList)
	{
		// Cache the LayoutInflate to avoid asking for a new one each time.
		mInflater = LayoutInflater.from(context);
		mMusicList = musicList;
	}

	@Override
	public int getCount()
	{
		return mMusicList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mMusicList.get(position);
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
		if (convertView == null)
		{
			// Inflate a new view.
			convertView = mInflater.inflate(R.layout.listitem_music_item, parent, false);

			holder = new CardViewHolder();

			holder.imageViewMusicPlay = (ImageView) convertView
					.findViewById(R.id.imageView_music_item_play);
			holder.imageViewMusicPlay.setOnClickListener(this);
			// INVISIBLE keeps the icon's space in the layout, unlike GONE.
			holder.imageViewMusicPlay.setVisibility(View.INVISIBLE);

			holder.textViewName = (TextView) convertView.findViewById(R.id.textView_music_item_name);
			holder.relativeLayoutRoot = (RelativeLayout) convertView
					.findViewById(R.id.RelativeLayout_music_item_root);

			convertView.setTag(holder);
		}
		else
		{
			holder = (CardViewHolder) convertView.getTag();
		}

		Music music = mMusicList.get(position);

		// A relative path gets the fixed host prefix; a value that already contains an http or
		// https scheme anywhere is kept as is. A null musicUrl throws at contains.
		String musicUrl = "http://www.cardshop.example" + music.musicUrl;
		if (music.musicUrl.contains("http://") || music.musicUrl.contains("https://"))
		{
			musicUrl = music.musicUrl;
		}

		// The URL travels on the icon itself, so a click handler can read it from the tapped view.
		holder.imageViewMusicPlay.setTag(musicUrl);

		holder.textViewName.setText(music.musicName);

		return convertView;
	}

	class CardViewHolder
	{
		ImageView	   imageViewMusicPlay;
		RelativeLayout relativeLayoutRoot;
		TextView	   textViewName;
	}

	@Override
	public void onClick(View view)
	{
	}

}
