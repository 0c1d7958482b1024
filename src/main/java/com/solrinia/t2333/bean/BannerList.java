/*
 * Wraps a list of Banner objects; only the list has a getter.
 */
package com.solrinia.t2333.bean;

import java.util.List;

public class BannerList {
   List<Banner> banners;
    boolean has_more;
    int limit;


    public List<Banner> getBanners() {
        return banners;
    }
}
