/*
 * A home item that creates its fragment by instantiating a given Fragment class by reflection,
 * each time createFragment is called.
 */
package com.dorlania.mobile3.home.item;

import android.support.v4.app.Fragment;

public final class FragmentHomeItem extends HomeItemBase {
    private Class<? extends Fragment> fragmentClass;

    public FragmentHomeItem(int id, int nameRes, int descriptionRes, Class<? extends Fragment> fragmentClass) {
        super(id, nameRes, descriptionRes);
        this.fragmentClass = fragmentClass;
    }

    @Override
    public final Fragment createFragment() {
        try {
            // Needs an accessible no-argument constructor; any reflective failure is rethrown
            // unchecked, with the class name in the message.
            return fragmentClass.newInstance();
        } catch (Exception e) {
            throw new RuntimeException("Failed to create fragment: " + fragmentClass.getName(), e);
        }
    }
}
