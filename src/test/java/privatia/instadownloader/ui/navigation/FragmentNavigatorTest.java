/*
 * Robolectric tests of FragmentNavigator with three root tabs in the activity's content view. The
 * first pushes two fragments on tab 0 and switches to tab 2 and back. It checks that each tab
 * keeps its own stack, that popping a root keeps it current and that covered fragments are
 * detached. It also checks that after both pops only the three roots remain in the fragment
 * manager. The second saves the navigator's state after a push on tab 1, recreates the activity
 * and builds a new navigator from that bundle, which must resume on the same fragment and stack.
 */
package privatia.instadownloader.ui.navigation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class FragmentNavigatorTest {

    /**
     * The label rides in the arguments so the tests can tell fragments apart through
     * getCurrentFragment, and so it survives recreation, since Android saves arguments with the
     * fragment.
     */
    private static Fragment named(String name) {
        Fragment fragment = new Fragment();
        Bundle args = new Bundle();
        args.putString("name", name);
        fragment.setArguments(args);
        return fragment;
    }

    private static String name(FragmentNavigator navigator) {
        return navigator.getCurrentFragment().getArguments().getString("name");
    }

    /**
     * A null saved bundle builds fresh stacks, while a bundle filled by onSaveInstanceState makes
     * the builder restore them, as the second test relies on.
     */
    private static FragmentNavigator navigator(FragmentActivity activity, Bundle saved) {
        return FragmentNavigator.newBuilder(saved, activity.getSupportFragmentManager(), android.R.id.content)
                .rootFragments(Arrays.asList(named("tab0"), named("tab1"), named("tab2"))).build();
    }

    @Test
    public void eachTabKeepsItsOwnStack() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentNavigator navigator = navigator(activity, null);
        assertEquals("tab0", name(navigator));
        assertTrue(navigator.isRootFragment());

        navigator.pushFragment(named("list"));
        Fragment list = navigator.getCurrentFragment();
        navigator.pushFragment(named("post"));
        assertEquals("post", name(navigator));
        assertFalse(navigator.isRootFragment());
        // The fragment covered by a push is detached, so only the top of the active tab is
        // attached.
        assertTrue(list.isDetached());
        assertFalse(navigator.getCurrentFragment().isDetached());

        navigator.switchTab(2);
        assertEquals("tab2", name(navigator));
        assertTrue(navigator.isRootFragment());
        // Popping at a tab's root leaves the root current.
        navigator.popFragment();
        assertEquals("tab2", name(navigator));

        // Back on tab 0 the pushed stack is intact: post on top, then list, then the root.
        navigator.switchTab(0);
        assertEquals("post", name(navigator));
        navigator.popFragment();
        assertEquals("list", name(navigator));
        navigator.popFragment();
        assertEquals("tab0", name(navigator));
        assertTrue(navigator.isRootFragment());
        // This support library's getFragments can hold null slots for removed fragments, so nulls
        // are subtracted. A count of 3 means both popped fragments are gone and all three roots
        // are held, tab1 included though it was never shown.
        assertEquals(3, activity.getSupportFragmentManager().getFragments().size()
                - Collections.frequency(activity.getSupportFragmentManager().getFragments(), null));
    }

    @Test
    public void stacksAreRestoredAfterTheActivityIsRecreated() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentNavigator navigator = navigator(controller.get(), null);
        navigator.switchTab(1);
        navigator.pushFragment(named("list"));
        Bundle saved = new Bundle();
        // State has to be taken from the old navigator before recreate(), which replaces the
        // activity and its fragment manager.
        navigator.onSaveInstanceState(saved);

        controller.recreate();
        // Fresh root fragments are handed in, yet the saved bundle decides that tab 1 with list on
        // top is current.
        FragmentNavigator restored = navigator(controller.get(), saved);
        assertEquals("list", name(restored));
        assertFalse(restored.isRootFragment());
        restored.popFragment();
        assertEquals("tab1", name(restored));
        restored.switchTab(0);
        assertEquals("tab0", name(restored));
    }
}
