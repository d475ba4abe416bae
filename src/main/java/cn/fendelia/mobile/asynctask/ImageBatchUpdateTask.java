package cn.fendelia.mobile.asynctask;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.ImageView;

import cn.fendelia.mobile.business.api.BaseManager;

import java.util.HashMap;
import java.util.Map;

/**
 * One long-running task polls the per-URL download tasks every 500 ms. It applies their results to
 * the registered ImageViews on the UI thread.
 */
public class ImageBatchUpdateTask extends AsyncTask<Object, String, String> {

	private static String tag = ImageBatchUpdateTask.class.getName();

	private boolean overrideOld;

	private Map<String, ImageDownloadTask> imageDownloadTasks;

	private BaseManager service;

	private final int interval = 500; // 500ms 执行一次

	private static ImageBatchUpdateTask instance;

	private int loadingImageId;

	private int failImageId;

	private Map<String, ImageView> imageViews;

	// 没有其他的imageview需要处理
	private boolean isFinished;

	public ImageBatchUpdateTask() {
		imageDownloadTasks = new HashMap<String, ImageDownloadTask>();
		imageViews = new HashMap<String, ImageView>();
		isFinished = false;
	}

	/**
	 * The first call creates and starts the shared instance, on the thread pool where the platform
	 * has one, since its loop never ends and would hold a serial queue. Every call overwrites
	 * service, placeholder ids and overrideOld for all later additions.
	 */
	public static ImageBatchUpdateTask getInstance(BaseManager service,
			int loadingImageId, int failImageId, boolean overrideOld) {
		if (instance == null) {
			instance = new ImageBatchUpdateTask();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				instance.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				instance.execute();
			}
		}
		instance.service = service;
		instance.loadingImageId = loadingImageId;
		instance.failImageId = failImageId;
		instance.overrideOld = overrideOld;
		return instance;
	}

	/**
	 * 加载图片
	 */
	public void addImageView(String imageUrl, ImageView imageView) {
		imageView.setImageResource(loadingImageId);
		synchronized (imageViews) {
			// A waiting URL keeps its first view unless overrideOld is set, in which case the
			// newest view replaces it. At most one download runs per URL, and finished tasks stay
			// in the map so later views reuse their result.
			if (!imageViews.containsKey(imageUrl) || overrideOld) { // 如果已经有在处理，不作响应
				imageViews.put(imageUrl, imageView);
				// Lock order is imageViews, then imageDownloadTasks.
				synchronized (imageDownloadTasks) {
					if (!imageDownloadTasks.containsKey(imageUrl)) {
						ImageDownloadTask task = new ImageDownloadTask(
								imageUrl, service);
						task.execute();
						imageDownloadTasks.put(imageUrl, task);
					}
				}
			}
		}
	}

	@Override
	protected String doInBackground(Object... params) {
		while (!isFinished) {
			synchronized (imageViews) {
				// 返回处理结果
				for (String imageUrl : imageViews.keySet()) {
					ImageDownloadTask downloadTask = imageDownloadTasks
							.get(imageUrl);
					if (downloadTask == null) {
						Log.e(tag, "downloadTask == null | imageUrl = "
								+ imageUrl);
						continue;
					}
					// A null status means the download is still running. A finished view may be
					// reported on several passes until onProgressUpdate removes it.
					if (downloadTask.getIsSuccess() != null) {
						if (downloadTask.getIsSuccess()
								&& downloadTask.getImage() != null) { // 处理结束并且成功
							publishProgress("success", imageUrl);
						} else { // 处理结束并且失败
							publishProgress("fail", imageUrl);
						}
					}
				}
			}

			try {
				Thread.sleep(interval);
			} catch (InterruptedException ex) {
				Log.w(tag, "unexpected InterruptedException");
				Log.w(tag, Log.getStackTraceString(ex));
			}
		}

		return "";
	}

	@Override
	protected void onProgressUpdate(String... progresses) {
		// update the UI after a task finished
		String result = progresses[0];
		String imageUrl = progresses[1];
		synchronized (imageViews) {
			ImageView imageView = imageViews.get(imageUrl);
			if (imageView != null) { // 有可能已经处理过并且删除了
				if (result.equals("success")) {
					ImageDownloadTask imageDownloadTask = this.imageDownloadTasks
							.get(imageUrl);
					imageView.setImageDrawable(imageDownloadTask.getImage());
				} else {
					imageView.setImageResource(failImageId);
				}
				imageViews.remove(imageUrl); // 结束处理
			}
		}
	}

	@Override
	protected void onPostExecute(String result) {
		// release resouces
		imageDownloadTasks.clear();
		imageViews.clear();
	}

	public boolean isFinished() {
		return isFinished;
	}

	/**
	 * The loop stops after its current sleep. Clearing the singleton makes the next getInstance
	 * start a fresh task; onPostExecute then empties both maps.
	 */
	public void Finish() {
		isFinished = true;
		instance = null;
	}
}
