package com.talrivan.vcard.ui.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * WebView that shows one GIF, either a local file or an http(s) URL, and sizes itself to the image
 * scaled down to fit the parent. Once a gesture detector is set, every touch goes to it and comes
 * out as click and long-click calls.
 */
public class GifWebView extends WebView {
    private String mGifPath;
    private int mImageWidth = 0;
    private int mImageHeight = 0;
    private static final String TAG = "GifView";
    private boolean  clickEnabled = true;

    public GifWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
    }
    public GifWebView(Context context) {
        this(context, null);
    }
    //获取GIF路径
    public String getGifPath() {
        return mGifPath;
    }
    //加载GIF,参数是GIF路径,也可是网上的资源路径
    public void loadGif(final String gifPath) {
        // Reads only the file header to get the pixel size, so no bitmap is allocated. A URL or an
        // unreadable path gives no usable size.
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(gifPath, o);
        clickEnabled = true;
        // This form always turns clicks back on and replaces the detector with a fresh one.
        mGestureDetector = new GestureDetector(mGestListener);

        // A zero width keeps the size from an earlier load or from setWH.
        if (o.outWidth != 0) {
            mImageWidth = o.outWidth;
            mImageHeight = o.outHeight;
        }

        Log.d(TAG, "Loading " + gifPath);

        // online gif file
        if (gifPath.contains("http://") || gifPath.contains("https://")) {
            this.loadUrl(gifPath);
        } else {		// local gif file
            Log.d(TAG, "Load data: " + gifPath);
            this.loadUrl("file://" + gifPath);
        }

        mGifPath = gifPath;
    }
    public void loadGif(final String gifPath,boolean clickEnabled) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(gifPath, o);
        // With clickEnabled false no detector is made here, but one from an earlier call is kept. Taps
        // then get consumed without any click or long-click.
        this.clickEnabled = clickEnabled;
        if(clickEnabled){
            mGestureDetector = new GestureDetector(mGestListener);
        }


        if (o.outWidth != 0) {
            mImageWidth = o.outWidth;
            mImageHeight = o.outHeight;
        }

        Log.d(TAG, "Loading " + gifPath);

        // online gif file
        if (gifPath.contains("http://") || gifPath.contains("https://")) {
            this.loadUrl(gifPath);
        } else {		// local gif file
            Log.d(TAG, "Load data: " + gifPath);
            this.loadUrl("file://" + gifPath);
        }

        mGifPath = gifPath;
    }

    public void initGestureDetector(){
        mGestureDetector = new GestureDetector(mGestListener);
    }
    //卸载GIF
    public void unloadGif() {
        // The stored path and image size are kept, so getGifPath still returns the last path
        // loaded.
        this.clearHistory();
        this.loadUrl("");
    }
    //设置GIF的宽度和高度
    public void setWH(int w,int h){
        mImageWidth = w;
        mImageHeight = h;
        Log.d(TAG,"setWH mImageWidth: "+mImageWidth+"|w: "+w+" | mImageHeight:"+mImageHeight+"|h:"+h);
    }
    /** 手势的操作类,用来处理触摸事件中的点击,长按等操作 */
    private GestureDetector         mGestureDetector;
    /** 与手势操作相关的监听类 */
    GestureDetector.SimpleOnGestureListener mGestListener = new GestureDetector.SimpleOnGestureListener() {
        /** 按下时被调用,返回true才能继续接收后续的手势事件 */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        /** 当长按的时候会被回调 */
        @Override
        public void onLongPress(MotionEvent e) {
            if(clickEnabled) {//clickEnabled为false时不响应长按
                performLongClick();		// 这个会在主线程(UI线程)中执行
            }
        }


        /** 当点击按下到松开时会被调用 */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if(clickEnabled) {
                return performClick();  	// 这个会在主线程(UI线程)中执行
            }else{
                // Taps are still reported as handled while clicks are off.
                return true;
            }
        }
    };

    /** 触摸事件的回调函数,有手势检测器时交给它处理点击、长按等操作 */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.d(TAG,"onTouchEvent");
        // With a detector, WebView's own touch handling, such as scrolling and zoom, is skipped
        // completely. Without one this behaves as a plain WebView.
        if ( mGestureDetector == null ) {
            return super.onTouchEvent( event );
        }
        //为了点击事件
        return mGestureDetector.onTouchEvent( event );
    }
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
    {

        // 父布局给出的宽度和高度
        final int parent_width = MeasureSpec.getSize(widthMeasureSpec);
        final int parent_height = MeasureSpec.getSize(heightMeasureSpec);

        float viewScale = 2.0f;
        int initialScale = (int)(100 * viewScale);
        float scaleImgWidth = mImageWidth;
        float scaleImgHeight = mImageHeight;
        float origImgWidth = scaleImgWidth;
        float origImgHeight = scaleImgHeight;
        // Image is too wide for our view width so scale down.
        if ( parent_width < scaleImgWidth && scaleImgWidth > 0)
        {
            // This reduces to 100 * parent_width / (image width * viewScale). Example: parent 540,
            // image 600x400, viewScale 2 gives a scale of 45 and a view of 540x360.
            initialScale = (int)(100 * viewScale*(parent_width/(origImgWidth*viewScale*viewScale)));
            scaleImgHeight = (int)(scaleImgHeight * ((double)parent_width / scaleImgWidth));
            scaleImgWidth = parent_width;
        }
        // Check to see if image is too tall for our layout
        if ( parent_height < scaleImgHeight && scaleImgHeight > 0 )
        {
            // This runs after the width step, so when both checks fire it replaces the width-based
            // scale. It still uses the original height.
            initialScale = (int)(100 * viewScale*(parent_height/(origImgHeight*viewScale*viewScale)));
            scaleImgWidth = (int)(scaleImgWidth * ((double)parent_height / scaleImgHeight));
            scaleImgHeight = parent_height;
        }
        // With no known image size, the view takes the parent's full size.
        if ( scaleImgWidth == 0 )
        {
            scaleImgWidth = parent_width;
        }
        if ( scaleImgHeight == 0 )
        {
            scaleImgHeight = parent_height;
        }

        Log.d(TAG, "mImageWidth: "+mImageWidth+"|initialScale: "+initialScale);
        this.setInitialScale(initialScale);
        this.setMeasuredDimension((int) scaleImgWidth, (int) scaleImgHeight);
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Log.d(TAG, "onSizeChanged w: "+w+" | oldw: "+oldw+" | mImageWidth:"+mImageWidth);
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
