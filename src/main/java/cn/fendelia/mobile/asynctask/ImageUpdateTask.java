/*
 * Loads one image into one ImageView: it shows a loading placeholder, fetches the file into the
 * manager's cache when missing, reads it back as a Drawable and then shows it or a failure image.
 * onPreExecute and onPostExecute run on the UI thread and touch the view, while doInBackground
 * does only cache and network work.
 */
package cn.fendelia.mobile.asynctask;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import cn.fendelia.mobile.Util;
import cn.fendelia.mobile.business.api.BaseManager;

/**
 * @功能描述: 异步下载图片类
 * 
 */
public class ImageUpdateTask extends AsyncTask<Object, Object, Drawable> {

	private static String tag = ImageUpdateTask.class.getName();

	private String imageFileUrl;

	private BaseManager service;

	private ImageView imageView;

	private int loadingImageId;

	private int failImageId;
	
	/**
	 * Lets a caller tell which image a task is loading.
	 */
	public String getImageFileUrl() {
		return imageFileUrl;
	}
	
	public ImageUpdateTask(ImageView imageView, String imageFileName,
			int loadingImageId, int failImageId, BaseManager service) {
		this.imageView = imageView;
		this.imageFileUrl = imageFileName;
		this.loadingImageId = loadingImageId;
		this.failImageId = failImageId;
		this.service = service;
	}

	@Override
	protected void onPreExecute() {
		imageView.setImageResource(loadingImageId);
	}
	
	@Override
	protected Drawable doInBackground(Object... param) {
		Drawable drawable = null;
		String imageFileName = Util.parseImageName(imageFileUrl);
		// 判断缓存是否存在
		Boolean fileAlreadyExists = service
				.isCachedFileExists(imageFileName);
		// A cached file skips the network; otherwise a failed download returns null at once and
		// the view gets the failure image.
		if (!fileAlreadyExists) {
			// 不存在从服务器获取
			try {
				service.downloadFileToCache(imageFileName,
						imageFileUrl);
			} catch (Exception ex) { // 下载出错
				Log.e(tag, "download image | " + "fail in download"
						+ " | imageFileUrl = " + imageFileUrl);
				Log.e(tag, Log.getStackTraceString(ex));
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

	/**
	 * A null drawable comes from either a failed download or a failed cache read; both show the
	 * same failure image.
	 */
	@Override
	protected void onPostExecute(Drawable result) {
		// update the UI after a task finished
		if (result != null) {
			imageView.setImageDrawable(result);
		} else {
			imageView.setImageResource(failImageId);
		}
	}
}
