/*
 * Uploads a photo and a stamp image plus an id as one multipart POST on a background thread, and
 * shows its progress in a system notification. onPreExecute builds the HTTP client, doInBackground
 * adds the parts, sends them and records failure, onProgressUpdate moves the notification's bar,
 * and onPostExecute shows the final text. The notification manager and builder are static, so
 * every instance updates the same notification under NOTIFICATION_ID, and the latest constructor's
 * context wins.
 */
package com.talrivan.vcard.ui.http;

import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.talrivan.vcard.R;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpUpload extends AsyncTask<String, Integer, Void> {
	
	/** local */
	private HttpClient client;
	private static NotificationManager mNotifyManager;
	private static NotificationCompat.Builder mBuilder;
	private static final int NOTIFICATION_ID = 12;
	/**
	 * Byte length of the whole multipart body, set just before sending and used as the denominator
	 * for progress.
	 */
	private long totalSize;
	/** Set when the request fails or the server answers other than 200. */
	private boolean uploadFailed;
	
	
	public HttpUpload(Context context) {
		mNotifyManager = (NotificationManager) context 
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mBuilder = new NotificationCompat.Builder(context);
		mBuilder.setContentTitle("上传图像")
		    .setContentText("正在上传中..")
		    .setSmallIcon(R.drawable.ic_launcher);
	}

	@Override
	protected void onPreExecute() {
		// 10000 ms serves as both the connect timeout and the socket read timeout.
		int timeoutConnection = 10000;
		
		HttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT) 
		// in milliseconds which is the timeout for waiting for data.
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutConnection);
		// init client
		client = new DefaultHttpClient(httpParameters);
	}

	@Override
	protected Void doInBackground(String... params) {
	    // params are the id, the photo path and the stamp path in that order; with fewer than
	    // three, nothing is sent.
	    if (params != null && params.length >= 3) {
	        
	        try {
    			String idString = params[0];
    			String photoPath  = params[1];
    			String stampPath = params[2];
    			
    			String url = "http://www.greetings.example/new_card/send_card.json";
				
    			MultipartEntity entity = 
					new MyMultipartEntity(new MyMultipartEntity.ProgressListener() {
						@Override
						public void transferred(long num) {
							// Turns the count passed to transferred into a percentage of
							// totalSize: 512 of 2048 gives (512 / 2048.0) * 100 = 25. The float
							// cast keeps the division from truncating to 0.
							int progress = (int) ((num / (float) totalSize) * 100);
							// callback progress
							publishProgress(progress);
							Log.d("HttpUpload", num + " - " + totalSize);
						}
					});
				
				// A missing file is skipped. A request is made only when at least one of the two
				// files exists; otherwise uploadFailed stays false.
				boolean hasContent = false;
				
				// a. file photo
				File photoFile = new File(photoPath);
				if (photoFile.exists()) {
					ContentBody body = new FileBody(photoFile, "image/jpeg");
    				entity.addPart("photo", body);
    				hasContent = true;
				}
				
				// b. file stamp
				File stampFile = new File(stampPath);
				if (stampFile.exists()) {
					ContentBody stampBody = new FileBody(stampFile, "image/jpeg");
    				entity.addPart("stamp", stampBody);
    				hasContent = true;
				}
				
				if (hasContent) {
    				HttpPost httpPost = new HttpPost(url);
    				// id set
    				entity.addPart("id", new StringBody(idString));
    
    				// Read after the id part is added, so totalSize counts every part.
    				totalSize = entity.getContentLength();
    				
    				httpPost.setEntity(entity);
    				// making server call
    				HttpResponse httpResponse = client.execute(httpPost);
    				int statusCode = httpResponse.getStatusLine().getStatusCode();
    				
                    // 200 : success
    				if (statusCode == 200) {
    					String strResponse = EntityUtils.toString(httpResponse.getEntity());
    					
                        Log.d("HttpUpload", strResponse);
    				}
    				else{
    					Log.d("HttpUpload", "HTTP Fail, Response Code: " + statusCode);
    					uploadFailed = true;
    				}
				}
    		} catch (ClientProtocolException e) {
    			e.printStackTrace();
    			uploadFailed = true;
    		} catch (IOException e) {
    			e.printStackTrace();
    			uploadFailed = true;
    		} finally {
    			// Runs whether or not the request succeeded. The client cannot be reused after
    			// shutdown, so each task sends at most one request.
    			client.getConnectionManager().shutdown();
    		}
	    }
	    
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		mBuilder.setProgress(100, progress[0], false);
		mNotifyManager.notify(NOTIFICATION_ID, mBuilder.build());
	}

	@Override
	protected void onPostExecute(Void result) {
		// setProgress(0, 0, false) removes the progress bar, leaving only the outcome text.
		mBuilder.setContentText(uploadFailed ? "图像上传失败" : "图像上传完成").setProgress(0, 0, false);
		mNotifyManager.notify(NOTIFICATION_ID, mBuilder.build());
	}

}
