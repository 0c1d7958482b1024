package com.solrinia.t2333.bean;

import com.e.a.a.c_2;
import com.solrinia.t2333.common.AppContext;

/**
 * Holds the game links, share texts and app info; only resultUrl, the share fields and appKey have
 * getters.
 */
public class TrickyInfoData {

    @c_2(a = "game")
   private TrickyInfoData.SubjectURLData mSubjectURLData;

    @c_2(a = "ShareInfo")
    private SubjectData mSubjectData;

    @c_2(a = "AppInfo")
    private WXShareAppInfo mWXShareAppInfo;

    /**
     * Appends the AppContext URL suffix to resultLink; throws NullPointerException if the game
     * object was never set.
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
        @c_2(a = "friendTitle")
        private String title;
        @c_2(a = "friendDesc")
        private String desc;
        @c_2(a = "timeline")
        private String timelineDesc;
        @c_2(a = "img")
        private String imageUrl;
        @c_2(a = "url")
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
         * Appends the same URL suffix; a null shareLink yields the text "null" followed by the
         * suffix.
         */
        public String getShareLink() {
            return shareLink+AppContext.getInstance().getUrlSuffix();
        }
    }

    public static  class SubjectURLData{
        @c_2(a = "resultLink")
        private String resultUrl;

        @c_2(a = "beginLink")
        private String launcherUrl;


        public  String getResultUrl(){
            return resultUrl;
        }

    }

   public  static class WXShareAppInfo{
        @c_2(a = "4747ae467dbc04cc8f5a3038ec89ec0e")
        private String appSecret;
        @c_2(a = "AppKey")
        private String appKey;

        public String getAppKey() {
            return appKey;
        }
    }
}
