/*
 * One page of PopStar entries with a has_more flag; limit is stored but has no getter.
 */
package com.solrinia.t2333.bean;

import java.util.List;

public class PopStarList {


        private boolean has_more;
        private int limit;
        private List<PopStar> stars;

        public boolean isHasMore() {
            return has_more;
        }

        public List<PopStar> getStars() {
            return stars;
        }

}
