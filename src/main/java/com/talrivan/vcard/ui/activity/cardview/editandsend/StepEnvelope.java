/*
 * Edit-and-send step for the card envelope, where the user's photo serves as the stamp. initViews
 * first shows the stored portrait from preferences, or a default stamp image if none is stored.
 * Tapping either stamp view opens a dialog that starts the camera or the photo album. The chosen
 * image comes back through setUserPhoto, which swaps to the local bitmap view or, given null,
 * falls back to the stored portrait. validate lets the flow continue only when a bitmap or a
 * stored portrait URL exists, and recycle frees the bitmap.
 */
package com.talrivan.vcard.ui.activity.cardview.editandsend;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.talrivan.vcard.R;
import com.talrivan.vcard.data.provider.util.SharePrefenceManager;
import com.talrivan.vcard.ui.dialog.BaseDialog;
import com.talrivan.vcard.ui.dialog.BaseDialogForTip;
import com.talrivan.vcard.ui.volley.image.ImageCacheManager;
import com.talrivan.vcard.util.PhotoUtils;

public class StepEnvelope extends EditAndSendStep implements View.OnClickListener {
	public final static String TAG = StepEnvelope.class.getSimpleName();

	/**
	 * Local stamp bitmap set by setUserPhoto; while non-null it alone satisfies validate, and
	 * recycle releases it.
	 */
	private Bitmap mUserStampPhoto;
	private String mUserStampPhotoPath;
	private NetworkImageView mIvUserStampPhoto;
	private ImageView mIvUserStampPhotoImg;
	private BaseDialog mSelectPhotoDialog;
	/**
	 * Path returned by PhotoUtils.takePicture when the camera is launched; read back through
	 * getTakePicturePath.
	 */
	private String mTakePicturePath;
	private TextView textViewReceiver;
	private TextView textViewReceiver1;
	private ImageView mIvTip;
	/**
	 * Set only in initViews, when a stored portrait URL exists.
	 */
	private boolean hasUserPortrait = false;

	public StepEnvelope(EditAndSendActivity activity, View contentRootView) {
		super(activity, contentRootView);
		initSelectPhotoDialog();
	}

