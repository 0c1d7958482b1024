/*
 * Page of UserActive items backed by the acts list, which setActs replaces and getDataList returns
 * as is.
 */
package com.solrinia.t2333.bean;

import java.util.List;

public class ActiveList extends PageData<UserActive> {

    private List<UserActive> acts;

    public void setActs(List<UserActive> acts) {
        this.acts = acts;
    }

    @Override
    public List<UserActive> getDataList() {
        return acts;
    }

}
