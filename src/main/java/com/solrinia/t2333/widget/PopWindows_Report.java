/*
 * A bottom popup offering report, copy, delete and cancel for either a Post or a Comment. Show
 * stores the item and its type, dims the activity window to 0.7, and sets which buttons appear;
 * the dismiss listener brings the alpha back to 1. Delete appears only for the current user's own
 * item and report for anyone else's, while copy appears only for comments. Replies come back to
 * onResponse, which tells reports from deletions by the type of the request tag and, after a
 * deletion succeeds, calls the matching listener and removes the rows from the local database.
 */
package com.solrinia.t2333.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.PaintDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.solrinia.core.http.RequestListener;
import com.solrinia.t2333.R;
import com.solrinia.t2333.bean.Comment;
import com.solrinia.t2333.bean.Post;
import com.solrinia.t2333.db.DBHelperManager;
import com.solrinia.t2333.db.DatabaseUtils;
import com.solrinia.t2333.http.RequestClient;
import com.solrinia.t2333.manager.UserManager;
import com.solrinia.t2333.utils.CToast;

import java.net.HttpURLConnection;

public class PopWindows_Report implements View.OnClickListener, RequestListener<String> {

    /**
     * mType decides whether mPost or mComment is used. The other field keeps whatever it held
     * last.
     */
    private static final String TYPE_POST = "post";
    private static final String TYPE_COMMENT = "comment";
    private static final String TAG_REPORT_POST = "report_post";
    private static final String TAG_REPORT_COMMENT = "report_comment";

    /**
     * Provides the layout inflater, the window whose alpha is dimmed, the clipboard and the
     * message strings.
     */
    private Activity mActivity;
    private String mType;
    private PopupWindow mPopupWindow;
    private Button btn_report;
    private Button btn_copy;
    private Button btn_delete;
    private Button btn_cancel;
    private Post mPost;
    private Comment mComment;

    private OnDeleteEvent<Post> mDeletePostListener;
    private OnDeleteEvent<Comment> mDeleteCommentListener;

    public PopWindows_Report(Activity activity) {

        this.mActivity = activity;
        // 引入window布局
        InitpopWindows();

    }

