/*
 * Callback receiving download progress as an integer percentage.
 */
package com.solrinia.t2333.frescoUtil.Widget;

public interface ImageDownloadListener {

    void onUpdate(int percentage);

}
