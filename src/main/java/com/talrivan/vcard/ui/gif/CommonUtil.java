/*
 * Decodes GIF data into GifHelper.GifFrame arrays and tests streams for the GIF format. Each call
 * builds a fresh GifHelper, so no decoder state is shared between calls. Both getGif overloads
 * return null rather than throwing when decoding does not end with STATUS_OK.
 */
package com.talrivan.vcard.ui.gif;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class CommonUtil {

  /**
   * <p>
   * Title: getGif
   * </p>
   * <p>
   * Description: 根据inputStream得到gif
   * </p>
   */
  public static GifHelper.GifFrame[] getGif(InputStream is) {

    // The caller keeps ownership of is; it is read here but not closed.
    GifHelper gifHelper = new GifHelper();
        if (gifHelper.read(is) == GifHelper.STATUS_OK) {
            return gifHelper.getFrames();
        }

    return null;
  }

  /**
   * <p>
   * Title: getGif
   * </p>
   * <p>
   * Description: 根据路径得到该文件的gif
   * </p>
   */
  public static GifHelper.GifFrame[] getGif(String path) {
    GifHelper.GifFrame[] result = null;

    // TextUtils.isEmpty also covers null, so a null or empty path returns null without touching
    // the file system, and a missing file ends in the catch below with null.
    if (!TextUtils.isEmpty(path)) {
      GifHelper gifHelper = new GifHelper();
      File gifFile = new File(path);

      FileInputStream fis = null;
      try {
        fis = new FileInputStream(gifFile);

            if (gifHelper.read(fis) == GifHelper.STATUS_OK) {
                result = gifHelper.getFrames();
            }
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      } finally {
        if (fis != null) {
          try {
            fis.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
    }

    return result;
  }

  /**
   * <p>
   * Title: isGif
   * </p>
   * <p>
   * Description: 判断该inputStream是否为一个gif格式的InputStream
   * </p>
   */
  public static boolean isGif(InputStream is) {
    GifHelper gifHelper = new GifHelper();
    return gifHelper.isGif(is);
  }

}
