// Replacement for DataDroid's NetworkConnection: one HTTP request through HttpURLConnection; parameters go
// form-encoded (UTF-8) in a POST body or in a GET query. No reply or a non-2xx reply is a ConnectionException.
package com.foxykeep.datadroid.network;

import android.content.Context;

import com.foxykeep.datadroid.exception.ConnectionException;

import org.apache.http.message.BasicNameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public final class NetworkConnection {

	/**
	 * Only GET and POST here; DataDroid's Method also has PUT and DELETE.
	 */
	public enum Method {
		GET, POST
	}

	/**
	 * Holds only the body, while DataDroid's ConnectionResult also carries the response headers.
	 */
	public static final class ConnectionResult {
		public final String body;

		ConnectionResult(String body) {
			this.body = body;
		}
	}

	private final String mUrl;
	private Method mMethod = Method.GET;
	private ArrayList<BasicNameValuePair> mParameters;

	public NetworkConnection(Context context, String url) {
		mUrl = url;
	}

	public void setMethod(Method method) {
		mMethod = method;
	}

	public void setParameters(ArrayList<BasicNameValuePair> parameters) {
		mParameters = parameters;
	}

	public ConnectionResult execute() throws ConnectionException {
		HttpURLConnection connection = null;
		try {
			StringBuilder query = new StringBuilder();
			if (mParameters != null) {
				for (BasicNameValuePair pair : mParameters) {
					if (query.length() > 0) {
						query.append('&');
					}
					query.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
					query.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
				}
			}
			String url = mUrl;
			if (mMethod == Method.GET && query.length() > 0) {
				url += (url.indexOf('?') < 0 ? "?" : "&") + query;
			}
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			if (mMethod == Method.POST) {
				byte[] body = query.toString().getBytes("UTF-8");
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				connection.setFixedLengthStreamingMode(body.length);
				OutputStream out = connection.getOutputStream();
				out.write(body);
				out.close();
			}
			int status = connection.getResponseCode();
			if (status < 200 || status >= 300) {
				throw new ConnectionException("HTTP " + status + " from " + mUrl, status);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return new ConnectionResult(bytes.toString("UTF-8"));
		} catch (IOException e) {
			throw new ConnectionException(e.toString(), -1);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
