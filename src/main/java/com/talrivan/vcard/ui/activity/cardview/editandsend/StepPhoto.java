/*
 * Lets the user pick a portrait by camera or gallery, then drag and pinch-zoom it inside a fixed
 * frame, and saves the framed part as the card's head photo. Every touch event goes through
 * onTouch, which rebuilds the shared matrix from savedMatrix plus the current gesture and applies
 * it to the photo view. On validation, generateBitmap hides the frame overlay, screenshots the
 * window, crops the rectangle under the frame, scales it to the cover page's photo size and writes
 * it to storage. initViews must run before any touch or capture, since it reads the frame size and
 * loads the default images that recycle later frees.
 */
package com.talrivan.vcard.ui.activity.cardview.editandsend;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.util.FloatMath;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talrivan.vcard.R;
import com.talrivan.vcard.data.model.Page;
import com.talrivan.vcard.data.provider.util.SharePrefenceManager;
import com.talrivan.vcard.ui.dialog.BaseDialog;
import com.talrivan.vcard.util.PhotoUtils;

public class StepPhoto extends EditAndSendStep implements View.OnClickListener, View.OnTouchListener{

	public static final String TAG = StepPhoto.class.getSimpleName();

	private ImageView mIvUserPhoto, mIvUserPhotoBg;
	private RelativeLayout relativeLayoutBg;
	private BaseDialog mSelectPhotoDialog;
	private String mTakePicturePath;
	private Bitmap mUserDefaultPhoto, mUserDefaultPhotoBg;
	/**
	 * Holds the cropped capture only briefly: generateBitmap recycles it and sets it to null after
	 * saving, so getUserPhoto returns null after a validate.
	 */
	public Bitmap mUserFinalPhoto;
	/**
	 * Set only by setUserPhoto with a usable bitmap; while false, generateBitmap captures and
	 * saves nothing.
	 */
	private boolean hasPhoto = false;
	/**
	 * Target output size; stays 0 until the first capture or getUserPhoto copies photoW and photoH
	 * from the cover page.
	 */
	private int imgW, imgH;
	/**
	 * Frame width and height from the layout params, used as the crop size in pixels, so the frame
	 * needs fixed dimensions in the layout; imgTop and imgLeft are only logged.
	 */
	private int photoBgWidth, photoBgHeight,imgTop,imgLeft;

	Matrix matrix = new Matrix(); // 图片缩放用到的矩阵
	/**
	 * Snapshot taken when a gesture starts; each MOVE rebuilds matrix from it, so offsets and
	 * scales do not pile up from event to event.
	 */
	Matrix savedMatrix = new Matrix();

	static final int NONE = 0; // 举动状态：无
	static final int DRAG = 1; // 举动状态：拖动
	static final int ZOOM = 2; // 举动状态：放大

	int mode = NONE;

	PointF start = new PointF(); // 初始触点
	PointF mid = new PointF(); // 中点
	/**
	 * Finger spacing at the second pointer's down event; the zoom factor is newDist / oldDist,
	 * e.g. 100 to 150 px gives 1.5.
	 */
	float oldDist = 1f; // 初始距离
	int statusBarHeight=0,titleBarHeight=0;
	
	public StepPhoto(EditAndSendActivity activity, View contentRootView) {
		super(activity, contentRootView);
		initSelectPhotoDialog();
	}

