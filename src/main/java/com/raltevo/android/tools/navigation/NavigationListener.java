package com.raltevo.android.tools.navigation;

/**
 * Called by a NavigationFacade on each destination change.
 */
public interface NavigationListener {

    void onDestinationChanged(String destination);
}
