package com.solrinia.t2333.utils;

import android.annotation.SuppressLint;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.solrinia.t2333.R;
import com.solrinia.t2333.application.MyApplication;

/**
 * Every method here does call show(). The suppression only silences the lint check on makeText.
 */
@SuppressLint("ShowToast")
public class CToast {

    /**
     * Relies on the default toast view being a LinearLayout. The icon is inserted at index 0 so it
     * appears before the message text.
     */
    public static void ShowReportDone(String msg) {
        // Uses the application context so a pending toast does not keep an activity alive.
        Toast myToast= Toast.makeText(MyApplication.getAppContext(), msg,
                Toast.LENGTH_LONG);
        myToast.setGravity(Gravity.CENTER,0,0);
        LinearLayout toastView = (LinearLayout) myToast.getView();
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
