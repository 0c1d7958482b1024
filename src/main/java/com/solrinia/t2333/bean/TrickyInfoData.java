/*
 * Gson-mapped payload with three parts under the JSON keys game, ShareInfo and AppInfo: result
 * links, share texts and an app key. getResultUrl and SubjectData.getShareLink both append
 * AppContext's URL suffix on every call, so callers get the suffixed form and not the stored
 * value. Any key missing from the JSON leaves the matching field null.
 */
package com.solrinia.t2333.bean;

import com.google.gson.annotations.SerializedName;
import com.solrinia.t2333.common.AppContext;

public class TrickyInfoData {

    @SerializedName("game")
   private TrickyInfoData.SubjectURLData mSubjectURLData;

    @SerializedName("ShareInfo")
    private SubjectData mSubjectData;

    @SerializedName("AppInfo")
    private WXShareAppInfo mWXShareAppInfo;

    /**
     * Throws NullPointerException when the game object was missing, since mSubjectURLData is then
     * null.
     */
    public String getResultUrl() {
      return mSubjectURLData.getResultUrl()+AppContext.getInstance().getUrlSuffix();
    }

    public WXShareAppInfo getWXShareAppInfo(){
      return  mWXShareAppInfo;
    }

    public SubjectData getSubjectData(){

        return mSubjectData;
    }

    public static class SubjectData {
        @SerializedName("friendTitle")
        private String title;
        @SerializedName("friendDesc")
        private String desc;
        @SerializedName("timeline")
        private String timelineDesc;
        @SerializedName("img")
        private String imageUrl;
        @SerializedName("url")
        private String shareLink;


        public String getTitle() {
            return title;
        }

        public String getDesc() {
            return desc;
        }

        public String getTimelineDesc() {
            return timelineDesc;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        /**
         * If shareLink is null, concatenation yields the text "null" followed by the suffix
         * instead of throwing.
         */
        public String getShareLink() {
            return shareLink+AppContext.getInstance().getUrlSuffix();
        }
    }

    public static  class SubjectURLData{
        @SerializedName("resultLink")
        private String resultUrl;

        @SerializedName("beginLink")
        private String launcherUrl;


        public  String getResultUrl(){
            return resultUrl;
        }

    }

   /**
    * Only appKey is exposed; the other field has no getter.
    */
   public  static class WXShareAppInfo{
        @SerializedName("4747ae467dbc04cc8f5a3038ec89ec0e")
        private String appSecret;
        @SerializedName("AppKey")
        private String appKey;

        public String getAppKey() {
            return appKey;
        }
    }
}
