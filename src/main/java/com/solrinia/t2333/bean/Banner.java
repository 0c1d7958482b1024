/*
 * Carries a banner's fields; only the name is readable through a getter.
 */
package com.solrinia.t2333.bean;

public class Banner {


    long create_date;
    String desc;
    String  id;
    long mod_date;
    String name;
    int rank;

    public String getName() {
        return name;
    }
}
