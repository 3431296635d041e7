/*
 * PagerAdapter that keeps one live Fragment per position in a SparseArray. When a page is
 * destroyed it keeps that page's saved instance state, so a page rebuilt at the same position
 * starts from it. instantiateItem and destroyItem queue adds and removes on one shared
 * FragmentTransaction, which finishUpdate commits, so each update cycle must end with
 * finishUpdate. saveState and restoreState carry both arrays across recreation in a Bundle, with
 * fragment references stored through the FragmentManager.
 */
package com.dorlania.mobile3.ui;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.dorlania.mobile3.util.Logger;

public abstract class FragmentStatePagerAdapter extends PagerAdapter
{
    private final FragmentManager fragmentManager;

    /**
     * Saved states of destroyed pages, keyed by position. destroyItem overwrites entries, and only
     * restoreState replaces the array.
     */
    private SparseArray<Fragment.SavedState> savedStates = new SparseArray<Fragment.SavedState>();
    /**
     * Fragments currently instantiated, keyed by position. instantiateItem returns a cached one
     * instead of calling getItem again.
     */
    private SparseArray<Fragment> fragments = new SparseArray<Fragment>();

    private FragmentTransaction currentTransaction = null;
    /**
     * Page last made primary, so its menu visibility and user visible hint can be switched off
     * when another page takes over.
     */
    private Fragment currentPrimary = null;

    public FragmentStatePagerAdapter(FragmentManager fragmentManager)
    {
        this.fragmentManager = fragmentManager;
    }

    /**
     * Called for any position missing from the cache, and a second time in the catch path of
     * instantiateItem.
     */
    public abstract Fragment getItem(int position);

    @Override
    public final void startUpdate(ViewGroup container)
    {

    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position)
    {
        Fragment fragment = fragments.get(position);
        if (fragment != null)
            return fragment;

        try
        {
            fragment = getItem(position);

            Fragment.SavedState savedState = savedStates.get(position);
            if (savedState != null)
            {
                // A saved state is applied only while the fragment is not active; otherwise the
                // throw leads to the catch below.
                fragment.setInitialSavedState(savedState);
            }
            // New pages start with menu visibility and user visible hint false. Only
            // setPrimaryItem sets them true, for the current page.
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);

            fragments.put(position, fragment);
            // One transaction is opened lazily and shared by every add and remove until
            // finishUpdate commits and resets it.
            if (currentTransaction == null)
            {
                currentTransaction = fragmentManager.beginTransaction();
            }
            currentTransaction.add(container.getId(), fragment);
            //no exception
            return fragment;
        }
        catch (IllegalStateException e)
        {
            //The fragment is already active, so a fresh instance is added instead
            e.printStackTrace();
            // On this path the saved state is not applied and the fragment is not cached. The next
            // instantiateItem for this position therefore calls getItem again.
            fragment = getItem(position);
            if (currentTransaction == null)
            {
                currentTransaction = fragmentManager.beginTransaction();
            }
            currentTransaction.add(container.getId(), fragment);
            return fragment;
        }
    }

    @Override
    public final void setPrimaryItem(ViewGroup container, int position, Object object)
    {
        Fragment fragment = (Fragment) object;
        // Fragments whose add is still pending in the transaction are ignored until they are
        // added.
        if (fragment != null && fragment.isAdded())
        {
            if (fragment != currentPrimary)
            {
                if (currentPrimary != null)
                {
                    currentPrimary.setMenuVisibility(false);
                    currentPrimary.setUserVisibleHint(false);
                }
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
                currentPrimary = fragment;
            }
        }
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object)
    {
        Fragment fragment = (Fragment) object;
        if (fragment != null && fragment.isAdded())
        {
            // The state is captured before the fragment leaves the cache, so a later
            // instantiateItem restores it.
            Fragment.SavedState savedState = fragmentManager.saveFragmentInstanceState(fragment);
            savedStates.put(position, savedState);
        }
        // The position leaves the cache whether or not state was saved, and the remove waits in
        // the shared transaction until finishUpdate.
        fragments.remove(position);
        if (currentTransaction == null)
        {
            currentTransaction = fragmentManager.beginTransaction();
        }
        currentTransaction.remove(fragment);
    }

    @Override
    public final boolean isViewFromObject(View view, Object object)
    {
        Fragment recyclableFragment = (Fragment) object;
        return recyclableFragment.getView() == view;
    }

    @Override
    public final Parcelable saveState()
    {
        // Returns null when there is nothing to keep, and restoreState treats null as a no-op.
        if (savedStates.size() == 0 && fragments.size() == 0)
        {
            return null;
        }
        Bundle state = new Bundle();
        if (savedStates.size() > 0)
        {
            state.putSparseParcelableArray("savedStates", savedStates);
        }
        for (int i = 0; i < fragments.size(); ++i)
        {
            Fragment fragment = fragments.get(fragments.keyAt(i));
            if (fragment != null && fragment.isAdded())
            {
                // The key is "fragment" plus the position, e.g. "fragment3" for position 3, which
                // restoreState parses back into the index.
                String key = "fragment" + fragments.keyAt(i);
                fragmentManager.putFragment(state, key, fragment);
            }
        }
        return state;
    }

    @Override
    public final void finishUpdate(ViewGroup container)
    {
        if (currentTransaction != null)
        {
            // commitAllowingStateLoss lets the commit run even after the host has saved its state;
            // the queued operations are then lost if that state is restored.
            currentTransaction.commitAllowingStateLoss();
            currentTransaction = null;
        }
    }

    @Override
    public final void restoreState(Parcelable state, ClassLoader loader)
    {
        if (state == null) return;

        Bundle bundle = (Bundle) state;
        // The class loader must be set before the Fragment.SavedState parcelables are read.
        bundle.setClassLoader(loader);
        SparseArray<Fragment.SavedState> restoredSavedStates = bundle.getSparseParcelableArray("savedStates");
        if (restoredSavedStates != null)
        {
            savedStates = restoredSavedStates;
        }

        // The cache is rebuilt only from the bundle, while savedStates keeps its old contents if
        // the bundle has none.
        fragments.clear();
        for (String key : bundle.keySet())
        {
            if (key.startsWith("fragment"))
            {
                // For "fragment3" the text after the 8-character prefix is "3", giving index 3.
                int index = Integer.parseInt(key.substring("fragment".length()));
                Fragment f = fragmentManager.getFragment(bundle, key);
                // Entries that come back null or not added are logged and skipped, so getItem
                // rebuilds that position.
                if (f == null || !f.isAdded())
                {
                    Logger.warn("Bad fragment at key: " + key);
                }
                else
                {
                    // Restored fragments start with menu visibility off until setPrimaryItem marks
                    // the current one.
                    f.setMenuVisibility(false);
                    fragments.put(index, f);
                }
            }
        }
    }
}
