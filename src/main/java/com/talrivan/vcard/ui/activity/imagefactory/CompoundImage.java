/*
 * Builds a personalised greeting card from a downloaded template page, adding a portrait and the
 * sender, receiver and wish text. drawImage chooses the route from the page type. Static images
 * are drawn with a Canvas onto a new bitmap and saved. GIFs are decoded frame by frame, each frame
 * is composed by drawOneFrame, and the frames are re-encoded; compositeImageGif does the same job
 * with the magick library. Any other page is an HTML5 card: a web view loads it and fills its form
 * fields by script. The draw methods rewrite portraitPath, srcPath and outPath, so one instance
 * carries downloaded paths from call to call. CompoundImageTask runs the work as an AsyncTask and
 * reports back through the two listener interfaces.
 */
package com.talrivan.vcard.ui.activity.imagefactory;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talrivan.vcard.R;
import com.talrivan.vcard.data.model.Page;
import com.talrivan.vcard.ui.gif.CommonUtil;
import com.talrivan.vcard.ui.gif.GifHelper;
import com.talrivan.vcard.ui.gif.encoder.GifEncoder;
import com.talrivan.vcard.ui.view.GifWebView;
import com.talrivan.vcard.util.FileUtils;
import com.talrivan.vcard.util.PhotoUtils;
import com.talrivan.vcard.util.Util;
import com.parse.codec.binary.Base64;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

import magick.DrawInfo;
import magick.ImageInfo;
import magick.MagickException;
import magick.MagickImage;
import magick.PixelPacket;
import magick.util.MagickBitmap;

public class CompoundImage {

	/**
	 * Local file of the portrait. When a page allows a portrait change and this is empty, the draw
	 * methods download page.headPhoto and store its local path here, so later calls on the same
	 * instance reuse that file.
	 */
	private String portraitPath;

	private String sender;

	private String receiver;

	private String word;

	private Page page;

	/**
	 * Multiplies every page coordinate, size and font size before drawing.
	 */
	private float density;

	private Context context;

	/**
	 * An empty value lets the save step choose a location. After a successful draw this holds the
	 * path actually written.
	 */
	private String outPath;
	
	/**
	 * When false, drawImage composes nothing and only fetches the page's original image.
	 */
	private boolean canEdit;

	public CompoundImage(Context context, Page page, String portraitPath, String sender, String receiver, String word,
			String outPath, float density) {
		super();
		this.portraitPath = portraitPath;
		this.page = page;
		this.sender = sender;
		this.receiver = receiver;
		this.word = word;
		this.density = density;
		this.density = 2.0f;
		this.context = context;
		this.outPath = outPath;
		this.canEdit = true;
	}
	
	public void setCanEdit(boolean canEdit) {
		this.canEdit = canEdit;
	}
	
	private GifWebView html5CardView;
	
	public void setHtml5CardView(GifWebView html5CardView) {
		this.html5CardView = html5CardView;
	}
	
	private OnHtml5CardLoadedListener html5CardListener;

	public void setHtml5CardListener(OnHtml5CardLoadedListener html5CardListener) {
		this.html5CardListener = html5CardListener;
	}

	public interface OnHtml5CardLoadedListener {
		/**
		 * The first two entries of the returned array are passed to setWH as the web view's width
		 * and height, so the array needs at least two entries.
		 */
		public int [] onHtml5CardLoadingStart();
		/**
		 * Called with the card URL once the field-filling script has been sent to the page.
		 */
		public void onHtml5CardLoadedFinished(String url);
		/**
		 * Called from onPostExecute for every HTML5 page, after the load has been started or, for
		 * a page that can't be edited, with nothing loaded.
		 */
		public void onHtml5CardLoaded();
	}
	
	/**
	 * Local path of the downloaded template. Each of the three draw methods sets it again.
	 */
	private String srcPath;

	/**
	 * Returns the local path of the finished image, or the card URL for HTML5 pages. Returns null
	 * when the page or its originalUrl is missing, or when no image could be made.
	 */
	public String drawImage() {
		Util.memoryPanic();
		if(page == null || TextUtils.isEmpty(page.originalUrl)){
			return null ;
		}
		// A page that can't be edited is not composed: the original is downloaded from the
		// resource host and its local path is returned as is.
		if(!canEdit){
			String downloadImagePath = "http://resource.cards.example" + page.originalUrl;
			return PhotoUtils.getBigImage(downloadImagePath, context);
		}
		// Every type other than GIF and NORMAL is treated as an HTML5 card.
		if (page.type.equals(Page.PageType.GIF)) {
			return drawGif();
		} 
		else if(page.type.equals(Page.PageType.NORMAL)){
			return drawImageBitmap() ;
		}
		return  drawHtml5Card();
	}
	
	// Escapes a value for use inside a double-quoted JavaScript string literal
	private static String escapeJs(String value) {
		// A null value passes through as null. Backslashes are doubled first, so the backslashes
		// added by the later replacements are not doubled again; for example, He said "hi" becomes
		// He said \"hi\".
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
	}

