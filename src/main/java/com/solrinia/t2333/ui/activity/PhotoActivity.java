package com.solrinia.t2333.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.solrinia.t2333.R;
import com.solrinia.t2333.ui.fragment.CommitPostFragment;
import com.solrinia.t2333.utils.PhotoUtils;

public class PhotoActivity extends AppBaseActivity {
	private String camera_path = null;
	/**
	 * paraCode selects 100 edit the image at paraPath, 101 pick from album, 102 take a photo.
	 */
	public static void startMe(Activity activity, int paraCode, String paraPath, boolean isDontSeeInWork, String categoryId) {
		Intent intent = new Intent(activity, PhotoActivity.class);
		intent.putExtra("code", paraCode);
		intent.putExtra("path", paraPath);
		intent.putExtra("dont_see_in_work", isDontSeeInWork);
		intent.putExtra("category_id", categoryId);
		activity.startActivity(intent);
	}

	private boolean mIsDontSeeInWork;
	private String mCategoryId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_empty);
		Intent i = getIntent();
		mIsDontSeeInWork = i.getBooleanExtra("dont_see_in_work", false);
		mCategoryId = i.getStringExtra("category_id");
		// A missing code falls back to the album; any other code leaves the empty layout showing.
		int code = i.getIntExtra("code", 101);

		// Made again (e.g. turned): the picker or the commit screen is already there.
		if (savedInstanceState != null) {
			camera_path = savedInstanceState.getString("camera_path");
		} else if (code == 102) {
			// 拍照
			camera_path = PhotoUtils.getImageFromCamera(this);
		} else if (code == 101) {
			// 相册
			PhotoUtils.getImageFromAlbum(this);
		} else if (code == 100) {
			// 编辑
			String img_path = i.getStringExtra("path");
			ShowCommit(img_path);
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("camera_path", camera_path);
	}

	@Override
	protected int getContentResId() {
		return R.id.fragment_content;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String ImagePath;
		// 101 and 102 are the request codes for album and camera; a cancelled pick finishes the
		// activity, since it shows nothing else.
		switch (requestCode) {
		case 101:
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				ImagePath = PhotoUtils.getImagePath(uri, this);
				Log.e("AAAAAA", "requestCode:" + requestCode + ";ImagePath:"
						+ ImagePath);
				ShowCommit(ImagePath);
			} else {
				finish();
			}
			break;
		case 102:
			if (resultCode == RESULT_OK) {
				// With no stored path the result is ignored and the activity stays open.
				if (camera_path != null) {
					ShowCommit(camera_path);
					Log.e("AAAAAA", "requestCode:" + requestCode
							+ ";ImagePath:" + camera_path);
				}
			} else {
				finish();
			}
			break;
		}

	}


	private void ShowCommit(String img_path) {
		getLocalFragmentManager().addFirstFragment(
				CommitPostFragment.newInstance(img_path, mIsDontSeeInWork, mCategoryId));

	}

}
