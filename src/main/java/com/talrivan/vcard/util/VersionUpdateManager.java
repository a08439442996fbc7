/*
 * Offers an app update: showUpdateDialog shows local and latest versions, and confirming starts a
 * background download of the new APK to external storage, with progress in a notification. Once
 * the download finishes, the package name and signing certificates of the file are compared with
 * the installed app's before the system installer is opened. The notification builder and manager
 * are static fields shared by the download loop and the worker thread, so initNotification must
 * run before getFileFromServer.
 */
package com.talrivan.vcard.util;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;

import com.talrivan.vcard.R;
import com.talrivan.vcard.data.model.Version;
import com.talrivan.vcard.ui.dialog.BaseDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class VersionUpdateManager {
	private static final int NOTIFICATION_ID = 12;
	/**
	 * Set by initNotification; getFileFromServer uses both fields without checking for null.
	 */
	private static NotificationCompat.Builder mBuilder;
	private static NotificationManager mNotifyManager;
	/**
	 * 文件下载
	 * @param path
	 * @return
	 * @throws Exception
	 */
	public static File getFileFromServer(String path) throws Exception{
		//如果相等的话表示当前的sdcard挂载在手机上并且是可用的
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			URL url = new URL(path);
			HttpURLConnection conn =  (HttpURLConnection) url.openConnection();
			// Only the connect step is time-limited; reads use the connection's default timeout.
			conn.setConnectTimeout(5000);
			//获取到文件的大小 
			int size = conn.getContentLength();
			// getContentLength returns -1 when the length is unknown, which the size check below
			// uses to skip progress updates.
			InputStream is = conn.getInputStream();
			File file = new File(Environment.getExternalStorageDirectory(), "vcard_update.apk");
			FileOutputStream fos = new FileOutputStream(file);
			BufferedInputStream bis = new BufferedInputStream(is);
			byte[] buffer = new byte[1024];
			int len ;
			int total=0;
			try {
				while((len =bis.read(buffer))!=-1){
					fos.write(buffer, 0, len);
					total+= len; 
					// The long product avoids int overflow on large files; for example, 512000
					// bytes of 1024000 gives 51200000 / 1024000 = 50 percent.
					if (size > 0) {
						mBuilder.setProgress(100, (int) (total * 100L / size), false);
						mNotifyManager.notify(NOTIFICATION_ID, mBuilder.build());
					}
				}
			} finally {
				// Streams and connection are closed even when a read or write throws, and the
				// exception still reaches the caller.
				fos.close();
				bis.close();
				is.close();
				conn.disconnect();
			}
			return file;
		} 
		else{
			// With no mounted storage, the caller receives null; installApk then throws inside
			// hasSameSignature, and the worker's catch reports the failure.
			return null; 
			}


	}
	private static BaseDialog mUpdateDialog;
	public static void showUpdateDialog(final Activity activity,final Version version,String versionName) {

		// 构造对话框
		String msg = "本地版本: " + versionName + "\n";
		msg += "最新版本: " + version.versionName + "\n";
		msg += "升级内容: \n";
		msg += version.sumary;


		// The first button dismisses the dialog and starts the download; the second only cancels
		// it.
		mUpdateDialog = BaseDialog.getDialog(activity, "有新本版啦～", msg, "升级", new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					mUpdateDialog.dismiss();
					downLoadApk(activity,version);

				}
			}, "取消", new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mUpdateDialog.cancel();
				}
			});
		mUpdateDialog.setButton1Background(R.drawable.bg_button_orange);
		mUpdateDialog.setButton1TextColor(activity.getResources().getColor(R.color.white));
		mUpdateDialog.setButton2Background(R.drawable.bg_button_blue);
		mUpdateDialog.setButton2TextColor(activity.getResources().getColor(R.color.white));
		mUpdateDialog.show();
	}
	private static void downLoadApk(final Activity activity, final Version version) {
		// Must come before the thread starts, since run and getFileFromServer use the builder and
		// manager it creates.
		initNotification(activity);


		new Thread(){
			@Override
			public void run() {
				try {
					mNotifyManager.notify(NOTIFICATION_ID, mBuilder.build());
					File file = getFileFromServer(version.downloadUrl);
					// Waits one second before changing the notification to the finished state.
					sleep(1000);
					mBuilder.setContentText("下载完成").setProgress(0, 0, false);
					// A SecurityException from the signature check is caught below and shown as a
					// failed download.
					installApk(activity, file);
				} catch (Exception e) {
					e.printStackTrace();
					// Clearing progress with setProgress(0, 0, false) removes the bar from the
					// notification.
					mBuilder.setContentText("下载失败").setProgress(0, 0, false);
				}
				finally{
					// Posts whichever final text was set, on success or failure.
					mNotifyManager.notify(NOTIFICATION_ID, mBuilder.build());
				}
			}

		}.start();

	}

	/**
	 * 安装APK
	 * @param activity
	 * @param file
	 */
	private static void installApk(Activity activity, File file) {
		// Installation goes ahead only when the downloaded archive matches this app's package name
		// and signing certificates.
		if (!hasSameSignature(activity, file)) {
			throw new SecurityException("APK package or signature does not match the installed app");
		}
		Intent intent = new Intent();
        //执行动作
        intent.setAction(Intent.ACTION_VIEW);
        //执行的数据类型
        intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");

        activity.startActivity(intent);
	}
	private static boolean hasSameSignature(Context context, File file) {
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		// An unparsable file, one without signatures, or a different package name is rejected
		// before the installed app is looked up.
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !context.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals needs the same number of signatures, equal element by element and in
			// the same order.
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	/**
	 * Creates a fresh builder on each call, so every download starts from the title and "正在更新.."
	 * text.
	 */
	private static void initNotification(Activity activity) {
		mNotifyManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		mBuilder = new NotificationCompat.Builder(activity);

		mBuilder.setContentTitle("微贺卡版本更新")
		.setContentText("正在更新..")
		.setSmallIcon(R.drawable.ic_logo_blue);

	}
}
