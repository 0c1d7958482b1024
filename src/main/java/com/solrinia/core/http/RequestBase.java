/*
 * Builds one HTTP call step by step and runs it synchronously or on a ServerThreadPool that a
 * subclass chooses. Fluent setters collect the method, a URL grown from the host, query arguments,
 * JSON params or a text body, headers and a content type. executeFinal turns these into a fresh
 * HttpRequestBase, fills its entity and hands it to the default ICommunicator with the session
 * header on. executeSync then parses the string body into typeOfT. The asynchronous execute first
 * asks RequestManager whether an equal request, by equals, is already running, and merges into
 * that request when one is.
 */
package com.solrinia.core.http;

import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.solrinia.core.BaseInfoManager;
import com.solrinia.core.entity.IntKeyEntry;
import com.solrinia.core.helper.ServerThreadPool;

import java.lang.reflect.Type;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;

public abstract class RequestBase implements IRequest {

    // http request method
    private HttpMethod mMethod = HttpMethod.GET;

    // url address
    private StringBuilder mUrl;

    // host url
    private String mHostUrl;

    // key-value parameter in JSONObject form
    private JSONObject mJSONParams;

    // key-value parameter in JSONArray form
    private JSONArray mJSONArrayParam;

    // content type
    private String mContentType;

    // post body
    private String mBody;

    // if the request contains '?'
    private boolean mIsContainQuestion;

    // http request header
    private Map<String, String> mHeaderMap;

    // HttpRequestBase
    private HttpRequestBase mHttpRequest;

    /**
     * mHasJSONParamsToStr and mJSONParamsStr cache getJSONParamsStr's result, and mRequestUrl
     * caches getRequestUrl's; reset clears all three.
     */
    private boolean mHasJSONParamsToStr;

    private String mJSONParamsStr;

    private String mRequestUrl;

    // To determine whether a request for the same task
    private Comparator<IRequest> mComparator;

    public RequestBase(String hostURL) {
        this(HttpMethod.GET, hostURL);
    }

    public RequestBase(HttpMethod method, String hostURL) {
        mMethod = method;
        // setHostURL runs reset, which builds mUrl from hostURL, so a null host throws
        // NullPointerException from the StringBuilder constructor.
        setHostURL(hostURL);
    }

    @Override
    public RequestBase addUrlArgument(String args) {
        // Appends a path segment as given, without encoding: host "h/a" with addUrlArgument("b")
        // becomes "h/a/b".
        mUrl.append('/').append(args);
        return this;
    }

    @Override
    public <T> RequestBase addArgument(String key, T value) {
        // The first argument gets '?' and later ones get '&'. A host of "h/a?x=1" plus
        // addArgument("k", 2) gives "h/a?x=1&k=2". Key and value are URL-encoded, so a value such
        // as "a b&c" arrives whole.
        if (!isContainQuestion()) {
            mUrl.append('?');
            mIsContainQuestion = true;
        } else {
            mUrl.append('&');
        }
        mUrl.append(Uri.encode(key)).append('=').append(Uri.encode(String.valueOf(value)));
        return this;
    }

