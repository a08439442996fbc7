/*
 * Loads a local file path or http(s) URL into a WebView and sizes the view to the image's pixel
 * dimensions, shrunk to fit the space the parent offers. loadGif reads a local file's dimensions
 * into mImageWidth and mImageHeight, or setWH sets them directly. onMeasure then turns them into
 * the measured size and the WebView's initial zoom. Touches go to the WebView until
 * initGestureDetector runs; from then on the detector gets every touch and reports only clicks and
 * long clicks.
 */
package com.talrivan.vcard.ui.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

public class Html5CardView extends WebView {
    private String mGifPath;
    private int mImageWidth = 0;
    private int mImageHeight = 0;
    private static final String TAG = "GifView";
    private boolean  clickEnabled = true;

    public Html5CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
    }
    public Html5CardView(Context context) {
        this(context, null);
    }
    //获取GIF路径
    public String getGifPath() {
        return mGifPath;
    }
    //加载GIF,参数是GIF路径,也可是网上的资源路径
    public void loadGif(final String gifPath) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(gifPath, o);
        // Re-enables clicks on every load but creates no detector, so clicks are reported only
        // after initGestureDetector has run.
        clickEnabled = true;

        // A decoded width of 0 keeps the previous dimensions, so sizes given to setWH survive such
        // a load.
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

    /**
     * Until this runs, mGestureDetector is null and onTouchEvent passes every event to the WebView
     * itself.
     */
    public void initGestureDetector(){
        mGestureDetector = new GestureDetector(mGestListener);
    }
    //卸载GIF
    public void unloadGif() {
        this.clearHistory();
        this.loadUrl("");
    }
    //设置GIF的宽度和高度
    public void setWH(int w,int h){
        // onMeasure reads these values, but nothing here requests a layout, so they apply at the
        // next measure pass.
        mImageWidth = w;
        mImageHeight = h;
        Log.d(TAG,"mImageWidth: "+mImageWidth+"|w: "+w);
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
                // Taps are still consumed while clickEnabled is false.
                return true;
            }
        }
    };

    /** 触摸事件的回调函数,有手势检测器时交给它处理点击、长按等操作 */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if ( mGestureDetector == null ) {
            return super.onTouchEvent( event );
        }
        // With a detector present, the WebView's own onTouchEvent is never called.
        return mGestureDetector.onTouchEvent( event );
    }
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
    {

        // 父布局给出的宽度和高度
        final int parent_width = MeasureSpec.getSize(widthMeasureSpec);
        final int parent_height = MeasureSpec.getSize(heightMeasureSpec);

        //获取屏幕的密度
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        // Density appears twice in the divisor below, so a scaled-down zoom works out to 100 *
        // parent / (image * density) percent.
        float viewScale = dm.density;
        int initialScale = (int)(100 * viewScale);
        float scaleImgWidth = mImageWidth;
        float scaleImgHeight = mImageHeight;
        float origImgWidth = scaleImgWidth;
        float origImgHeight = scaleImgHeight;
        // Image is too wide for our view width so scale down.
        if ( parent_width < scaleImgWidth && scaleImgWidth > 0)
        {
            // E.g. density 2 and an 800x600 image in a 400x1000 parent: initialScale = 200 * 400 /
            // (800 * 4) = 25, height = 600 * 400 / 800 = 300, width = 400. The height check below
            // then does not fire.
            initialScale = (int)(100 * viewScale*(parent_width/(origImgWidth*viewScale*viewScale)));
            scaleImgHeight = (int)(scaleImgHeight * ((double)parent_width / scaleImgWidth));
            scaleImgWidth = parent_width;
        }
        // Check to see if image is too tall for our layout
        if ( parent_height < scaleImgHeight && scaleImgHeight > 0 )
        {
            // This replaces initialScale using the original height rather than the height already
            // reduced above, and scales the current width by the same ratio.
            initialScale = (int)(100 * viewScale*(parent_height/(origImgHeight*viewScale*viewScale)));
            scaleImgWidth = (int)(scaleImgWidth * ((double)parent_height / scaleImgHeight));
            scaleImgHeight = parent_height;
        }
        // An unknown dimension (0) takes the full size the parent offers on that axis.
        if ( scaleImgWidth == 0 )
        {
            scaleImgWidth = parent_width;
        }
        if ( scaleImgHeight == 0 )
        {
            scaleImgHeight = parent_height;
        }

        this.setInitialScale(initialScale);
        this.setMeasuredDimension((int) scaleImgWidth, (int) scaleImgHeight);
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Log.d(TAG, "onSizeChanged w: "+w+" | oldw: "+oldw+" | mImageWidth:"+mImageWidth);
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
