/*
 * Compound view pairing a code input field with a send button and a countdown run on a
 * java.util.Timer. Button clicks go to SendClickListener and text changes go to InputTextWatcher,
 * each given this view. The button, the listener fields and remainingSeconds are package-visible.
 * startCountdown resets remainingSeconds to maxSeconds and schedules a CountdownTask every second
 * after a one-second delay. Timer tasks run on the timer's own background thread, not on the UI
 * thread.
 */
package com.solrinia.t2333.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrinia.t2333.R;

import java.util.Timer;

public class VerficationCodeView extends RelativeLayout {

    private Timer countdownTimer;
    /**
     * Changing this affects only the next startCountdown. remainingSeconds starts from the default
     * of 60.
     */
    private int maxSeconds = 60;
    int remainingSeconds = maxSeconds;

    private EditText editText;
     TextView sendButton;

     Context context;

    OnCodeRequestListener codeListener;
     OnInputChangedListener watcher;

    public VerficationCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public VerficationCodeView(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.verfication_code_view_layout, this);
        editText = (EditText) findViewById(R.id.verfication_code);
        sendButton = (TextView) findViewById(R.id.send_verfication_code);
        sendButton.setOnClickListener(new SendClickListener(this));
        editText.addTextChangedListener(new InputTextWatcher(this));
    }

    public void setMaxSeconds(int maxSeconds) {
        this.maxSeconds = maxSeconds;
    }

    public void setText(String verificationCode) {
        editText.setText(verificationCode);
    }

    public void startCountdown() {
        // A running countdown is stopped first. A cancelled Timer cannot be scheduled again, so
        // each start creates a fresh one and resets the count.
        stopCountdown();
        countdownTimer = new Timer();
        remainingSeconds = maxSeconds;
        // First run after 1000 ms, then every 1000 ms until the timer is cancelled.
        countdownTimer.schedule(new CountdownTask(this), 1000L, 1000L);
    }

    public void stopCountdown() {
        if (null != countdownTimer) {
            // Stops future ticks of the running timer. Calling this before any start does nothing.
            countdownTimer.cancel();
        }
    }

    public EditText getEditText() {
        return editText;
    }

    /**
     * Returns the field's current text, which is an empty string when nothing has been typed.
     */
    public String getVerificationCode() {
        return editText.getText().toString();
    }

    public void setOnCodeRequestListener(OnCodeRequestListener listener) {
        this.codeListener = listener;
    }

    public void setWatcher(OnInputChangedListener watcher) {
        this.watcher = watcher;
    }
}
