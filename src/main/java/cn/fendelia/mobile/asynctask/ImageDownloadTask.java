/*
 * Downloads one image into the manager's cache if it is not there yet, reads it back as a
 * Drawable, and records the outcome for others to poll rather than updating any view.
 * ImageBatchUpdateTask checks getIsSuccess and getImage from its loop and applies the drawable
 * itself.
 */
package cn.fendelia.mobile.asynctask;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;

import cn.fendelia.mobile.Util;
import cn.fendelia.mobile.business.api.BaseManager;

/**
 * @功能描述: 异步下载图片类
 * 
 */
public class ImageDownloadTask extends
		AsyncTask<Object, Object, Drawable> {

	private final String tag = ImageDownloadTask.class.getName();

	private String imageFileUrl;

	private BaseManager service;

	// 图片状态
	private Boolean isSuccess = null;

	private Drawable image;

	public Drawable getImage() {
		return image;
	}

	/**
	 * Null while the task is pending, then true or false once onPostExecute has run on the UI
	 * thread; image is set only when true.
	 */
	public Boolean getIsSuccess() {
		return isSuccess;
	}

	public ImageDownloadTask(String imageFileName, BaseManager service) {
		this.imageFileUrl = imageFileName;
		this.service = service;
	}

	@Override
	protected Drawable doInBackground(Object... param) {
		Drawable drawable = null;
		String imageFileName = Util.parseImageName(imageFileUrl);
		// 判断缓存是否存在
		Boolean fileAlreadyExists = service
				.isCachedFileExists(imageFileName);
		if (!fileAlreadyExists) {
			// 不存在从服务器获取
			try {
				service.downloadFileToCache(imageFileName,
						imageFileUrl);
			} catch (Exception ex) { // 下载出错
				Log.e(tag, "download image | " + "fail in download"
						+ " | imageFileUrl = " + imageFileUrl);
				Log.e(tag, Log.getStackTraceString(ex));
				// A failed download ends the task with null, so the cache read is skipped and the
				// task is marked failed.
				return drawable;
			}
		}

		// 从缓存中读取
		try {
			drawable = service
					.getCachedImage(imageFileName, Util.image_quality_good);
		} catch (Exception ex) { // 读取出错
			Log.e(tag, "download image | " + "failed in read"
					+ " | imageFileUrl = " + imageFileUrl);
			Log.e(tag, Log.getStackTraceString(ex));
		}
		return drawable;
	}

	@Override
	protected void onPostExecute(Drawable result) {
		if (result == null) {
			isSuccess = false;
		} else {
			isSuccess = true;
			image = result;
		}
	}
}
