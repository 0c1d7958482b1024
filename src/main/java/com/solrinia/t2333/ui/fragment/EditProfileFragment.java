/*
 * Lets the signed-in user change their nickname, description and avatar, starting from the
 * UserInfo that UserManager holds. The nickname and description dialogs only change the text shown
 * in the item views. Nothing is sent until a title-bar button calls checkUserInfo, which posts an
 * update only when a value differs; mInfoListener then stores the new values and leaves the
 * screen. The avatar path runs from a bottom popup to the camera or album, back through
 * onActivityResult into editAvatar. The server's answer in onResponse either starts a file upload,
 * handled by mUploadListener, or on "pending" only refreshes the picture. After a successful
 * change, the user's cached thumbnails are evicted from Fresco and an ACTION_UPDATE_USER_INFO
 * EventCommand is posted on EventBus.
 */
package com.solrinia.t2333.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solrinia.authlogin.utils.LogUtil;
import com.solrinia.core.BaseInfoManager;
import com.solrinia.core.ThreadPoolManager;
import com.solrinia.core.http.IProgressListener;
import com.solrinia.core.http.RequestListener;
import com.solrinia.core.utils.LogUtils;
import com.solrinia.t2333.R;
import com.solrinia.t2333.application.MyApplication;
import com.solrinia.t2333.bean.EventCommand;
import com.solrinia.t2333.bean.UploadStatus;
import com.solrinia.t2333.bean.UserInfo;
import com.solrinia.t2333.frescoUtil.FrescoUtil;
import com.solrinia.t2333.http.RequestClient;
import com.solrinia.t2333.manager.UserManager;
import com.solrinia.t2333.utils.CToast;
import com.solrinia.t2333.utils.FileUtil;
import com.solrinia.t2333.utils.InputMethodUtils;
import com.solrinia.t2333.utils.PhotoUtils;
import com.solrinia.t2333.widget.MineItemView;
import com.solrinia.t2333.widget.TitleBarView;

import de.greenrobot.event.EventBus;

import java.net.HttpURLConnection;

/**
 * Receives the avatar metadata answer itself, as RequestListener<UploadStatus>, and upload
 * progress as IProgressListener. The file upload result and the profile update result go to the
 * separate listener fields mUploadListener and mInfoListener.
 */
