/*
 * Caching contract inherited by the consultant, consultation, knowledge and test managers; both
 * fetch methods declare a checked Exception that callers must handle.
 */
package cn.fendelia.mobile.business.api;

import android.graphics.drawable.Drawable;

public interface BaseManager {
    //获取缓存的图片，或者从网上下载
    public Drawable getCachedImage(String imageFileName, int inSampleSize) throws Exception;
    //获取缓存文件name，或者从网上下载
    public void downloadFileToCache(String fileName, String fileUrl) throws Exception;
    //文件是否存在
    public Boolean isCachedFileExists(String fileName);
}
