/*
 * Records one user's activity on one post and persists it as a row of the user_activity table.
 * Activity can arrive as a list of action words in acts or as four stored booleans. The isI*
 * methods prefer the list when it is non-empty, and init copies the post's id and dates and then
 * freezes the list-derived answers into the booleans so they survive storage. The same object
 * travels between Android components as a Parcelable, and it hands its post back to callers
 * through parseToPost.
 */
package com.solrinia.t2333.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.solrinia.t2333.utils.ListUtils;

import java.util.List;

@DatabaseTable(tableName = "user_activity")
public class UserActive implements Parcelable, IPostWrapperData {

	@DatabaseField(columnName = "id", id = true)
	private String id;

	@DatabaseField(columnName = "user_id")
	private String user_id;

	@DatabaseField(columnName = "mod_date")
	private long mod_date;

	@DatabaseField(columnName = "create_date")
	private long create_date;

	/**
	 * Has no column mapping, so a row loaded from the database has no acts and the isI* methods
	 * fall back to the stored boolean columns.
	 */
	private List<String> acts;

	@DatabaseField(columnName = "shared")
	private boolean iShared;

	@DatabaseField(columnName = "commented")
	private boolean iCommented;

	@DatabaseField(columnName = "liked")
	private boolean iLiked;

	@DatabaseField(columnName = "uploaded")
	private boolean iUploaded;

	/**
	 * A foreign reference keyed by the post's id. The auto-refresh setting makes ORMLite load the
	 * full Post when the activity row is read, instead of only its id.
	 */
	@DatabaseField(canBeNull = true, foreign = true, columnName = "post", foreignColumnName = "id", foreignAutoRefresh = true)
	private Post post;

	public List<String> getActs() {
		return acts;
	}

	public void setActs(List<String> act) {
		this.acts = act;
	}

	public Post getPost() {
		return post;
	}

	public void setPost(Post post) {
		this.post = post;
	}

	/**
	 * Call this after acts and post are set. The row id becomes the post id, so there is one
	 * activity row per post. The four setter calls write the current isI* results into the
	 * persisted booleans, which keeps the answers once acts is gone.
	 */
	public void init(String uid) {
		if (getPost() != null) {
			setId(getPost().getId());
			setModDate(getPost().getMod_date());
			setCreateDate(getPost().getCreateDate());
			getPost().setHasActive(true);
		}

		setUser_id(uid);
		setiCommented(isICommented());
		setiLiked(isILiked());
		setiShared(isIShared());
		setiUploaded(isIUploaded());
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public long getModDate() {
		return mod_date;
	}

	public void setModDate(long mod_date) {
		this.mod_date = mod_date;
	}

	public long getCreateDate() {
		return create_date;
	}

	public void setCreateDate(long create_date) {
		this.create_date = create_date;
	}

	/**
	 * The acts list decides when it is non-empty. For example, with acts ["like"] this returns
	 * false even if the stored iShared flag is true, and isILiked returns true.
	 */
	public boolean isIShared() {
		return ListUtils.isEmpty(getActs()) ? iShared() : getActs().contains(
				"share");
	}

	public boolean isICommented() {
		return ListUtils.isEmpty(getActs()) ? iCommented()
				: getActs().contains("comment");
	}

	public boolean isILiked() {
		return ListUtils.isEmpty(getActs()) ? iLiked()
				: getActs().contains("like");
	}

	public boolean isIUploaded() {
		return ListUtils.isEmpty(getActs()) ? iUploaded()
				: getActs().contains("upload");
	}

	public boolean iShared() {
		return iShared;
	}

	public boolean iCommented() {
		return iCommented;
	}

	public boolean iLiked() {
		return iLiked;
	}

	public boolean iUploaded() {
		return iUploaded;
	}

	public void setiShared(boolean iShared) {
		this.iShared = iShared;
	}

	public void setiCommented(boolean iCommented) {
		this.iCommented = iCommented;
	}

	public void setiLiked(boolean iLiked) {
		this.iLiked = iLiked;
	}

	public void setiUploaded(boolean iUploaded) {
		this.iUploaded = iUploaded;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		// The write order here (flag array, user_id, id, acts, post) must match the read order in
		// createFromParcel. mod_date and create_date are not written, so a copy read back holds 0
		// for both.
		dest.writeBooleanArray(new boolean[] { iLiked, iCommented, iShared,
				iUploaded });
		dest.writeString(user_id);
		dest.writeString(id);
		dest.writeStringList(acts);
		dest.writeParcelable(post, flags);
	}

	public static final Parcelable.Creator<UserActive> CREATOR = new Parcelable.Creator<UserActive>() {

		@Override
		public UserActive createFromParcel(Parcel in) {
			UserActive active = new UserActive();
			// The length 4 must equal the length of the array written in writeToParcel, because
			// readBooleanArray fills a caller-sized array.
			boolean[] flags = new boolean[4];
			in.readBooleanArray(flags);
			active.iLiked = flags[0];
			active.iCommented = flags[1];
			active.iShared = flags[2];
			active.iUploaded = flags[3];
			active.user_id = in.readString();
			active.id = in.readString();
			active.acts = in.createStringArrayList();
			active.post = in.readParcelable(Post.class.getClassLoader());
			return active;
		}

		@Override
		public UserActive[] newArray(int size) {
			return new UserActive[size];
		}
	};

	@Override
	public Post parseToPost() {
		return post;
	}

}
