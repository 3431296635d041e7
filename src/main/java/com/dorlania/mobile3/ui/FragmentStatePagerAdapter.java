package com.dorlania.mobile3.ui;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.i;
import android.support.v4.app.n;
import android.support.v4.app.t;
import android.support.v4.view.q;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.dorlania.mobile3.util.Logger;

/**
 * Keeps one fragment per position. Once a page is destroyed, only its entry in savedStates is
 * kept, so the page can be rebuilt later.
 */
public abstract class FragmentStatePagerAdapter extends q
{
    private final n fragmentManager;

    private SparseArray<i.d_2> savedStates = new SparseArray<i.d_2>();
    private SparseArray<i> fragments = new SparseArray<i>();

    private t currentTransaction = null;
    private i currentPrimary = null;

    public FragmentStatePagerAdapter(n fragmentManager)
    {
        this.fragmentManager = fragmentManager;
    }

    public abstract i getItem(int position);

    @Override
    public final void a(ViewGroup container)
    {

    }

    @Override
    public final Object a(ViewGroup container, int position)
    {
        // A fragment already cached for this position is returned as is, so getItem is not called
        // again for it.
        i fragment = fragments.get(position);
        if (fragment != null)
            return fragment;

        try
        {
            fragment = getItem(position);

            i.d_2 savedState = savedStates.get(position);
            if (savedState != null)
            {
                // A saved state is applied only when o is negative; otherwise the throw leads to
                // the catch below.
                if (fragment.o >= 0)
                {
                    throw new IllegalStateException("Fragment already active");
                }
                fragment.l = savedState != null && savedState.a != null
                        ? savedState.a : null;
            }
            // New pages start with c and d false. Only b(container, position, object) sets them
            // true, for the current page.
            fragment.c(false);
            fragment.d(false);

            fragments.put(position, fragment);
            // One transaction is opened lazily and shared by every add and remove until a() calls
            // e() and resets it.
            if (currentTransaction == null)
            {
                currentTransaction = fragmentManager.a();
            }
            currentTransaction.a(container.getId(), fragment);
            //no exception
            return fragment;
        }
        catch (IllegalStateException e)
        {
            //The fragment is already active, so a fresh instance is added instead
            e.printStackTrace();
            // This instance is neither cached nor given the saved state, so the next call for this
            // position asks getItem again.
            fragment = getItem(position);
            if (currentTransaction == null)
            {
                currentTransaction = fragmentManager.a();
            }
            currentTransaction.a(container.getId(), fragment);
            return fragment;
        }
    }

    @Override
    public final void b(ViewGroup container, int position, Object object)
    {
        i fragment = (i) object;
        if (fragment != null && fragment.l())
        {
            // At most one page is primary. The previous one is reset to false before the new one
            // is set to true.
            if (fragment != currentPrimary)
            {
                if (currentPrimary != null)
                {
                    currentPrimary.c(false);
                    currentPrimary.d(false);
                }
                fragment.c(true);
                fragment.d(true);
                currentPrimary = fragment;
            }
        }
    }

    @Override
    public final void a(ViewGroup container, int position, Object object)
    {
        i fragment = (i) object;
        if (fragment != null && fragment.l())
        {
            // The state is captured before the fragment leaves the cache, so a later a(container,
            // position) restores it.
            i.d_2 savedState = fragmentManager.a(fragment);
            savedStates.put(position, savedState);
            fragments.remove(position);
        }
        if (currentTransaction == null)
        {
            currentTransaction = fragmentManager.a();
        }
        currentTransaction.a(fragment);
    }

    @Override
    public final boolean a(View view, Object object)
    {
        i recyclableFragment = (i) object;
        return recyclableFragment.S == view;
    }

    @Override
    public final Parcelable b()
    {
        // Null when nothing is held, leaving nothing to restore.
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
            i fragment = fragments.get(fragments.keyAt(i));
            if (fragment != null && fragment.l())
            {
                // The key is "fragment" plus the position, e.g. "fragment3". The restore parses
                // the number back from this suffix.
                String key = "fragment" + fragments.keyAt(i);
                fragmentManager.a(state, key, fragment);
            }
        }
        return state;
    }

    @Override
    public final void a()
    {
        if (currentTransaction != null)
        {
            currentTransaction.e();
            currentTransaction = null;
        }
    }

    @Override
    public final void a(Parcelable state, ClassLoader loader)
    {
        if (state == null) return;

        Bundle bundle = (Bundle) state;
        // The class loader must be set before the array is read so the stored state classes can be
        // unmarshalled.
        bundle.setClassLoader(loader);
        SparseArray<i.d_2> restoredSavedStates = bundle.getSparseParcelableArray("savedStates");
        if (restoredSavedStates != null)
        {
            // A missing array keeps the current savedStates rather than clearing them.
            savedStates = restoredSavedStates;
        }

        fragments.clear();
        for (String key : bundle.keySet())
        {
            if (key.startsWith("fragment"))
            {
                // Any key starting with "fragment" must end in a number, or parseInt throws
                // NumberFormatException.
                int index = Integer.parseInt(key.substring("fragment".length()));
                i f = fragmentManager.a(bundle, key);
                // Entries that come back null or fail l() are logged and skipped, so getItem
                // rebuilds that position.
                if (f == null || !f.l())
                {
                    Logger.warn("Bad fragment at key: " + key);
                }
                else
                {
                    f.c(false);
                    fragments.put(index, f);
                }
            }
        }
    }
}
