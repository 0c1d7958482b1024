/*
 * Post entity used for the database, for JSON answers and for Parcelable hand-off. The annotated
 * fields are post-table columns; likeStatus, filePath and resUrl live only in memory but still
 * travel through the parcel. getRatioAndSetThumUrl picks the list image and computes the aspect
 * ratio, and it shares parseDimension with isLongPicture. The label methods format counts through
 * string resources. writeToParcel and CREATOR must keep exactly the same field order.
 */
package com.solrinia.t2333.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.solrinia.core.BaseInfoManager;
import com.solrinia.t2333.R;
import com.solrinia.t2333.http.RequestClient;

/**
 * A picture post. The server fields keep their JSON names as columns of the post table; home_tag,
 * seq_num and has_active are local (see HomeFragment.syncRemotePosts).
 */
@DatabaseTable(tableName = "post")
public class Post implements Parcelable, IPostWrapperData {

    /**
     * A picture at least this many times higher than wide counts as a long picture.
     */
    private static final int LONG_PICTURE_RATIO = 3;

    /**
     * The primary key, and also the key from which getDwUrl and getRatioAndSetThumUrl build the
     * image URLs.
     */
    @DatabaseField(columnName = "id", id = true)
    private String id;

    @DatabaseField(columnName = "user_id")
    private String user_id;

    @DatabaseField(columnName = "title")
    private String title;

    @DatabaseField(columnName = "desc")
    private String desc;

    @DatabaseField(columnName = "size")
    private long size;

    /**
     * Text of the form "WxH", such as "800x2400", read by parseDimension.
     */
    @DatabaseField(columnName = "dimension")
    private String dimension;

    @DatabaseField(columnName = "digest")
    private String digest;

    /**
     * Checked for "gif" in any letter case to choose the whole picture over a thumbnail.
     */
    @DatabaseField(columnName = "mime_type")
    private String mime_type;

    @DatabaseField(columnName = "category")
    private String category;

    @DatabaseField(columnName = "work_not_seen")
    private boolean work_not_seen;

    @DatabaseField(columnName = "status")
    private String status;

    @DatabaseField(columnName = "review_date")
    private long review_date;

    @DatabaseField(columnName = "mod_date")
    private long mod_date;

    @DatabaseField(columnName = "create_date")
    private long create_date;

    @DatabaseField(columnName = "likes")
    private int likes;

    @DatabaseField(columnName = "dislikes")
    private int dislikes;

    @DatabaseField(columnName = "comments")
    private int comments;

    @DatabaseField(columnName = "home_tag")
    private int home_tag;

    /**
     * No getter; it is read only when stored in the table or written to the parcel.
     */
    @DatabaseField(columnName = "seq_num")
    private int seq_num;

    @DatabaseField(columnName = "has_active")
    private boolean has_active;

    /**
     * Local only: -1 until the current user's vote is known (see UserLikeInfo).
     */
    private int likeStatus = UserLikeInfo.STATUS_UNKNOWN;

    /**
     * Local only: "file://..." of a picture being uploaded.
     */
    private String filePath;

    /**
     * Local only: the image URL the lists show, set by getRatioAndSetThumUrl.
     */
    private String resUrl;

    /**
     * The no-argument constructor that ORMLite needs; CREATOR also uses it before filling the
     * fields.
     */
    public Post() {
    }

    /**
     * A Post is already a Post, so this returns itself without copying.
     */
    @Override
    public Post parseToPost() {
        return this;
    }

