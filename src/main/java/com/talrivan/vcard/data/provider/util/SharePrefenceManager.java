/*
 * Keeps per-user session and UI state across restarts as static getter/setter pairs over a single
 * key-value store: user id, name, signature and portrait url, a locally kept gold amount, the
 * camera photo path, and the step, url and path of an image compositing process. Each pair shares
 * one literal key, and every method opens the store again from the given Context rather than
 * caching it. The two guide flags differ: their setters take no value and only ever store 1, so
 * this class can mark a button as pressed but never clear the mark.
 */
package com.talrivan.vcard.data.provider.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All values live in one preferences file, "com.talrivan.vcard.config.sp", opened with mode 0
 * (MODE_PRIVATE). Every getter returns a fixed default when its key was never written. Setters use
 * commit(), which writes to disk synchronously on the calling thread; its boolean result is
 * ignored.
 */
public final class SharePrefenceManager {
	/**
	 * The private constructor stops instances; all access goes through the static methods.
	 */
	private SharePrefenceManager(){};
	
	/**
	 * 获取userId
	 */
	public static String getUserId(Context context){
        // Both the file name and mode must match the setter's call, or the getter reads a
        // different store and sees only defaults.
        SharedPreferences sharedPrefs = context.getSharedPreferences("com.talrivan.vcard.config.sp", 0);
        // An empty string, not null, means no user id has been stored, so callers test for "" to
        // detect a signed-out state.
        String userId = sharedPrefs.getString("userId", "");
        return userId;
    } 
	/**
	 * 设置userId
	 */
	public static void setUserId(Context context,String userId){
        SharedPreferences sharedPrefs = context.getSharedPreferences("com.talrivan.vcard.config.sp", 0);
        // Passing null removes the key in SharedPreferences, so the next getUserId returns ""
        // again.
        sharedPrefs.edit().putString("userId", userId).commit(); 	        
    }
	
	/**
	 * 获取用户姓名
	 */
	public static String getUserName(Context context){
        SharedPreferences sharedPrefs = context.getSharedPreferences("com.talrivan.vcard.config.sp", 0);
        // The key "userNmae" must stay identical to the one in setUserName; altering either string
        // leaves earlier saved names unreadable.
        String userName = sharedPrefs.getString("userNmae", "");
        return userName;
    } 
	/**
	 * 设置用户姓名
	 */
	public static void setUserName(Context context,String userName){
        SharedPreferences sharedPrefs = context.getSharedPreferences("com.talrivan.vcard.config.sp", 0);
        // Writes under the same "userNmae" key that getUserName reads.
        sharedPrefs.edit().putString("userNmae", userName).commit(); 	        
    }
	
	/**
	 * 从相机中取照片的路径
	 */
	public static String getTakePhotoPath(Context context){
        SharedPreferences sharedPrefs = context.getSharedPreferences("com.talrivan.vcard.config.sp", 0);
        // Returns "" until setTakePhotoPath has run, so a caller cannot tell a missing path from a
        // stored empty one.
        String path = sharedPrefs.getString("takePhotoPath", "");
        return path;
    } 
	/**
	 * 设置从相机中取照片的路径
	 */
	public static void setTakePhotoPath(Context context,String path){
        SharedPreferences sharedPrefs = context.getSharedPreferences("com.talrivan.vcard.config.sp", 0);
        // The path is saved to storage so it is still available when the camera result is handled
        // after the app was restarted.
        sharedPrefs.edit().putString("takePhotoPath", path).commit(); 	        
    }
	
	/**
	 * 获取用户存储在本地的当前存的金额
	 */
	public static float getUserCurrentGold(Context context){
        SharedPreferences sharedPrefs = context.getSharedPreferences("com.talrivan.vcard.config.sp", 0);
        // getFloat throws ClassCastException if this key was ever written with another type, so
        // the value must always be stored through putFloat.
        float currentGold = sharedPrefs.getFloat("userCurrentGold", 0);
        return currentGold;
    } 
	/**
	 * 设置用户存储在本地的当前存的金额
	 */
	public static void setUserCurrentGold(Context context,float currentGold){
        SharedPreferences sharedPrefs = context.getSharedPreferences("com.talrivan.vcard.config.sp", 0);
        // Floats keep about seven significant digits, so a gold amount such as 12345678.9 is
        // stored as 12345679.
        sharedPrefs.edit().putFloat("userCurrentGold", currentGold).commit(); 	        
    }
	
	/**
	 * 获取用户存储在本地的当前存的头像的地址
	 */
	public static String getUserCurrentPortraitUrl(Context context){
        SharedPreferences sharedPrefs = context.getSharedPreferences("com.talrivan.vcard.config.sp", 0);
        String currentPortraitUrl = sharedPrefs.getString("userCurrentPortraitUrl", "");
        return currentPortraitUrl;
    } 
	/**
	 * 设置用户存储在本地的当前存的头像的地址
	 */
	public static void setUserCurrentPortraitUrl(Context context,String currentPortraitUrl){
        SharedPreferences sharedPrefs = context.getSharedPreferences("com.talrivan.vcard.config.sp", 0);
        sharedPrefs.edit().putString("userCurrentPortraitUrl", currentPortraitUrl).commit(); 	        
    }
	
