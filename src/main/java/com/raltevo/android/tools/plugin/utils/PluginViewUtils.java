package com.raltevo.android.tools.plugin.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.compose.ui.node.Owner;

/**
 * Finds the Compose container in a view hierarchy.
 */
public final class PluginViewUtils {

    private PluginViewUtils() {
    }

    /**
     * The given view when it is the container, else the first container found depth first among
     * its descendants; null when there is none.
     */
    public static View getPluginContainerViewOrNull(View view) {
        if (isPluginContainerView(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View container = getPluginContainerViewOrNull(group.getChildAt(i));
                if (container != null) {
                    return container;
                }
            }
        }
        return null;
    }

    public static boolean isPluginContainerView(View view) {
        return view instanceof Owner;
    }

    public static PluginNode getPluginNode(View view) {
        View container = getPluginContainerViewOrNull(view);
        if (container == null) {
            return null;
        }
        return new PluginNode(container, ((Owner) container).getRoot());
    }

    /**
     * The window's visible frame, which ends above the keyboard while the keyboard shows.
     */
    public static Rect getKeyboardRect(PluginNode plugin) {
        Rect rect = new Rect();
        plugin.view.getWindowVisibleDisplayFrame(rect);
        return rect;
    }
}
