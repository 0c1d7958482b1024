/*
 * Shows a bottom popup for choosing a photo to upload, with camera, album and cancel entries and a
 * horizontal strip of the newest JPEG files from the device camera folder. The constructor builds
 * the window and starts a background scan, and the scan's result feeds both the strip's adapter
 * and mFileList, so a strip position indexes that list. Camera, album and thumbnail taps each open
 * PhotoActivity with a pick code and the values stored by setInitData, then close the window. show
 * dims the activity while the window is open and the dismiss listener undoes it; a user who is not
 * logged in is sent to LoginActivity instead.
 */
package com.solrinia.t2333.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solrinia.t2333.R;
import com.solrinia.t2333.manager.UserManager;
import com.solrinia.t2333.ui.activity.LoginActivity;
import com.solrinia.t2333.ui.activity.PhotoActivity;
import com.solrinia.t2333.ui.adapter.HSViewAdapter;
import com.solrinia.t2333.utils.MediaUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PopWindows_Upload implements View.OnClickListener {

	private Activity mActivity;

	private PopupWindow mPopupWindow_upload;

	private LinearLayout ll_camera, ll_album;

	private TextView tv_cancel;

	private HSViewAdapter hs_Adapter;

	private MyHorizontalScrollView mHorizontalScrollView;

	private List<File> mFileList;
	
	//在工作中不显示
	private boolean mIsNotSeeInWork;
	
	private String mCategoryId;

	/**
	 * The window is inflated and the file scan starts here, so the strip may fill in after the
	 * popup is already on screen.
	 */
	public PopWindows_Upload(Activity activity) {

		mActivity = activity;

		InitpopWindows();
	}
	
	/**
	 * These two values are only read when PhotoActivity is started, so they must be set before the
	 * user taps an entry; until then they hold false and null.
	 */
	public void setInitData(boolean isDontSeeInWork, String categoryId){
        this.mIsNotSeeInWork = isDontSeeInWork;
        this.mCategoryId = categoryId;
	}

	private void InitpopWindows() {

		View view = mActivity.getLayoutInflater().inflate(R.layout.popwindow_upload, null);

		// Passing true makes the window focusable, so it takes key events such as back while it is
		// shown.
		mPopupWindow_upload = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

		tv_cancel = (TextView) view.findViewById(R.id.pop_upload_tvcancel);
		tv_cancel.setOnClickListener(this);

		ll_camera = (LinearLayout) view.findViewById(R.id.pop_upload_llcamera);
		ll_camera.setOnClickListener(this);

		ll_album = (LinearLayout) view.findViewById(R.id.pop_upload_llalbum);
		ll_album.setOnClickListener(this);

		mHorizontalScrollView = (MyHorizontalScrollView) view.findViewById(R.id.pop_upload_hs);

		new getFileListTask().execute();

		mHorizontalScrollView.setOnItemClickListener(new MyHorizontalScrollView.OnItemClickListener() {

			@Override
			public void onClick(View view, int position) {

				// Positions match mFileList because the strip was filled from the same list the
				// task stored there; 100 is the pick code used for a thumbnail tap.
				gotoPhotoActivity(100, mFileList.get(position).getAbsolutePath());
			}
		});

		// 需要设置一下此参数，点击外边可消失
		mPopupWindow_upload.setAnimationStyle(R.style.popup_window_style);
		mPopupWindow_upload.setTouchable(true);
		mPopupWindow_upload.setOutsideTouchable(true);
		mPopupWindow_upload.setBackgroundDrawable(new PaintDrawable());
		// 设置点击窗口外边窗口消失

		mPopupWindow_upload.setOnDismissListener(new PopupWindow.OnDismissListener() {

			// 在dismiss中恢复透明度
			public void onDismiss() {

				// Undoes the 0.7 alpha set in show, whether the window closed by a selection, by
				// cancel or by a tap outside it.
				WindowManager.LayoutParams params = mActivity.getWindow().getAttributes();

				params.alpha = 1f;

				mActivity.getWindow().setAttributes(params);

			}
		});
	}
	/**
	 * 跳转到照片选择界面
	 */
	private void gotoPhotoActivity(int pickType) {
		// No image path is passed, so PhotoActivity receives only the pick code (101 for album,
		// 102 for camera).
		PhotoActivity.startMe(mActivity, pickType, null, mIsNotSeeInWork,mCategoryId);

		if (null != mPopupWindow_upload) {
			mPopupWindow_upload.dismiss();

		}

	}
	/**
	 * 跳转到照片编辑界面
	 * 
	 * @param imgPath
	 */
	private void gotoPhotoActivity(int pickType, String imgPath) {
		PhotoActivity.startMe(mActivity, pickType, imgPath, mIsNotSeeInWork,mCategoryId);

		dismiss();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.pop_upload_llcamera:

			gotoPhotoActivity(102);
			break;
		case R.id.pop_upload_llalbum:

			gotoPhotoActivity(101);
			break;
		case R.id.pop_upload_tvcancel:

			dismiss();
			break;

		default:
			break;
		}
	}

	public class getFileListTask extends AsyncTask<Void, Void, List<File>> {

		@Override
		protected List<File> doInBackground(Void... params) {
			return getAlbumFileList();
		}

		@Override
		protected void onPostExecute(List<File> result) {

			super.onPostExecute(result);

			try {

				// Runs on the UI thread after the scan, which is why the view can be touched here.
				mFileList = result;

				hs_Adapter = new HSViewAdapter(mActivity, result);

				mHorizontalScrollView.initDatas(hs_Adapter);

			} catch (Exception e) {

				e.printStackTrace();
			}

		}
	}

	/**
	 * The dimming is applied only on the logged-in path, so the dismiss listener's restore always
	 * has a matching dim.
	 */
	public void show(View view) {

		if (UserManager.getInstance().hasLogin()) {
			// 设置背景颜色变暗
			WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
			lp.alpha = 0.7f;
			mActivity.getWindow().setAttributes(lp);
			mPopupWindow_upload.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		} else {

			showLoginActivity();

		}
	}

	public void dismiss() {

		if (null != mPopupWindow_upload) {

			mPopupWindow_upload.dismiss();
		}

	}

	private void showLoginActivity() {

		Intent intent = new Intent();
		intent.setClass(mActivity, LoginActivity.class);
		mActivity.startActivity(intent);

	}

	// 过滤器，只保留.jpg或者.jpeg结尾的文件
	FileFilter filefilter = new FileFilter() {

		public boolean accept(File pathname) {

			// Lowercasing first lets "IMG.JPG" and "a.Jpeg" pass, while "b.png" is rejected.
			String name = pathname.getName().toLowerCase();

			if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {

				return true;
			}

			return false;
		}
	};

	/**
	 * 获取相册中文件列表
	 */
	private List<File> getAlbumFileList() {
		// Looks first in DCIM/Camera and falls back to the DCIM root when that folder is missing.
		String sfileDir = MediaUtil.getDCIMDir() + File.separator + "Camera";
		File file = new File(sfileDir);

		File[] fileList = null;
		if (file.exists()) {
			// 如果目录存在，则从从目录中获取
			fileList = file.listFiles(filefilter);
		} else {
			// 如果目录不存在，则从DCIM目录下获取
			file = new File(MediaUtil.getDCIMDir());
			fileList = file.listFiles(filefilter);

		}

		// 目录不可读或不存在时返回空列表
		if (fileList == null) {
			// listFiles returns null when the path is not a readable directory, and the empty
			// array keeps the sort and the adapter working with zero items.
			fileList = new File[0];
		}

		// Arrays.asList gives a fixed-size list over the array, which Collections.sort can reorder
		// in place.
		List<File> files = Arrays.asList(fileList);
		// 按时间排序，由大到小。
		Collections.sort(files, new Comparator<File>() {

			public int compare(File lhs, File rhs) {
				long compareMills = lhs.lastModified() - rhs.lastModified();

				// Orders newest first: with lhs at 2000 ms and rhs at 1000 ms the difference is
				// 1000, so -1 is returned and lhs sorts ahead.
				return compareMills > 0 ? -1 : (compareMills == 0 ? 0 : 1);
			}
		});

		return files;
	}
}
