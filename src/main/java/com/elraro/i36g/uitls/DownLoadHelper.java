/*
 * Fetches a URL with HttpURLConnection and returns the response body as a single string. Failures
 * never throw: an empty path, a non-200 status or any exception yields an empty string, or the
 * text read before the failure.
 */
package com.elraro.i36g.uitls;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadHelper {

	public static String downLoadServiceObject(String httpPath) {
		return downLoadServiceObject(httpPath, 4000);
	}

	/**
	 * timeout is in milliseconds and is applied separately to connecting and to each read; the
	 * one-argument overload uses 4000.
	 */
	public static String downLoadServiceObject(String httpPath, int timeout) {
		InputStream remoteServiceObject = null;
		HttpURLConnection connection = null;
		StringBuffer sb = new StringBuffer();
		try {
			if (!TextUtils.isEmpty(httpPath)) {
				connection = (HttpURLConnection) new URL(httpPath)
						.openConnection();
				connection.setConnectTimeout(timeout);
				connection.setReadTimeout(timeout);
				int res = connection.getResponseCode();
				if (res == HttpURLConnection.HTTP_OK) {
					remoteServiceObject = connection.getInputStream();
					BufferedReader in = new BufferedReader(
							new InputStreamReader(remoteServiceObject));
					String line = in.readLine();
					// readLine strips line terminators, so a body of "a\nb" comes back as "ab".
					while (line != null) {
						sb.append(line);
						line = in.readLine();
					}
					in.close();
				}
				if (remoteServiceObject != null)
					remoteServiceObject.close();
				connection.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Also disconnects on the exception path, where the disconnect inside the try is
			// skipped.
			if (connection != null)
				connection.disconnect();
		}
		return sb.toString();
	}
}
