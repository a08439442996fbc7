/*
 * Receives the sharing library's callbacks for a share action: it ignores cancellation, prints the
 * platform name and result map to standard output on success, and prints the stack trace on
 * failure.
 */
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

public class VCardPlatformActionListener implements PlatformActionListener {
    @Override
    public void onCancel(Platform platform, int action) {
        //取消分享
    }

    @Override
    public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
        // 分享成功
        System.out.println(plat.getName());
        System.out.println(res.toString());
    }

    @Override
    public void onError(Platform plat, int action, Throwable t) {
        // 分享失败
        t.printStackTrace();
    }
}
