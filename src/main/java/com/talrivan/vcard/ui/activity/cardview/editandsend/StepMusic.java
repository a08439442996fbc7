/*
 * Edit-and-send step that lists the music available for the current card and plays the tapped
 * track as a preview. The constructor starts a one-shot cursor load. It joins the music table with
 * the card-music table, filtered by the activity's card id. When the rows arrive, each becomes a
 * Music entry in the adapter's list, followed by a final "no music" entry with an empty URL. A tap
 * stops any earlier preview, starts the new one and records the selection. doNext stops playback
 * before moving on.
 */
package com.talrivan.vcard.ui.activity.cardview.editandsend;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.talrivan.vcard.R;
import com.talrivan.vcard.data.model.Music;
import com.talrivan.vcard.data.provider.DbCardMusic;
import com.talrivan.vcard.data.provider.DbMusic;
import com.talrivan.vcard.data.provider.VCardProvider;
import com.talrivan.vcard.data.provider.util.CursorLoaderFlagManager;
import com.talrivan.vcard.data.provider.util.ProviderCriteria;
import com.talrivan.vcard.ui.adapter.MusicAdapter;
import com.talrivan.vcard.ui.view.VCardRefreshListView;
import com.talrivan.vcard.util.Util;
import com.commonsware.cwac.loaderex.acl.SQLiteCursorLoader;

import java.io.IOException;
import java.util.ArrayList;

public class StepMusic extends EditAndSendStep implements
		View.OnClickListener, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener,
		LoaderManager.LoaderCallbacks<Cursor>{
	public final static String TAG = StepMusic.class.getSimpleName();

	private VCardRefreshListView musicListView;
	/**
	 * Shared with the adapter, so filling it and calling notifyDataSetChanged updates the list.
	 */
	private ArrayList<Music> musicList;
	private MusicAdapter adapter;
	/**
	 * At most one preview player exists; each new tap and doNext stop and release the previous
	 * one.
	 */
	private MediaPlayer mediaPlayer;
	private Music selectedMusic;
	private SQLiteOpenHelper mDatabase;

	public StepMusic(EditAndSendActivity activity, View contentRootView) {
		super(activity, contentRootView);
		mDatabase = VCardProvider.getDatabaseHelper(mActivity);
	    // Starting the loader here means rows can arrive once initViews has built the list and
	    // adapter.
	    mActivity.getSupportLoaderManager().initLoader(CursorLoaderFlagManager.GET_MUSICS_BY_CARD_ID, null, this);

	}

	@Override
	public void initViews() {
		musicListView = (VCardRefreshListView) findViewById(R.id.VCardRefreshListView_music_list);
		musicListView.setItemsCanFocus(false);
		musicList = new ArrayList<Music>();
		adapter = new MusicAdapter(mActivity, musicList);
		musicListView.setAdapter(adapter);
	}

	@Override
	public void initEvents() {
		musicListView.setOnItemClickListener(this);
		musicListView.setOnItemSelectedListener(this);
	}

	@Override
	public boolean validate() {
		return true;
	}

	@Override
	public void doNext() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}

		mOnNextActionListener.next();
	}

	@Override
	public boolean isChange() {
		// True once any entry is tapped, including the "no music" entry.
		return selectedMusic != null;
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view,
			int position, long id) {
		Log.d(TAG, "Item selected~~~");
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		Log.d(TAG, "Item onNothingSelected~~~");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.d(TAG, "Item onItemClick~~~");
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}

		// The tap position is offset by one, so position 1 maps to musicList index 0.
		Music music = musicList.get(position - 1);

		// The "no music" entry has an empty URL, so it skips playback but is still recorded as the
		// selection.
		if (!music.musicUrl.equals("")) {
			mediaPlayer = new MediaPlayer();
			try {
				mediaPlayer.setDataSource(music.musicUrl.contains("http://") || music.musicUrl.contains("https://") ? music.musicUrl : "http://www.cardshop.example" + music.musicUrl);
				mediaPlayer.prepare();
				mediaPlayer.start();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Runs even when playback threw, so a failed preview still counts as a selection.
		selectedMusic = music;
	}

	public Music getSelectedMusic() {
		return selectedMusic;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		SQLiteCursorLoader loader = null;
		String sql = null;
		ProviderCriteria criteria = null;

		// Any other id returns a null loader.
		if (id == CursorLoaderFlagManager.GET_MUSICS_BY_CARD_ID) {

			criteria = new ProviderCriteria();
			// Rows are sorted by the music modify time, using the order clause that
			// ProviderCriteria builds from this call.
			criteria.addSortOrder(DbMusic.Columns.MODIFY_TIME, false);
			String projection = Util.convertArrayToString(
					DbMusic.PROJECTION, "music", ",");
			sql = "SELECT " + projection + " FROM dbMusic"
					+ " as music left join "
					+ "dbCardMusic" + " as cc" + " on ("
					+ "cc." + DbCardMusic.Columns.MUSIC_ID.getName() + "="
					+ "music." + DbMusic.Columns.MUSIC_ID.getName() + ") where cc."
					+ DbCardMusic.Columns.CARD_ID.getName() + "="
					+ mActivity.card.cardId + " order by "
					+ criteria.getOrderClause() + "; ";
			Log.d(TAG, sql);
			loader = new SQLiteCursorLoader(mActivity, mDatabase, sql, null);

		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if (loader.getId() == CursorLoaderFlagManager.GET_MUSICS_BY_CARD_ID) {
			if (cursor != null) {
				// A null cursor adds no entries, not even the "no music" entry, though the adapter
				// is still notified.
				while (cursor.moveToNext()) {
					Music music = Music.convertCursorToMusic(cursor);
					musicList.add(music);
				}

				Music noMusic = new Music();
				noMusic.musicName = "无音乐";
				noMusic.musicUrl = "";
				musicList.add(noMusic);
			}
			adapter.notifyDataSetChanged();
			// Destroying the loader after the first delivery keeps later reloads from appending
			// duplicate rows to musicList.
			mActivity.getSupportLoaderManager().destroyLoader(CursorLoaderFlagManager.GET_MUSICS_BY_CARD_ID);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}
}
