/*
 * Contract for a navigation source that accepts listeners and can be cleared.
 */
package com.raltevo.android.tools.navigation.facades;

import com.raltevo.android.tools.navigation.NavigationListener;

public interface NavigationFacade {

    void clear();

    void addListener(NavigationListener listener);

}
