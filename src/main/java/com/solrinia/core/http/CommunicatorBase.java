/*
 * Sends one prepared Apache HttpClient request and turns the outcome into an IntKeyEntry of status
 * code and parsed body. communicate adds the Authorization and Source headers, checks the network,
 * and executes through the HttpClient the constructor built. It then reads the body with the
 * caller's IInputStreamProcess or as a plain string, using the success or error parser according
 * to whether the HTTP code is in successStatusCodes. Local failures are reported with the negative
 * STATUS_CODE constants instead of an HTTP code.
 */
package com.solrinia.core.http;

import android.content.Context;
import android.text.TextUtils;

import com.solrinia.core.BaseInfoManager;
import com.solrinia.core.entity.IntKeyEntry;
import com.solrinia.core.utils.LogUtils;
import com.solrinia.core.utils.NetworkUtils;
import com.solrinia.core.utils.StreamUtils;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;

public class CommunicatorBase implements ICommunicator {

	private static final String TAG = "CommunicatorBase";

	/**
	 * Bounds the send loop in communicate; at 1 each call sends the request at most once.
	 */
	private static final int HTTP_REQUEST_RETRY_TIMES = 1;

	private static final String SOURCE = "Source";

	private static final String SOURCE_ANDROID = "YOUR_SOURCE_ID";

	private static final String COOKIE = "Authorization";

	private static final String USER_AGENT = "DaXiangCe Android Client";

	private static final int CONNECTION_TIMEOUT = 10 * 1000;

	private static final int SO_TIMEOUT = 30 * 1000;

	/**
	 * Local status codes are negative so they never collide with an HTTP status in the entry's
	 * key; a caller seeing -2 knows nothing was sent.
	 */
	public static final int STATUS_CODE_ERROR_NETWORK = -2;

	public static final int STATUS_CODE_ERROR_UNKNOWN = -1;

	public static final int STATUS_CODE_CONNECTION_TIMEOUT = -3;

	public static final int STATUS_CODE_SO_TIMEOUT = -4;

	private Context mContext;

	private HttpClient mHttpClient;

	public CommunicatorBase(Context context) {
		this(context, CONNECTION_TIMEOUT, SO_TIMEOUT, USER_AGENT);
	}

	protected CommunicatorBase(Context context, int connectionTimeout,
			int soTimeout, String userAgent) {
		mContext = context;
		mHttpClient = HttpClientFactory.createHttpClient(connectionTimeout,
				soTimeout, userAgent);
	}

	@Override
	public <T> IntKeyEntry<T> communicate(HttpRequestBase httpRequest,boolean hasSession) {
		// A null process makes parseInputStream read every body as a String.
		return communicate(httpRequest,hasSession, null);
	}

	@SuppressWarnings("unused")
	@Override
	public <T> IntKeyEntry<T> communicate(HttpRequestBase httpRequest,boolean hasSession,
			IInputStreamProcess<T> inputStreamProcess) {
		return communicate(httpRequest, hasSession, STATUS_CODE_DEFAULT_SUCCESS, inputStreamProcess);
	}

	@Override
	public <T> IntKeyEntry<T> communicate(HttpRequestBase httpRequest,boolean hasSession,
			int[] successStatusCodes, IInputStreamProcess<T> inputStreamProcess) {
		// Stays STATUS_CODE_ERROR_UNKNOWN when an IllegalStateException or another unexpected
		// exception is caught.
		IntKeyEntry<T> resultEntry = new IntKeyEntry<T>(STATUS_CODE_ERROR_UNKNOWN, null);
		// The session goes into the Authorization header only when asked for and non-empty.
		if(hasSession){
			String session = BaseInfoManager.getInstance().getSession();
			if(!TextUtils.isEmpty(session)){
				httpRequest.addHeader(COOKIE, session);
			}
		}
		httpRequest
				.addHeader(SOURCE, SOURCE_ANDROID);

		for (int i = 0; i < HTTP_REQUEST_RETRY_TIMES; i++) {
			// Checked before sending: with no network the entry becomes (-2, null) and the request
			// is never executed.
			if (!NetworkUtils.isNetworkAvailable(mContext)) {
				resultEntry.setValuePair(STATUS_CODE_ERROR_NETWORK, null);
				break;
			}

			try {
				HttpResponse httpResponse = mHttpClient.execute(httpRequest);
				int httpCode = httpResponse.getStatusLine().getStatusCode();

				HttpEntity httpEntity = httpResponse.getEntity();
				InputStream inputStream = null;
				if (httpEntity != null) {
					inputStream = httpEntity.getContent();
				}
				// A response with no entity or content keeps its HTTP code with a null value,
				// whether or not that code counts as success.
				if (inputStream == null) {
					resultEntry.setValuePair(httpCode, null);
					break;
				}
				if (containsInt(successStatusCodes, httpCode)) {
					T obj = parseInputStream(inputStream, inputStreamProcess, true);
					resultEntry.setValuePair(httpCode, obj);
					// 已经取得正确数据，证明访问网络成功，并且结果正确了，就直接返回了
					httpRequest.abort();
					break;
				} else {
					// Non-success bodies still reach the caller through the error parser; with no
					// process, a 404 whose body is a text page gives (404, that text).
					T obj = parseInputStream(inputStream, inputStreamProcess, false);
					resultEntry.setValuePair(httpCode, obj);
					// 释放资源,为下个http 服务做准备
					inputStream.close();
				}
			} catch (ConnectTimeoutException connectTimeoutException) {
				connectTimeoutException.printStackTrace();
				// This catch must stay ahead of the IOException one because
				// ConnectTimeoutException extends IOException; swapped, a failed connect would
				// report -4 instead of -3.
				resultEntry.setValuePair(STATUS_CODE_CONNECTION_TIMEOUT, null);
			} catch (IllegalStateException illegalState) {
				illegalState.printStackTrace();
			} catch (IOException io) {
				io.printStackTrace();
				// Every other I/O failure, such as a read timeout or a failure in getContent, is
				// reported as -4.
				resultEntry.setValuePair(STATUS_CODE_SO_TIMEOUT, null);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		// Releases the connection when reading or parsing the body threw; once released, it does nothing.
		httpRequest.abort();

		LogUtils.d(TAG, "communicate url: %s, statusCode: %d, result: %s",
				httpRequest.getURI(), resultEntry.getKey(), resultEntry.getValue());
		return resultEntry;
	}

	@SuppressWarnings("unchecked")
	private <T> T parseInputStream(InputStream inputStream, IInputStreamProcess inputStreamProcess, boolean isRightData) {
		T obj = null;
		if(inputStreamProcess == null){
			obj = (T) StreamUtils.parse2string(inputStream);
		}else{
			if(isRightData){
				obj = (T) inputStreamProcess.parseInputStream(inputStream);
			}else{
				obj = (T) inputStreamProcess.parseErrorStream(inputStream);
			}
		}
		return obj;
	}

	/**
	 * Linear scan; an empty array gives false, so every body goes to the error parser, and a null
	 * array throws NullPointerException. Example: ({200, 201}, 201) returns true.
	 */
	public static boolean containsInt(int[] targetsStatusCode, int curStatusCode) {
		boolean isContains = false;
		for(int i:targetsStatusCode){
			if(i == curStatusCode){
				isContains = true;
				break;
			}
		}
		return isContains;
	}
}
