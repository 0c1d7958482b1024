/*
 * Exercises the post, comment and event database helpers from DBHelperManager, storing rows built
 * from JSON through DataParser and reading them back through the helpers' list and query methods.
 * Posts are filtered by the bits of their home tag and ordered per list, comments are grouped by
 * obj_id, and events are listed newest first with an unread count.
 */
package com.solrinia.t2333.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solrinia.core.http.DataParser;
import com.solrinia.t2333.AppTestCase;
import com.solrinia.t2333.bean.Comment;
import com.solrinia.t2333.bean.Event;
import com.solrinia.t2333.bean.EventList;
import com.solrinia.t2333.bean.Post;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The database helpers the feed, comments and notices rest on.
 */
public class DBHelpersTest extends AppTestCase {

    /**
     * Parses a minimal post from JSON so fields such as mime_type go through the same parser as
     * server data, then sets the home tag bits and seq number that the lists filter and sort by.
     */
    private static Post post(String id, int homeTag, int seqNum, long createDate) {
        Post post = DataParser.parser("{\"id\":\"" + id + "\",\"mime_type\":\"image/png\",\"create_date\":"
                + createDate + "}", Post.class);
        post.setHomeTag(homeTag);
        post.setSeqNum(seqNum);
        return post;
    }

    private static List<String> ids(List<Post> posts) {
        List<String> ids = new ArrayList<String>();
        for (Post post : posts) {
            ids.add(post.getId());
        }
        return ids;
    }

    @Test
    public void postsByHomeTagAndCommentsByPost() {
        PostDBHelper posts = DBHelperManager.getInstance().getPostDBHelper();
        // bit 0 = hot (by seq_num), bit 1 = new (newest first)
        posts.updateOrCreateList(Arrays.asList(post("a", 1, 2, 100), post("b", 3, 1, 300),
                post("c", 2, 3, 200), post("d", 0, 0, 400)));
        // Only a and b have bit 0; b has seq_num 1 and a has 2, so the popular list is b then a.
        assertEquals(Arrays.asList("b", "a"), ids(posts.listAllPopular()));
        // b (300) and c (200) have bit 1 and are listed newest create_date first, while d with tag
        // 0 is in neither list.
        assertEquals(Arrays.asList("b", "c"), ids(posts.listAllNew()));
        // Setting b's tag to 1 clears its bit 1, leaving only c as new.
        posts.updateTag("b", 1);
        assertEquals(Arrays.asList("c"), ids(posts.listAllNew()));
        assertEquals("image/png", posts.queryById("a").getMime_type());

        CommentDBHelper comments = DBHelperManager.getInstance().getCommentDBHelper();
        comments.updateOrCreateList(Arrays.asList(
                DataParser.parser("{\"id\":\"c1\",\"obj_id\":\"a\",\"msg\":\"x\"}", Comment.class),
                DataParser.parser("{\"id\":\"c2\",\"obj_id\":\"a\",\"msg\":\"y\"}", Comment.class),
                DataParser.parser("{\"id\":\"c3\",\"obj_id\":\"b\",\"msg\":\"z\"}", Comment.class)));
        assertEquals(2, comments.listAllByObjId("a").size());
        // Deleting a's comments leaves b's single comment untouched.
        comments.deleteByPostId("a");
        assertTrue(comments.listAllByObjId("a").isEmpty());
        assertEquals("z", comments.listAllByObjId("b").get(0).getMsg());
    }

    @Test
    public void eventsOfTheUserListedAndCountedUnread() {
        signIn("dbuser");
        // The shared fields start with a brace, and substring(1) drops it so they follow event_id
        // inside each event object; each created_at value then closes the object.
        String like = "{\"op_type\":\"like_new\",\"user_name\":\"bob\",\"object\":{\"like\":true,"
                + "\"obj_id\":\"p1\",\"obj_type\":\"post\"},\"created_at\":";
        EventList list = DataParser.parser("{\"events\":[{\"event_id\":\"e1\"," + like.substring(1) + "100},"
                + "{\"event_id\":\"e2\"," + like.substring(1) + "300},{\"event_id\":\"e3\"," + like.substring(1)
                + "200}]}", EventList.class);
        EventDBHelper events = DBHelperManager.getInstance().getEventDBHelper();
        for (Event event : list.getDataList()) {
            events.updateOrCreate(event);
        }
        // With arguments 0 and 2 the helper returns two of the events stored with created_at 100,
        // 300 and 200: the two newest, newest first.
        List<Event> listed = events.listEvents(0, 2);
        assertEquals(2, listed.size());
        assertEquals(300, listed.get(0).getCreatedAt());
        assertEquals(200, listed.get(1).getCreatedAt());
        assertEquals("p1", events.queryByObj("p1", "post").getObjId());
        // All three newly stored events count as unread until setAllReaded.
        assertEquals(3, events.getUnreadCount());
        events.setAllReaded();
        assertEquals(0, events.getUnreadCount());
        events.deleteAllData();
        assertTrue(events.listEvents(0, 100).isEmpty());
    }
}
