/*
 * Copies a URL to a file on a background task. It takes the URL string as params[0] and the target
 * File as params[1]. It shows a progress dialog on the first progress update and sets the dialog's
 * value on each later update. The result is the server's content length, or 0 if an exception is
 * thrown before that length is read. context must be set before execute, because the dialog is
 * built from it.
 */
package com.my.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class FileDownloader extends AsyncTask<Object, Integer, Long> {
	public Context context;
	public ProgressBar progressBar;
	
	private ProgressDialog  dialog = null;
	
	@Override
	protected Long doInBackground(Object... params) {
		long result=0;
		try {
			String urlString = (String)params[0];
			URL url = new URL(urlString);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			InputStream streamIn = con.getInputStream();
			int fileSize = con.getContentLength();
			result=fileSize;
			// A length of 1 or less, including -1 for unknown, writes no file, but that length is
			// still returned.
			if(fileSize>1){
				int bufferSize=1024*10;
				byte[] buffer=new byte[bufferSize];
				
				File outputFile=(File)params[1];
				FileOutputStream streamOut= new FileOutputStream(outputFile);
				int downloaded=0;
				int len;
				while((len=streamIn.read(buffer))!=-1){
					streamOut.write(buffer, 0, len);
					downloaded+=len;
					int precent = Math.round(((float)downloaded / fileSize)*100);
					publishProgress(precent);
				}
				streamOut.close();
				streamIn.close();
			}
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (MalformedURLException e) {
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
    @Override
    protected void onProgressUpdate(Integer... progress) {
    	Log.d("p---------------:",Integer.toString(progress[0]));
    	if(dialog==null){
	    	dialog = new ProgressDialog(this.context);
	    	dialog.setMessage("正在下载");
	    	dialog.show();
    	}else{
    		dialog.setProgress(progress[0]);
    	}
    }
    
    @Override
	protected void onPostExecute(Long result) {
    	
	}
}
