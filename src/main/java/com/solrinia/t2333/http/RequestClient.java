/*
 * Static factory for the app's API requests. Each public method picks an HTTP method, adds URL
 * arguments and query or JSON parameters, and returns the IRequest unexecuted for the caller to
 * run. Most builders start from createBaseRequest, which wraps the HTTPS API host in a
 * TokenRequestWrapper so responses get token-error handling. The two upload builders use
 * RequestUpload with PUT, a progress listener and a Content-Range header instead. Private helpers
 * add shared prefixes and paging arguments, and host URLs are read from ApplicationConfig at call
 * time.
 */
package com.solrinia.t2333.http;

import android.text.TextUtils;

import com.solrinia.core.ApplicationConfig;
import com.solrinia.core.http.IProgressListener;
import com.solrinia.core.http.IRequest;
import com.solrinia.core.http.RequestUpload;
import com.solrinia.t2333.bean.BindAccount;
import com.solrinia.t2333.bean.Post;
import com.solrinia.t2333.manager.UserManager;

public class RequestClient {

    /**
     * Header name set on both upload requests to declare the byte range being sent.
     */
    private static final String PARA_CONTENT_RANGE = "Content-Range";

    /**
     * Root of every non-upload request. The TokenRequestWrapper lets responses with the
     * invalid-token status trigger UserManager's token-error handling.
     */
    private static IRequest createBaseRequest(boolean isUseHttps, IRequest.HttpMethod method) {
        return new TokenRequestWrapper(method, getHostUrl(isUseHttps));
    }

    /**
     * Every builder goes through this overload, so all wrapped requests use the HTTPS host. The
     * plain-host branch of getHostUrl is reached only by callers of getHostUrl itself.
     */
    private static IRequest createBaseRequest(IRequest.HttpMethod method) {
        return createBaseRequest(true, method);
    }

    /**
     * Base request plus URL argument "p"; createNewPost and getPostInfo build on it.
     */
    private static IRequest createBaseFileRequest(IRequest.HttpMethod method) {
        return createBaseRequest(method).addUrlArgument("p");
    }

    /**
     * Upload requests bypass TokenRequestWrapper, so token errors in their responses get no
     * automatic handling. The filePath and listener are handed straight to RequestUpload.
     */
    private static IRequest createBaseUploadRequest(String filePath, IProgressListener listener) {
        RequestUpload request = new RequestUpload(IRequest.HttpMethod.PUT, getHostUrl(true), filePath);
        request.setFileUploadListener(listener);
        return request;
    }

    /**
     * Reads the host from ApplicationConfig on every call, so a config change applies to requests
     * built afterwards.
     */
    public static String getHostUrl(boolean isUseHttps) {
        return isUseHttps ? ApplicationConfig.getInstance().getHttpsHostApi() : ApplicationConfig.getInstance().getHostApi();
    }

    public static String getWebUrl() {
        return ApplicationConfig.getInstance().getHostWebUrl();
    }

    /**
     * The three post-list builders differ only in their filter. This one sets just the "wns" flag,
     * the category one just "cat", and the type one just "type".
     */
    public static IRequest getDontSeePostListRequest(long position, int limit) {
        return createPostListRequest(null, null, true, position, limit);
    }

    public static IRequest getCatPostListRequest(long position, int limit, String categoryId) {
        return createPostListRequest(null, categoryId, false, position, limit);
    }

    public static IRequest getTypePostListRequest(long position, int limit, String type) {
        return createPostListRequest(type, null, false, position, limit);
    }

    /**
     * A null or empty type or categoryId is left out, and "wns" is added only when true, so false
     * means the argument is absent. Example: getCatPostListRequest(0, 20, "7") gives cat=7, pos=0,
     * limit=20.
     */
    private static IRequest createPostListRequest(String type, String categoryId,
                                                  boolean isDontSeeInWork, long startPos, int pageSize) {
        IRequest request = RequestClient.createBaseRequest(IRequest.HttpMethod.GET).addUrlArgument("p/list");
        if (!TextUtils.isEmpty(type)) {
            request.addArgument("type", type);
        }
        if (!TextUtils.isEmpty(categoryId))
            request.addArgument("cat", categoryId);
        if (isDontSeeInWork) {
            request.addArgument("wns", isDontSeeInWork);
        }
        return RequestClient.fillSplitPageParams(request, startPos, pageSize);
    }

