/*
 * Hooks that WelcomeActivity calls on the page being shown when its Prev or Next button is
 * clicked, before it changes page.
 */
package com.dorlania.mobile3.welcome.ui;

public interface PageCallbacks {

    void onPrevious();

    void onNext();
}