    public String getId() {
        return id;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getDimension() {
        return dimension;
    }

    public void setDimension(String dimension) {
        this.dimension = dimension;
    }

    public String getDigest() {
        return digest;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public String getMime_type() {
        return mime_type;
    }

    public void setMime_type(String mime_type) {
        this.mime_type = mime_type;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public boolean isWork_not_seen() {
        return work_not_seen;
    }

    public void setWork_not_seen(boolean work_not_seen) {
        this.work_not_seen = work_not_seen;
    }

    public String getStatus() {
        return status;
    }

    public long getReview_date() {
        return review_date;
    }

    public long getMod_date() {
        return mod_date;
    }

    public long getCreateDate() {
        return create_date;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public int getDislikes() {
        return dislikes;
    }

    public void setDislikes(int dislikes) {
        this.dislikes = dislikes;
    }

    public int getHomeTag() {
        return home_tag;
    }

    public void setHomeTag(int homeTag) {
        this.home_tag = homeTag;
    }

    public void setSeqNum(int seqNum) {
        this.seq_num = seqNum;
    }

    public boolean hasActive() {
        return has_active;
    }

    public void setHasActive(boolean hasActive) {
        this.has_active = hasActive;
    }

    public int getLikeStatus() {
        return likeStatus;
    }

    public void setLikeStatus(int likeStatus) {
        this.likeStatus = likeStatus;
    }

    public void setUserLikeInfo(UserLikeInfo info) {
        // Overwrites likeStatus with the vote from info, which must not be null.
        this.likeStatus = info.getLikeStatus();
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getResUrl() {
        return resUrl;
    }

    public String getDwUrl() {
        // Built from id on every call; resUrl holds it only for a gif.
        return RequestClient.getPostDWUrl(id).toString();
    }

    /**
     * Sets resUrl (the whole picture for a gif, so it can play; else a thumbnail of the post's
     * dimension) and returns width / height, 1 when the dimension is unknown.
     */
    public float getRatioAndSetThumUrl() {
        if (mime_type != null && mime_type.toLowerCase().contains("gif")) {
            resUrl = getDwUrl();
        } else {
            // Passes the dimension as stored, even when it is null or cannot be parsed.
            resUrl = RequestClient.getPostThumUrl(id, dimension).toString();
        }
        int[] size = parseDimension();
        // The cast makes this float division; for example, "800x2400" gives 800 / 2400, about
        // 0.333.
        return size == null ? 1f : (float) size[0] / size[1];
    }

    public boolean isLongPicture() {
        int[] size = parseDimension();
        // For example, 800x2400 gives 2400 >= 2400, so true, while 800x2399 gives false. An
        // unknown dimension is never long.
        return size != null && size[1] >= size[0] * LONG_PICTURE_RATIO;
    }

    /**
     * The label under a post, e.g. "12 赞 · 3 评论".
     */
    public String getPraiseAndComments() {
        // Likes and comments fill the resource's two arguments in that order.
        return BaseInfoManager.getInstance().getContext().getString(R.string.praise_and_comments, likes, comments);
    }

    /**
     * "WxH" to {W, H}; null when absent or not positive.
     */
    private int[] parseDimension() {
        if (dimension == null) {
            return null;
        }
        // Splits on lowercase x only, so "800X600" yields one part and fails at parts[1].
        String[] parts = dimension.split("x");
        try {
            int width = Integer.parseInt(parts[0].trim());
            int height = Integer.parseInt(parts[1].trim());
            // Zero or negative sizes count as unknown, which also keeps getRatioAndSetThumUrl from
            // dividing by zero.
            return width > 0 && height > 0 ? new int[]{width, height} : null;
        } catch (RuntimeException e) {
            // Reached on a NumberFormatException for non-numeric text or an
            // ArrayIndexOutOfBoundsException for a missing height.
            return null;
        }
    }

    @Override
    public int describeContents() {
        // Zero because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(user_id);
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeLong(size);
        dest.writeString(dimension);
        dest.writeString(digest);
        dest.writeString(mime_type);
        dest.writeString(category);
        // Booleans are written as 1 or 0 ints, and createFromParcel turns them back with == 1.
        dest.writeInt(work_not_seen ? 1 : 0);
        dest.writeString(status);
        dest.writeLong(review_date);
        dest.writeLong(mod_date);
        dest.writeLong(create_date);
        dest.writeInt(likes);
        dest.writeInt(dislikes);
        dest.writeInt(comments);
        dest.writeInt(home_tag);
        dest.writeInt(seq_num);
        dest.writeInt(has_active ? 1 : 0);
        // The local fields are parcelled too, so a post passed on keeps its vote, upload path and
        // display URL.
        dest.writeInt(likeStatus);
        dest.writeString(filePath);
        dest.writeString(resUrl);
    }

    /**
     * Android requires a public static field named CREATOR to rebuild a Post from a parcel.
     */
    public static final Parcelable.Creator<Post> CREATOR = new Parcelable.Creator<Post>() {

        @Override
        public Post createFromParcel(Parcel in) {
            // Fields are read in exactly writeToParcel's order. A field added to one must be added
            // to the other at the same place, or every later value is misread.
            Post post = new Post();
            post.id = in.readString();
            post.user_id = in.readString();
            post.title = in.readString();
            post.desc = in.readString();
            post.size = in.readLong();
            post.dimension = in.readString();
            post.digest = in.readString();
            post.mime_type = in.readString();
            post.category = in.readString();
            post.work_not_seen = in.readInt() == 1;
            post.status = in.readString();
            post.review_date = in.readLong();
            post.mod_date = in.readLong();
            post.create_date = in.readLong();
            post.likes = in.readInt();
            post.dislikes = in.readInt();
            post.comments = in.readInt();
            post.home_tag = in.readInt();
            post.seq_num = in.readInt();
            post.has_active = in.readInt() == 1;
            post.likeStatus = in.readInt();
            post.filePath = in.readString();
            post.resUrl = in.readString();
            return post;
        }

        @Override
        public Post[] newArray(int size) {
            // Parcelable.Creator requires this for arrays; the elements start as null.
            return new Post[size];
        }
    };

}
