/*
 * Blocking HTTP helpers: getResponse reads a GET body as text, and downloadFile saves a body to a
 * file. The one-argument getResponse turns an IOException into "", and the two-argument
 * downloadFile turns any exception into false. The other overloads throw their exceptions to the
 * caller.
 */
package com.my.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {
	public static String getResponse(String urlString) {

		try {
			// An empty encoding makes the two-argument form read the body as UTF-8.
			return getResponse(urlString, "");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String getResponse(String urlString, String encoding) throws IOException {
		String result = "";

		URL url = new URL(urlString);
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		con.setRequestMethod("GET");
		con.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0;)");
		InputStream streamIn = con.getInputStream();
		if(encoding.equalsIgnoreCase(""))
			encoding="utf-8";
		InputStreamReader sr=new InputStreamReader(streamIn,encoding);
		BufferedReader reader = new BufferedReader(sr);
		String inputLin;
		while ((inputLin = reader.readLine()) != null) {
			// Each line gets a "\n", so the result always ends with one and "\r\n" line endings
			// become "\n".
			result += inputLin+"\n";
		}
		reader.close();
		streamIn.close();

		return result;
	}

	public static boolean downloadFile(String urlString, File outputFile) throws Exception {
		boolean result = false;
		try {
			// Uses a 10000 ms connect timeout.
			result = downloadFile(urlString, outputFile, 10000);
		} catch (Exception e) {
		}
		return result;
	}

	

	public static boolean downloadFile(String urlString, File outputFile, int timeout) throws Exception {
		URL url = new URL(urlString);
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		con.setConnectTimeout(timeout);
		InputStream streamIn = con.getInputStream();
		boolean result = false;
		if (con.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST) {
			int fileSize = con.getContentLength();
			// -1: no length given, as in a chunked response
			if (fileSize > 1 || fileSize == -1) {
				byte[] buffer = new byte[1024];
				FileOutputStream streamOut = new FileOutputStream(outputFile);
				int len;
				while ((len = streamIn.read(buffer)) != -1) {
					streamOut.write(buffer, 0, len);
				}
				streamOut.close();
				streamIn.close();
				result = true;
			}
		}
		
		return result;
	}
	

}