    /**
     * Same filtering rule as post lists: uid, act and cat are added only when non-empty, so a null
     * userId omits uid entirely.
     */
    private static IRequest createUserActivityListRequest(String userId, String type, String categoryId, long startPos, int pageSize) {
        IRequest request = RequestClient.createBaseRequest(IRequest.HttpMethod.GET).addUrlArgument("u/p/list");
        if (!TextUtils.isEmpty(userId)) {
            request.addArgument("uid", userId);
        }
        if (!TextUtils.isEmpty(type)) {
            request.addArgument("act", type);
        }
        if (!TextUtils.isEmpty(categoryId)) {
            request.addArgument("cat", categoryId);
        }
        return RequestClient.fillSplitPageParams(request, startPos, pageSize);
    }

    /**
     * Public entry with no category filter; null is passed for categoryId, so "cat" is never sent
     * from here.
     */
    public static IRequest createUserActivityListRequest(String userId, String type, long startPos, int pageSize) {
        return createUserActivityListRequest(userId, type, null, startPos, pageSize);
    }

    public static IRequest createCategoryListRequest() {
        return createBaseRequest(IRequest.HttpMethod.GET).addUrlArgument("cat/list");
    }

    /**
     * GET to the bare HTTPS host with no URL arguments or parameters.
     */
    public static IRequest createTestRequest() {
        return createBaseRequest(IRequest.HttpMethod.GET);
    }

    /**
     * POST to the "p" prefix carrying the post's metadata as JSON. File bytes are not part of this
     * request; uploadFile sends a file under a post id.
     */
    public static IRequest createNewPost(Post newPost) {
        IRequest request = RequestClient.createBaseFileRequest(IRequest.HttpMethod.POST);
        request.addJSONParam("title", newPost.getTitle())
                .addJSONParam("desc", newPost.getDesc())
                .addJSONParam("size", newPost.getSize())
                .addJSONParam("dimension", newPost.getDimension())
                .addJSONParam("digest", newPost.getDigest())
                .addJSONParam("mime_type", newPost.getMime_type())
                .addJSONParam("category", newPost.getCategory())
                .addJSONParam("work_not_seen", newPost.isWork_not_seen());
        return request;
    }

    /**
     * PUT to "p/cont" followed by postId. The size must be the file's byte length, because the
     * header always claims the whole file in one range; for example, 1024 gives "bytes
     * 0-1023/1024".
     */
    public static IRequest uploadFile(String postId, String filePath, long size, IProgressListener listener) {
        IRequest request = RequestClient.createBaseUploadRequest(filePath, listener);
        request.addUrlArgument("p/cont").addUrlArgument(postId);
        request.addHeader(PARA_CONTENT_RANGE, "bytes 0-" + (size - 1) + "/" + size);
        return request;
    }

    /**
     * isLike is sent as the "like" query argument, true or false, not as JSON.
     */
    public static IRequest createPostLike(String postId, boolean isLike) {
        return RequestClient.createBaseRequest(IRequest.HttpMethod.POST).addUrlArgument("p/like").addUrlArgument(postId).addArgument("like", isLike);
    }

    public static IRequest createCommentLike(String comId, boolean isLike) {
        return RequestClient.createBaseRequest(IRequest.HttpMethod.POST).addUrlArgument("c/like").addUrlArgument(comId).addArgument("like", isLike);
    }

    /**
     * The uid comes from UserManager when the request is built, not when it runs, so a later
     * change of user does not affect an already built request.
     */
    public static IRequest deletePostLike(String postId) {
        return RequestClient.createBaseRequest(IRequest.HttpMethod.DELETE).addUrlArgument("p/like").addUrlArgument(postId).addArgument("uid", UserManager.getInstance().getUserId());
    }

    public static IRequest deleteCommentLike(String comId) {
        return RequestClient.createBaseRequest(IRequest.HttpMethod.DELETE).addUrlArgument("c/like").addUrlArgument(comId).addArgument("uid", UserManager.getInstance().getUserId());
    }

