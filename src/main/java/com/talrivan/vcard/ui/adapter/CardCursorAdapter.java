/*
 * A cursor-backed adapter that creates two-card row views sized from the screen width. It starts
 * with no cursor, so rows only appear once a cursor is supplied through the CursorAdapter API.
 * newView inflates the row and attaches a holder that finds the views and sets the size of both
 * halves. bindView then hands each cursor position to that holder's populateView.
 */
package com.talrivan.vcard.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talrivan.vcard.R;

public class CardCursorAdapter extends CursorAdapter
{

	private static final String   TAG = CardCursorAdapter.class.getSimpleName();

	private LayoutInflater	      mInflater;

	private int mScreenWidth;
	public CardCursorAdapter(Context context)
	{
		// No cursor yet and auto-requery turned off; a cursor must be supplied later before any
		// rows exist.
		super(context, null, false);

		// Cache the LayoutInflate to avoid asking for a new one each time.
		mInflater = LayoutInflater.from(context);
		// Physical screen width in pixels, read once and used by every holder.
		mScreenWidth = context.getResources().getDisplayMetrics().widthPixels;

	}
	@Override
	public Cursor getCursor()
	{
		return super.getCursor();
	}

	@Override
	public Object getItem(int position)
	{
		return super.getItem(position);
	}

	/**
	 * Drops the inflater; newView must not run afterwards because it dereferences mInflater.
	 */
	public void exit()
	{
		mInflater = null;
	}


	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{
	    ((CardViewHolder)view.getTag()).populateView(cursor);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		// Inflating with a null parent means the layout params of the XML root are not applied to
		// the returned view.
		View view = mInflater.inflate(R.layout.listitem_card_item, null);
		view.setTag(new CardViewHolder(view));

		return view;
	}

	class CardViewHolder
	{
	    ImageView imageViewCard1;
	    ImageView imageViewCard2;
	    ImageView imageViewTag1;
        ImageView imageViewTag2;
	    RelativeLayout relativeLayoutRight;
	    RelativeLayout relativeLayoutLeft;
	    RelativeLayout relativeLayoutRoot;

		public CardViewHolder(View convertView)
		{
		    imageViewCard1 = (ImageView) convertView.findViewById(R.id.ImageView_card_item_card_1);
		    imageViewTag1 = (ImageView) convertView.findViewById(R.id.ImageView_card_item_tag_1);

		    imageViewCard2 = (ImageView) convertView.findViewById(R.id.ImageView_card_item_card_2);
		    imageViewTag2 = (ImageView) convertView.findViewById(R.id.ImageView_card_item_tag_2);

		    relativeLayoutLeft = (RelativeLayout) convertView.findViewById(R.id.RelativeLayout_card_item_left);
		    relativeLayoutRight = (RelativeLayout) convertView.findViewById(R.id.RelativeLayout_card_item_right);

		    // Measure relative layout.
            ViewGroup.LayoutParams params = relativeLayoutLeft.getLayoutParams();

            // Cells keep a 272:346 ratio. Example: width 1080 gives (1080-120)/2 = 480 wide and
            // 480*346/272 = 610 high after integer division.
            int cellWidth = (mScreenWidth - 120) / 2;
            int windowWidth = 272;
            int windowHeight = 346;
            int cellHeight = cellWidth * windowHeight / windowWidth;

            params.width = cellWidth;
            params.height = cellHeight;
            Log.d(TAG, params.width+":"+params.height);
            relativeLayoutLeft.setLayoutParams(params);

            ViewGroup.LayoutParams paramsRight = relativeLayoutRight.getLayoutParams();
            paramsRight.width = cellWidth;

            paramsRight.height = cellHeight;
            relativeLayoutRight.setLayoutParams(paramsRight);

		}

        public void populateView(Cursor c)
        {
        }
	}



}
