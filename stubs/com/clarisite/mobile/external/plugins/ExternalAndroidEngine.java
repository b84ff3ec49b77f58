// Stand-in for the host SDK, which no registry serves: the engine interface that the host loads
// the plug-in through, with the methods that Engine overrides.
package com.clarisite.mobile.external.plugins;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import java.util.List;
import java.util.Map;

public interface ExternalAndroidEngine {

    Map<String, Object> fetchDialogMapTree(Point point, View context);

    View fetchDialogPluginTreeView(Point point, View context);

    Map<String, Object> fetchMapTree(View context);

    View fetchPluginTreeView(View context);

    View getPluginContainerViewOrNull(View context);

    boolean isPluginContainerView(View view);

    void setVersion(Boolean compatible);

    void shouldUseNodeChain(boolean useNodeChain);

    View mapToPluginTree(Map<String, Object> map);

    List<Rect> getOnlyGlaMaskingRect();
}
