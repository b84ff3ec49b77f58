package com.raltevo.android.tools.plugin.utils;

import android.view.View;

import androidx.compose.ui.node.LayoutNode;

/**
 * A Compose container view, the view that is an androidx.compose.ui.node.Owner, with the root of
 * its LayoutNode tree.
 */
public final class PluginNode {

    public final View view;
    public final LayoutNode root;

    public PluginNode(View view, LayoutNode root) {
        this.view = view;
        this.root = root;
    }
}