	/**
	 * 获取在合成大图过程中步骤的Url
	 */
	public static String getCurrentImageUrl(Context context){
        SharedPreferences sharedPrefs = context.getSharedPreferences("com.talrivan.vcard.config.sp", 0);
        // The key "urrentImageUrl" is shared with setCurrentImageUrl and must be kept exactly as
        // written for stored values to be found.
        String currentImageUrl = sharedPrefs.getString("urrentImageUrl", "");
        return currentImageUrl;
    } 
	/**
	 * 设置在合成大图过程中步骤的Url
	 */
	public static void setCurrentImageUrl(Context context,String currentUrl){
        SharedPreferences sharedPrefs = context.getSharedPreferences("com.talrivan.vcard.config.sp", 0);
        // Uses the same "urrentImageUrl" key that getCurrentImageUrl reads.
        sharedPrefs.edit().putString("urrentImageUrl", currentUrl).commit(); 	        
    }
	
	/**
	 * 获取用户签名
	 */
	public static String getUserSignName(Context context){
        SharedPreferences sharedPrefs = context.getSharedPreferences("com.talrivan.vcard.config.sp", 0);
        // The key "userSignNmae" must match the one in setUserSignName character for character.
        String signName = sharedPrefs.getString("userSignNmae", "");
        return signName;
    } 
	/**
	 * 设置用户签名
	 */
	public static void setUserSignName(Context context,String signName){
        SharedPreferences sharedPrefs = context.getSharedPreferences("com.talrivan.vcard.config.sp", 0);
        sharedPrefs.edit().putString("userSignNmae", signName).commit(); 	        
    }
	
	/**
	 * 获取在合成大图资源文件中步骤后图片的路径
	 */
	public static String getCurrentImagePath(Context context){
        SharedPreferences sharedPrefs = context.getSharedPreferences("com.talrivan.vcard.config.sp", 0);
        String currentImagePath = sharedPrefs.getString("currentImagePath", "");
        return currentImagePath;
    } 
	/**
	 * 设置在合成大图资源文件中步骤后图片的路径
	 */
	public static void setCurrentImagePath(Context context,String currentPath){
        SharedPreferences sharedPrefs = context.getSharedPreferences("com.talrivan.vcard.config.sp", 0);
        sharedPrefs.edit().putString("currentImagePath", currentPath).commit(); 	        
    }
	
	/**
	 * 获取合成大图的当前步骤，未设置时为-1
	 */
	public static int getCurrentCompoundStep(Context context){
        SharedPreferences sharedPrefs = context.getSharedPreferences("com.talrivan.vcard.config.sp", 0);
        // The default -1 sits below any real step, so a caller can tell that no compositing is in
        // progress before checking the saved url and path.
        int currentStep = sharedPrefs.getInt("currentStep", -1);
        return currentStep;
    } 
	/**
	 * 设置合成大图的当前步骤
	 */
	public static void setCurrentCompoundStep(Context context,int currentStep){
        SharedPreferences sharedPrefs = context.getSharedPreferences("com.talrivan.vcard.config.sp", 0);
        sharedPrefs.edit().putInt("currentStep", currentStep).commit(); 	        
    }
	
	/**
	 * 功能引导时使用获取首页是否点过按钮
	 */
	public static int getCategoryPointFlag(Context context){
        SharedPreferences sharedPrefs = context.getSharedPreferences("com.talrivan.vcard.config.sp", 0);
        // The stored 0 or 1 is kept under "justDownload"; the key name is unrelated to the
        // category button it tracks.
        int flag = sharedPrefs.getInt("justDownload", 0);
        return flag;
    } 
	/**
	 * 功能引导时使用设置首页是否点过按钮
	 */
	public static void setCategoryPointFlag(Context context){
        SharedPreferences sharedPrefs = context.getSharedPreferences("com.talrivan.vcard.config.sp", 0);
        // Always stores 1; there is no parameter, so the flag cannot be reset through this method.
        sharedPrefs.edit().putInt("justDownload", 1).commit(); 	        
    }
	
	/**
	 * 功能引导时使用获取更多是否点过按钮
	 */
	public static int getMorePointFlag(Context context){
        SharedPreferences sharedPrefs = context.getSharedPreferences("com.talrivan.vcard.config.sp", 0);
        // Reads "justDownload1", a separate key from the category flag, so the two guides are
        // tracked on their own.
        int flag = sharedPrefs.getInt("justDownload1", 0);
        return flag;
    } 
	/**
	 * 功能引导时使用设置更多是否点过按钮
	 */
	public static void setMorePointFlag(Context context){
        SharedPreferences sharedPrefs = context.getSharedPreferences("com.talrivan.vcard.config.sp", 0);
        // As with setCategoryPointFlag, only ever stores 1.
        sharedPrefs.edit().putInt("justDownload1", 1).commit(); 	        
    }
}
