/*
 * Shows a web page whose address arrives as an intent extra, in a GifWebView sized to the screen
 * width and the screen height minus 50dp. loadurl clears loadFailed, posts message 0 and starts
 * the load, and the WebViewClient callbacks then post 1 or 2. LoadWebViewHandler turns each
 * message into dialog and visibility changes. Links tapped in the page go back through loadurl,
 * and tapping the error tip retries the original address.
 */
package com.talrivan.vcard.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.talrivan.vcard.R;
import com.talrivan.vcard.ui.view.GifWebView;
import com.talrivan.vcard.ui.view.HeaderLayout;

/**
 * 加载普通网页
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends BaseActivity implements
		HeaderLayout.onBackButtonClickListener, View.OnClickListener {

	public static final String EXTRA_DATA_REDIRECT_URL = "com.talrivan.vcard.extra.data.redirect_url";
	private HeaderLayout mHeaderLayout;
	private GifWebView webViewPost = null;
	private TextView textViewErrorTip;
	private LoadWebViewHandler handler;

	private String redirectUrl;

	/**
	 * Width and height passed to the GifWebView before every load; they are computed once in
	 * initViews.
	 */
	private int webViewW;
	private int webViewH;
	/**
	 * Set by onReceivedError and cleared at the start of each loadurl call, so a failure counts
	 * only for the load that is in progress.
	 */
	private boolean loadFailed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		mHeaderLayout = (HeaderLayout)findViewById(R.id.more_header);
		mHeaderLayout.init(HeaderLayout.HeaderStyle.DEFAULT_TITLE);
		mHeaderLayout.setDefaultTitle("活动网页", null);
		mHeaderLayout.setBackButton(R.drawable.btn_back, this);
		textViewErrorTip = (TextView)findViewById(R.id.TextView_error_tip);
		textViewErrorTip.setOnClickListener(this);
		webViewPost = (GifWebView) findViewById(R.id.WebView_page);
		
		//设置Web视图  
		webViewPost.getSettings().setJavaScriptEnabled(true);  
		/*把滚动条放到里面*/  
		webViewPost.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);  
		webViewPost.getSettings().setLoadWithOverviewMode(true);  
		webViewPost.getSettings().setUseWideViewPort(true);/**设置此属性，可任意比例缩放。大视图模式*/
		webViewPost.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);/**设置默认缩放方式为FAR*/
		webViewPost.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true keeps navigation inside this view and sends it through loadurl,
				// so each followed link also shows the loading dialog and resets loadFailed.
				loadurl((GifWebView) view, url);
				return true;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				// Handler messages are 0 for show loading, 1 for loaded (page shown) and 2 for
				// failed (error tip shown).
				// WebView also finishes a page that failed, so the error tip must stay then.
				handler.sendEmptyMessage(loadFailed ? 2 : 1);
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
				Log.d("WebViewActivity", "errorCode: "+errorCode+"|description: "+description);
				loadFailed = true;
				handler.sendEmptyMessage(2);
				// The error message is posted first; stopping and clearing the view afterwards
				// keeps the failed page's partial content out of the view.
				view.stopLoading();  
		        view.clearView();
			}
			
		});
		
		
		handler = new LoadWebViewHandler(this, textViewErrorTip, webViewPost);
		redirectUrl = getIntent().getStringExtra(EXTRA_DATA_REDIRECT_URL);
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Converts 50dp to pixels for the screen density. For example, at density 2.0 this is
		// 100px, so a 1280px-tall screen gives a webViewH of 1180.
		int h = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, dm);
		webViewH = mScreenHeight - h;
		webViewW = mScreenWidth;
		
		// Must come after the handler, redirectUrl and both size fields are set, because loadurl
		// reads all of them.
		loadurl(webViewPost, redirectUrl);
	}

	@Override
	protected void initEvents() {

	}

	@Override
	public void onBackButtonClick() {
		this.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TextView_error_tip:
			// A retry reloads the starting redirectUrl, not the last link followed in the page.
			loadurl(webViewPost, redirectUrl);
			break;
		}
	}
	
	// 初始化页面加载内容
		public void loadurl(final GifWebView view, final String url) {
			// runOnUiThread runs the body at once on the UI thread and posts it there from any
			// other thread, so callers on either thread get the same sequence.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					view.setWH(webViewW, webViewH);
					loadFailed = false;
					handler.sendEmptyMessage(0);
					view.loadGif(url, false);
				}
			});

		}

		/**
		 * A static nested class that holds explicit references to the activity and to the two
		 * views it switches between.
		 */
		static class LoadWebViewHandler extends Handler {
			
			TextView textViewErrorTip;
			WebView webViewPost;
			WebViewActivity activity;
			public LoadWebViewHandler(WebViewActivity activity, TextView textViewErrorTip, WebView webViewPost) {
				this.textViewErrorTip = textViewErrorTip;
				this.webViewPost = webViewPost;
				this.activity = activity;
			}

			@Override
			public void handleMessage(Message msg) {
				// When the handling thread is interrupted, the message is ignored, but
				// super.handleMessage still runs.
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					case 0:// 显示progressDialog
						activity.showLoadingDialog("努力加载中...");
						break;
					case 1:
						activity.dismissLoadingDialog();
						textViewErrorTip.setVisibility(View.GONE);
						webViewPost.setVisibility(View.VISIBLE);
						break;
					case 2:
						activity.dismissLoadingDialog();
						textViewErrorTip.setVisibility(View.VISIBLE);
						webViewPost.setVisibility(View.GONE);
						break;
					}
				}
				super.handleMessage(msg);
			}
		};
}