    @Override
    public <T> RequestBase addJSONParam(String key, T value) {
        if (mJSONParams == null) {
            mJSONParams = new JSONObject();
        }
        try {
            mJSONParams.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public String getJSONParamsStr() {
        // Computed once: params added after the first call, whether from equals or
        // fillHttpRequest, do not change the string until reset, so all params belong before
        // executing or comparing. A JSONObject wins over a JSONArray when both are set.
        if (mHasJSONParamsToStr) {
            return mJSONParamsStr;
        }

        mJSONParamsStr = mJSONParams != null ? mJSONParams.toString() : (mJSONArrayParam != null ? mJSONArrayParam
                .toString() : null);
        mHasJSONParamsToStr = true;
        return mJSONParamsStr;
    }

    private String getRequestUrl() {
        // Cached like the JSON string, so arguments added after the first call here reach neither
        // the sent URL nor equals.
        if (mRequestUrl != null) {
            return mRequestUrl;
        }
        mRequestUrl = mUrl != null ? mUrl.toString() : null;
        return mRequestUrl;
    }

    @Override
    public <T> RequestBase addJSONArrayParam(T value) {
        if (mJSONArrayParam == null) {
            mJSONArrayParam = new JSONArray();
        }
        // The array is sent only when no addJSONParam call was made.
        mJSONArrayParam.add(value);
        return this;
    }

    @Override
    public RequestBase setHostURL(String hostURL) {
        this.mHostUrl = hostURL;
        // Changing the host discards everything built so far, headers included; the method and the
        // comparator survive.
        reset();
        return this;
    }

    @Override
    public RequestBase setContentType(String contentType) {
        this.mContentType = contentType;
        return this;
    }

    @Override
    public RequestBase setBody(String body) {
        this.mBody = body;
        return this;
    }

    @Override
    public RequestBase setComparator(Comparator<IRequest> comparator) {
        // A comparator replaces the field-by-field test in equals, so it decides which requests
        // RequestManager merges.
        this.mComparator = comparator;
        return this;
    }

    @Override
    public <T> void execute(final Type typeOfT, final Object tag, final RequestListener<T> listener) {
        execute(ICommunicator.STATUS_CODE_DEFAULT_SUCCESS, typeOfT, tag, listener);
    }

    @Override
    public <T> void execute(final int[] successStatusCodes, final Type typeOfT, final Object tag,
            final RequestListener<T> listener) {
        // True means an equal request is already running and takes over delivery to this listener,
        // so nothing is sent here.
        if (checkExecuting(listener, tag)) {
            return;
        }

        getServerThreadPool().add(new Runnable() {

            @Override
            public void run() {
                // The blocking network call runs on the pool thread; only delivery moves to the
                // main handler.
                final IntKeyEntry<T> entry = executeSync(successStatusCodes, typeOfT);
                // Delivery runs on the main handler: onExecuteComplete first unregisters the request
                // and answers the merged waiting listeners, then this request's own listener, so an
                // equal request made from any of these callbacks runs anew.
                BaseInfoManager.getInstance().getMainHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        onExecuteComplete(entry.getKey(), entry.getValue());
                        if (listener != null) {
                            listener.onResponse(entry.getKey(), entry.getValue(), tag);
                        }
                    }
                });
            }
        });
    }

    /**
     * Check and registration happen in one RequestManager step; each false return leaves this
     * request registered as executing until onExecuteComplete.
     */
    protected boolean checkExecuting(RequestListener listener, Object tag) {
        return RequestManager.getInstance().checkSameExecutingRequest(this, listener, tag);
    }

    protected <T> void onExecuteComplete(int pStatusCode, T pValue) {
        RequestManager.getInstance().notifyWaitListener(this, pStatusCode, pValue);
    }

    @Override
    public <T> IntKeyEntry<T> executeSync(Type typeOfT) {
        return executeSync(ICommunicator.STATUS_CODE_DEFAULT_SUCCESS, typeOfT);
    }

    @Override
    public <T> IntKeyEntry<T> executeSync(int[] successStatusCodes, Type typeOfT) {
        IntKeyEntry<?> resultEntry = executeFinal(successStatusCodes);

        // Only a non-null type other than String triggers JSON parsing, and then the raw value
        // must be a String, as it is with the default null getInputStreamProcess. An empty or null
        // body keeps the status with a null value, so (500, "") becomes (500, null).
        if (typeOfT != null && typeOfT != String.class) {
            String resultStr = (String) resultEntry.getValue();

            if (!TextUtils.isEmpty(resultStr)) {
                T resultObj = parseFromJson(resultStr, typeOfT);
                resultEntry = new IntKeyEntry<T>(resultEntry.getKey(), resultObj);
            } else {
                resultEntry = new IntKeyEntry<T>(resultEntry.getKey(), null);
            }
        }
        return (IntKeyEntry<T>) resultEntry;
    }

    protected IntKeyEntry<?> executeFinal(int[] successStatusCodes) {
        HttpRequestBase request = createHttpRequest();
        fillHttpRequest(request);
        // Kept so abortRequest can reach the request in flight; each call builds a new one.
        mHttpRequest = request;
        // Passes true, so the session header is added whenever BaseInfoManager has a session.
        return getCommunicator().communicate(mHttpRequest,true, successStatusCodes,
                getInputStreamProcess());
    }

    protected ICommunicator getCommunicator() {
        return CommunicatorManager.getInstance().getDefaultCommunicator();
    }

    protected IInputStreamProcess getInputStreamProcess() {
        // Null makes the communicator return the body as a String; an override that produces other
        // types must be paired with a null or String typeOfT.
        return null;
    }

    protected abstract ServerThreadPool getServerThreadPool();

    protected <T> T parseFromJson(String jsonString, Type typeOfT) {
        return DataParser.parser(jsonString, typeOfT);
    }

    @Override
    public void abortRequest() {
        // Only the request built by the latest executeFinal is aborted; before execution or after
        // reset this does nothing.
        if (mHttpRequest != null) {
            mHttpRequest.abort();
        }
    }

    @Override
    synchronized public RequestBase addHeader(String name, String value) {
        if (mHeaderMap == null) {
            mHeaderMap = new HashMap<String, String>();
        }

        mHeaderMap.put(name, value);
        return this;
    }

    @Override
    synchronized public RequestBase setMethod(HttpMethod method) {
        mMethod = method;
        return this;
    }

    @Override
    synchronized public void reset() {
        mUrl = new StringBuilder(mHostUrl);
        mIsContainQuestion = false;
        if (mHeaderMap != null) {
            mHeaderMap.clear();
        }
        mHttpRequest = null;
        mJSONParams = null;
        mJSONArrayParam = null;
        mBody = null;
        mContentType = null;
        mHasJSONParamsToStr = false;
        mJSONParamsStr = null;
        mRequestUrl = null;
    }

    private synchronized HttpRequestBase createHttpRequest() {
        return createHttpRequest(getRequestUrl());
    }

    protected synchronized HttpRequestBase createHttpRequest(String requestUrl) {
        HttpRequestBase httpRequest = null;
        // DELETE uses HttpEntityDelete so fillHttpRequest can attach a body to it.
        switch (mMethod) {
            case GET:
                httpRequest = new HttpGet(requestUrl);
                break;

            case POST:
                httpRequest = new HttpPost(requestUrl);
                break;

            case PUT:
                httpRequest = new HttpPut(requestUrl);
                break;

            case DELETE:
                httpRequest = new HttpEntityDelete(requestUrl);
                break;

            default:
                break;
        }

        // These headers go out alongside the Source and Authorization headers that the
        // communicator adds.
        if (mHeaderMap != null) {
            for (Map.Entry<String, String> entry : mHeaderMap.entrySet()) {
                httpRequest.addHeader(entry.getKey(), entry.getValue());
            }
        }
        return httpRequest;
    }

    protected synchronized void fillHttpRequest(HttpRequestBase httpRequest) {
        // Only POST, PUT and DELETE requests get a body; for GET the JSON params and body are
        // ignored.
        if (httpRequest instanceof HttpEntityEnclosingRequestBase) {

            String target = null;
            String defaultTransMime = null;
            String jsonParamsStr = getJSONParamsStr();
            // JSON params take precedence over mBody: with both set, only the JSON is sent, as
            // application/json unless a content type was set.
            if (jsonParamsStr != null) {
                target = jsonParamsStr;
                defaultTransMime = "application/json";
            } else {
                target = mBody;
                defaultTransMime = "text/plain";
            }

            if (!TextUtils.isEmpty(target)) {
                try {
                    // getBytes uses the platform default charset; an empty or null target sends no
                    // entity at all.
                    ByteArrayEntity reqEntity = new ByteArrayEntity(target.getBytes());
                    reqEntity.setContentType(!TextUtils.isEmpty(mContentType) ? mContentType : defaultTransMime);
                    ((HttpEntityEnclosingRequestBase) httpRequest).setEntity(reqEntity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        boolean equal = false;
        if (o instanceof RequestBase) {
            RequestBase request = (RequestBase) o;
            // A comparator set on this request decides alone. Otherwise the URL, method, JSON
            // string, content type and body must all match; two GETs to "h/a?k=2" with nothing
            // else set are equal. Headers are not compared.
            if (mComparator != null) {
                equal = mComparator.compare(this, request) == 0;
            } else {
                if (TextUtils.equals(getRequestUrl(), request.getRequestUrl())
                        && mMethod == request.mMethod
                        && TextUtils.equals(getJSONParamsStr(), request.getJSONParamsStr())
                        && TextUtils.equals(mContentType, request.mContentType)
                        && TextUtils.equals(mBody, request.mBody)) {
                    equal = true;
                }
            }
        }
        return equal;
    }

    private boolean isContainQuestion() {
        if (!mIsContainQuestion) {
            // Detects a '?' already in the host so the first addArgument uses '&'; once found, the
            // flag stays set until reset.
            mIsContainQuestion = mUrl.indexOf("?") > 0;
            return mIsContainQuestion;
        }
        return true;
    }

    @Override
    public String toString() {
        // Returns the cached URL, which RequestManager prints in its log lines.
        return getRequestUrl();
    }

}
