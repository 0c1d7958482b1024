/*
 * Page of events read from the events key. onParseComplete forwards the call to each Event, so
 * every event in the page gets its user id, stored JSON and typed payload; it does nothing when
 * ListUtils.isEmpty reports no events.
 */
package com.solrinia.t2333.bean;

import com.google.gson.annotations.SerializedName;
import com.solrinia.core.http.IDataFromServer;
import com.solrinia.t2333.utils.ListUtils;

import java.util.List;

public class EventList extends PageData<Event> implements IDataFromServer {

    @SerializedName("events")
    private List<Event> eventList;

    @Override
    public List<Event> getDataList() {
        return eventList;
    }

    @Override
    public void onParseComplete() {
        if (!ListUtils.isEmpty(eventList)) {
            for (Event e : eventList) {
                e.onParseComplete();
            }
        }
    }
}