	/**
	 * Only configures the web view and returns the card URL; it starts no load. The caller starts
	 * the load (onPostExecute calls loadGif), and onPageFinished later writes the values into the
	 * page. It returns null when the page, its originalUrl or the web view is missing.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public String drawHtml5Card() {
		String retUrl = null ;
		if(page != null && !TextUtils.isEmpty(page.originalUrl) && html5CardView != null){
			if(html5CardListener != null){
				int [] ret = html5CardListener.onHtml5CardLoadingStart();
				html5CardView.setWH(ret[0], ret[1]);
			}
			String url = page.originalUrl ;
			// Joins the path to the resource host: "/cards/a.html" is appended as is, and
			// "cards/a.html" gets a separator first, so both give one slash between the two parts.
			if(url.startsWith("/")){
				retUrl =  "http://resource.cards.example" + page.originalUrl ;
			}
			else{
				retUrl =  "http://resource.cards.example" + File.separator + page.originalUrl ;
			}
			final String cardUrl = retUrl ;
			html5CardView.getSettings().setAppCacheEnabled(false);
			html5CardView.setBackgroundResource(R.drawable.transparent);
			// JavaScript must be on for the javascript: URL in onPageFinished to set the form
			// fields.
			html5CardView.getSettings().setJavaScriptEnabled(true);
	        html5CardView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);  
	        html5CardView.getSettings().setLoadWithOverviewMode(true);  
	        html5CardView.getSettings().setUseWideViewPort(true);  
	        html5CardView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
	        html5CardView.setWebViewClient(new WebViewClient(){
	        	@Override
	        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
	                // Every navigation inside the card is sent through loadGif, and returning true
	                // stops the WebView from loading that URL itself.
	                html5CardView.loadGif(url, false);  
	                return true;
	            } 
	            @Override  
	             public void onPageFinished(final WebView view, String url) { 
	            	 // If there is no portrait, headStr stays empty and head_photo receives a data
	            	 // URI with no payload. A head photo still to be downloaded is fetched off the UI
	            	 // thread, which may not use the network, and the page is filled once it is here.
	            	 final Runnable fill = new Runnable() {
	            		 public void run() {
		            	 // Runs on the UI thread, either called directly or posted back from the
		            	 // download thread, because it calls view.loadUrl.
		            	 String headStr = "";
		            	 if(canChangePortrait()){
		            	if(!TextUtils.isEmpty(portraitPath)){
							Bitmap portraitImg = BitmapFactory.decodeFile(portraitPath);
							// The portrait is decoded and turned into a byte array, which is then
							// Base64-encoded to become the payload of the head_photo data URI.
							byte[] binaryData = Util.bmpToByteArray(portraitImg, true);
							headStr = Base64.encodeBase64String(binaryData);
		            	}
		            	 }
		        		// Sets the values of four elements by id in one script. The three text
		        		// values are escaped so that a quote or newline typed by the user can't
		        		// end the string literal early.
		        		view.loadUrl("javascript:document.getElementById('head_photo').value=\""+"data:image/png;base64,"+headStr+"\";"
		        				+ "document.getElementById('sender').value=\""+escapeJs(sender)+"\";"
		        				+ "document.getElementById('receiver').value=\""+escapeJs(receiver)+"\";"
		        				+ "document.getElementById('wish_word').value=\""+escapeJs(word)+"\";");
		        		if(html5CardListener != null){
		            		html5CardListener.onHtml5CardLoadedFinished(cardUrl);
		            	}
	            		 }
	            	 };
	            	 // Only an editable portrait with no local file needs the download. Every
	            	 // other case fills the page at once with the portraitPath already held.
	            	 if(canChangePortrait() && TextUtils.isEmpty(portraitPath)){
	            		final String downloadPortraitPath = "http://resource.cards.example" + CompoundImage.this.page.headPhoto;
	            		new Thread() {
	            			public void run() {
	            				final String path = PhotoUtils.getBigImage(downloadPortraitPath, context);
	            				view.post(new Runnable() {
	            					public void run() {
	            						// Stored in the field before filling, so fill encodes the
	            						// downloaded head photo and later draws reuse it.
	            						portraitPath = path;
	            						fill.run();
	            					}
	            				});
	            			}
	            		}.start();
	            	 }
	            	 else{
	            		 fill.run();
	            	 }
	             }  
	        });  
	        // Load progress is only logged.
	        html5CardView.setWebChromeClient(new WebChromeClient() {
	            @Override
	            public void onProgressChanged(WebView view, int newProgress)
	                {
	                    super.onProgressChanged(view, newProgress);
	                    Log.d("CompoundImage", "newProgress: " + newProgress);
	                }
	        }); 
		}
		return retUrl;
	}
	
	/**
	 * Downloads the template and the head photo through PhotoUtils.getBigImage, so it runs in
	 * doInBackground and not on the UI thread. Page coordinates are given against a 640-pixel-wide
	 * layout, so each value is multiplied by density and then by template width / 640.
	 */
	public String drawImageBitmap(){
		
		if (page == null || TextUtils.isEmpty(page.originalUrl)) {
			return null;
		}
		String downloadImagePath = "http://resource.cards.example" + page.originalUrl;
		srcPath = PhotoUtils.getBigImage(downloadImagePath, context);
		if (TextUtils.isEmpty(srcPath)) {
			return null;
		}
		Bitmap srcImg = null ;
		// On OutOfMemoryError it calls memoryPanic and retries the decode once. A second failure
		// is not caught and propagates to the caller.
		try{
			srcImg = BitmapFactory.decodeFile(srcPath);
		}
		catch (OutOfMemoryError e) {
			Util.memoryPanic();
			srcImg = BitmapFactory.decodeFile(srcPath);
		}
		// A template file that does not decode (truncated or not an image) gives no card.
		if (srcImg == null) {
			return null;
		}
		int width = srcImg.getWidth();
		int height = srcImg.getHeight();
		Bitmap outImg = null;
		try {
			// The output has the template's size and an RGB_565 config, so the saved card has no
			// alpha channel. It retries once on OutOfMemoryError, as the decode above does.
			outImg = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		} catch (OutOfMemoryError e) {
			Util.memoryPanic();
			outImg = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		}
		
		Canvas canvas = new Canvas(outImg);
		Bitmap portraitImg = null;
		if(canChangePortrait()){
			if (TextUtils.isEmpty(portraitPath)) {
				String downloadPortraitPath = "http://resource.cards.example" + this.page.headPhoto;
				portraitPath = PhotoUtils.getBigImage(downloadPortraitPath, context);
			}
			
			if (!TextUtils.isEmpty(portraitPath)) {
				int left = (int) (density * this.page.photoX);
				int top = (int) (density * this.page.photoY);
				portraitImg = BitmapFactory.decodeFile(portraitPath);
				if (portraitImg != null) {
					// A user-chosen portrait (any path outside BIG_IMAGE_PATH) is scaled and
					// centre-cropped by extractThumbnail to the page's photo box, enlarged by 10
					// pixels. A downloaded head photo is drawn at its own size.
					if (!portraitPath.contains(PhotoUtils.BIG_IMAGE_PATH)) {
						portraitImg = ThumbnailUtils.extractThumbnail(portraitImg,
								(int) (this.page.photoW * srcImg.getWidth() / 640 * density + 10),
								(int) (this.page.photoH * srcImg.getWidth() / 640 * density + 10));
					}
					// Example: with density 2, photoX 50 and a 1280-pixel-wide template, left is
					// first (int)(2*50) = 100 and then 1280*100/640 = 200. The integer division
					// truncates any fraction.
					left = srcImg.getWidth() * left / 640;
					top = srcImg.getWidth() * top / 640;
					canvas.drawBitmap(portraitImg, left, top, null);
				}
			}
		}
		// The template is drawn after the portrait, so it covers it; the portrait shows only where
		// the template's pixels are transparent.
		canvas.drawBitmap(srcImg, 0, 0, null);

		if (!TextUtils.isEmpty(receiver)) {
			TextPaint friendNamePaint = new TextPaint();
			// Picks a bundled asset font by fontName. Any other name keeps the default typeface.
			// The font file is loaded from assets each time a text is drawn.
			if("YH".equals(page.fontName)){
            	Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/YH.otf");
            	friendNamePaint.setTypeface(typeface);
            }
            else if("FZMM".equals(page.fontName)){
            	Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/FZMM.ttf");
            	friendNamePaint.setTypeface(typeface);
            }
			else if("SH".equals(page.fontName)){
            	Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/SH.ttf");
            	friendNamePaint.setTypeface(typeface);
            }
			// Example: fontSize 20, density 2 and a 1280-pixel-wide template give a text size of
			// 20*2*1280/640 = 80.
			friendNamePaint.setTextSize(page.fontSize * density * srcImg.getWidth() / 640);
			friendNamePaint.setARGB(255, page.receiverRedColor, page.receiverGreenColor, page.receiverBlueColor);
			float left = page.receiverX * density * srcImg.getWidth() / 640;
			Rect rect = new Rect();
			// Only the first character is measured; its height stands in for the height of the
			// whole line.
			friendNamePaint.getTextBounds(receiver, 0, 1, rect);
			// drawText places the baseline, so the first character's height is added to bring the
			// top of the text near receiverY.
			float top = (page.receiverY * density + rect.height()) * srcImg.getWidth() / 640;
			canvas.drawText(receiver, left, top, friendNamePaint);
		}

		if (!TextUtils.isEmpty(sender)) {
			TextPaint userNamePaint = new TextPaint();
			if("YH".equals(page.fontName)){
            	Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/YH.otf");
            	userNamePaint.setTypeface(typeface);
            }
            else if("FZMM".equals(page.fontName)){
            	Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/FZMM.ttf");
            	userNamePaint.setTypeface(typeface);
            }
			else if("SH".equals(page.fontName)){
            	Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/SH.ttf");
            	userNamePaint.setTypeface(typeface);
            }
			userNamePaint.setTextSize(page.fontSize * density * srcImg.getWidth() / 640);
			userNamePaint.setARGB(255, page.senderRedColor, page.senderGreenColor, page.senderBlueColor);

			Rect rect = new Rect();
			userNamePaint.getTextBounds(sender, 0, 1, rect);
			// The sender is right-aligned: the measured width plus 10 pixels is taken off senderX,
			// so the text ends just left of that point. Example: senderX 300, density 2, width
			// 1280, len 110 gives (600-110)*2 = 980.
			float len = userNamePaint.measureText(sender) + 10;
			float sx = (page.senderX * density - len) * srcImg.getWidth() / 640;
			float sy = (page.senderY * density - rect.height() / density) * srcImg.getWidth() / 640;
			canvas.drawText(sender, sx, sy, userNamePaint);
		}

		// The wish text is drawn only when the page allows it (canWriteWord is 1).
		if (!TextUtils.isEmpty(word) && page.canWriteWord == 1) {
			TextPaint wishwordPaint = new TextPaint();
			if("YH".equals(page.fontName)){
            	Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/YH.otf");
            	wishwordPaint.setTypeface(typeface);
            }
            else if("FZMM".equals(page.fontName)){
            	Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/FZMM.ttf");
            	wishwordPaint.setTypeface(typeface);
            }
			else if("SH".equals(page.fontName)){
            	Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/SH.ttf");
            	wishwordPaint.setTypeface(typeface);
            }
			wishwordPaint.setTextSize(page.wordFontSize * density * srcImg.getWidth() / 640);
			wishwordPaint.setARGB(255, page.wordRedColor, page.wordGreenColor, page.wordBlueColor);

			Rect rect = new Rect();
			wishwordPaint.getTextBounds(word, 0, 1, rect);
			
			final ArrayList<String> lines = new ArrayList<String>();

	        String rest= word;
	        while (rest != null && !rest.equals(""))
	        {
	            // breakText returns how many leading characters fit in the scaled wordWidth.
	            // Example: wordWidth 100, density 2 and a 640-pixel template give 200 pixels, and
	            // those characters become one line.
	            final int newLength= wishwordPaint.breakText(rest, true, page.wordWidth * density * srcImg.getWidth() / 640, null);
	            lines.add(rest.substring(0, newLength));
	            rest= rest.substring(newLength);
	        }
	        
			float sx = page.wordX * density * srcImg.getWidth() / 640;
			// The first baseline sits 15 pixels below the scaled wordY.
			float sy = page.wordY * density * srcImg.getWidth() / 640 + 15;

			Rect bounds = new Rect();
			int yoff = 0;
			for (String line : lines) {
				canvas.drawText(line, sx, sy + yoff, wishwordPaint);
				wishwordPaint.getTextBounds(line, 0, line.length(), bounds);
				// Each following line moves down by the measured height of the line just drawn
				// plus 5 pixels.
				yoff += bounds.height() + 5;
			}
		}
		// With no outPath, savePhotoToSDCard chooses the file. Either way outPath is replaced by
		// the path it returns.
		if(TextUtils.isEmpty(outPath)){
			outPath = PhotoUtils.savePhotoToSDCard(outImg, false);
		}
		else{
			outPath = PhotoUtils.savePhotoToSDCard(outImg, outPath);
		}
		
		// The bitmaps are recycled only after saving, because the save still reads outImg.
		if (srcImg != null && !srcImg.isRecycled()) {
			srcImg.recycle();
		}
		
		if (portraitImg != null && !portraitImg.isRecycled()) {
			portraitImg.recycle();
		}
		
		if (outImg != null && !outImg.isRecycled()) {
			outImg.recycle();
		}

		return outPath;
	}

