/*
 * Routes TransitionMessage objects from any thread to the listeners registered for that message's
 * type, and delivers them on the main thread. The singleton keeps a list of wrappers, one per
 * listener object matched by identity, and each wrapper holds a bitmask of its subscribed types.
 * Registering a listener again ORs the new types into its existing mask instead of adding a second
 * entry. Notification hops to the main handler when called off the UI thread, then calls every
 * wrapper whose mask has the message type's bit set. All list access locks the list itself.
 */
package com.solrinia.t2333.manager;

import com.solrinia.core.BaseInfoManager;
import com.solrinia.core.utils.LogUtils;
import com.solrinia.core.utils.UIUtils;
import com.solrinia.t2333.bean.TransitionMessage;

import java.util.LinkedList;
import java.util.List;

public class TransitionManager {

    public static final int TYPE_EVENTS = 1;

    public static final String EXTRA_EVENTS = "events";
    public static final String EXTRA_HAS_NEED_SHOW_EVENT = "has_need_show_event";

    private static final String TAG = "TransitionManager";
    private static TransitionManager sInstance = new TransitionManager();
    private List<TransitionListenerWrapper> mTransitionListeners = new LinkedList<>();

    public static TransitionManager getInstance() {
        return sInstance;
    }

    private TransitionManager() {
    }

    public interface TransitionListener {
        void onMessageArrived(TransitionMessage transitionMessage);
    }

    private static class TransitionListenerWrapper implements TransitionListener {

        // Each registered message type is stored as one bit of this mask
        private int mFlag;
        private TransitionListener mListener;

        public TransitionListenerWrapper(TransitionListener listener) {
            mListener = listener;
        }

        /**
         * Each type sets bit number type. For TYPE_EVENTS (1), a mask of 0 becomes 2. Types must
         * lie in 0..31, because Java masks int shift distances to five bits: 1 << 33 is the same
         * as 1 << 1.
         */
        public void addFlags(int ...types) {
            for (int type : types) {
                mFlag = mFlag | (1 << type);
            }
        }

        public boolean isRegister(int type) {
            // Moves the type's bit down to position 0. With mask 2 and type 1, this gives 1, so
            // the listener counts as registered.
            int register = (mFlag >> type) & 0x1;
            return register == 1;
        }

        @Override
        public void onMessageArrived(TransitionMessage transitionMessage) {
            mListener.onMessageArrived(transitionMessage);
        }
    }

    public void addTransitionListener(TransitionListener transitionListener,
                                      int ...msgTypes) {
        synchronized (mTransitionListeners) {
            TransitionListenerWrapper listenerWrapper = searchTransitionListenerWrapper(transitionListener);

            if (listenerWrapper == null) {
                listenerWrapper = new TransitionListenerWrapper(transitionListener);
                mTransitionListeners.add(listenerWrapper);
            }

            // The old mask is kept only for the log line. Types can be added here, but a single
            // type cannot be cleared short of removing the whole listener.
            int oldFlag = listenerWrapper.mFlag;
            listenerWrapper.addFlags(msgTypes);
            LogUtils.d(TAG, "addTransitionListener listener: %s, oldFlag: %d, newflag: %d",
                    transitionListener.getClass().getCanonicalName(), oldFlag, listenerWrapper.mFlag);
        }
    }

    /**
     * Returns false when the listener was never added. Removing a listener drops all of its types
     * at once.
     */
    public boolean removeTransitionListener(TransitionListener transitionListener) {
        synchronized (mTransitionListeners) {
            TransitionListenerWrapper listenerWrapper = searchTransitionListenerWrapper(transitionListener);
            boolean result = false;

            if (listenerWrapper != null) {
                result = mTransitionListeners.remove(listenerWrapper);
            }

            return result;
        }
    }

    public void notifyTransitionListener(final TransitionMessage transitionMessage) {
        // When already on the UI thread, listeners run synchronously inside this call. Otherwise
        // they run later, from the main handler.
        if (UIUtils.isUIThread()) {
            notifyTransitionListenerInternal(transitionMessage);
        } else {
            BaseInfoManager.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    notifyTransitionListenerInternal(transitionMessage);
                }
            });

        }
    }

    private void notifyTransitionListenerInternal(TransitionMessage transitionMessage) {
        synchronized (mTransitionListeners) {
            int msgType = transitionMessage.getMsgType();
            // Walking backwards by index notifies the most recently added listener first. A
            // listener that removes itself in its callback re-enters the lock on the same thread,
            // and the indices still to be visited stay valid.
            for (int i = mTransitionListeners.size() - 1; i >= 0; i--) {
                TransitionListenerWrapper transitionListenerWrapper = mTransitionListeners.get(i);
                if (transitionListenerWrapper.isRegister(msgType)) {
                    transitionListenerWrapper.onMessageArrived(transitionMessage);
                }
            }
        }
    }

    private TransitionListenerWrapper searchTransitionListenerWrapper(TransitionListener transitionListener) {
        synchronized (mTransitionListeners) {
            for (TransitionListenerWrapper listener : mTransitionListeners) {
                // Compares by reference, so two distinct listener objects always get separate
                // wrappers, even if they are equal.
                if (listener.mListener == transitionListener) {
                    return listener;
                }
            }
            return null;
        }
    }

}