    /**
     * All eight BindAccount fields are passed to addJSONParam with no emptiness checks, unlike the
     * filtering in updateUserInfo.
     */
    public static IRequest createBindAccount(BindAccount bindAccount) {
        IRequest request = RequestClient.createBaseRequest(IRequest.HttpMethod.POST);
        request.addUrlArgument("u/oauth2/bind")
                .addJSONParam("provider", bindAccount.getProvider())
                .addJSONParam("token", bindAccount.getToken())
                .addJSONParam("device", bindAccount.getDevice())
                .addJSONParam("state", bindAccount.getState())
                .addJSONParam("user_id", bindAccount.getUser_id())
                .addJSONParam("unique_id", bindAccount.getUnique_id())
                .addJSONParam("union_id", bindAccount.getUnion_id())
                .addJSONParam("os", bindAccount.getOs());

        return request;
    }

    public static IRequest getMineInfo() {
        return createMineBaseRequest(IRequest.HttpMethod.GET);
    }

    /**
     * The uid goes in as a URL argument after "u"; getUserInfoByName puts "name" before the value
     * instead.
     */
    public static IRequest getUserInfo(String uid) {
        return createUserBaseRequest(IRequest.HttpMethod.GET).addUrlArgument(uid);
    }

    public static IRequest getUserInfoByName(String name) {
        return createUserBaseRequest(IRequest.HttpMethod.GET).addUrlArgument("name").addUrlArgument(name);
    }

    /**
     * Chain: createBaseRequest sets the host, createUserBaseRequest adds "u", and this adds "me".
     */
    private static IRequest createMineBaseRequest(IRequest.HttpMethod method) {
        return createUserBaseRequest(method).addUrlArgument("me");
    }
    private static IRequest createUserBaseRequest(IRequest.HttpMethod method) {
        return createBaseRequest(method).addUrlArgument("u");
    }

    /**
     * POST to "u", "dev", "unbind", naming the device in the JSON body.
     */
    public static IRequest unbindDevice(String deviceName) {
        return createUserBaseRequest(IRequest.HttpMethod.POST).addUrlArgument("dev").addUrlArgument("unbind").addJSONParam("device",deviceName);
    }

    /**
     * "q" is always added, even for empty keys; only the category filter is optional, followed by
     * the paging arguments.
     */
    public static IRequest searchPostList(String keys, String categoryId, long startPos, int pageSize) {
        IRequest request = RequestClient.createBaseRequest(IRequest.HttpMethod.GET);
        request.addUrlArgument("search").addUrlArgument("post").addArgument("q", keys);
        if (!TextUtils.isEmpty(categoryId))
            request.addArgument("cat", categoryId);
        return RequestClient.fillSplitPageParams(request, startPos, pageSize);
    }

    /**
     * The dim is passed through as given; the int overload below builds it from width and height.
     */
    public static IRequest getPostThumUrl(String postId, String dim) {
        IRequest request = RequestClient.createBaseRequest(IRequest.HttpMethod.GET);
        request.addUrlArgument("p/thurl").addUrlArgument(postId).addArgument("dim", dim);
        return request;
    }

    /**
     * Formats dim as width, "x", height; for example, 320 and 240 give "320x240".
     */
    public static IRequest getPostThumUrl(String postId, int width, int height) {
        IRequest request = RequestClient.createBaseRequest(IRequest.HttpMethod.GET);
        request.addUrlArgument("p/thurl").addUrlArgument(postId).addArgument("dim", width + "x" + height);
        return request;
    }

    public static IRequest getPostDWUrl(String postId){
        IRequest request = RequestClient.createBaseRequest(IRequest.HttpMethod.GET);
        request.addUrlArgument("p/dwurl").addUrlArgument(postId);
        return request;
    }

    /**
     * Adds pos and limit unconditionally, so zero or negative values are sent as they are. Returns
     * the same request for chaining.
     */
    private static IRequest fillSplitPageParams(IRequest request, long startPos, int limit) {
        request.addArgument("pos", startPos).addArgument("limit", limit);
        return request;
    }

    /**
     * Unlike fillSplitPageParams, both arguments are optional: a limit or noOlder of 0 or below is
     * left out, so listEvents(0, 0) sends no query arguments.
     */
    public static IRequest listEvents(int limit, long noOlder) {
        IRequest request = RequestClient.createBaseRequest(IRequest.HttpMethod.GET);
        request.addUrlArgument("event");
        if (limit > 0)
            request.addArgument("limit", limit);
        if (noOlder > 0)
            request.addArgument("no_older", noOlder);
        return request;
    }