	/**
	 * Downloads the GIF template, composes every frame with the same portrait and texts, and
	 * encodes the frames into a new GIF at outPath. It returns null when the download, the decode
	 * or the encoding fails.
	 */
	public String drawGif() {
		
		if (page == null || TextUtils.isEmpty(page.originalUrl)) {
			return null;
		}
		String downloadImagePath = "http://resource.cards.example" + page.originalUrl;
		srcPath = PhotoUtils.getBigImage(downloadImagePath, context);
		if (TextUtils.isEmpty(srcPath)) {
			return null;
		}
		
		// The directory is created first, then a random UUID name ending in .gif is chosen, so
		// each call without an outPath writes a new file.
		if(TextUtils.isEmpty(outPath)){
			FileUtils.createDirFile(PhotoUtils.IMAGE_PATH);
			outPath = PhotoUtils.IMAGE_PATH + UUID.randomUUID().toString() + ".gif";
		}
		
		GifHelper.GifFrame[] frames = CommonUtil.getGif(srcPath);
		// A template that does not decode as a GIF gives no frames, and no card.
		if (frames == null) {
			return null;
		}
		FileOutputStream dst = null ;
		try {    
            dst = new FileOutputStream(new File(outPath));
            GifEncoder ge = new GifEncoder();
            // The encoder is bound to the output stream before any frame is added.
            ge.start(dst);
            ge.setQuality(100);
            ge.setRepeat(0);
            Bitmap portraitImg = null;
            if(canChangePortrait()){
	            if (TextUtils.isEmpty(portraitPath)) {
					String downloadPortraitPath = "http://resource.cards.example" + this.page.headPhoto;
					portraitPath = PhotoUtils.getBigImage(downloadPortraitPath, context);
				}
				
				if (!TextUtils.isEmpty(portraitPath)) {
					portraitImg = BitmapFactory.decodeFile(portraitPath);
					if (portraitImg != null) {
						// A user-chosen portrait is scaled to twice its own width and height. A
						// downloaded head photo keeps its own size.
						if (!portraitPath.contains(PhotoUtils.BIG_IMAGE_PATH)) {
							portraitImg = ThumbnailUtils.extractThumbnail(portraitImg,
									portraitImg.getWidth()*2, portraitImg.getHeight()*2);
						}
					}
				}
            }
            // Each output frame keeps the delay of its source frame. drawOneFrame recycles
            // frame.image, and the composed frame is recycled once the encoder has taken it, so
            // one pair of frame bitmaps is held at a time.
            for (GifHelper.GifFrame frame : frames) {
                Bitmap srcImg = frame.image ;
                Bitmap outImg = drawOneFrame(srcImg, portraitImg);
                ge.setDelay(frame.delay);
            	ge.addFrame(outImg);
            	outImg.recycle();
            }
            
            if (portraitImg != null) {
				portraitImg.recycle();
			}
            
            // finish runs before the stream is closed in finally, so the encoder's last output
            // reaches the file. A failed write gives no card.
            if (!ge.finish()) {
            	return null;
            }
        } catch (FileNotFoundException e) {    
            e.printStackTrace();    
            return null;
        } finally{
        	// The stream is closed on every path, including the early returns; a failure to close
        	// is only logged.
        	if(dst != null){
        		try {
					dst.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
        }    
		
		return outPath;
	}
	
	/**
	 * Composes one GIF frame and returns a new bitmap, which the caller owns. Unlike
	 * drawImageBitmap, it scales positions and sizes by density only (no template width / 640
	 * factor), places the portrait without a width factor, and leaves no 10-pixel gap after the
	 * sender. It recycles srcImg, so a frame bitmap can't be used again after this call.
	 */
	private Bitmap drawOneFrame(Bitmap srcImg, Bitmap portraitImg){
		int width = srcImg.getWidth();
		int height = srcImg.getHeight();
		Bitmap outImg = null;
		try {
			outImg = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		} catch (OutOfMemoryError e) {
			Util.memoryPanic();
			outImg = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		}
		
		Canvas canvas = new Canvas(outImg);
		
		int left = (int) (density * this.page.photoX);
		int top = (int) (density * this.page.photoY);
		
		if(portraitImg != null){
			canvas.drawBitmap(portraitImg, left, top, null); 
		}
		
		canvas.drawBitmap(srcImg, 0, 0, null);

		if (!TextUtils.isEmpty(receiver)) {
			TextPaint friendNamePaint = new TextPaint();
			if("YH".equals(page.fontName)){
            	Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/YH.otf");
            	friendNamePaint.setTypeface(typeface);
            }
            else if("FZMM".equals(page.fontName)){
            	Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/FZMM.ttf");
            	friendNamePaint.setTypeface(typeface);
            }
			else if("SH".equals(page.fontName)){
            	Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/SH.ttf");
            	friendNamePaint.setTypeface(typeface);
            }
			// Example: fontSize 20 with density 2 gives a text size of 40.
			friendNamePaint.setTextSize(page.fontSize * density);
			friendNamePaint.setARGB(255, page.receiverRedColor, page.receiverGreenColor, page.receiverBlueColor);
			float left2 = page.receiverX * density;
			Rect rect = new Rect();
			friendNamePaint.getTextBounds(receiver, 0, 1, rect);
			float top2 = page.receiverY * density + rect.height();
			canvas.drawText(receiver, left2, top2, friendNamePaint);
		}

		if (!TextUtils.isEmpty(sender)) {
			TextPaint userNamePaint = new TextPaint();
			if("YH".equals(page.fontName)){
            	Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/YH.otf");
            	userNamePaint.setTypeface(typeface);
            }
            else if("FZMM".equals(page.fontName)){
            	Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/FZMM.ttf");
            	userNamePaint.setTypeface(typeface);
            }
			else if("SH".equals(page.fontName)){
            	Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/SH.ttf");
            	userNamePaint.setTypeface(typeface);
            }
			userNamePaint.setTextSize(page.fontSize * density);
			userNamePaint.setARGB(255, page.senderRedColor, page.senderGreenColor, page.senderBlueColor);

			Rect rect = new Rect();
			userNamePaint.getTextBounds(sender, 0, 1, rect);
			float len = userNamePaint.measureText(sender);
			float sx = page.senderX * density - len;
			float sy = page.senderY * density - rect.height() / density;
			canvas.drawText(sender, sx, sy, userNamePaint);
		}

		if (!TextUtils.isEmpty(word) && page.canWriteWord == 1) {
			TextPaint wishwordPaint = new TextPaint();
			if("YH".equals(page.fontName)){
            	Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/YH.otf");
            	wishwordPaint.setTypeface(typeface);
            }
            else if("FZMM".equals(page.fontName)){
            	Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/FZMM.ttf");
            	wishwordPaint.setTypeface(typeface);
            }
			else if("SH".equals(page.fontName)){
            	Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/SH.ttf");
            	wishwordPaint.setTypeface(typeface);
            }
			wishwordPaint.setTextSize(page.wordFontSize * density);
			wishwordPaint.setARGB(255, page.wordRedColor, page.wordGreenColor, page.wordBlueColor);

			Rect rect = new Rect();
			wishwordPaint.getTextBounds(word, 0, 1, rect);
			
			final ArrayList<String> lines = new ArrayList<String>();

	        String rest= word;
	        while (rest != null && !rest.equals(""))
	        {
	            final int newLength= wishwordPaint.breakText(rest, true, page.wordWidth * density, null);
	            lines.add(rest.substring(0, newLength));
	            rest= rest.substring(newLength);
	        }
	        
			float sx = page.wordX * density;
			// The first baseline is wordY*density plus the first character's height divided by
			// density; for example, 50*2 + 24/2 = 112.
			float sy = page.wordY * density + rect.height() / density;

			Rect bounds = new Rect();
			int yoff = 0;
			for (String line : lines) {
				canvas.drawText(line, sx, sy + yoff, wishwordPaint);
				wishwordPaint.getTextBounds(line, 0, line.length(), bounds);
				yoff += bounds.height() + 5;
			}
		}
		
		if (srcImg != null && !srcImg.isRecycled()) {
			srcImg.recycle();
		}
		
		return outImg;
	}
	
	/**
	 * Reads the template with the magick library, splits it into frames, annotates each frame
	 * through drawImage(MagickImage, MagickImage), joins the frames into one image and writes it
	 * to outPath. It returns null on a MagickException or a failed write.
	 */
	public String compositeImageGif() {
		if (page == null || TextUtils.isEmpty(page.originalUrl)) {
			return null;
		}
		String downloadImagePath = "http://resource.cards.example" + page.originalUrl;
		srcPath = PhotoUtils.getBigImage(downloadImagePath, context);
		if (TextUtils.isEmpty(srcPath)) {
			return null;
		}
		MagickImage srcImage = null;
		MagickImage portraitImage = null;
		MagickImage outImage = null;
		Bitmap portraitImg = null;
		try {
			ImageInfo info = new ImageInfo(srcPath);
			srcImage = new MagickImage(info);
			if (canChangePortrait()) {
				if (TextUtils.isEmpty(portraitPath)) {
					String downloadPortraitPath = "http://resource.cards.example" + page.headPhoto;
					portraitPath = PhotoUtils.getBigImage(downloadPortraitPath, context);
				}
				if (!TextUtils.isEmpty(portraitPath)) {
					portraitImg = BitmapFactory.decodeFile(portraitPath);
					// The bitmap is kept after conversion so that finally can recycle it.
					portraitImage = MagickBitmap.fromBitmap(portraitImg);
				}
			}
			
			// Each frame is replaced in the array by the annotated image drawImage returns, and
			// the array then builds the output image.
			MagickImage[] magickImage = srcImage.breakFrames();
			int length = magickImage.length ;
			Log.d("CompoundImage", "LEN: " + length);
			for (int i = 0; i < length; i++) {
				magickImage[i] = drawImage(magickImage[i], portraitImage);
			}
			
			outImage = new MagickImage(magickImage);
			String imagePath = PhotoUtils.IMAGE_PATH;
			FileUtils.createDirFile(imagePath);
			if(TextUtils.isEmpty(outPath)){
				outPath = imagePath + UUID.randomUUID().toString() + ".gif";
			}
			outImage.setFileName(outPath);
			// writeImage reports success as a boolean; false makes the method return null even
			// though no exception was thrown.
			boolean ret = outImage.writeImage(new ImageInfo());
			Log.d("CompoundImage", ret + "");
			if (!ret) {
				return null;
			}
		} catch (MagickException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on success and on failure alike, freeing the magick images and recycling the
			// portrait bitmap.
			if (portraitImage != null) {
				portraitImage.destroyImages();
			}

			if (srcImage != null) {
				srcImage.destroyImages();
			}

			if (outImage != null) {
				outImage.destroyImages();
			}
			if (portraitImg != null && !portraitImg.isRecycled()) {
				portraitImg.recycle();
			}
		}

		return outPath;
	}
	
	/**
	 * True only when page.canChangePic is exactly 1.
	 */
	private boolean canChangePortrait(){
		boolean flag = false ;
		if((page.canChangePic == 1)){
			flag = true ;
		}
		return flag;
	}

	/**
	 * Annotates one magick frame in place and returns the same object. The portrait is composited
	 * at the density-scaled photo position. Each text is measured with a TextPaint in the default
	 * typeface, then drawn by annotateImage with the font file under BIG_IMAGE_PATH, placed by a
	 * geometry string.
	 */
	private MagickImage drawImage(MagickImage srcImage, MagickImage portraitImage) throws MagickException {
		if (portraitImage != null) {
			int left = (int) (density * this.page.photoX);
			int top = (int) (density * this.page.photoY);
			srcImage.compositeImage(4, portraitImage, left, top);
		}
		ImageInfo info = new ImageInfo();
		if (!TextUtils.isEmpty(sender)) {
			TextPaint senderPaint = new TextPaint();
			senderPaint.setTextSize(page.fontSize * density);
			Rect rect = new Rect();
			senderPaint.getTextBounds(sender, 0, 1, rect);
			float len = senderPaint.measureText(sender);
			float sx = page.senderX * density - len;
			float sy = page.senderY * density - rect.height() / density;
			DrawInfo aInfo = new DrawInfo(info);
			PixelPacket pixelPacket = new PixelPacket(page.senderRedColor, page.senderGreenColor,
					page.senderBlueColor, 255);
			aInfo.setFill(pixelPacket);
			aInfo.setUnderColor(new PixelPacket(0xFFFF, 0xFFFF, 0xFFFF, 0xFFFF));
			aInfo.setPointsize(page.fontSize * density);
			String fontPath = PhotoUtils.BIG_IMAGE_PATH + "fangzhengmiaowuti.ttf";
			aInfo.setFont(fontPath);
			aInfo.setTextAntialias(true);
			aInfo.setOpacity(0);
			aInfo.setText(sender);
			// The geometry has the form "+x+y"; for example, sx 120.5 and sy 40.0 give
			// "+120.5+40.0".
			aInfo.setGeometry("+" + sx + "+" + sy);
			srcImage.annotateImage(aInfo);
		}

		if (!TextUtils.isEmpty(receiver)) {
			TextPaint receiverPaint = new TextPaint();
			receiverPaint.setTextSize(page.fontSize * density);
			Rect rect = new Rect();
			receiverPaint.getTextBounds(receiver, 0, 1, rect);
			float rx = page.receiverX * density;
			float ry = page.receiverY * density + rect.height();
			DrawInfo aInfo = new DrawInfo(info);
			PixelPacket pixelPacket = new PixelPacket(page.receiverRedColor, page.receiverGreenColor,
					page.receiverBlueColor, 255);
			aInfo.setFill(pixelPacket);
			aInfo.setUnderColor(new PixelPacket(0xFFFF, 0xFFFF, 0xFFFF, 0xFFFF));
			aInfo.setPointsize(page.fontSize * density);
			String fontPath = PhotoUtils.BIG_IMAGE_PATH + "fangzhengmiaowuti.ttf";
			aInfo.setFont(fontPath);
			aInfo.setTextAntialias(true);
			aInfo.setOpacity(0);
			aInfo.setText(receiver);
			aInfo.setGeometry("+" + rx + "+" + ry);
			srcImage.annotateImage(aInfo);
		}

		if (!TextUtils.isEmpty(word) && page.canWriteWord == 1) {
			TextPaint wishwordPaint = new TextPaint();
			wishwordPaint.setTextSize(page.wordFontSize * density);
			Rect rect = new Rect();
			wishwordPaint.getTextBounds(word, 0, 1, rect);
			final ArrayList<String> lines = new ArrayList<String>();
			String rest = word;
			while (rest != null && !rest.equals("")) {
				// The wish text is wrapped the same way as on the Canvas routes: breakText gives
				// the characters that fit in wordWidth*density.
				final int newLength = wishwordPaint.breakText(rest, true, page.wordWidth * density, null);
				lines.add(rest.substring(0, newLength));
				rest = rest.substring(newLength);
			}
			float wx = page.wordX * density;
			float wy = page.wordY * density + rect.height() / density;
			PixelPacket pixelPacket = new PixelPacket(page.wordRedColor, page.wordGreenColor,
					page.wordBlueColor, 255);
			Rect bounds = new Rect();
			int yoff = 0;
			for (String line : lines) {
				DrawInfo aInfo = new DrawInfo(info);
				aInfo.setFill(pixelPacket);
				aInfo.setUnderColor(new PixelPacket(0xFFFF, 0xFFFF, 0xFFFF, 0xFFFF));
				aInfo.setPointsize(page.wordFontSize * density);
				aInfo.setTextAntialias(true);
				aInfo.setOpacity(0);
				String fontPath = PhotoUtils.BIG_IMAGE_PATH + "fangzhengmiaowuti.ttf";
				aInfo.setFont(fontPath);
				aInfo.setText(line);
				// Each line gets its own DrawInfo and its own offset, which grows by the line's
				// measured height plus 5 pixels.
				aInfo.setGeometry("+" + wx + "+" + (wy + yoff));
				srcImage.annotateImage(aInfo);
				wishwordPaint.getTextBounds(line, 0, line.length(), bounds);
				yoff += bounds.height() + 5;
			}
			return srcImage;
		}

		return srcImage;
	}
	
	/**
	 * Runs drawImage off the UI thread; an editable HTML5 page is set up on it in onPostExecute.
	 * args holds portraitPath, sender, receiver, word and an optional outPath, in that order.
	 */
	public static class CompoundImageTask extends AsyncTask<String, Void, String>{

		private Context context;
		private Page page;
		private float density ;
		private OnImageCompoundListener listener ;
		private boolean canEdit;
		
		public CompoundImageTask(Context context, Page page, float density, OnImageCompoundListener listener) {
			super();
			this.context = context;
			this.page = page;
			this.density = density ;
			this.listener = listener ;
			this.canEdit = true;
		}
		
		private OnHtml5CardLoadedListener html5CardListener;

		public void setHtml5CardListener(OnHtml5CardLoadedListener html5CardListener) {
			this.html5CardListener = html5CardListener;
		}
		
		private GifWebView html5CardView;
		
		public void setHtml5CardView(GifWebView html5CardView) {
			this.html5CardView = html5CardView;
		}
		
		public void setCanEdit(boolean canEdit) {
			this.canEdit = canEdit;
		}
		
		// The HTML5 card doInBackground leaves for onPostExecute to set up.
		private CompoundImage html5Card;
		
		/**
		 * With fewer than four args the result is null, which onPostExecute reports as an error
		 * for NORMAL and GIF pages. A missing fifth arg leaves outPath empty, so the draw method
		 * chooses a path.
		 */
		@Override
		protected String doInBackground(String... args) {
			String result = null;
			if(args == null || args.length < 4){
				return result;
			}
			String portraitPath = args[0];
			String sender = args[1];
			String receiver = args[2];
			String word = args[3];
			String outPath = "" ;
			if(args.length > 4){
				outPath = args[4];
			}
			CompoundImage cimg = new CompoundImage(context, page, portraitPath, sender, receiver, word, outPath, density);
			cimg.setHtml5CardListener(html5CardListener);
			cimg.setHtml5CardView(html5CardView);
			cimg.setCanEdit(canEdit);
			// An HTML5 page drives the web view, which takes calls only on the UI thread, so
			// onPostExecute sets it up there.
			if(canEdit && !page.type.equals(Page.PageType.NORMAL) && !page.type.equals(Page.PageType.GIF)){
				html5Card = cimg;
				return result;
			}
			// A page that can't be edited, whatever its type, also gets here; drawImage then
			// returns the downloaded original.
			result = cimg.drawImage();
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// For NORMAL and GIF pages, an empty or null result means failure, and any other value
			// is sent to onImageCompoundSuccess as the card's path.
			if(page.type.equals(Page.PageType.NORMAL) || page.type.equals(Page.PageType.GIF)){
				if(TextUtils.isEmpty(result)){
					if(listener != null){
						listener.onImageCompoundError();
					}
				}
				else{
					if(listener != null){
						listener.onImageCompoundSuccess(result);
					}
				}
			}
			else{
				// An HTML5 card is set up (which reports the loading start) and loaded here, on
				// the UI thread. HTML5 pages report the load regardless of result.
				if(html5Card != null){
					result = html5Card.drawHtml5Card();
					if(result != null){
						// Starts loading the card; onPageFinished then fills its fields and calls
						// onHtml5CardLoadedFinished.
						html5CardView.loadGif(result, false);
					}
				}
				if(html5CardListener != null){
					html5CardListener.onHtml5CardLoaded();
				}
			}
			super.onPostExecute(result);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// NORMAL and GIF pages report their start here, before the background work begins.
			if(page.type.equals(Page.PageType.NORMAL) || page.type.equals(Page.PageType.GIF)){
				if(listener != null){
					listener.onImageCompoundStart();
				}
			}
			else if(!canEdit){
				// An editable HTML5 page reports its loading start from drawHtml5Card, in
				// onPostExecute. html5CardView must be set whenever html5CardListener is set,
				// since it is sized here.
				if(html5CardListener != null){
					int [] ret = html5CardListener.onHtml5CardLoadingStart();
					html5CardView.setWH(ret[0], ret[1]);
				}
			}
		}
		
	}

	/**
	 * Used only for NORMAL and GIF pages: start from onPreExecute, then success with the output
	 * path or error, from onPostExecute.
	 */
	public interface OnImageCompoundListener {
		public void onImageCompoundStart();

		public void onImageCompoundSuccess(String outPath);

		public void onImageCompoundError();
	}

}
