/*
 * Handles the network and storage work that the manager subclasses share: JSON and XML web-service
 * calls, image caching and resumable file downloads. Service calls never return data directly.
 * They hand a parsed JSONObject or a ready XmlPullParser to the given BaseXmlHandler, and callers
 * then read their results from that handler. XML sources are chosen by URL prefix: either a
 * packaged asset or an HTTP POST. Cache helpers join a folder path that must end in "/" with a
 * file name. Downloads write to a ".tmp" file that is renamed to the final name only when the
 * download was not cancelled.
 */
package cn.fendelia.mobile.business.impl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;

import cn.fendelia.mobile.Util;
import cn.fendelia.mobile.XRMobileApplication;
import cn.fendelia.mobile.XRNetwork;
import cn.fendelia.mobile.business.api.BaseManager;
import cn.fendelia.mobile.business.api.Flag;
import cn.fendelia.mobile.business.impl.http.AdvancedResponseHandler;
import cn.fendelia.mobile.business.impl.xml.BaseXmlHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public abstract class BaseManagerImpl implements BaseManager {
	private final String tag = BaseManagerImpl.class.getName();
		
	// 連結超時時間
	private final int conn_timeout = 12 * 1000;
	
	// 檔案緩衝區大小。預設值：16 * 1024 (16K)
	protected final int buffer_size = 16 * 1024;

	/**
	 * 透過Restful呼叫JSON形式的web service
	 * 
	 * @param formParams (List<BasicNameValuePair>)Url表單參數
	 * @param xHandler (BaseXmlHandler)處理取回文檔的類別，解析取回的JSONObject物件
	 * @param method (String)呼叫方法(get,post)
	 * @throws Exception
	 */
	public void callJSONWebService(List<BasicNameValuePair> formParams, BaseXmlHandler xHandler, String method) throws Exception {
		// Only the exact, case-sensitive value "get" takes the three-argument XRNetwork call; any
		// other value, including "post", takes the two-argument call. A null method throws here
		// before any request is made.
		JSONObject jsonObject = null;
		if(method.equals("get")){
			jsonObject =  XRNetwork.getResponseFromURL("",formParams,"get");
		}
		else{
			jsonObject =  XRNetwork.getResponseFromURL("",formParams);
		}
		// The handler only stores the response here; the caller reads the parsed result from the
		// handler afterwards, so this call must come before any of the handler's getters.
		xHandler.setJSONParser(jsonObject);
	}

	/**
	 * 根據url檢測是要呼叫asset或http的xml方式
	 * @param URL
	 * @param xHandler
	 * @throws Exception
	 */
	public void callXMLWebService(String URL, BaseXmlHandler xHandler) throws Exception {
		if (URL.startsWith("assets://"))
			callAssetXMLWebService(URL, xHandler);
		else
			callHttpXMLWebService(URL, xHandler);
	}
	
	/**
	 * 呼叫assets下的xml檔
	 * @param url
	 * @param xHandler
	 * @throws Exception
	 */
	public void callAssetXMLWebService(String url, BaseXmlHandler xHandler) throws Exception {
		String assetsPath = Util.parseAssetsPath(url);
		
		XmlPullParser xpp = Xml.newPullParser();
		// The asset stream is read as UTF-8 and stays open for the handler to parse; an asset name
		// that does not exist makes open throw, and the exception propagates to the caller.
		xpp.setInput(XRMobileApplication.applicationContext.getAssets().open(assetsPath), "UTF-8");
		xHandler.setXmlParser(xpp);
	}
	
	/**
	 * 透過Restful呼叫XML形式的web service
	 * 
	 * @param URL (String)web service網址
	 * @param xHandler (BaseXmlHandler)處理文檔並自行回傳結果的類別
	 * @throws Exception
	 */
	public void callHttpXMLWebService(String URL, BaseXmlHandler xHandler) throws Exception {
		// Both the connect timeout and the socket read timeout get conn_timeout (12 * 1000 ms), so
		// a stalled server fails after about 12 seconds in either phase.
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, conn_timeout);
		HttpConnectionParams.setSoTimeout(httpParameters, conn_timeout);
		HttpClient httpclient = new DefaultHttpClient(httpParameters);
		// The request is a POST with no body, so any query has to be carried in the URL itself.
		HttpPost httpRequest = new HttpPost(URL);
		ResponseHandler<String> httpHandler = new AdvancedResponseHandler();

		String httpResult = null;

		try {
			// The response handler turns the reply into one String, so the body is fully read
			// before any parsing starts.
			httpResult = httpclient.execute(httpRequest, httpHandler);
		} catch (Exception ex) {
			Log.e(tag, "callHttpXMLWebService | execute fail");
			Log.e(tag, Log.getStackTraceString(ex));
			
			// After logging, the original exception is rethrown so the callers' own catch blocks
			// still see the failure.
			throw ex;
		} finally {
			// The whole body is already held in httpResult, so the connection can be shut down,
			// on failure too, before parsing starts.
			httpclient.getConnectionManager().shutdown();
		}
		XmlPullParser xpp = Xml.newPullParser();
		// The parser reads from the in-memory string rather than the network, which is why the
		// connection could already be shut down.
		xpp.setInput(new StringReader(httpResult));
		xHandler.setXmlParser(xpp);
	}

	protected Boolean isCachedFileExists(String fileName, String cachePath){
		Boolean isExists = false;
		
		// 檢查SD卡是否已掛載
		String state = Environment.getExternalStorageState();
		// When external storage is not mounted the answer is false, even if a file exists at the
		// path.
		if (!Environment.MEDIA_MOUNTED.equals(state))
			return false;
		
		// 建立快取檔案檔名物件
		File cacheFile = new File(cachePath + fileName);
		// 確認快取檔案是否存在
		isExists = cacheFile.exists();
		
		return isExists;
	}
	
	/**
	 * 下載檔案
	 * 
	 * @param filename 存放檔名
	 * @param fileUrl 來源檔案網址
	 * @param localPath 存放資料夾(以/結尾)
	 * @throws Exception
	 */
	protected void downloadFileToCache(String filename, String fileUrl, String localPath) throws Exception {
		// 取得本地快取檔案大小
		int filesize = getLocalFileSize(filename, localPath);

		// 檢測SD卡上是否已經存在有效的快取檔案
		if (filesize == 0){
			// 呼叫指定檔案下載函式
			downloadFile(filename, localPath, fileUrl, null, 0, null);
		}
	}
	
	/**
	 * 取得快取圖片
	 * 
	 * @param imageFileName 快取圖片檔名
	 * @param cachePath 快取資料夾(以/結尾)
	 * @param inSampleSize 圖片縮小倍數
	 * @return 來源圖片的快取Drawable
	 * @throws Exception
	 */
	protected Drawable getCachedImage(String imageFileName, String cachePath, int inSampleSize) throws Exception{
		// 取得快取圖片大小
		int filesize = getLocalFileSize(imageFileName, cachePath);
		
		// 檢測SD卡上是否已經存在有效的快取圖片
		if (filesize <= 0)
			throw new Exception("read file failed");

		// 讀取快取檔案建置圖片，注意：一定要指定inSampleSize，用顯示大小除以解析度
		BitmapFactory.Options options = new BitmapFactory.Options();
		// inSampleSize divides each dimension; for example 4 decodes a 400x400 file as 100x100,
		// one sixteenth of the pixels, and values of 1 or less decode at full size.
		options.inSampleSize = inSampleSize;
		FileInputStream fs = new FileInputStream(cachePath + imageFileName);
		Bitmap preview_bitmap;
		try {
			preview_bitmap = BitmapFactory.decodeStream(fs, null, options);
		} finally {
			// Closing in finally keeps the file handle from leaking when decoding fails.
			fs.close();
		}

		// 建置圖片內容並指定屬性
		Drawable d = new BitmapDrawable(preview_bitmap);

		return d;
	}

	/**
	 * 取得本地檔案尺寸
	 * 
	 * @param targetFileName 快取檔案檔名
	 * @param targetPath 快取資料夾(以/結尾)
	 * @return 0:不存在 >0:存在(數值為大小)
	 */
	protected int getLocalFileSize(String targetFileName, String targetPath) throws Exception {
		// 取得快取圖片資訊
		File f = new File(targetPath + targetFileName);
		// A missing path and a directory both report 0, the same as an empty file, so callers
		// cannot tell these cases apart.
		if (!f.exists() || !f.isFile()) {
			return 0;
		} else {
			// 回傳快取圖片大小
			return (int) f.length();
		}
	}
	
	/**
	 * 取得遠端檔案尺寸
	 * 
	 * @param targetFileUrl 遠端檔案網址
	 * @return 0:不存在 >0:存在(數值為大小)
	 */
	protected int getRemoteFileSize(String targetFileUrl) throws Exception {
		int filesize = 0;
		try {
			URL url = new URL(targetFileUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// getContentLength gives -1 when the server sends no length, so callers can see -1 as
			// well as 0. Exceptions are only logged and leave the result at 0.
			filesize = conn.getContentLength();
			conn.disconnect();
		} catch (Exception ex) {
			Log.e(tag, "getRemoteFileSize | fail");
			Log.e(tag, Log.getStackTraceString(ex));
		}

		return filesize;
	}	
	
	/**
	 * 下載檔案
	 * 
	 * @param fileName 目的檔名
	 * @param localPath 存放路徑(結尾要加/)
	 * @param fileUrl 遠端檔案的url
	 * @param callback 指定檔案下載進度通知Handler
	 * @param remoteFileSize 指定檔案大小，如果從上次斷點下載就複寫此參數
	 * @param flag 取消下載的旗標
	 * @return 回傳下載是否有成功(true)或失敗(false)
	 */
	protected boolean downloadFile(String fileName, String localPath, String fileUrl, Handler callback, int remoteFileSize, Flag flag) {
		boolean result = true;
		
		// 設定存放檔名
		String localFilePath = localPath + fileName;
		// Data always goes to this temporary file first; the final name appears only after an
		// uncancelled transfer.
		String tempFilePath = localFilePath + ".tmp";
		
		try {
			File tempFile_read = new File(tempFilePath);
			URL url = new URL(fileUrl);
			HttpURLConnection connection;
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			// A download only reads: output would turn the GET into a POST.
			connection.setDoInput(true);

			// 遠端檔案大小
			int totalLength = 0;
			// 已寫入長度
			int downloadSize = 0;

			// 暫存檔不存在就建立；已存在且有指定遠端大小時，從斷點續傳
			if (!tempFile_read.exists()) {
				tempFile_read.createNewFile();
			} else {
				// A resume happens only when the caller passes the remote size; with
				// remoteFileSize 0, an existing temp file is written again from offset 0.
				if (remoteFileSize > 0) {
					totalLength = remoteFileSize;
					downloadSize = (int) tempFile_read.length();
					// Example: a 4000-byte temp file and remoteFileSize 10000 give
					// "bytes=4000-9999", asking only for the missing 6000 bytes. The header must
					// be set here, before getContentLength opens the connection.
					connection.setRequestProperty("RANGE", "bytes=" + downloadSize + "-" + (totalLength - 1));
				}
			}
			
			// 取得遠端檔案大小
			if(totalLength == 0){
				// When resuming, totalLength already holds the full size; otherwise it takes this
				// response's reported length, which may be -1 if the length is unknown.
				totalLength = connection.getContentLength();
			}

			// 開啟檔案存取權
			RandomAccessFile tempFileWrite = new RandomAccessFile(tempFilePath, "rw");
			try {
				// 檔案大小> 下載大小 (斷點續傳)
				if (downloadSize > 0) {
					// Writing starts after the existing data so that resumed bytes append rather
					// than overwrite; in the example above it starts at 4000.
					tempFileWrite.seek(downloadSize);
				}

				connection.connect();

				// 下載遠端檔案寫入存放權限檔案
				InputStream is = connection.getInputStream();
				try {
					// 發送給handler的物件
					Message msg;
					Bundle data;
					
					int length = 0;
					int offset = 0;
					byte[] buffer = new byte[buffer_size]; // buffer作為存取權讀取位和寫入檔案的臨時儲存器
					while ((length = is.read(buffer)) > 0) {
						// Cancellation is checked after each read, so the chunk in hand when the
						// flag is seen is dropped, not written.
						if(flag != null && flag.isCanceled()){
							break;
						}
						
						tempFileWrite.write(buffer, 0, length);
						offset += length;

						// 僅當有進度處理遞迴函式，開始傳送進度
						if (callback != null) {
							msg = callback.obtainMessage();
							data = new Bundle();
							data.putString("fileUrl", fileUrl);
							data.putInt("totalLength", totalLength);
							// Progress adds bytes from earlier sessions to this one; resuming at
							// 4000 and receiving 2048 new bytes reports 6048 of 10000.
							data.putInt("currentLength", downloadSize + offset);
							msg.setData(data);
							// One message goes out per buffer written, each holding at most
							// buffer_size bytes, so a large file produces many updates.
							callback.sendMessage(msg);
						}
					}
					
					if(flag != null && flag.isCanceled()){
						Log.w(tag,"download file | is canceled");
					}

				} finally {
					is.close();
				}
			} finally {
				// 儲存完，關閉存取權
				tempFileWrite.close();
			}
			
			// A cancelled download keeps its .tmp file for a later resume unless the flag asks for
			// removal; only an uncancelled download is renamed.
			if(flag != null && flag.isCanceled()){
				if(flag.isRemoveFile()){
					new File(tempFilePath).delete();
				}
			}
			else{
				new File(tempFilePath).renameTo(new File(localFilePath));
			}
		} catch (MalformedURLException ex1) {
			// Each caught failure, from a malformed URL to an I/O error or any other Throwable, is
			// logged and turned into false; nothing is rethrown.
			result = false;

			Log.e(tag, "download file | fail");
			Log.e(tag, Log.getStackTraceString(ex1));
		} catch (IOException ex1) {
			result = false;

			Log.e(tag, "download file | fail");
			Log.e(tag, Log.getStackTraceString(ex1));
		} catch (Throwable ex2) {
			result = false;

			Log.e(tag, "download file | fail");
			Log.e(tag, Log.getStackTraceString(ex2));
		}

		// A cancelled download still returns true, since only the catch blocks clear result.
		return result;
	}		
}
