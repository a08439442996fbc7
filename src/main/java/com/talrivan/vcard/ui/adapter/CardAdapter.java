/*
 * A list adapter that shows card thumbnails in three sections in a fixed order: rows of up to
 * three animated cards, then one landscape card per row, then rows of up to two normal cards. The
 * section sizes are cached and are only refreshed by the constructor and setSize, and every
 * position is mapped to its section using those cached sizes. A tap on a cell reads the Card
 * stored in that cell's tag and restarts a cursor loader that fetches the card's pages. The first
 * page then drives a Download of the page and card images. Success opens CardViewActivity with the
 * tapped card; failure shows a toast.
 */
package com.talrivan.vcard.ui.adapter;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.NetworkImageView;
import com.talrivan.vcard.R;
import com.talrivan.vcard.data.model.Card;
import com.talrivan.vcard.data.model.Page;
import com.talrivan.vcard.data.provider.DbPage;
import com.talrivan.vcard.data.provider.util.CursorLoaderFlagManager;
import com.talrivan.vcard.data.provider.util.ProviderCriteria;
import com.talrivan.vcard.ui.activity.BaseActivity;
import com.talrivan.vcard.ui.activity.cardview.CardViewActivity;
import com.talrivan.vcard.ui.volley.image.ImageCacheManager;
import com.talrivan.vcard.util.Download;

import java.util.ArrayList;

