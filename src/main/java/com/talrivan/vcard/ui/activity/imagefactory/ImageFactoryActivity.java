package com.talrivan.vcard.ui.activity.imagefactory;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.talrivan.vcard.R;
import com.talrivan.vcard.ui.activity.BaseActivity;
import com.talrivan.vcard.ui.activity.cardview.editandsend.EditAndSendActivity;
import com.talrivan.vcard.ui.view.HeaderLayout;
import com.talrivan.vcard.util.FileUtils;
import com.talrivan.vcard.util.PhotoUtils;

import java.io.File;

/**
 * Crop screen: the picture at EXTRA_PATH is dragged and pinched under a square frame, and the part
 * inside the frame is saved to IMAGE_PATH. The saved path comes back under EXTRA_FINAL_PIC.
 */
public class ImageFactoryActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

	public static final String EXTRA_PATH = "path";
	public static final String EXTRA_FINAL_PIC = "com.talrivan.vcard.extra.data.final.pic";

	private ImageView mIvDisplay;
	private View mClipView;
	private Button mBtnCancel, mBtnOk;
	private String mPath;
	private Bitmap mBitmap;

	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	private PointF start = new PointF();
	private PointF mid = new PointF();
	private float oldDist;
	private boolean zoom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imagefactory);
		mPath = getIntent().getStringExtra(EXTRA_PATH);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		HeaderLayout header = (HeaderLayout) findViewById(R.id.imagefactory_header);
		header.init(HeaderLayout.HeaderStyle.DEFAULT_TITLE);
		header.setDefaultTitle("裁剪图片", null);
		mIvDisplay = (ImageView) findViewById(R.id.imagefactory_crop_civ_display);
		mClipView = findViewById(R.id.clipview);
		mBtnCancel = (Button) findViewById(R.id.imagefactory_btn_left);
		mBtnOk = (Button) findViewById(R.id.imagefactory_btn_right);

		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(mPath, opt);
		opt.inSampleSize = Math.max(1, Math.max(opt.outWidth / mScreenWidth, opt.outHeight / mScreenHeight));
		opt.inJustDecodeBounds = false;
		mBitmap = BitmapFactory.decodeFile(mPath, opt);
		if (mBitmap == null) {
			showCustomToast("未获取到图片");
			finish();
			return;
		}
		Matrix rotate = new Matrix();
		rotate.setRotate(EditAndSendActivity.readPictureDegree(mPath));
		mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), rotate, false);
		mIvDisplay.setImageBitmap(mBitmap);
		mIvDisplay.post(new Runnable() {
			@Override
			public void run() {
				// Fit the picture into the view, centred; the user then moves it under the frame.
				matrix.setRectToRect(new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight()),
						new RectF(0, 0, mIvDisplay.getWidth(), mIvDisplay.getHeight()), Matrix.ScaleToFit.CENTER);
				mIvDisplay.setImageMatrix(matrix);
			}
		});
	}

	@Override
	protected void initEvents() {
		mIvDisplay.setOnTouchListener(this);
		mBtnCancel.setOnClickListener(this);
		mBtnOk.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.imagefactory_btn_right) {
			crop();
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	private void crop() {
		Matrix inverse = new Matrix();
		matrix.invert(inverse);
		RectF rect = new RectF(mClipView.getLeft(), mClipView.getTop(), mClipView.getRight(), mClipView.getBottom());
		inverse.mapRect(rect);
		if (!rect.intersect(0, 0, mBitmap.getWidth(), mBitmap.getHeight()) || rect.width() < 1 || rect.height() < 1) {
			showCustomToast("请把图片移到框内");
			return;
		}
		Bitmap cropped = Bitmap.createBitmap(mBitmap, (int) rect.left, (int) rect.top, (int) rect.width(), (int) rect.height());
		FileUtils.createDirFile(PhotoUtils.IMAGE_PATH);
		String out = PhotoUtils.savePhotoToSDCard(cropped, PhotoUtils.IMAGE_PATH + "crop_" + new File(mPath).getName());
		setResult(RESULT_OK, new Intent().putExtra(EXTRA_FINAL_PIC, out));
		finish();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			zoom = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				zoom = true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			matrix.set(savedMatrix);
			if (!zoom) {
				matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
			} else if (event.getPointerCount() > 1 && spacing(event) > 10f) {
				float scale = spacing(event) / oldDist;
				matrix.postScale(scale, scale, mid.x, mid.y);
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The remaining finger starts a new drag from where the picture now is.
			savedMatrix.set(matrix);
			start.set(event.getX(event.getActionIndex() == 0 ? 1 : 0), event.getY(event.getActionIndex() == 0 ? 1 : 0));
			zoom = false;
			break;
		}
		mIvDisplay.setImageMatrix(matrix);
		return true;
	}

	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	@Override
	protected void onDestroy() {
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mIvDisplay.setImageBitmap(null);
			mBitmap.recycle();
		}
		super.onDestroy();
	}
}
