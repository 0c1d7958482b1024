/*
 * Request type that RequestClient wraps around every non-upload call. After the parent runs the
 * request, it looks at responses with the invalid-token status. If a user is logged in and the
 * body's "code" is one of four auth errors, it posts UserManager's token-error handling to the
 * main handler. The response entry itself is returned unchanged.
 */
package com.solrinia.t2333.http;

import com.solrinia.core.BaseInfoManager;
import com.solrinia.core.entity.IntKeyEntry;
import com.solrinia.core.http.DataParser;
import com.solrinia.core.http.IRequest;
import com.solrinia.core.http.RequestApi;
import com.solrinia.t2333.manager.UserManager;
import com.solrinia.t2333.utils.Constants;

public class TokenRequestWrapper extends RequestApi {

    public TokenRequestWrapper(IRequest.HttpMethod method, String hostURL) {
        super(method, hostURL);
    }

    public TokenRequestWrapper(String hostURL) {
        super(hostURL);
    }

    /**
     * The parent execution runs first. This override only adds a side effect and never alters or
     * replaces the entry.
     */
    @Override
    protected IntKeyEntry<?> executeFinal(int[] enableSuccessCode) {
        IntKeyEntry<?> entry = super.executeFinal(enableSuccessCode);
        // Handling applies only when the status equals Constants.STATUS_CODE_INVALID_TOKEN and
        // UserManager reports a login. A logged-out session passes through untouched.
        if (entry.getKey() == Constants.STATUS_CODE_INVALID_TOKEN && UserManager.getInstance().hasLogin()) {
            // Only a String value can be parsed for its "code" field; any other value type is
            // returned without inspection.
            if (entry.getValue() != null && entry.getValue() instanceof String) {
                String errorCode = DataParser.toStringByKey((String) entry.getValue(), "code");
                ErrorCode errorCodeEnum = ErrorCode.parse(errorCode);
                // Any other code under this status leaves the session alone. For example, a body
                // code of "forbidden" parses to FORBIDDEN, and a null code parses to UNKNOWN.
                if (errorCodeEnum == ErrorCode.UNAUTHORIZED ||
                        errorCodeEnum == ErrorCode.INVALID_TOKEN ||
                        errorCodeEnum == ErrorCode.ACCOUNT_SUSPENDED ||
                        errorCodeEnum == ErrorCode.ILLEGAL_APP) {
                    // token errors are handled on the main thread
                    BaseInfoManager.getInstance().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            UserManager.getInstance().handleAccessTokenError();
                        }
                    });
                }
            }
        }
        // Callers still see the error status; the posted handling runs later, when the main thread
        // processes it.
        return entry;
    }

}
