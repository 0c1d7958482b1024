/*
 * Page of Category items; getDataList returns the categories field, which has no setter here.
 */
package com.solrinia.t2333.bean;

import java.util.List;

public class CategoryList extends PageData<Category> {

    private List<Category> categories;

    @Override
    public List<Category> getDataList() {
        return categories;
    }

}
