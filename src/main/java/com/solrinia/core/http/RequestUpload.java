/*
 * Uploads the file at mFilePath as the request entity through UploadEntity, reporting progress to
 * an optional listener. Asynchronous calls run on the pool from
 * ThreadPoolManager.getBitmapRequestThreadPool.
 */
package com.solrinia.core.http;

import com.solrinia.core.ThreadPoolManager;
import com.solrinia.core.helper.ServerThreadPool;

import java.io.FileNotFoundException;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpRequestBase;

public class RequestUpload extends RequestBase {

	private static final String TAG = "RequestUpload";

	private String mFilePath;

	private IProgressListener mListener;

	public RequestUpload(HttpMethod method, String hostURL, String filePath) {
		super(method, hostURL);

		mFilePath = filePath;
	}

	/**
	 * Read in fillHttpRequest, so it takes effect only for executions started afterwards.
	 */
	public void setFileUploadListener(IProgressListener listener) {
		mListener = listener;
	}

	/**
	 * Replaces the base body handling, so JSON params and setBody are never sent. A missing file
	 * becomes an IllegalArgumentException that escapes executeSync before anything is sent.
	 */
	@Override
	synchronized protected void fillHttpRequest(HttpRequestBase httpRequest) {
		UploadEntity httpEntity;
		try {
			httpEntity =new UploadEntity(mFilePath, 0L);
			httpEntity.setFileUploadListener(mListener);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new IllegalArgumentException(e);
		}

		if (httpRequest instanceof HttpEntityEnclosingRequestBase) {
			((HttpEntityEnclosingRequestBase) httpRequest).setEntity(httpEntity);
		}
	}

	@Override
	protected ServerThreadPool getServerThreadPool() {
		return ThreadPoolManager.getBitmapRequestThreadPool();
	}

}