    /**
     * Newest comments use "p/nc" and hot ones "p/pc". Both take pos and limit, but the hot-list
     * pos is an int rather than a long.
     */
    public static IRequest getCommentList(String postId, long pos, int limit) {
        IRequest request = RequestClient.createBaseRequest(IRequest.HttpMethod.GET);
        request.addUrlArgument("p/nc").addUrlArgument(postId)
                .addArgument("pos", pos).addArgument("limit", limit);
        return request;
    }

    public static IRequest getHotCommentList(String postId, int pos, int limit) {
        IRequest request = RequestClient.createBaseRequest(IRequest.HttpMethod.GET);
        request.addUrlArgument("p/pc").addUrlArgument(postId)
                .addArgument("pos", pos).addArgument("limit", limit);
        return request;
    }

    /**
     * Replies to one comment: the comment id follows "c/clist", with paging like the post comment
     * lists.
     */
    public static IRequest getChildCommentList(String comId, long pos, int limit) {
        IRequest request = RequestClient.createBaseRequest(IRequest.HttpMethod.GET);
        request.addUrlArgument("c/clist").addUrlArgument(comId)
                .addArgument("pos", pos).addArgument("limit", limit);
        return request;
    }

    /**
     * These values go in as query arguments, not JSON, and channel_id is added only when
     * non-empty.
     */
    public static IRequest bindPushRegId(String regId, String channelId, String provider, String osType){
        IRequest request = RequestClient.createPushBaseRequest(IRequest.HttpMethod.POST);
        request.addArgument("registration_id", regId).addArgument("provider", provider).addArgument("os_type", osType);
        if(!TextUtils.isEmpty(channelId)){
            request.addArgument("channel_id",channelId);
        }
        return request;
    }

    /**
     * DELETE under the push prefix, sending only the registration id.
     */
    public static IRequest unbindPushRegId(String regId){
        return createPushBaseRequest(IRequest.HttpMethod.DELETE).addUrlArgument(regId);
    }

    private static IRequest createPushBaseRequest(IRequest.HttpMethod method) {
        return createBaseRequest(method).addUrlArgument("u").addUrlArgument("push");
    }

    /**
     * Top-level comment with only msg in the JSON body; the three-argument overload adds
     * reply_to_id and reply_to_type.
     */
    public static IRequest createNewComment(String postId, String msg) {
        IRequest request = RequestClient.createBaseRequest(IRequest.HttpMethod.POST);
        request.addUrlArgument("p/c").addUrlArgument(postId).addJSONParam("msg", msg);
        return request;
    }

    /**
     * reply_to_type is always "comment", so objId must be a comment id.
     */
    public static IRequest createNewComment(String postId, String msg, String objId) {
        IRequest request = RequestClient.createBaseRequest(IRequest.HttpMethod.POST);
        request.addUrlArgument("p/c").addUrlArgument(postId).addJSONParam("msg", msg).addJSONParam("reply_to_id", objId).addJSONParam("reply_to_type", "comment");
        return request;
    }

    /**
     * Only non-empty fields are included, so a null nick or desc stays out of the body. With both
     * empty, the PUT carries no JSON parameters.
     */
    public static IRequest updateUserInfo(String nick, String desc) {
        IRequest request = RequestClient.createBaseRequest(IRequest.HttpMethod.PUT);
        request.addUrlArgument("u/me");
        if (!TextUtils.isEmpty(nick))
            request.addJSONParam("name", nick);
        if (!TextUtils.isEmpty(desc))
            request.addJSONParam("desc", desc);
        return request;
    }

    /**
     * GET on "u/avurl" plus user_id with the requested dim, mirroring getPostThumUrl for posts.
     */
    public static IRequest getThumAvatar(String user_id, String dim) {
        IRequest request = RequestClient.createBaseRequest(IRequest.HttpMethod.GET);
        request.addUrlArgument("u/avurl").addUrlArgument(user_id).addArgument("dim", dim);
        return request;
    }