	/**
	 * Button 1 launches the camera and keeps the returned path, button 2 opens the album; each
	 * cancels and dismisses the dialog first.
	 */
	private void initSelectPhotoDialog() {

		mSelectPhotoDialog = BaseDialog.getDialog(this.mActivity, "选择图片", "可以新照一张，也可以从相册中选择！",
				"现在拍摄", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mSelectPhotoDialog.cancel();
						mSelectPhotoDialog.dismiss();
						mTakePicturePath = PhotoUtils.takePicture(
								mActivity,
								mActivity.envelopeTakePictureName);
					}
				}, "相册选取", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mSelectPhotoDialog.cancel();
						mSelectPhotoDialog.dismiss();
						PhotoUtils.selectPhoto(mActivity);
					}
				});
		mSelectPhotoDialog.setButton1Background(R.drawable.bg_button_orange);
		mSelectPhotoDialog.setButton1TextColor(mActivity.getResources().getColor(R.color.white));
		mSelectPhotoDialog.setButton2Background(R.drawable.bg_button_blue);
		mSelectPhotoDialog.setButton2TextColor(mActivity.getResources().getColor(R.color.white));
	}

	/** 将用户头像图片设置到信封中 */
	public void setUserPhoto(Bitmap bitmap) {
		// The two stamp views are exclusive: the network view shows the remote or default stamp,
		// the plain ImageView shows a local bitmap.
		if (bitmap != null) {
			mUserStampPhoto = bitmap;

			mIvUserStampPhoto.setVisibility(View.GONE);
			mIvUserStampPhotoImg.setVisibility(View.VISIBLE);
			mIvUserStampPhotoImg.setImageBitmap(mUserStampPhoto);
		} else {
			// A null bitmap clears any earlier local photo and restores the same display initViews
			// sets up.
			showCustomToast("未获取到图片");
			mUserStampPhoto = null;

			mIvUserStampPhoto.setVisibility(View.VISIBLE);
			mIvUserStampPhotoImg.setVisibility(View.GONE);
			if (TextUtils.isEmpty(SharePrefenceManager
					.getUserCurrentPortraitUrl(mContext))) {
				mIvUserStampPhoto.setImageResource(R.drawable.ic_stamp_default);
			} else {
				mIvUserStampPhoto.setImageUrl(
						SharePrefenceManager
								.getUserCurrentPortraitUrl(mContext),
						ImageCacheManager.getInstance().getImageLoader());
			}
		}
	}

	public void setUserPhotoPath(String path) {
		mUserStampPhotoPath = path;
	}

	public String getUserStampPhotoPath() {
		return mUserStampPhotoPath;
	}

	public Bitmap getUserStampPhoto() {
		return mUserStampPhoto;
	}

	public String getTakePicturePath() {
		// Null or blank (after trimming) falls back to the path stored in preferences, and that
		// value is kept in the field.
		if (mTakePicturePath == null || mTakePicturePath.trim().equals("")) {
			mTakePicturePath = SharePrefenceManager.getTakePhotoPath(mActivity);
		}
		return mTakePicturePath;
	}

	@Override
	public void initViews() {
		mIvUserStampPhoto = (NetworkImageView) findViewById(R.id.reg_envelope_iv_userphoto);
		mIvUserStampPhotoImg = (ImageView) findViewById(R.id.imageview_reg_envelope_iv_userphoto);
		// Both branches show the network view and hide the local one; they differ only in the
		// image source and the hasUserPortrait flag.
		if (TextUtils.isEmpty(SharePrefenceManager
				.getUserCurrentPortraitUrl(mContext))) {
			mIvUserStampPhoto.setVisibility(View.VISIBLE);
			mIvUserStampPhotoImg.setVisibility(View.GONE);
			mIvUserStampPhoto
					.setImageResource(R.drawable.ic_stamp_default);
		} else {
			mIvUserStampPhoto.setVisibility(View.VISIBLE);
			mIvUserStampPhotoImg.setVisibility(View.GONE);
			mIvUserStampPhoto.setImageUrl(SharePrefenceManager
							.getUserCurrentPortraitUrl(mContext),
					ImageCacheManager.getInstance().getImageLoader());
			hasUserPortrait = true;
		}
		mIvTip = (ImageView) findViewById(R.id.ImageView_envelope_iv_tip);
		// Raises the tip image above its siblings so the stamp views cannot cover it.
		mIvTip.bringToFront();
		textViewReceiver = (TextView) findViewById(R.id.TextView_edit_step_compound_recerver);
		textViewReceiver1 = (TextView) findViewById(R.id.TextView_edit_step_compound_recerver_1);
	}

	@Override
	public void initEvents() {
		// Both stamp views open the photo-choice dialog, whichever one is visible.
		mIvUserStampPhoto.setOnClickListener(this);
		mIvUserStampPhotoImg.setOnClickListener(this);
	}

	public void fillData() {
		if (mActivity.getStepBaseInfo() != null) {
			String receiver = mActivity.getStepBaseInfo().getReceiver();
			textViewReceiver.setText(receiver);
			// The second receiver view is only ever hidden here, never made visible again.
			if (TextUtils.isEmpty(receiver)) {
				textViewReceiver1.setVisibility(View.GONE);
			}
		} else {
			textViewReceiver1.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean validate() {
		// Passes when a local bitmap is set or a portrait URL is stored; otherwise the tip dialog
		// offers the album and false is returned.
		if (mUserStampPhoto != null
				|| !TextUtils.isEmpty(SharePrefenceManager
						.getUserCurrentPortraitUrl(mContext))) {
			return true;
		} else {
			showTipDialog();
		}
		return false;
	}

	private void showTipDialog() {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				PhotoUtils.selectPhoto(mActivity);
			}
		};
		BaseDialogForTip.getDialog(mActivity, "温馨提示",
				"信封上不贴邮票，贺卡可是发不出去的哦~快拍张自己的照片贴上去吧！",
				 "我知道了", listener).show();
	}

	@Override
	public void doNext() {
		mOnNextActionListener.next();
	}
	@Override
	public boolean isChange() {
		// Always reports no change for this step.
		return false;
	}
	@Override
	public void onClick(View v) {
		mSelectPhotoDialog.show();
	}

	public void recycle() {
		// Nulling after recycling keeps a recycled bitmap from later counting as a valid stamp in
		// validate.
		if (mUserStampPhoto != null && !mUserStampPhoto.isRecycled()) {
			mUserStampPhoto.recycle();
			mUserStampPhoto = null;
		}
	}
}