public class EditProfileFragment extends BaseHomeFragment implements View.OnClickListener, RequestListener<UploadStatus>,
        IProgressListener {

    private static final String TAG = "EditProfileFragment";
    /**
     * Tags handed to execute for the avatar post and the file upload. onResponse only logs the
     * tag; the handling is chosen by which listener receives the answer.
     */
    private static final String TAG_EDIT_AVATAR = "edit";
    private static final String TAG_UPLOADFILE = "upload";

    private TitleBarView mTitleBar;

    private MineItemView mAvatarView;
    private MineItemView mNickView;
    private MineItemView mDescView;

    /**
     * Built once in onInitView and reused for every avatar change. Each dismissal also hides
     * mPopupWindow_bg.
     */
    private PopupWindow mPopupWindow_upload = null;
    /**
     * Dimming view that is shown together with the upload popup.
     */
    private View mPopupWindow_bg;

    /**
     * Set when the camera is launched and read back in case 102 of onActivityResult, because that
     * case does not look at the result Intent.
     */
    private String camera_path = null;
    /**
     * Set by editAvatar and read again when the server answers "uploading", so the upload sends
     * the same file whose size and MD5 were posted.
     */
    private String mAvatarPath = null;

    /**
     * Snapshot taken at init. checkUserInfo compares the edited texts against it to decide whether
     * anything must be sent.
     */
    private UserInfo mInfo;

    @Override
    protected void onInitView(View view) {
        super.onInitView(view);

        mTitleBar = (TitleBarView) view.findViewById(R.id.edit_titlebar);
        mAvatarView = (MineItemView) view.findViewById(R.id.edit_item_avatar);
        mNickView = (MineItemView) view.findViewById(R.id.edit_item_nick_name);
        mDescView = (MineItemView) view.findViewById(R.id.edit_item_desc);
        mPopupWindow_bg = view.findViewById(R.id.popwindow_bg);
        mPopupWindow_bg.setVisibility(View.GONE);

        // maxEms limits how wide the shown text may grow. The number of characters is capped
        // separately by the LengthFilter in each dialog (20 and 200).
        mNickView.getRightText().setMaxEms(20);
        mDescView.getRightText().setMaxEms(200);

        mInfo = UserManager.getInstance().getUserInfo();

        // Seeded here, overwritten by checkUserInfo, and written to UserManager by mInfoListener
        // after a successful update.
        mNickStr = mInfo.getName();
        mDescStr = mInfo.getDesc();
        
        // A null name or description is shown as empty text.
        mNickView.setRightText(mNickStr == null ? "" : mNickStr);
        mDescView.setRightText(mDescStr == null ? "" : mDescStr);

        showAvatar();

        mTitleBar.setonLeftBtnClickListener(new TitleBarView.LeftBtnClick() {

            @Override
            public void btnClick() {
                // The popup is its own window, so it is closed before leaving the screen.
                if (mPopupWindow_upload != null) {
                    mPopupWindow_upload.dismiss();
                }

                // checkUserInfo returns true only when nothing changed. Otherwise the request is
                // sent and mInfoListener leaves on success, so a failed update keeps the user on
                // this screen.
                if (checkUserInfo()) {
                    getActivity().onBackPressed();
                }
            }
        });

        // Same save-and-leave check as the left button, but without closing the popup first.
        mTitleBar.setonRightBtnClickListener(new TitleBarView.RightBtnClick() {

            @Override
            public void btnClick() {
                if (checkUserInfo()) {
                    getActivity().onBackPressed();
                }

            }
        });
        mAvatarView.setOnClickListener(this);
        mNickView.setOnClickListener(this);
        mDescView.setOnClickListener(this);

        // Camera, album and cancel in the popup all route to this fragment's onClick.
        View v = getActivity().getLayoutInflater().inflate(R.layout.popwindow_upload, null);
        mPopupWindow_upload = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        TextView tv_cancel = (TextView) v.findViewById(R.id.pop_upload_tvcancel);
        tv_cancel.setOnClickListener(this);
        LinearLayout ll_camera = (LinearLayout) v.findViewById(R.id.pop_upload_llcamera);
        ll_camera.setOnClickListener(this);
        LinearLayout ll_album = (LinearLayout) v.findViewById(R.id.pop_upload_llalbum);
        ll_album.setOnClickListener(this);
        v.findViewById(R.id.pop_upload_hs).setVisibility(View.GONE);
        mPopupWindow_upload.setAnimationStyle(R.style.popup_window_style);
        mPopupWindow_upload.setTouchable(true);
        mPopupWindow_upload.setOutsideTouchable(true);
        // setOutsideTouchable only closes the popup on outside taps when a background drawable is
        // set, hence the empty PaintDrawable.
        mPopupWindow_upload.setBackgroundDrawable(new PaintDrawable());
        mPopupWindow_upload.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {

                // Runs on every way the popup closes: cancel, outside tap, picking a source, or
                // leaving by the title bar.
                mPopupWindow_bg.setVisibility(View.GONE);
            }
        });

    }

    private String mNickStr;
    private String mDescStr;

    /**
     * Reads the shown texts and removes every space and '@' from the nickname, not only at the
     * ends: " T om@ " becomes "TOm". The description is passed as null when it equals the stored
     * one, so a request is sent only if the cleaned nickname differs or the description changed.
     * For example, stored name "Tom" with edited name "T om" and an unchanged description returns
     * true with no network call. Otherwise the request goes out and false is returned; the
     * stripped nickname is what later reaches UserManager.
     */
    protected boolean checkUserInfo() {
           
        mNickStr = mNickView.getRightTitle();
        mDescStr = mDescView.getRightTitle();
        
        mNickStr = mNickStr.trim().replaceAll(" ", "").replaceAll("@", "");
        // an unchanged description is not sent
        String desc = mDescStr;
        if(mDescStr.equals(mInfo.getDesc())){
            desc = null;
        }
        boolean result = false;
        if (TextUtils.isEmpty(desc) && mNickStr.equals(mInfo.getName())) {
            result = true;
        } else {
            // The answer goes to mInfoListener; no tag is passed.
            RequestClient.updateUserInfo(mNickStr, desc).execute(String.class, null, mInfoListener);
        }
        return result;
    }

    private void showAvatar() {
        // The 100x100 thumbnail URL has to be among those evicted in evictAvatarCache, or the old
        // image keeps showing after a change.
        mAvatarView.setUserImg(RequestClient.getThumAvatar(mInfo.getId(), "100x100").toString());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or shot leaves the avatar unchanged; an empty resolved path is also
        // skipped.
        if (resultCode == Activity.RESULT_OK) {
            String imagePath = "";
            switch (requestCode) {
                // 从相册选取
                case 101:
                    // The album result carries the picked image as a Uri, which PhotoUtils turns
                    // into a file path.
                    Uri uri = data.getData();
                    imagePath = PhotoUtils.getImagePath(uri, getActivity());
                    if (!TextUtils.isEmpty(imagePath)) {
                        editAvatar(imagePath);
                    }
                    LogUtils.d("AAAAAA", "resultCode:" + resultCode + "；requestCode:" + requestCode + ";ImagePath:"
                            + imagePath);
                    break;
                // 拍摄
                case 102:
                    if (!TextUtils.isEmpty(camera_path)) {
                        LogUtils.d("AAAAAA", "requestCode:" + requestCode + ";ImagePath:" + camera_path);
                        editAvatar(camera_path);
                    }
                    break;

            }
        }

    }

    /**
     * Posts only the file's size, MD5 and MIME type first. The bytes are sent only if onResponse
     * gets the status "uploading".
     */
    private void editAvatar(String imagePath) {
        mAvatarPath = imagePath;
        // 发请求
        RequestClient.postAvatar(FileUtil.size(imagePath), FileUtil.getFileMD5(imagePath),
                FileUtil.getMimeType(imagePath)).execute(UploadStatus.class, TAG_EDIT_AVATAR, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 修改头像
            case R.id.edit_item_avatar:
                showAvatarAlert();
                break;
            // 修改昵称
            case R.id.edit_item_nick_name:
                modifyName();
                break;
            // 修改简介
            case R.id.edit_item_desc:
                modifyDesc();
                break;
            // 头像
            // 拍摄
            case R.id.pop_upload_llcamera:
                // The path is kept before the camera returns so that case 102 can find the photo.
                camera_path = PhotoUtils.getImageFromCamera(getActivity());
                if (mPopupWindow_upload != null) {
                    mPopupWindow_upload.dismiss();
                }
                break;
            // 从相册选取
            case R.id.pop_upload_llalbum:
                PhotoUtils.getImageFromAlbum(getActivity());
                if (mPopupWindow_upload != null) {
                    mPopupWindow_upload.dismiss();
                }
                break;
            // 取消
            case R.id.pop_upload_tvcancel:
                if (mPopupWindow_upload != null) {
                    mPopupWindow_upload.dismiss();
                }
                break;
        }

    }

    /**
     * Opens a dialog prefilled with the shown name, with the cursor at the end and input capped at
     * 20 characters. Confirming only changes the item text; the server sees the name when
     * checkUserInfo runs.
     */
    public void modifyName() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(R.string.input_name);

        String oldStr = mNickView.getRightTitle();
        final EditText inputNewName = new EditText(getActivity());
        if (oldStr == null) {
            assert false;
        } else {
            inputNewName.setText(oldStr);
            inputNewName.setSelection(oldStr.length());
        }

        InputFilter[] filters = { new InputFilter.LengthFilter(20) };
        inputNewName.setFilters(filters);

        // One listener serves both buttons and tells them apart by which.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (which == AlertDialog.BUTTON_POSITIVE) {
                    String newName = inputNewName.getText().toString();
                    // checkUserInfo strips spaces and '@', so a name of only those is empty too.
                    if (TextUtils.isEmpty(newName.replaceAll(" ", "").replaceAll("@", ""))) {
                        CToast.Show(getString(R.string.name_empty));
                        return;
                    }
                    mNickView.setRightText(newName);
                }
                InputMethodUtils.hideSoftInput(getActivity(), inputNewName);
                dialog.cancel();

            }

        };

        builder.setPositiveButton(R.string.confirm, listener);
        builder.setNegativeButton(R.string.cancel, listener);
        builder.setView(inputNewName);

        builder.show();
    }

    /**
     * Works like modifyName with a 200-character cap. An empty entry is ignored without a message,
     * and no characters are stripped.
     */
    public void modifyDesc() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(R.string.input_desc);

        String oldStr = mDescView.getRightTitle();
        final EditText inputNewDesc = new EditText(getActivity());
        if (oldStr == null) {
            assert false;
        } else {
            inputNewDesc.setText(oldStr);
            inputNewDesc.setSelection(oldStr.length());
        }

        InputFilter[] filters = { new InputFilter.LengthFilter(200) };
        inputNewDesc.setFilters(filters);

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (which == AlertDialog.BUTTON_POSITIVE) {
                    String newDesc = inputNewDesc.getText().toString();
                    if (TextUtils.isEmpty(newDesc)) {
                        return;
                    }
                    mDescView.setRightText(newDesc);
                }
                InputMethodUtils.hideSoftInput(getActivity(), inputNewDesc);
                dialog.cancel();

            }

        };

        builder.setPositiveButton(R.string.confirm, listener);
        builder.setNegativeButton(R.string.cancel, listener);
        builder.setView(inputNewDesc);

        builder.show();

    }

    private void showAvatarAlert() {
        // mTitleBar only supplies the window token; the gravity places the popup at the bottom,
        // centred.
        mPopupWindow_upload.showAtLocation(mTitleBar, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        mPopupWindow_bg.setVisibility(View.VISIBLE);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_profile_edit;
    }

    /**
     * Answer to the avatar metadata post. Any status other than 200, or a null value, is ignored.
     * "uploading" sends the file with this fragment as the progress listener, and the result goes
     * to mUploadListener. "pending" sends no file; it evicts the cache and reloads the avatar. Any
     * other status is only logged.
     */
    @Override
    public void onResponse(int statusCode, UploadStatus value, Object tag) {
        LogUtils.d("onResponse", statusCode + ";" + tag);
        if (HttpURLConnection.HTTP_OK == statusCode && value != null) {
            if ("uploading".equals(value.getStatus())) {
                RequestClient.uploadAvatarFile(mAvatarPath, FileUtil.size(mAvatarPath), this).execute(String.class,
                        TAG_UPLOADFILE, mUploadListener);

                CToast.Show(MyApplication.getAppContext().getString(R.string.uploading));
            } else if ("pending".equals(value.getStatus())) {

                evictAvatarCache();
                // Eviction runs on a pool thread, and the 200 ms delay gives it time before
                // showAvatar reloads; nothing waits for the eviction to finish.
                BaseInfoManager.getInstance().getMainHandler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        showAvatar();

                    }
                }, 200);
            } else {
                LogUtils.e(TAG, " ??");
            }
        }

    }

    /*****
     * upload
     */

    @Override
    public void onProgress(long progress, long total, Object tag) {
        // Progress is only logged; no progress is shown on screen.
        LogUtil.d(TAG, "total:" + total + ";" + "progress:" + progress);
    }

    /**
     * Result of the file upload. On 200 it evicts the cache, then after 200 ms tells other screens
     * via EventBus and reloads the avatar. 403 and 503 get their own messages, and any other
     * status a generic failure message.
     */
    RequestListener<String> mUploadListener = new RequestListener<String>() {

        @Override
        public void onResponse(int statusCode, String value, Object tag) {
            if (HttpURLConnection.HTTP_OK == statusCode) {
                CToast.Show(MyApplication.getAppContext().getString(R.string.upload_succeed));
                evictAvatarCache();
                BaseInfoManager.getInstance().getMainHandler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        EventBus.getDefault().post(new EventCommand(EventCommand.ACTION_UPDATE_USER_INFO));
                        showAvatar();
                    }
                }, 200);

            } else if (HttpURLConnection.HTTP_FORBIDDEN == statusCode) {
                CToast.Show(MyApplication.getAppContext().getString(R.string.file_forbidden));
            } else if (HttpURLConnection.HTTP_UNAVAILABLE == statusCode) {
                CToast.Show(MyApplication.getAppContext().getString(R.string.service_unavailable));
          } else {
              CToast.Show(MyApplication.getAppContext().getString(R.string.upload_failed));
            }
        }
    };

    /**
     * Drops each thumbnail size of this user's avatar from the Fresco cache on the default thread
     * pool, keeping the work off the UI thread.
     */
    private void evictAvatarCache() {
        ThreadPoolManager.getDefaultThreadPool().add(new Runnable() {

            @Override
            public void run() {
                FrescoUtil.evictFromCache(RequestClient.getThumAvatar(mInfo.getId(), "35x35").toString());
                FrescoUtil.evictFromCache(RequestClient.getThumAvatar(mInfo.getId(), "50x50").toString());
                FrescoUtil.evictFromCache(RequestClient.getThumAvatar(mInfo.getId(), "68x68").toString());
                FrescoUtil.evictFromCache(RequestClient.getThumAvatar(mInfo.getId(), "100x100").toString());
                FrescoUtil.evictFromCache(RequestClient.getThumAvatar(mInfo.getId(), "350x350").toString());
                FrescoUtil.evictFromCache(RequestClient.getThumAvatar(mInfo.getId(), "100x100").toString());
            }
        });
    }

    /**
     * Result of updateUserInfo. On 200 it stores the stripped nickname and the full description
     * (even if that was unchanged) in UserManager, broadcasts the change and leaves. 304 shows a
     * "not modified" message; that and the other failures keep the screen open.
     */
    RequestListener<String> mInfoListener = new RequestListener<String>() {

        @Override
        public void onResponse(int statusCode, String value, Object tag) {
            if (HttpURLConnection.HTTP_OK == statusCode) {
                UserManager.getInstance().updateUserName(mNickStr);
                UserManager.getInstance().updateUserDesc(mDescStr);
                CToast.Show(MyApplication.getAppContext().getString(R.string.update_succeed));
                EventBus.getDefault().post(new EventCommand(EventCommand.ACTION_UPDATE_USER_INFO));
                // The user may have left by the back key before the answer came.
                if (isAdded()) {
                    getActivity().onBackPressed();
                }
            } else if (HttpURLConnection.HTTP_FORBIDDEN == statusCode) {
                CToast.Show(MyApplication.getAppContext().getString(R.string.file_forbidden));
            } else if (HttpURLConnection.HTTP_UNAVAILABLE == statusCode) {
                CToast.Show(MyApplication.getAppContext().getString(R.string.service_unavailable));
            }     else if (HttpURLConnection.HTTP_NOT_MODIFIED  == statusCode){
                CToast.Show(MyApplication.getAppContext().getString(R.string.not_modified));
            } else {
                CToast.Show(MyApplication.getAppContext().getString(R.string.update_failed));
                LogUtils.e("EditProfileFragment", statusCode + " : " + value);
            }
        }
    };

    @Override
    public String getFragmentName() {
        return "EditProfileFragment";
    }
}
