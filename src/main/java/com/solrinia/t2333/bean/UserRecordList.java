/*
 * Deserialized list of entries that each pair a user_id with that user's UserRecord, both read
 * only through getters.
 */
package com.solrinia.t2333.bean;

import java.util.List;

public class UserRecordList {

    List<UserRecordList.UserRecords> records;

    public List<UserRecordList.UserRecords> getRecords() {
        return records;
    }

    public static class UserRecords {
        String user_id;
        UserRecord record;

        public String getUserId() {
            return user_id;
        }

        public UserRecord getRecord() {
            return record;
        }
    }
}
