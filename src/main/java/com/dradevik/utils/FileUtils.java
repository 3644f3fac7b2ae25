/*
 * Downloads a URL into a file in the app's private files directory, reporting progress to a
 * Handler, and builds a horizontal progress dialog whose 0 to 100 range matches the reported
 * percent. While bytes arrive the download posts DOWNLOADING messages with the percent under
 * "len", and it ends with DOWNLOADOVER, DOWNLOADINTERRUPT or DOWNLOADERROR. The static isStop flag
 * is the only way to stop it, and nothing here resets it to false.
 */
package com.dradevik.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dradevik.net.HttpClientFactory;

import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * 文件工具类
 */
public class FileUtils {

	public final static int DOWNLOADING = 0, DOWNLOADINTERRUPT = 1,DOWNLOADOVER = 2,DOWNLOADERROR = 3;
	public static boolean isStop = false;	
	
	/**
	 * 下载文件 可显示下载进度
	 * @param context
	 * @param url
	 * @param filename
	 * @param handler
	 */
	public static void downLoadWithHandlerFromUrl(Context context,String url,String filename,final Handler handler){
		// Runs the request and the whole copy on the calling thread, so it blocks until done;
		// Android refuses network on the main thread, which would end here as DOWNLOADERROR.
		HttpClient  httpClient = HttpClientFactory.getHttpClient();
		HttpGet get = new HttpGet(url.trim());	
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			HttpResponse response= httpClient.execute(get);
			HttpEntity entity = response.getEntity();
			//请求内容: the response's own body, read once; closing it releases the connection
			is = entity.getContent();
			// -1 when the server sends no length (chunked): the file is still written
			int filesize = (int) entity.getContentLength();
			int downloadfilesize = 0;
			
			// A zero length skips the copy and creates no file, yet DOWNLOADOVER is still sent.
			if(filesize != 0){
				// openFileOutput without append truncates any file already under this name.
				fos = context.openFileOutput(filename.trim(), Context.MODE_WORLD_READABLE);
				byte[] buffer = new byte[1024];
				
				while(true){
					int len = is.read(buffer);
					if(len != -1){
						// The chunk just read is discarded, not written, before the stream closes.
						if(isStop){
							//中断下载
							fos.close();	
							Message message = new Message();
							message.what = DOWNLOADINTERRUPT;
							handler.sendMessage(message);
							
							return;
						}else{
							fos.write(buffer, 0, len);
							downloadfilesize += len;
							Message message = new Message();
							message.what = DOWNLOADING;
							Bundle data = new Bundle();
							// The long product avoids int overflow past about 21 MB; for 2048
							// bytes total, 1024 read gives 1024*100/2048 = 50.
							data.putInt("len", filesize > 0 ? (int) (downloadfilesize*100L/filesize) : 0);
							message.setData(data);
							handler.sendMessage(message);
						}						
					}else{
						fos.close();						
						break;
					}						
				}
				
			}
			//下载完成
			Message message = new Message();
			message.what = DOWNLOADOVER;
			handler.sendMessage(message);			
		}catch (Exception e) {
            e.printStackTrace();	    
            Message message = new Message();
            message.what = DOWNLOADERROR;
            handler.sendMessage(message);
	    } finally {
			try {
				if (fos != null)
					fos.close();
				if (is != null)
					is.close();
			} catch (Exception e) {
			}
		}
	}	
	
	/**
	 * 进度框
	 * @param context
	 * @param title
	 * @param message
	 * @param cancelListener
	 * @return
	 */
	public static ProgressDialog getDownProgress(Context context, String title, String message, DialogInterface.OnCancelListener cancelListener){
		// Cancelable by the back key; the listener passed in is the only cancel hook.
		ProgressDialog processDialog = new ProgressDialog(context);
		processDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		processDialog.setTitle(title);
		processDialog.setMessage(message);
		processDialog.setIndeterminate(false);
		processDialog.setCancelable(true);
		processDialog.setOnCancelListener(cancelListener);
		processDialog.setMax(100);
		return processDialog;
		
	}
}