    /**
     * Sends the avatar file's metadata as JSON. The bytes go through uploadAvatarFile, whose size
     * argument feeds its Content-Range header.
     */
    public static IRequest postAvatar(long size, String digest, String mimeType) {
        IRequest request = RequestClient.createBaseRequest(IRequest.HttpMethod.POST);
        request.addUrlArgument("u/av").
                addJSONParam("size", size).addJSONParam("digest", digest).addJSONParam("mime_type", mimeType);

        return request;
    }

    /**
     * PUT to "u/av" through RequestUpload, with the same whole-file range rule as uploadFile; for
     * example, size 2048 gives "bytes 0-2047/2048".
     */
    public static IRequest uploadAvatarFile(String filePath, long size, IProgressListener listener) {
        IRequest request = RequestClient.createBaseUploadRequest(filePath, listener);
        request.addUrlArgument("u/av");
        request.addHeader(PARA_CONTENT_RANGE, "bytes 0-" + (size - 1) + "/" + size);
        return request;
    }

    public static IRequest getCategoryIcon(String categoryId){
        return RequestClient.createBaseRequest(IRequest.HttpMethod.GET).addUrlArgument("cat/dwurl").addUrlArgument(categoryId);
    }

    /**
     * Like-status check: the "p" prefix, then "check" and postId, with the user in uid.
     * getCommentLikeInfo does the same under the "c" prefix.
     */
    public static IRequest getPostLikeInfo(String userId,String postId){
        return RequestClient.createPostBaseRequest(IRequest.HttpMethod.GET).addUrlArgument("check").addUrlArgument(postId).addArgument("uid",userId);
    }

    public static IRequest getCommentLikeInfo(String userId,String commentId){
        return RequestClient.createCommentBaseRequest(IRequest.HttpMethod.GET).addUrlArgument("check").addUrlArgument(commentId).addArgument("uid",userId);
    }

    /**
     * Adds the same URL argument "p" as createBaseFileRequest, but is used for like checks and
     * deletes.
     */
    private static IRequest createPostBaseRequest(IRequest.HttpMethod method) {
        return RequestClient.createBaseRequest(method).addUrlArgument("p");
    }

    private static IRequest createCommentBaseRequest(IRequest.HttpMethod method) {
        return RequestClient.createBaseRequest(method).addUrlArgument("c");
    }

    public static IRequest deletePost(String postId){
        return RequestClient.createPostBaseRequest(IRequest.HttpMethod.DELETE).addUrlArgument(postId);
    }

    /**
     * Built from the post prefix "p", then "c" and the comment id, rather than from
     * createCommentBaseRequest.
     */
    public static IRequest deleteComment(String comId){
        return RequestClient.createPostBaseRequest(IRequest.HttpMethod.DELETE).addUrlArgument("c").addUrlArgument(comId);
    }

    /**
     * Shared by postReport and commentReport, which fix obj_type to "post" or "comment"; all three
     * fields go in the JSON body.
     */
    public static IRequest commitReport(String obj_type,String objId,String reason){
        IRequest request = RequestClient.createBaseRequest(IRequest.HttpMethod.POST).addUrlArgument("report");
        request.addJSONParam("obj_type",obj_type);
        request.addJSONParam("obj_id",objId);
        request.addJSONParam("reason",reason);
        return request;
    }

    public static IRequest postReport(String objId,String reason){
        return commitReport("post",objId,reason);
    }
    public static IRequest commentReport(String objId,String reason){
        return commitReport("comment",objId,reason);
    }

    /**
     * GET on "p/link" plus the post id; getShareLink builds a web URL from a link string without
     * making any request.
     */
    public static IRequest getPostLink(String postId){
        return RequestClient.createBaseRequest(IRequest.HttpMethod.GET).addUrlArgument("p/link").addUrlArgument(postId);
    }

    /**
     * Plain concatenation with the configured web host: link "abc" gives the host followed by
     * "/link/abc".
     */
    public static String getShareLink(String link){
        return getWebUrl()+"/link/" + link;
    }

    /**
     * GET with the same "p" prefix that createNewPost posts to, plus the post id.
     */
    public static IRequest getPostInfo(String postId){
        return createBaseFileRequest(IRequest.HttpMethod.GET).addUrlArgument(postId);
    }
}
