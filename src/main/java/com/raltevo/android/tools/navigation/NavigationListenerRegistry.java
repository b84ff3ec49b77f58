package com.raltevo.android.tools.navigation;

import android.os.Bundle;

import androidx.navigation.NavController;
import androidx.navigation.NavDestination;

import com.clarisite.mobile.logging.LogFactory;
import com.clarisite.mobile.logging.Logger;
import com.raltevo.android.tools.navigation.facades.NavigationFacade;

/**
 * Hooks the app's navigation and reports each destination change through the host Logger. Only
 * the facade of the latest call is kept.
 */
public class NavigationListenerRegistry {

    public static final Logger logger = LogFactory.getLogger(NavigationListenerRegistry.class);

    public NavigationFacade facade;

    /**
     * True when fluent is a NavController and is now hooked; false for any other object.
     */
    public boolean initListener(Object fluent, int listenerId) {
        if (facade != null) {
            facade.clear();
            facade = null;
        }
        if (!(fluent instanceof NavController)) {
            return false;
        }
        facade = new NavControllerFacade((NavController) fluent);
        facade.addListener(destination ->
                logger.log('i', "Listener " + listenerId + " navigated to " + destination));
        return true;
    }

    /**
     * Wraps a NavController and reports the new destination's route, or its label when it has no
     * route, to its NavigationListener.
     */
    public static final class NavControllerFacade implements NavigationFacade, NavController.OnDestinationChangedListener {

        public final NavController navController;
        public NavigationListener listener;

        public NavControllerFacade(NavController navController) {
            this.navController = navController;
        }

        @Override
        public void clear() {
            navController.removeOnDestinationChangedListener(this);
        }

        @Override
        public void addListener(NavigationListener listener) {
            this.listener = listener;
            navController.addOnDestinationChangedListener(this);
        }

        @Override
        public void onDestinationChanged(NavController controller, NavDestination destination, Bundle arguments) {
            listener.onDestinationChanged(destination.getRoute() != null ? destination.getRoute() : String.valueOf(destination.getLabel()));
        }
    }
}