	private void initSelectPhotoDialog() {
		mSelectPhotoDialog = BaseDialog.getDialog(mActivity,
				"选择图片",
				"可以新照一张，也可以从相册中选择！", "现在拍摄",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mSelectPhotoDialog.dismiss();
						// The returned path is kept so the activity result can find the new file;
						// getTakePicturePath falls back to preferences if it is lost.
						mTakePicturePath = PhotoUtils.takePicture(mActivity, mActivity.portraitTakePictureName);
					}
				},
				"相册选取",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mSelectPhotoDialog.dismiss();
						PhotoUtils.selectPhoto(mActivity);
					}
				});
		mSelectPhotoDialog.setButton1Background(R.drawable.bg_button_orange);
		mSelectPhotoDialog.setButton1TextColor(mActivity.getResources().getColor(R.color.white));
		mSelectPhotoDialog.setButton2Background(R.drawable.bg_button_blue);
		mSelectPhotoDialog.setButton2TextColor(mActivity.getResources().getColor(R.color.white));
	}

	public void setUserPhoto(Bitmap bitmap) {
		if(bitmap!=null&&!bitmap.isRecycled()){
			mIvUserPhoto.setImageBitmap(bitmap);
			// Removes the camera icon from the overlay once a real photo is shown; the frame drawn
			// as the overlay's background stays.
			mIvUserPhotoBg.setImageDrawable(null);			
			hasPhoto = true;
		} else {
			mIvUserPhoto.setImageResource(R.drawable.ic_default_user_head);
		}
	}

	public Bitmap getUserPhoto() {
		if (mUserFinalPhoto != null && hasPhoto) {
			Page cover = mActivity.pages.get(0);
			if (imgW == 0 || imgH == 0) {
				imgW = cover.photoW;
				imgH = cover.photoH;
			}
			// Center-crops and scales the capture to exactly imgW by imgH.
			mUserFinalPhoto = ThumbnailUtils.extractThumbnail(mUserFinalPhoto, imgW, imgH);
			return mUserFinalPhoto;
		}
		return null;
	}

	public String getTakePicturePath() {
		// A null or blank path is refilled from shared preferences.
		if (mTakePicturePath == null || mTakePicturePath.trim().equals("")) {
			mTakePicturePath = SharePrefenceManager.getTakePhotoPath(mActivity);
		}
		return mTakePicturePath;
	}

	@Override
	public void initViews() {
		mIvUserPhoto = (ImageView) findViewById(R.id.reg_photo_iv_userphoto);
		mIvUserPhotoBg = (ImageView) findViewById(R.id.reg_photo_iv_userphoto_bg);
		relativeLayoutBg = (RelativeLayout) findViewById(R.id.RelativeLayout_photo_iv_userphoto);
		// The cast requires the frame's parent to be a RelativeLayout.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mIvUserPhotoBg.getLayoutParams();
		photoBgWidth=layoutParams.width;
		photoBgHeight=layoutParams.height;
		
		imgTop=relativeLayoutBg.getTop();
		imgLeft=relativeLayoutBg.getLeft();
		Log.d(TAG, "photoBgWidth: "+photoBgWidth+"| photoBgHeight: "+photoBgHeight+" |imgTop: "+imgTop+" |imgLeft: "+imgLeft);
		
		Page cover = mActivity.pages.get(0);
		String headPhotoPath=PhotoUtils.getBigImage("http://resource.cards.example" + cover.headPhoto, mActivity);
		String headPhotoBgPath=PhotoUtils.getBigImage("http://resource.cards.example" + cover.headPhotoBg, mActivity);
		mUserDefaultPhoto = mActivity.getBitmap(headPhotoPath);
		if (mUserDefaultPhoto != null && !mUserDefaultPhoto.isRecycled()) {
			mIvUserPhoto.setImageBitmap(mUserDefaultPhoto);
		} else {
			showCustomToast("未获取到图片");
		}

		mUserDefaultPhotoBg = BitmapFactory.decodeFile(headPhotoBgPath);
		if (mUserDefaultPhotoBg != null && !mUserDefaultPhotoBg.isRecycled()) {
			Drawable backgroundFrame= new BitmapDrawable(mUserDefaultPhotoBg);
			mIvUserPhotoBg.setBackgroundDrawable(backgroundFrame);
		}
		// The camera icon sits as the overlay image on top of the frame background, prompting the
		// user to tap.
		mIvUserPhotoBg.setImageResource(R.drawable.btn_big_camera);
		mIvUserPhotoBg.setVisibility(View.VISIBLE);
		
	}

	public void recycle() {
		if(mUserDefaultPhotoBg!=null&&!mUserDefaultPhotoBg.isRecycled()){
			mUserDefaultPhotoBg.recycle();
			mUserDefaultPhotoBg = null;
		}
		if(mUserDefaultPhoto!=null&&!mUserDefaultPhoto.isRecycled()){
			mUserDefaultPhoto.recycle();
			mUserDefaultPhoto = null;
		}
	}

	@Override
	public void initEvents() {
		mIvUserPhoto.setOnClickListener(this);
		mIvUserPhoto.setOnTouchListener(this);
	}

	@Override
	public boolean validate() {
		// Always passes; its real effect is producing and saving the crop before the next step.
		generateBitmap();
		return true;
	}

	@Override
	public void doNext() {
		mOnNextActionListener.next();
	}

	@Override
	public boolean isChange() {
		return false;
	}

	@Override
	public void onClick(View v) {
		mSelectPhotoDialog.show();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ImageView view = (ImageView) v;
		// Masking drops the pointer-index bits, so POINTER_DOWN and POINTER_UP match whichever
		// finger caused them.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			Log.d(TAG, "mode=DRAG");
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			Log.d(TAG, "oldDist=" + oldDist);
			// Fingers closer than 10 px are ignored, since a tiny starting distance would make the
			// zoom ratio jump.
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				midPoint(mid, event);
				mode = ZOOM;
				Log.d(TAG, "mode=ZOOM");
			}
			break;
		case MotionEvent.ACTION_UP:
			mode = NONE;
			float startX=start.x;
			float startY=start.y;
			float currentX=event.getX();
			float currentY=event.getY();
			// 几乎没有移动时视为点击
			if((Math.abs((currentX-startX))<3.0f)&&(Math.abs((currentY-startY))<3.0f)){
				mSelectPhotoDialog.show();
			}
			Log.d(TAG, "startX: "+startX+"|startY: "+startY+"|currentX: "+currentX+"|currentY:"+currentY);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			Log.d(TAG, "mode=NONE");
			break;
		case MotionEvent.ACTION_MOVE:

			if (mode == DRAG) {
				matrix.set(savedMatrix);
				// The offset is measured from the DOWN point: down at (100,200) and move to
				// (130,180) translates by (30,-20) from savedMatrix.
				matrix.postTranslate(event.getX() - start.x, event.getY() - start.y); // 在没有移动之前的位置基础上移动
			} else if (mode == ZOOM) {
				float newDist = spacing(event);
				Log.d(TAG, "newDist=" + newDist);
				if (newDist > 10f) {
					matrix.set(savedMatrix);
					float scale = newDist / oldDist;
					// Scaling about the midpoint keeps the spot between the fingers fixed on
					// screen.
					matrix.postScale(scale, scale, mid.x, mid.y); // 縮放
				}
			}
			break;
		}
		// Applied after every event; it only shows if the ImageView uses the matrix scale type.
		view.setImageMatrix(matrix);
		return true;
	}
	
	/**
	 * 两点之间距离函数
	 */
	@SuppressLint("FloatMath")
	private float spacing(MotionEvent event) {
		// Only pointers 0 and 1 are used, so a third finger is ignored.
		float x = event.getX(0) - event.getX(1);

		float y = event.getY(0) - event.getY(1);

		return FloatMath.sqrt(x * x + y * y);

	}

	/**
	 * 取两点的中点
	 */

	private void midPoint(PointF point, MotionEvent event) {

		float x = event.getX(0) + event.getX(1);

		float y = event.getY(0) + event.getY(1);

		point.set(x / 2, y / 2);

	}

	// 截取图片局部
	public Bitmap getBitmap() {
		 // The overlay is hidden so the screenshot holds only the photo, then shown again right
		 // after the capture.
		 mIvUserPhotoBg.setVisibility(View.GONE);
		getBarHeight();
		Bitmap photoBitmap = takeScreenShot();
		mIvUserPhotoBg.setVisibility(View.VISIBLE);
		if (photoBitmap == null) {
			return null;
		}
		int width=mActivity.getScreenWidth();
		// 85 dp is the frame's offset below the title bar; at density 2.0 it is 170 px.
		int height=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 85, mActivity.getResources().getDisplayMetrics());
		// x centers the frame: with a 720 px screen and a 400 px frame, x = 160; y adds status
		// bar, title bar and the 85 dp offset. The rectangle must lie inside the screenshot, or
		// createBitmap throws.
		return Bitmap.createBitmap(photoBitmap, (width-photoBgWidth)/2,titleBarHeight+height+statusBarHeight, photoBgWidth, photoBgHeight);
	}

	public void generateBitmap() {
		if (hasPhoto) {
			mUserFinalPhoto=getBitmap();
			
			Page cover = mActivity.pages.get(0);
			if (imgW == 0 || imgH == 0) {
				imgW = cover.photoW;
				imgH = cover.photoH;
			}
			mUserFinalPhoto = ThumbnailUtils.extractThumbnail(mUserFinalPhoto, imgW, imgH);
			// The saved file under the crop name is the step's lasting result.
			PhotoUtils.savePhotoToSDCard(mUserFinalPhoto, PhotoUtils.IMAGE_PATH + mActivity.portraitCropPictureName);
			if (mUserFinalPhoto != null) {
				// Freed right after saving, since only the file is needed from here on.
				mUserFinalPhoto.recycle();
				mUserFinalPhoto = null;
			}
		}
	}

	/**
	 * 获取状态栏与标题栏高度
	 */
	private void getBarHeight() {
		Rect frame = new Rect();
		// 获取状态栏高度
		mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// The top of the visible display frame equals the status bar height.
		statusBarHeight = frame.top;
		// 获取标题栏高度
		int contenttop = mActivity.getWindow().findViewById(android.R.id.content).getTop();
		// The content view's top lies below both bars, so subtracting the status bar leaves the
		// title bar height.
		titleBarHeight = contenttop - statusBarHeight;
		Log.v(TAG, "statusBarHeight = " + statusBarHeight + ", titleBarHeight = " + titleBarHeight);
	}

	/**
	 * 获取Activity截图
	 * 
	 * @return Activity截图
	 */
	private Bitmap takeScreenShot() {
		// View是你需要截图的View
		View view = mActivity.getWindow().getDecorView();
		// The decor view's drawing cache gives a bitmap of the whole window as it is currently
		// drawn.
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		return view.getDrawingCache();
	}
}
