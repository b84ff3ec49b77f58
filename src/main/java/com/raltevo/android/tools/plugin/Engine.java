/*
 * Singleton that implements the external engine interface. It turns the view hierarchy holding a
 * plugin node into a render-tree map through MaskingEngine, and can rebuild a View from that map
 * with VHBuilder. The dialog variants take an explicit point; the others derive one from the
 * keyboard's bottom edge. Compatibility and node-chain settings are forwarded to MaskingEngine,
 * and navigation listener setup goes to the registry.
 */
package com.raltevo.android.tools.plugin;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import com.clarisite.mobile.external.plugins.ExternalAndroidEngine;
import com.raltevo.android.tools.masking.MaskingEngine;
import com.raltevo.android.tools.navigation.NavigationListenerRegistry;
import com.raltevo.android.tools.plugin.utils.PluginNode;
import com.raltevo.android.tools.plugin.utils.PluginViewUtils;
import com.raltevo.android.vhbuildertools.VHBuilder;

import java.util.Collections;
import java.util.List;
import java.util.Map;

final class Engine implements ExternalAndroidEngine {

    public static Engine instance;

    public final MaskingEngine maskingEngine;
    public final NavigationListenerRegistry navigationRegistry;
    public final VHBuilder vhBuilder;

    private Engine() {
        maskingEngine = new MaskingEngine();
        navigationRegistry = new NavigationListenerRegistry();
        vhBuilder = VHBuilder.getInstance();
    }

    /**
     * Created on the first call; every later call returns the same instance and therefore the same
     * masking engine, registry and builder.
     */
    public static Engine getInstance() {
        if (instance == null) {
            instance = new Engine();
        }
        return instance;
    }

    @Override
    public Map<String, Object> fetchDialogMapTree(Point point, View context) {
       return getRenderTreeMap(point, context);
    }

    @Override
    public View fetchDialogPluginTreeView(Point point, View context) {
        Map<String, Object> map = fetchDialogMapTree(point, context);
        // When no plugin node is found the map is null, and mapToPluginTree turns that into a null
        // View instead of calling the builder.
        return mapToPluginTree(map);
    }

    @Override
    public Map<String, Object> fetchMapTree(View context) {
        return getRenderTreeMap(context);
    }

    @Override
    public View fetchPluginTreeView(View context) {
        Map<String, Object> map = fetchMapTree(context);
        return mapToPluginTree(map);
    }

    @Override
    public View getPluginContainerViewOrNull(View context) {
        return PluginViewUtils.getPluginContainerViewOrNull(context);
    }

    @Override
    public boolean isPluginContainerView(View view) {
        return PluginViewUtils.isPluginContainerView(view);
    }

    /**
     * The body is empty, so calls have no effect.
     */
    @Deprecated
    public void put(int key, View title, Rect bounds) {
    }

    @Deprecated
    public void remove(int key) {
    }

    public boolean initNavigationListener(Object fluent, int listenerId) {
        return navigationRegistry.initListener(fluent, listenerId);
    }

    @Override
    public void setVersion(Boolean compatible) {
        maskingEngine.setCompatible(compatible);
    }

    @Override
    public void shouldUseNodeChain(boolean useNodeChain) {
        maskingEngine.setUseNodeChain(useNodeChain);
    }

    @Override
    public View mapToPluginTree(Map<String, Object> map) {
        if (map == null) {
            return null;
        }
        return vhBuilder.buildFromMap(map);
    }

    @Override
    @Deprecated
    public List<Rect> getOnlyGlaMaskingRect() {
       // Always returns an empty list, whatever the engine state.
       return Collections.emptyList();
    }

    private Map<String, Object> getRenderTreeMap(View context) {
        return getRenderTreeMap(null, context);
    }

    private Map<String, Object> getRenderTreeMap(Point point, View activityContext) {
        // Without a plugin node under the view there is no tree, and null propagates to every
        // fetch method.
        PluginNode plugin = PluginViewUtils.getPluginNode(activityContext);
        if (plugin == null) {
            return null;
        }
        // An explicit point wins; otherwise the point is (0, keyboard bottom).
        Point keyBoardBound = point != null ? point : getKeyboardPoint(plugin);
        return maskingEngine.buildRenderTree(keyBoardBound, plugin);
    }

    private Point getKeyboardPoint(PluginNode plugin) {
        // If there is no keyboard rect the result is Point(0, 0); a keyboard rect with bottom 1800
        // gives Point(0, 1800).
        int keyboardBottom = 0;
        Rect keyboardRect = PluginViewUtils.getKeyboardRect(plugin);
        if (keyboardRect != null) {
            keyboardBottom = keyboardRect.bottom;
        }
        return new Point(0, keyboardBottom);
    }
}