    private void InitpopWindows() {
        View v = mActivity.getLayoutInflater().inflate(R.layout.popwindow_report, null);
        // The fourth argument makes the popup focusable, so it takes key events such as back while
        // it is shown.
        mPopupWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        btn_cancel = (Button) v.findViewById(R.id.pop_report_btnCancel);
        btn_cancel.setOnClickListener(this);
        btn_copy = (Button) v.findViewById(R.id.pop_report_btncopy);
        btn_copy.setOnClickListener(this);
        btn_delete = (Button) v.findViewById(R.id.pop_report_btndelete);
        btn_delete.setOnClickListener(this);
        btn_report = (Button) v.findViewById(R.id.pop_report_btnreport);
        btn_report.setOnClickListener(this);


        // 动画效果
        mPopupWindow.setAnimationStyle(R.style.popup_window_style);
        // 可触摸
        mPopupWindow.setTouchable(true);
        // 设置popupwindow外部可点击
        mPopupWindow.setOutsideTouchable(true);

        // 设置 此属性 外部不点击没反应 加上之后外部点击有反应
        mPopupWindow.setBackgroundDrawable(new PaintDrawable());
        // Runs on every dismiss, whether from a button, an outside touch or back, so the 0.7 dim
        // set in show is always undone.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
                lp.alpha = 1;
                mActivity.getWindow().setAttributes(lp);
            }
        });

    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pop_report_btnreport:

                String reportid = "";
                // The reported id comes from the item of the current type.
                if (mType.equals(TYPE_POST)) {
                    reportid = mPost.getId();
                } else {
                    reportid = mComment.getId();
                }

                // Reports on posts and on comments both use TAG_REPORT_POST. onResponse treats
                // every tag other than a deleted post or comment as a report.
                RequestClient.commitReport(mType, reportid, "null")
                        .execute(String.class, TAG_REPORT_POST, PopWindows_Report.this);

                dismiss();
                break;
            case R.id.pop_report_btnCancel:
                dismiss();
                break;
            case R.id.pop_report_btncopy:
                // Only comments reach this branch, since show hides copy for posts. The comment's
                // message text is placed on the clipboard as plain text.
                ClipboardManager clip = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);// 获取剪切板管理器

                String copystring = "";
                if (mType.equals(TYPE_POST)) {
                    copystring = mPost.getDesc();
                } else {
                    copystring = mComment.getMsg();
                }

                ClipData myClip = ClipData.newPlainText("text", copystring);
                clip.setPrimaryClip(myClip);

                CToast.Show("复制成功！~");
                PopWindows_Report.this.dismiss();
                break;
            case R.id.pop_report_btndelete:

                // The item deleted is the request's tag, so a reply still names it after Show has
                // set another item.
                if (mType.equals(TYPE_POST)) {

                    // Deletion uses the id of the item set by the last Show call.
                    String deletePostId = mPost.getId();
                    RequestClient.deletePost(deletePostId)
                            .execute(String.class, mPost, PopWindows_Report.this);

                } else {

                    String deleteCommentId = mComment.getId();
                    RequestClient.deleteComment(deleteCommentId)
                            .execute(String.class, mComment, PopWindows_Report.this);

                }

                dismiss();
                break;
        }

    }

    /**
     * The type must be set before show, because show reads it to decide whether copy is visible.
     */
    public void Show(View v, Post post) {

        mType = TYPE_POST;
        mPost = post;
        show(v, post.getUser_id());
    }

    public void Show(View v, Comment comment) {

        mType = TYPE_COMMENT;
        mComment = comment;
        show(v, comment.getUser_id());
    }

    private void show(View v, String userId) {
        // The window is dimmed before the popup appears. The onDismiss listener undoes it.
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.alpha = 0.7f;
        mActivity.getWindow().setAttributes(lp);
        // 在底部显示
        mPopupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        // A failure while setting visibility, such as a null userId, falls through to the catch,
        // which hides delete and shows report.
        try {
            if (mType.equals(TYPE_POST)) {
                btn_copy.setVisibility(View.GONE);
            } else {
                btn_copy.setVisibility(View.VISIBLE);
            }

            // Own item: delete replaces report. Example: a comment whose user id equals the
            // logged-in id shows copy and delete but no report.
            if (userId.equals(UserManager.getInstance().getUserId())) {
                btn_delete.setVisibility(View.VISIBLE);
                btn_report.setVisibility(View.GONE);
            } else {
                btn_delete.setVisibility(View.GONE);
                btn_report.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
            btn_delete.setVisibility(View.GONE);
            btn_report.setVisibility(View.VISIBLE);
        }
    }

    public void dismiss() {
        // mPopupWindow is created in the constructor, so this always dismisses when the popup is
        // open.
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    @Override
    public void onResponse(int statusCode, String value, Object tag) {

        // Report requests carry a String tag and deletions carry the item, so the tag's type alone
        // picks which message to show.
        if (!(tag instanceof Post) && !(tag instanceof Comment)) {
            if (statusCode == HttpURLConnection.HTTP_OK) {
                // 提交成功
                CToast.ShowReportDone("举报成功，感谢您的举报！");
            } else {
                // 提交失败！~
                CToast.Show(mActivity.getString(R.string.report_failed));
            }
        } else {
            if (statusCode == HttpURLConnection.HTTP_OK) {
                CToast.Show(mActivity.getString(R.string.delete_success));
                // The listener and the local cleanup run only on HTTP 200 and only when a listener
                // for that item type is set. Without one, only the success toast appears.
                if (tag instanceof Post && mDeletePostListener != null)
                {
                    final Post post = (Post) tag;
                    mDeletePostListener.onDelete(post);
                    DatabaseUtils.handleDatabase(new Runnable() {

                        @Override
                        public void run() {
                            // For a post, its rows in the user activity table and the post table
                            // are removed, along with the comments stored under its id.
                            DBHelperManager.getInstance().getUserActiveDBHelper()
                                    .deleteById(post.getId());
                            DBHelperManager.getInstance().getPostDBHelper()
                                    .deleteById(post.getId());
                            DBHelperManager.getInstance().getCommentDBHelper().deleteByPostId(post.getId());
                        }
                    });

                }
                else if(tag instanceof Comment && mDeleteCommentListener!=null)
                {
                    final Comment comment = (Comment) tag;
                    mDeleteCommentListener.onDelete(comment);
                    DatabaseUtils.handleDatabase(new Runnable() {

                        @Override
                        public void run() {
                            // Removes the comment's row, then calls deleteByPostId with the same
                            // comment id.
                            DBHelperManager.getInstance().getCommentDBHelper().deleteById(comment.getId());
                            DBHelperManager.getInstance().getCommentDBHelper().deleteByPostId(comment.getId());
                        }
                    });

                }
            } else {
                CToast.Show(mActivity.getString(R.string.delete_failed));
            }
        }

    }

    /**
     * OperationView passes its listener here on every call to its own setmDeletePostListener.
     */
    public void setmDeletePostListener(OnDeleteEvent<Post> mDeletePostListener) {
        this.mDeletePostListener = mDeletePostListener;
    }

    public void setmDeleteCommentListener(OnDeleteEvent<Comment> mDeleteCommentListener) {
        this.mDeleteCommentListener = mDeleteCommentListener;
    }

    /**
     * Called on the UI side with the item taken from the request tag, after the server has
     * confirmed the deletion.
     */
    public static interface OnDeleteEvent<T> {
        void onDelete(T item);
    }
}
