package com.solrinia.t2333.utils;

import android.annotation.SuppressLint;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrinia.t2333.R;
import com.solrinia.t2333.application.MyApplication;

/**
 * Every method here does call show(). The suppression only silences the lint check on makeText.
 */
@SuppressLint("ShowToast")
public class CToast {

    /**
     * The icon is inserted at index 0 so it appears before the message text.
     */
    public static void ShowReportDone(String msg) {
        // Uses the application context so a pending toast does not keep an activity alive.
        Toast myToast= Toast.makeText(MyApplication.getAppContext(), msg,
                Toast.LENGTH_LONG);
        myToast.setGravity(Gravity.CENTER,0,0);
        // A text toast has no view of its own from Android 11 on, so it is given one here.
        LinearLayout toastView = new LinearLayout(MyApplication.getAppContext());
        TextView text = new TextView(MyApplication.getAppContext());
        text.setText(msg);
        toastView.addView(text);
        myToast.setView(toastView);
        ImageView imageCodeProject = new ImageView(MyApplication.getAppContext());
        imageCodeProject.setImageResource(R.drawable.done);
        toastView.addView(imageCodeProject, 0);
        myToast.show();
    }

    public static void ShowCenter(String msg){
        Toast myToast= Toast.makeText(MyApplication.getAppContext(), msg,
                Toast.LENGTH_SHORT);
        myToast.setGravity(Gravity.CENTER,0,0);
        myToast.show();
    }

    public static void Show(String msg) {
        Toast myToast= Toast.makeText(MyApplication.getAppContext(), msg,
                Toast.LENGTH_SHORT);
        myToast.show();
    }
}
