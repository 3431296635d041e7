package com.dorlania.mobile3.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The day and week pagers' adapter: a page swiped away and back keeps what the user left in it. */
@RunWith(RobolectricTestRunner.class)
public class FragmentStatePagerAdapterTest {

    /** A page holding a text field. */
    public static class Page extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            EditText text = new EditText(getContext());
            text.setId(1);
            return text;
        }
    }

    private static final class Pages extends FragmentStatePagerAdapter {
        Pages(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            return new Page();
        }

        @Override
        public int getCount() {
            return 5;
        }
    }

    private static EditText text(Pages pages, ViewPager pager, int position) {
        return (EditText) ((Fragment) pages.instantiateItem(pager, position)).getView();
    }

    private static void show(ViewPager pager, int position) {
        pager.setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPageSwipedAwayAndBackKeepsItsState() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        pager.setId(2);
        activity.setContentView(pager);
        Pages pages = new Pages(activity.getSupportFragmentManager());
        pager.setAdapter(pages);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment first = (Fragment) pages.instantiateItem(pager, 0);
        text(pages, pager, 0).setText("Bring the lab report");

        show(pager, 3); // page 0 is destroyed, its state kept
        show(pager, 0);
        assertNotSame(first, pages.instantiateItem(pager, 0));
        assertEquals("Bring the lab report", text(pages, pager, 0).getText().toString());

        // The state handed over when the screen is rebuilt: live pages are found again, gone ones restored
        text(pages, pager, 1).setText("Page two");
        show(pager, 4);
        Pages restored = new Pages(activity.getSupportFragmentManager());
        restored.restoreState(pages.saveState(), getClass().getClassLoader());
        assertSame(pages.instantiateItem(pager, 4), restored.instantiateItem(pager, 4));
        restored.instantiateItem(pager, 1);
        restored.finishUpdate(pager);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Page two", text(restored, pager, 1).getText().toString());
    }
}