public class CardAdapter extends BaseAdapter implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor>,
        Download.DownloadSoueceListener
{

    // Loader id used to load the pages of the clicked card.
    private static final int       LOADER_CARD_DETAIL = CursorLoaderFlagManager.GET_PAGE_BY_CARD_ID;

    private LayoutInflater         mInflater;
    /**
     * Each entry is one normal row; slot 0 must hold a card, and slot 1 is null when the row has
     * only one card.
     */
    private ArrayList<Card[]>      mCardList;
    /**
     * Each entry is one animated row of three slots; slot 0 must hold a card, and slots 1 and 2
     * may be null.
     */
    private ArrayList<Card[]>      cardArrayListGif;
    /**
     * One landscape card per row, so this list's size is that section's row count.
     */
    private ArrayList<Card>        cardArrayLand;
    /**
     * Read from a resource array; only index 0 is used, as the total horizontal padding taken off
     * the screen width before it is split into two cells.
     */
    private int[] cardPadding;

    private BaseActivity           mContext;

    private int mScreenWidth;

    /**
     * Snapshots the three list sizes at construction; later changes to the lists are not seen
     * until setSize runs.
     */
    public CardAdapter(BaseActivity context, ArrayList<Card[]> cardArrayList,
            ArrayList<Card[]> cardArrayListGif, ArrayList<Card> cardArrayLand, int screenWidth, float density)
    {

        // Cache the LayoutInflate to avoid asking for a new one each time.
        mInflater = LayoutInflater.from(context);

        mCardList = cardArrayList;
        this.cardArrayLand = cardArrayLand;
        this.cardArrayListGif = cardArrayListGif;

        mScreenWidth = screenWidth;
        mContext = context;

        gifLen = cardArrayListGif.size();
        landLen = cardArrayLand.size();
        normalLen = cardArrayList.size();

        cardPadding = mContext.getResources().getIntArray(R.array.card_item_padding);
    }

    /**
     * Cached section sizes used by getCount, getItem and getView. Call setSize after changing any
     * list and before notifyDataSetChanged, or positions are mapped against stale sizes.
     */
    private int normalLen = 0;
    private int gifLen = 0;
    private int landLen = 0;

    @Override
    public int getCount()
    {
        // Example: 2 animated rows, 3 landscape cards and 5 normal rows give 10 list rows.
        return  gifLen+landLen+normalLen;
    }

    @Override
    public Object getItem(int position)
    {
        // With gifLen 2 and landLen 3, positions 0-1 read animated rows, 2-4 read landscape index
        // position-2, and 5 onward read normal index position-5. Landscape rows return a single
        // Card; the other sections return a Card[].
        Object object = gifLen > 0 && position < gifLen ? cardArrayListGif.get(position)
                : landLen > 0 && position < (gifLen + landLen) ? cardArrayLand.get(position-gifLen) : mCardList.get(position-landLen-gifLen);
        return  object;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * Re-reads all three list sizes so that counts and position mapping follow the current lists.
     */
    public void setSize(){
        gifLen = cardArrayListGif.size();
        landLen  = cardArrayLand.size();
        normalLen = mCardList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Same section mapping as getItem; the offset is subtracted so each builder gets an index
        // into its own list.
        View nView = gifLen > 0 && position < gifLen ? getGifCardListView(position, convertView, parent)
                    : landLen > 0 && position < (gifLen + landLen) ? getLandCardListView(position-gifLen, convertView, parent)
                        :getNormalCardListView(position-gifLen-landLen, convertView, parent);
        return nView;
    }

    /**
     * A fresh layout is inflated on every call and convertView is overwritten, so a recycled view
     * is never reused. The three row layouts therefore can't be mixed up when the list recycles
     * views.
     */
    private View getNormalCardListView(int position, View convertView, ViewGroup parent)
    {
        // Inflate a new view
        convertView = mInflater.inflate(R.layout.listitem_card_item, parent, false);

        CardViewHolder holder = new CardViewHolder();
        holder.imageViewCard1 = (NetworkImageView) convertView
                .findViewById(R.id.ImageView_card_item_card_1);
        holder.imageViewTag1 = (ImageView) convertView.findViewById(R.id.ImageView_card_item_tag_1);

        holder.imageViewCard2 = (NetworkImageView) convertView
                .findViewById(R.id.ImageView_card_item_card_2);
        holder.imageViewTag2 = (ImageView) convertView.findViewById(R.id.ImageView_card_item_tag_2);

        holder.relativeLayoutLeft = (RelativeLayout) convertView
                .findViewById(R.id.RelativeLayout_card_item_left);
        holder.relativeLayoutRight = (RelativeLayout) convertView
                .findViewById(R.id.RelativeLayout_card_item_right);

        // Both halves route to onClick, which casts the clicked layout's tag to Card, so each
        // visible half needs a Card tag.
        holder.relativeLayoutLeft.setOnClickListener(this);
        holder.relativeLayoutRight.setOnClickListener(this);

        convertView.setTag(holder);

        // Measure relative layout.
        ViewGroup.LayoutParams params = holder.imageViewCard1.getLayoutParams();

        // Integer maths with a 2:3 cell. Example: screen 1080 and padding 60 give (1080-60)/2 =
        // 510 wide and 510*3/2 = 765 high.
        int cellWidth = (mScreenWidth - cardPadding[0]) / 2;
        int cellHeight = cellWidth * 3 / 2;

        params.width = cellWidth;
        params.height = cellHeight;

        holder.imageViewCard1.setLayoutParams(params);

        ViewGroup.LayoutParams paramsRight = holder.imageViewCard2.getLayoutParams();
        paramsRight.width = cellWidth;
        paramsRight.height = cellHeight;
        holder.imageViewCard2.setLayoutParams(paramsRight);

        ViewGroup.LayoutParams layoutParams1 = holder.relativeLayoutLeft.getLayoutParams();
        layoutParams1.width = cellWidth;
        holder.relativeLayoutLeft.setLayoutParams(layoutParams1);

        ViewGroup.LayoutParams layoutParams2 = holder.relativeLayoutRight.getLayoutParams();
        layoutParams2.width = cellWidth;
        holder.relativeLayoutRight.setLayoutParams(layoutParams2);

        // cardPair[0] is dereferenced without a check, so every normal row needs a first card.
        Card[] cardPair = mCardList.get(position);

        String thumbnailUrl = "http://resource.greetings.example" + cardPair[0].thumbnail;

        holder.relativeLayoutLeft.setTag(cardPair[0]);
        holder.imageViewCard1.setImageUrl(thumbnailUrl, ImageCacheManager.getInstance().getImageLoader());

        // A row with one card hides the right half. A GONE view can't be clicked, so the missing
        // tag is never read.
        if (cardPair[1] == null)
        {
            holder.relativeLayoutRight.setVisibility(View.GONE);
        } else
        {
            thumbnailUrl = "http://resource.greetings.example" + cardPair[1].thumbnail;
            holder.imageViewCard2.setImageUrl(thumbnailUrl, ImageCacheManager.getInstance().getImageLoader());
            holder.relativeLayoutRight.setTag(cardPair[1]);
        }

        return convertView;
    }

    /**
     * Builds an animated row of three cells. Each image shows a loading drawable both while it
     * loads and when it fails.
     */
    private View getGifCardListView(int position, View convertView, ViewGroup parent)
    {
        // Inflate a new view
        convertView = mInflater.inflate(R.layout.listitem_card_item_gif, parent, false);

        CardViewHolderGif holder = new CardViewHolderGif();
        holder.imageViewCard1 = (NetworkImageView) convertView
                .findViewById(R.id.ImageView_card_item_card_1);
        holder.imageViewCard1.setDefaultImageResId(R.drawable.ic_gifloading);
        holder.imageViewCard1.setErrorImageResId(R.drawable.ic_gifloading);

        holder.imageViewCard2 = (NetworkImageView) convertView
                .findViewById(R.id.ImageView_card_item_card_2);
        holder.imageViewCard2.setDefaultImageResId(R.drawable.ic_gifloading);
        holder.imageViewCard2.setErrorImageResId(R.drawable.ic_gifloading);

        holder.imageViewCard3 = (NetworkImageView) convertView
                .findViewById(R.id.ImageView_card_item_card_3);
        holder.imageViewCard3.setDefaultImageResId(R.drawable.ic_gifloading);
        holder.imageViewCard3.setErrorImageResId(R.drawable.ic_gifloading);

        holder.relativeLayoutLeft = (RelativeLayout) convertView
                .findViewById(R.id.RelativeLayout_card_item_left);

        holder.relativeLayoutMiddle = (RelativeLayout) convertView
                .findViewById(R.id.RelativeLayout_card_item_middle);

        holder.relativeLayoutRight = (RelativeLayout) convertView
                .findViewById(R.id.RelativeLayout_card_item_right);

        holder.relativeLayoutMiddle.setOnClickListener(this);
        holder.relativeLayoutLeft.setOnClickListener(this);
        holder.relativeLayoutRight.setOnClickListener(this);

        convertView.setTag(holder);

        holder.relativeLayoutRight.setVisibility(View.VISIBLE);
        holder.relativeLayoutMiddle.setVisibility(View.VISIBLE);

        Card[] cardPair = cardArrayListGif.get(position);
        String thumbnailUrl;
        thumbnailUrl = "http://resource.greetings.example" + cardPair[0].thumbnail;
        holder.relativeLayoutLeft.setTag(cardPair[0]);
        holder.imageViewCard1.setImageUrl(thumbnailUrl, ImageCacheManager.getInstance().getImageLoader());

        // Slot 1 goes to imageViewCard3 in the middle layout and slot 2 to imageViewCard2 in the
        // right layout, so the image field numbers don't follow slot order.
        if (cardPair[1] == null)
        {
            holder.relativeLayoutMiddle.setVisibility(View.GONE);
        } else
        {
            thumbnailUrl = "http://resource.greetings.example" + cardPair[1].thumbnail;
            holder.imageViewCard3.setImageUrl(thumbnailUrl, ImageCacheManager.getInstance().getImageLoader());
            holder.relativeLayoutMiddle.setTag(cardPair[1]);
        }

        if (cardPair[2] == null)
        {
            holder.relativeLayoutRight.setVisibility(View.GONE);
        } else
        {
            thumbnailUrl = "http://resource.greetings.example" + cardPair[2].thumbnail;
            holder.imageViewCard2.setImageUrl(thumbnailUrl, ImageCacheManager.getInstance().getImageLoader());
            holder.relativeLayoutRight.setTag(cardPair[2]);
        }

        return convertView;
    }

    /**
     * Builds a landscape row with a single clickable cell holding the card at this index of
     * cardArrayLand.
     */
    private View getLandCardListView(int position, View convertView, ViewGroup parent)
    {
        // Inflate a new view
        convertView = mInflater.inflate(R.layout.listitem_card_item_land, parent, false);

        CardViewHolderLand holder = new CardViewHolderLand();
        holder.imageViewCard1 = (NetworkImageView) convertView
                .findViewById(R.id.ImageView_card_item_card_1);
        holder.imageViewCard1.setDefaultImageResId(R.drawable.ic_minicard_loading);
        holder.imageViewCard1.setErrorImageResId(R.drawable.ic_minicard_loading);


        holder.relativeLayoutLeft = (RelativeLayout) convertView
                .findViewById(R.id.RelativeLayout_card_item_left);
        holder.relativeLayoutLeft.setOnClickListener(this);
        convertView.setTag(holder);

        Card card = cardArrayLand.get(position);
        String thumbnailUrl;
        thumbnailUrl = "http://resource.greetings.example" + card.thumbnail;
        holder.relativeLayoutLeft.setTag(card);
        holder.imageViewCard1.setImageUrl(thumbnailUrl, ImageCacheManager.getInstance().getImageLoader());

        return convertView;
    }


    /**
     * Works for cells of all three row types, because each one stores its Card in the clicked
     * layout's tag.
     */
    @Override
    public void onClick(View view)
    {
        Card card = (Card) view.getTag();

        // Kept for the later callbacks: onLoadFinished builds the thumbnail URL from it and
        // onDownloadSuccess passes it on. A new tap before those finish replaces it.
        transferCard = card;

        // Load card object from database.
        Bundle bundle = new Bundle();
        // The key must match the one onCreateLoader reads.
        bundle.putLong("CARD_ID", card.cardId);
        // restartLoader drops a query still running for an earlier click, so the pages loaded
        // are this card's. onLoadFinished destroys this loader when it is done.
        mContext.getSupportLoaderManager().restartLoader(LOADER_CARD_DETAIL, bundle, this);

    }

    /**
     * Views of a two-card row, stored as the row's tag.
     */
    class CardViewHolder
    {
        NetworkImageView imageViewCard1;
        NetworkImageView imageViewCard2;
        ImageView imageViewTag1;
        ImageView imageViewTag2;
        RelativeLayout relativeLayoutRight;
        RelativeLayout relativeLayoutLeft;
        RelativeLayout relativeLayoutRoot;
    }

    /**
     * Views of a three-card animated row; the middle layout pairs with imageViewCard3.
     */
    class CardViewHolderGif
    {
        NetworkImageView imageViewCard1;
        NetworkImageView imageViewCard2;
        NetworkImageView imageViewCard3;
        RelativeLayout relativeLayoutRight;
        RelativeLayout relativeLayoutLeft;
        RelativeLayout relativeLayoutMiddle;
        RelativeLayout relativeLayoutRoot;
    }

    /**
     * Views of a one-card landscape row.
     */
    class CardViewHolderLand
    {
        NetworkImageView imageViewCard1;
        RelativeLayout relativeLayoutLeft;
        RelativeLayout relativeLayoutRoot;
    }

    // Card id and original url
    private Card transferCard;
    /**
     * Queries the page provider for rows whose card id equals the one passed by onClick, sorted by
     * the page index column. Any other loader id gets null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle)
    {
        CursorLoader cursorLoader = null;

        if (id == LOADER_CARD_DETAIL)
        {
            long cardId = bundle.getLong("CARD_ID");
            ProviderCriteria criteria = new ProviderCriteria();
            criteria.addSortOrder(DbPage.Columns.INDEX, true);
            criteria.addEq(DbPage.Columns.CARD_ID, cardId);

            cursorLoader = new CursorLoader(mContext,
                                            DbPage.CONTENT_URI,
                                            DbPage.PROJECTION,
                                            criteria.getWhereClause(),
                                            criteria.getWhereParams(),
                                            criteria.getOrderClause()
                    );
        }

        return cursorLoader;

    }

    /**
     * Only the first row of the cursor is used; the loader is destroyed at the end whether or not
     * a download starts.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
    {
        int id = loader.getId();

        if (id == LOADER_CARD_DETAIL) {

        Page page = null;

        int count = 0;
        // Only the first row is read, because count is never changed and the loop breaks at once.
        // An empty cursor leaves page null.
        while (cursor.moveToNext())
        {
            page = Page.convertCursorToPage(cursor);
            if (count == 0)
            {
                break;

            }
        }

        // A card with no pages, or whose first page has no original URL, ends here with a toast
        // and no download.
        if (page == null || TextUtils.isEmpty(page.originalUrl))
        {
            mContext.showCustomToast("加载贺卡数据失败，请重试！");
        } else
        {
            Download download = new Download(mContext, this);

            // The original URL is always given the resource prefix. The two head photo values are
            // prefixed only when they are non-empty, so an empty or null value is passed on
            // unchanged rather than as a bare prefix.
            String url = "http://resource.greetings.example" + page.originalUrl;
            String headPhotoUrl = page.headPhoto;
            if (!TextUtils.isEmpty(headPhotoUrl))
            {
                headPhotoUrl = "http://resource.greetings.example" + page.headPhoto;
            }

            String headPhotoBgUrl = page.headPhotoBg;
            if (!TextUtils.isEmpty(headPhotoBgUrl))
            {
                headPhotoBgUrl = "http://resource.greetings.example" + page.headPhotoBg;
            }

            // The thumbnail is taken from the tapped card rather than from the page.
            String thumbnailUrl = "http://resource.greetings.example" + transferCard.thumbnail;
            // Arguments go in this order: page image, head photo, head photo background, card
            // thumbnail.
            download.execute(url, headPhotoUrl, headPhotoBgUrl, thumbnailUrl);

        }
        // Destroy load card detail
        mContext.getSupportLoaderManager().destroyLoader(LOADER_CARD_DETAIL);
        }
    }

    /**
     * The cursor is only read inside onLoadFinished and no reference to it is kept, so there is
     * nothing to release.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {
        // Do nothing here.
    }

    // Download action.
    @Override
    public void onDownloadStart()
    {
        // Shows a loading dialog that both onDownloadSuccess and onDownloadError dismiss.
        mContext.showLoadingDialog("努力加载中...");
    }

    @Override
    public void onDownloadSuccess()
    {
        mContext.dismissLoadingDialog();

        // Opens the card viewer with the tapped card under the extra key that the viewer reads.
        Intent intent = new Intent(mContext, CardViewActivity.class);
        intent.putExtra("com.talrivan.vcard.extra.data.card", transferCard);
        mContext.startActivity(intent);

    }

    @Override
    public void onDownloadError()
    {
        mContext.dismissLoadingDialog();
        mContext.showCustomToast("加载贺卡数据失败，请重试！");
    }

}
