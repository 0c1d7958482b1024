/*
 * Holds the status string of an upload answer, exposed only through getStatus.
 */
package com.solrinia.t2333.bean;

/**
 * The server's answer to an avatar upload: "uploading" or "pending".
 */
public class UploadStatus {

    private String status;

    public String getStatus() {
        return status;
    }

}
