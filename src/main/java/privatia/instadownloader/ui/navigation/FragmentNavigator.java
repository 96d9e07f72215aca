/*
 * The constructor either restores the tab index and tag stacks from a saved Bundle or adds every
 * root fragment in one transaction. Every change goes through commit(), which runs the transaction
 * at once, so getCurrentFragment can find a fragment by tag on the very next line. switchTab,
 * pushFragment and popFragment each detach, add or remove the current top, update currentTab or
 * the stack, and attach the new top. The listener is told only after the transaction has run. The
 * owner must call onSaveInstanceState so the tags survive recreation.
 */
package privatia.instadownloader.ui.navigation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * One stack of fragments per tab in one container. Only the top of the current tab is attached;
 * the others stay detached, keeping their state, until their tab or their turn comes back. The
 * stacks are kept as fragment tags, so they are saved in a Bundle and found again in the
 * FragmentManager after the activity is recreated.
 */
public class FragmentNavigator {

    private static final String KEY_TAB = "FragmentNavigator.tab";
    private static final String KEY_STACK = "FragmentNavigator.stack";

    private final FragmentManager fragmentManager;
    private final int containerId;
    /**
     * Index i is tab i; within a stack the last tag is the top fragment and index 0 is the root.
     */
    private final List<ArrayList<String>> stacks = new ArrayList<>();
    private TransactionListener listener;
    /**
     * Defaults to 0, so tab 0 is shown first when there is no saved state.
     */
    private int currentTab;

    private FragmentNavigator(Builder builder) {
        fragmentManager = builder.fragmentManager;
        containerId = builder.containerId;
        listener = builder.listener;
        Bundle saved = builder.savedInstanceState;
        // Only the tags are restored here; the fragments themselves come back through the
        // FragmentManager, and rootFragments is ignored on this path.
        if (saved != null && saved.containsKey(KEY_TAB)) {
            currentTab = saved.getInt(KEY_TAB);
            // Reads the keys stack0, stack1 and so on until the first missing index; for example,
            // three saved tabs give stack0 to stack2, and the loop stops at stack3.
            for (int i = 0; saved.containsKey(KEY_STACK + i); i++) {
                stacks.add(saved.getStringArrayList(KEY_STACK + i));
            }
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Fragment root : builder.rootFragments) {
            ArrayList<String> stack = new ArrayList<>();
            stack.add(add(transaction, root));
            // The first root stays attached and every later root is added and then detached in the
            // same transaction, so only tab 0 is visible at start.
            if (!stacks.isEmpty()) transaction.detach(root);
            stacks.add(stack);
        }
        // With no root fragments and no saved state, stacks stays empty, and any later call that
        // reads the current stack throws IndexOutOfBoundsException.
        commit(transaction);
    }

    public static Builder newBuilder(Bundle savedInstanceState, FragmentManager fragmentManager, int containerId) {
        return new Builder(savedInstanceState, fragmentManager, containerId);
    }

    private String add(FragmentTransaction transaction, Fragment fragment) {
        // A random UUID gives each fragment a unique tag, so the same Fragment class can appear
        // many times across stacks and still be found.
        String tag = UUID.randomUUID().toString();
        transaction.add(containerId, fragment, tag);
        return tag;
    }

    private void commit(FragmentTransaction transaction) {
        transaction.commit();
        // Runs the committed transaction at once, so callers that look fragments up by tag right
        // after commit see the new state.
        fragmentManager.executePendingTransactions();
    }

    private ArrayList<String> currentStack() {
        return stacks.get(currentTab);
    }

    public Fragment getCurrentFragment() {
        // A stack is never empty, because each starts with its root and popFragment keeps the
        // root, so the last index is always valid.
        return fragmentManager.findFragmentByTag(currentStack().get(currentStack().size() - 1));
    }

    public boolean isRootFragment() {
        return currentStack().size() == 1;
    }

    public void switchTab(int index) {
        if (index == currentTab) return;
        // The old top is detached before currentTab changes, because getCurrentFragment depends on
        // it. For example, going from tab 0 to tab 2 detaches the top of stack 0 and then attaches
        // the top of stack 2.
        FragmentTransaction transaction = fragmentManager.beginTransaction().detach(getCurrentFragment());
        currentTab = index;
        // An index outside the range of stacks throws IndexOutOfBoundsException here, after
        // currentTab has already been changed.
        commit(transaction.attach(getCurrentFragment()));
        if (listener != null) listener.onTabTransaction(getCurrentFragment(), index);
    }

    public void pushFragment(Fragment fragment) {
        // The old top is detached, not removed, so it keeps its state and comes back unchanged
        // when the new fragment is popped.
        FragmentTransaction transaction = fragmentManager.beginTransaction().detach(getCurrentFragment());
        currentStack().add(add(transaction, fragment));
        commit(transaction);
        if (listener != null) listener.onFragmentTransaction(fragment, TransactionType.PUSH);
    }

    /**
     * Removes the top of the current tab and shows the one below it. The root stays.
     */
    public void popFragment() {
        if (isRootFragment()) return;
        // The fragment is looked up before its tag is dropped, and the new top is looked up after,
        // so the order of these three steps matters.
        FragmentTransaction transaction = fragmentManager.beginTransaction().remove(getCurrentFragment());
        currentStack().remove(currentStack().size() - 1);
        commit(transaction.attach(getCurrentFragment()));
        if (listener != null) listener.onFragmentTransaction(getCurrentFragment(), TransactionType.POP);
    }

    public void onSaveInstanceState(Bundle outState) {
        // The keys match those the constructor reads: the tab under KEY_TAB and each stack under
        // KEY_STACK plus its index.
        outState.putInt(KEY_TAB, currentTab);
        for (int i = 0; i < stacks.size(); i++) {
            outState.putStringArrayList(KEY_STACK + i, stacks.get(i));
        }
    }

    public enum TransactionType {
        PUSH, POP
    }

    public interface TransactionListener {
        void onTabTransaction(Fragment fragment, int index);

        void onFragmentTransaction(Fragment fragment, TransactionType transactionType);
    }

    public static class Builder {
        private final Bundle savedInstanceState;
        private final FragmentManager fragmentManager;
        private final int containerId;
        private TransactionListener listener;
        /**
         * Defaults to an empty list, so a build without rootFragments and without saved state
         * creates no tabs.
         */
        private List<Fragment> rootFragments = new ArrayList<>();

        private Builder(Bundle savedInstanceState, FragmentManager fragmentManager, int containerId) {
            this.savedInstanceState = savedInstanceState;
            this.fragmentManager = fragmentManager;
            this.containerId = containerId;
        }

        public Builder transactionListener(TransactionListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder rootFragments(List<Fragment> rootFragments) {
            this.rootFragments = rootFragments;
            return this;
        }

        public FragmentNavigator build() {
            return new FragmentNavigator(this);
        }
    }
}
