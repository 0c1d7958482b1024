/*
 * Binds a list of post wrappers to list rows, turning each wrapper into a Post through parseToPost
 * when its row is bound. getView reuses rows through a PostViewHolder kept as the view's tag.
 * bindData fills the text, wires the operation view's delete and sound callbacks, and picks
 * between a local file image and a remote image. A remote image may be hidden behind a reveal
 * badge or covered by a GIF play badge. Images load through Fresco with a progress drawable whose
 * level gates the GIF play tap, and reveals are shared across holders in an id-keyed map.
 */
package com.solrinia.t2333.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.solrinia.t2333.R;
import com.solrinia.t2333.application.AppPreference;
import com.solrinia.t2333.bean.IPostWrapperData;
import com.solrinia.t2333.bean.Post;
import com.solrinia.t2333.manager.UserManager;
import com.solrinia.t2333.ui.activity.BrowserActivity;
import com.solrinia.t2333.ui.activity.DetailInfoActivity;
import com.solrinia.t2333.ui.activity.LoginActivity;
import com.solrinia.t2333.utils.Constants;
import com.solrinia.t2333.widget.OperationView;
import com.solrinia.t2333.widget.PopWindows_Report;
import com.solrinia.t2333.widget.RippleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class PostListAdapter<T extends IPostWrapperData> extends BaseAdapter {
	protected Context mContext;
	protected List<T> mData;
	/**
	 * When true, updateImage shows every image whatever its hidden flag; only rows bound
	 * afterwards change, since setSeeAllAnyway does not refresh the list.
	 */
	private boolean mIsSeeAllAnyway;
	/**
	 * Keyed by post id, so a revealed post stays revealed, and only it, after setPostList or a
	 * deletion shifts later rows.
	 */
	@SuppressLint("UseSparseArrays")
	private HashMap<String,Boolean> mSafeForWorkList = new HashMap<String, Boolean>();
	/**
	 * Sound ids from SoundPool.load, used by PlaySound to choose the like or unlike sound.
	 */
	private int mLikeMusic;
	private int mUnLikeMusic;
	private SoundPool mSoundPool;

	public PostListAdapter(Context context, List<T> msgList) {
		this.mContext = context;
		this.mData = msgList;
		// With at most one stream, a sound started while another plays takes the place of the
		// older one.
		mSoundPool = new SoundPool(1,AudioManager.STREAM_SYSTEM,10);
		mLikeMusic = mSoundPool.load(mContext, R.raw.like, 1);
		mUnLikeMusic = mSoundPool.load(mContext, R.raw.unlike, 1);
	}

	public void setPostList(List<T> data) {
		// Only the reference is stored, so deletions made in onDelete act on the caller's list
		// object.
		this.mData = data;
		notifyDataSetChanged();
	}

	public void setSeeAllAnyway(boolean isSeeAllAnyway) {
		this.mIsSeeAllAnyway = isSeeAllAnyway;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PostViewHolder holder;
		if (convertView == null) {

			LayoutInflater layoutInflater = LayoutInflater.from(mContext);
			// With a null parent, the root layout parameters in the item layout are not applied.
			convertView = layoutInflater.inflate(getItemLayoutId(), null);
			holder = createViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (PostViewHolder) convertView.getTag();
		}
		// Runs on every call because a recycled row still holds the previous post's text, image
		// and listeners.
		holder.bindData(getItem(position), position);
		return convertView;
	}

	/**
	 * getView casts the tag back to PostViewHolder, so an override must return that type or a
	 * subclass.
	 */
	protected PostViewHolder createViewHolder(View itemView) {
		return new PostViewHolder(itemView);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, but getItem still needs a non-null list and an index below
		// getCount.
		return mData != null ? mData.size() : 0;
	}

	@Override
	public T getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when an item is removed.
		return position;
	}

	/**
	 * goBrowserAty pairs this list with the row position as the start index, so the index only
	 * matches if this list follows adapter order.
	 */
	protected abstract ArrayList<Post> parseToPostList();

	protected abstract int getItemLayoutId();

	protected void PlaySound(boolean isLike){
		if(isLike){
			// Full volume on both channels, priority 0, no loop, normal rate.
			mSoundPool.play(mLikeMusic, 1.0f, 1.0f, 0, 0, 1.0f);
		}else{
			mSoundPool.play(mUnLikeMusic, 1.0f, 1.0f, 0, 0, 1.0f);
		}
	}

	/**
	 * One per row view; it keeps the post and position it last bound so the click handlers act on
	 * the current content, not on whatever the row first showed.
	 */
	protected class PostViewHolder implements View.OnClickListener, RippleView.OnRippleCompleteListener
	{
		TextView tv_content;
		SimpleDraweeView img;
		ImageView img_nsfw;
		OperationView opView;
		ImageView img_gif;
		FrameLayout fl;
		LinearLayout ll_showfull;
		RippleView rippleView;
		/**
		 * Set only by CustomProgressBar and reset in showImage; the GIF badge tap does nothing
		 * until it is true.
		 */
		private boolean isLoadComplete = false;
		

		private int mBindPosition;
		private Post mBindPost;

		public PostViewHolder(View itemView){
			this.tv_content = (TextView)itemView.findViewById(R.id.item_home_tvcontent);
			this.img = (SimpleDraweeView)itemView.findViewById(R.id.item_home_simpledv);
			this.img_nsfw = (ImageView)itemView.findViewById(R.id.item_home_imgnsfw);
			this.opView = (OperationView)itemView.findViewById(R.id.item_home_opView);
			this.img_gif = (ImageView)itemView.findViewById(R.id.item_home_imggif);
			this.fl = (FrameLayout) itemView.findViewById(R.id.item_home_fldv);
			this.ll_showfull = (LinearLayout) itemView.findViewById(R.id.item_home_llshowfull);
			this.rippleView = (RippleView) itemView.findViewById(R.id.item_img_ripple);
		}

		protected void bindData(final T postWrapperData, int position)
		{
			// When the post is null the row keeps everything from its previous bind, including the
			// stored post and position.
			Post post = postWrapperData.parseToPost();
			if(post != null)
			{
				mBindPosition = position;
				mBindPost = post;
				tv_content.setText(post.getDesc() + "");
				opView.setmPost(post);
				opView.setmDeletePostListener(new PopWindows_Report.OnDeleteEvent<Post>() {

					@Override
					public void onDelete(Post deletedPost) {
						// Removes the item of the deleted post, which the row may no longer show,
						// then refreshes. Every later row moves up one position.
						for (T data : mData) {
							Post deleted = data.parseToPost();
							// Items whose parseToPost returns null are skipped, and deletedPost
							// must have a non-null id.
							if (deleted != null && deletedPost.getId().equals(deleted.getId())) {
								mData.remove(data);
								// Leaving right after the removal stops the for-each iterator from
								// advancing over the changed list, which would throw
								// ConcurrentModificationException.
								break;
							}
						}
						notifyDataSetChanged();

					}
				});

				opView.setPlaySoundListener(new OperationView.OnPlaySoundListener(){

					@Override
					public void onPlaySound(boolean isLike) {
						 PlaySound(isLike);						
					}
				});
				tv_content.setText(post.getDesc());
				tv_content.setOnClickListener(this);
				img_nsfw.setOnClickListener(this);
				fl.setOnClickListener(this);
				img_gif.setOnClickListener(this);
				// Set before loading so the row's height follows the ratio before the image
				// arrives.
				img.setAspectRatio(post.getRatioAndSetThumUrl());
				// A local file is shown as is: no hidden check, no badges, and no tap or ripple
				// that opens the browser.
				if(!TextUtils.isEmpty(post.getFilePath()))
				{
					updateNewImage(post);
					img.setOnClickListener(null);
					rippleView.setOnRippleCompleteListener(null);
				}else{
                    // The browser opens only from the ripple's onComplete, so it starts after the
                    // ripple animation.
                    img.setOnClickListener(this);
                    rippleView.setOnRippleCompleteListener(this);
                    updateImage(post);
                }
			}

		}

		private void updateNewImage(Post post)
		{
			img.setVisibility(View.VISIBLE);
			img_nsfw.setVisibility(View.GONE);
			img_gif.setVisibility(View.GONE);
			ll_showfull.setVisibility(View.GONE);
			showImage(post.getFilePath());
		}
		
		public void showImage(String url)
		{
			Uri uri = Uri.parse(url);
			// A new hierarchy and controller are built on every bind, so the progress drawable and
			// load listener always belong to this holder; the previous image's state is dropped.
			isLoadComplete = false;
			mAnimatable = null;
			GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(mContext.getResources());
			GenericDraweeHierarchy hierarchy = builder.setProgressBarImage(new CustomProgressBar())
					.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
					.build();
			// Tap to retry lets a failed load start again when tapped; the listener keeps the
			// animatable once the final image is set.
			DraweeController controller = Fresco.newDraweeControllerBuilder()
					.setUri(uri)
					.setTapToRetryEnabled(true)
					.setControllerListener(listener)
					.build();
			img.setHierarchy(hierarchy);
			img.setController(controller);
		}

		private void updateImage(Post post)
		{
			// GIFs get the play badge only when auto-play is off, since otherwise the listener
			// starts them. getMime_type must not return null.
			if(post.getMime_type().toLowerCase().contains("gif") && !AppPreference.PLAY_GIF_3G.get())
			{
				img_gif.setVisibility(View.VISIBLE);
			}
			else{
				img_gif.setVisibility(View.GONE);
			}
			if(post.isLongPicture()){
				ll_showfull.setVisibility(View.VISIBLE);
			}else{
				ll_showfull.setVisibility(View.GONE);
			}

			// Runs after the badge and long-picture settings so it can hide them. The image stays
			// hidden unless the post is marked safe, see-all is on, this post was revealed, or
			// the show-all setting is enabled.
			if(post.isWork_not_seen()  && !mIsSeeAllAnyway && !mSafeForWorkList.containsKey(post.getId()) && !AppPreference.SHOW_WORK_SAFE.get()){
				img.setVisibility(View.GONE);
				img_gif.setVisibility(View.GONE);
				ll_showfull.setVisibility(View.GONE);
				img_nsfw.setVisibility(View.VISIBLE);
			}else{
				img.setVisibility(View.VISIBLE);
				img_nsfw.setVisibility(View.GONE);
			}

			// The image loads even for a hidden post, so a reveal only changes visibility and
			// needs no new request.
			if(!Constants.isEmpty(post.getResUrl())){
                showImage(post.getResUrl());
			}
		}

		/**
		 * A field of each holder, so it writes to that holder's mAnimatable; a still image passes
		 * a null animatable and leaves the null set in showImage.
		 */
		ControllerListener listener = new BaseControllerListener<ImageInfo>() {
			@Override
			public void onFinalImageSet(
					String id,
					@Nullable ImageInfo imageInfo,
					@Nullable Animatable animatable) {
				if (animatable != null) {
					mAnimatable = animatable;
					// With auto-play off, the animation waits for the GIF badge tap in onClick.
					if(AppPreference.PLAY_GIF_3G.get()){
						animatable.start();
					}
				}
			}
		};

		private Animatable mAnimatable;

		@Override
		public void onClick(View v) {
			if(v == img)
			{
			}else if(v == img_nsfw)
			{
				// Revealing needs a logged-in user; otherwise the login screen opens and the badge
				// stays.
				if(!UserManager.getInstance().hasLogin())
				{
					Intent intent = new Intent();
					intent.setClass(mContext, LoginActivity.class);
					mContext.startActivity(intent);
				}
				else{
					// Applies the same badge rules as updateImage, then records the post so
					// later binds stay revealed.
					img.setVisibility(View.VISIBLE);
					img_nsfw.setVisibility(View.GONE);
					if(mBindPost.isLongPicture()){
						ll_showfull.setVisibility(View.VISIBLE);
					}
					else
						ll_showfull.setVisibility(View.GONE);
					if(mBindPost.getMime_type().toLowerCase().contains("gif") && !AppPreference.PLAY_GIF_3G.get())
						img_gif.setVisibility(View.VISIBLE);
					else
						img_gif.setVisibility(View.GONE);
					// Keyed by id, so later binds of the same post in any row stay revealed;
					// entries are only ever added.
					mSafeForWorkList.put(mBindPost.getId(), true);
				}
			}
			else if(v == img_gif){
				// A tap before the load completes is ignored and the badge stays, so it can be
				// tapped again.
				if(isLoadComplete){
					if(mAnimatable != null)
						mAnimatable.start();
					v.setVisibility(View.GONE);	
				}
			}else if(v == tv_content)
			{
				// mContext is cast, so this adapter must be built with an Activity.
				DetailInfoActivity.startMe((Activity) mContext, mBindPost.getId());
			}

		}

		private void goBrowserAty()
		{
			Intent intent = new Intent();
			intent.setClass(mContext, BrowserActivity.class);
			Bundle bundleObject = new Bundle();
			// The browser screen reads the list under "plist" and the start position under
			// "index".
			bundleObject.putParcelableArrayList("plist", parseToPostList());
			bundleObject.putInt("index", mBindPosition);
			intent.putExtras(bundleObject);
			mContext.startActivity(intent);
		}

		@Override
		public void onComplete(RippleView rippleView) {
			goBrowserAty();
		}
		
		// Tracks whether the image has fully loaded (drawable level 10000 is the maximum)
	    class CustomProgressBar extends ProgressBarDrawable{

			@Override
			protected boolean onLevelChange(int level) {
				// Any lower level, such as during a retry, marks the load incomplete again.
				if(level == 10000)
					isLoadComplete = true;
				else
					isLoadComplete = false;
				return super.onLevelChange(level);
			}			
		}

	}
}
