/*
 * Manages one container as a stack, mStack, that mirrors the fragments it added: the bottom entry
 * is the root and only the top entry is attached. Every change is built in one transaction,
 * recorded in mStack, then committed and executed at once through show or commit. This keeps the
 * stack and the FragmentManager in step when a call returns. Back handling first asks the top
 * fragment, and then the caller can pop.
 */
package com.solrinia.core.fragment;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a stack of fragments in one container: the first is the root (a tab), the others were
 * pushed over it by replaceFragment. Fragments that leave the top are detached, not destroyed,
 * so a tab keeps its state when it is shown again.
 */
public class LocalFragmentManager {

    private final FragmentActivity mActivity;
    private final int mContainerId;
    /**
     * Index 0 is the root; the last entry is the one shown.
     */
    private final List<BaseFragment> mStack = new ArrayList<BaseFragment>();

    public LocalFragmentManager(FragmentActivity activity, int containerId) {
        mActivity = activity;
        mContainerId = containerId;
    }

    /**
     * Makes f the root, dropping the pushed fragments. Returns false when f is already current.
     */
    public boolean addFirstFragment(BaseFragment f) {
        if (getCurrentFragment() == f) {
            return false;
        }
        FragmentTransaction ft = beginTransaction();
        // Counts down to index 1, so pushed fragments are removed top first while the root is kept
        // for the detach below. For example, [A, B, C] followed by addFirstFragment(D) removes C
        // and B, detaches A and leaves [D].
        for (int i = mStack.size() - 1; i > 0; i--) {
            ft.remove(mStack.remove(i));
        }
        if (!mStack.isEmpty()) {
            // A is only detached, so it keeps its view and state; passing A again later attaches
            // it rather than adding it.
            ft.detach(mStack.remove(0));
        }
        show(ft, f);
        return true;
    }

    /**
     * Makes f the root in place of the current fragment, which is removed.
     */
    public void addFirstFragmentAndPopCurrent(BaseFragment f) {
        FragmentTransaction ft = beginTransaction();
        // Unlike addFirstFragment, this removes the root too, so nothing of the old stack stays in
        // the FragmentManager.
        while (!mStack.isEmpty()) {
            ft.remove(mStack.remove(mStack.size() - 1));
        }
        show(ft, f);
    }

    /**
     * Pushes f over the current fragment.
     */
    public void replaceFragment(BaseFragment f) {
        FragmentTransaction ft = beginTransaction();
        if (!mStack.isEmpty()) {
            // The detached fragment stays in mStack under f, ready to be attached again by
            // popBackStackImmediate.
            ft.detach(getCurrentFragment());
        }
        show(ft, f);
    }

    public BaseFragment getCurrentFragment() {
        return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1);
    }

    public boolean performBackPressed() {
        BaseFragment current = getCurrentFragment();
        // Returns false with an empty stack, letting the caller do its default back action.
        return current != null && current.onBackPressed();
    }

    /**
     * Pops the top fragment; false at the root.
     */
    public boolean popBackStackImmediate() {
        if (mStack.size() <= 1) {
            return false;
        }
        FragmentTransaction ft = beginTransaction();
        // For example, with [A, B], B is removed and A, detached when B was pushed, is attached
        // again, leaving [A].
        ft.remove(mStack.remove(mStack.size() - 1));
        ft.attach(getCurrentFragment());
        commit(ft);
        return true;
    }

    private FragmentTransaction beginTransaction() {
        return mActivity.getSupportFragmentManager().beginTransaction();
    }

    private void show(FragmentTransaction ft, BaseFragment f) {
        // A fragment detached earlier is still known to the FragmentManager, so it is attached. A
        // new one is added with its fragment name as the tag.
        if (f.isDetached()) {
            ft.attach(f);
        } else {
            ft.add(mContainerId, f, f.getFragmentName());
        }
        mStack.add(f);
        commit(ft);
    }

    private void commit(FragmentTransaction ft) {
        // Allows commits after the activity has saved its state, at the cost that such a change
        // can be lost if the activity is later restored.
        ft.commitAllowingStateLoss();
        FragmentManager fm = mActivity.getSupportFragmentManager();
        // Runs the transaction now, so isDetached and the container match mStack before the next
        // call.
        fm.executePendingTransactions();
    }

}
