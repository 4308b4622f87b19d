/*
 * Downloads one URL to a given file on a background thread, resuming from the file's current
 * length when the server honours a byte range. doInBackground streams the body and publishes whole
 * percentages. onProgressUpdate shows a horizontal progress dialog on the first update and moves
 * it on later ones, and cancelling that dialog sets isCancel, which stops the copy loop.
 * onPostExecute then reports a failure, hands the file to the callback, or, when there is no
 * callback, opens the file with the package-archive view intent.
 */
package com.my.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AsyncTaskDownload extends AsyncTask<String, Integer, String> {
	public interface ICompleteCallback {
		void onDownloadComplete(File file);
	}
	
	Context context;
	File outputFile;
	String tipMessage;
	/**
	 * volatile because the dialog's cancel listener sets it on the UI thread while the copy loop
	 * reads it on the worker thread.
	 */
	volatile boolean isCancel = false;
	ProgressDialog dialog = null;
	int _maxCount;
	int _counter;
	
	ICompleteCallback completeCallback; 
	
	public AsyncTaskDownload(Context c,File f,String msg,ICompleteCallback callback) {
		context=c;
		outputFile=f;
		tipMessage=msg;
		completeCallback=callback;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
	}
	
	@Override
	protected String doInBackground(String... params) {
		
		try {
			String urlString = params[0];
			URL url = new URL(urlString);
			int downloaded=0;
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0;)");
			
			// resume a partial download by requesting only the missing bytes
			if(outputFile.exists()&&outputFile.length()>0){
				downloaded = (int) outputFile.length();
				con.setRequestProperty("RANGE", "bytes=" + Long.toString(outputFile.length()) + "-");
			}
			InputStream streamIn = con.getInputStream();
			// a server that ignores the range sends the whole file, which then replaces the part
			if (con.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
				downloaded = 0;
			}
			int fileSize = con.getContentLength();
			Log.i("fileSize", Integer.toString(fileSize));
			// A content length of -1 (unknown), 0 or 1 writes nothing and falls through to return
			// null, which onPostExecute reports as a failure.
			if (fileSize > 1) {
				
				
				int bufferSize = 1024*10;
				byte[] buffer = new byte[bufferSize];
				
				FileOutputStream streamOut;
				
				// Appends when resuming, otherwise truncates the file.
				streamOut = new FileOutputStream(outputFile,downloaded > 0);
				// the whole file's length, as the content length leaves out the bytes already here
				fileSize += downloaded;
				
				
				int len;
				while ((len = streamIn.read(buffer)) != -1) {
					
					// A cancelled loop still closes the streams and returns "", so the partial
					// file stays on disk for a later resume.
					if(isCancel) 
						break;
					streamOut.write(buffer, 0, len);
					downloaded += len;
					// Example: 300 KB on disk and a 700 KB partial response give a fileSize of
					// 1000 KB; after 200 KB more, downloaded is 500 KB and the bar shows 50.
					int precent = Math.round(((float)downloaded / fileSize)*100);
					publishProgress(precent);
				}
				streamOut.close();
				streamIn.close();
				BaseHelper.chmod("644", outputFile.getAbsolutePath());
				return "";
			}
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (MalformedURLException e) {
		} catch (IOException e) {
			e.printStackTrace();
		}
		// null: the download failed or gave nothing
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		int progress = values[0];
		if (dialog == null) {
			// The first update only creates and shows the dialog, and its value is first set on
			// the next update.
			dialog = new ProgressDialog(context);
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setMax(100);
			dialog.setIndeterminate(false);
			
			dialog.setMessage(tipMessage);
			dialog.setCancelable(true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override  
				public void onCancel(DialogInterface dialog) {
					isCancel = true;
					Log.i("cancel","user canceled download");
				}
			});
			dialog.show();
		} else {
			dialog.setProgress(progress);
		}
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (dialog != null)
			dialog.dismiss();
		
		// After a cancel, neither the failure tip nor the completion step runs.
		if(isCancel) return;
		
		if(result==null){
			BaseHelper.ShowTip(context, "下载失败");
			return;
		}
		
		if(completeCallback==null){
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(outputFile),"application/vnd.android.package-archive");
			context.startActivity(intent);
		}else {
			completeCallback.onDownloadComplete(outputFile);
		}
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
}
