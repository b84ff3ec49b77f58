/*
 * Converts the LayoutNode tree behind a Compose container into nested maps. buildRenderTree asks
 * the selector for one ModifierExtractor, using useNodeChain and the compatibility that
 * setCompatible last passed on, and buildNode walks the tree recursively with that single
 * extractor. Each map holds the node's semantics id, window bounds, the text, description,
 * editable, password and scroll keys its semantics carry, and a children list; only the root map
 * gets the container view.
 */
package com.raltevo.android.tools.masking;

import android.graphics.Point;
import android.graphics.Rect;

import androidx.compose.ui.layout.LayoutCoordinatesKt;
import androidx.compose.ui.node.LayoutNode;
import androidx.compose.ui.semantics.SemanticsConfiguration;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.semantics.SemanticsPropertyKey;

import com.raltevo.android.tools.masking.semantics.ExtractorSelector;
import com.raltevo.android.tools.masking.semantics.modifiers.ModifierExtractor;
import com.raltevo.android.tools.plugin.utils.PluginNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the render-tree map of a Compose screen: one map per LayoutNode, read through the
 * extractor that the ExtractorSelector chooses.
 */
public class MaskingEngine {

    /**
     * Lives as long as the engine; setCompatible forwards to it, and its choice is asked for again
     * on every buildRenderTree call.
     */
    public final ExtractorSelector extractorSelector = new ExtractorSelector();
    public boolean useNodeChain;

    public void setCompatible(Boolean compatible) {
        extractorSelector.setCompatible(compatible);
    }

    public void setUseNodeChain(boolean useNodeChain) {
        this.useNodeChain = useNodeChain;
    }

    /**
     * Nodes whose top is at or below the point's y are left out when y is above 0. The root map
     * also holds the container view under "view".
     */
    public Map<String, Object> buildRenderTree(Point bound, PluginNode plugin) {
        ModifierExtractor extractor = extractorSelector.selectExtractor(useNodeChain);
        Map<String, Object> root = buildNode(plugin.root, bound.y, extractor);
        // Null when the root itself starts at or below the cut-off; then no view is attached.
        if (root != null) {
            root.put("view", plugin.view);
        }
        return root;
    }

    /**
     * Returns null for a cut-off node, which also skips every descendant, else a map whose
     * children list holds only kept children. With boundY 194, a node whose top is 194 is dropped
     * while one spanning 125 to 194 stays, since only the top is compared.
     */
    public Map<String, Object> buildNode(LayoutNode node, int boundY, ModifierExtractor extractor) {
        androidx.compose.ui.geometry.Rect box = LayoutCoordinatesKt.boundsInWindow(node.getCoordinates());
        // The int casts truncate the float edges toward zero, so a top of 56.7 becomes 56.
        Rect bounds = new Rect((int) box.getLeft(), (int) box.getTop(), (int) box.getRight(), (int) box.getBottom());
        if (boundY > 0 && bounds.top >= boundY) {
            return null;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("id", node.getSemanticsId());
        map.put("bounds", bounds);
        SemanticsConfiguration config = extractor.getSemanticsConfiguration(node);
        if (config != null) {
            SemanticsProperties properties = SemanticsProperties.INSTANCE;
            boolean editable = config.contains(properties.getEditableText());
            // When editable text is present it is read instead of plain text, so a text field
            // yields its typed value.
            SemanticsPropertyKey<?> textKey = editable ? properties.getEditableText() : properties.getText();
            if (config.contains(textKey)) {
                map.put("text", extractor.toText(config.get(textKey)));
            }
            if (config.contains(properties.getContentDescription())) {
                // A description list such as [a, b] becomes "a, b".
                map.put("contentDescription", String.join(", ", config.get(properties.getContentDescription())));
            }
            if (editable) {
                map.put("editable", true);
            }
            if (config.contains(properties.getPassword())) {
                map.put("password", true);
            }
            if (config.contains(properties.getHorizontalScrollAxisRange())) {
                map.put("scrollX", extractor.toScrollValue(config.get(properties.getHorizontalScrollAxisRange())));
            }
            if (config.contains(properties.getVerticalScrollAxisRange())) {
                map.put("scrollY", extractor.toScrollValue(config.get(properties.getVerticalScrollAxisRange())));
            }
        }
        List<Map<String, Object>> children = new ArrayList<>();
        for (LayoutNode child : node.getChildren$ui_release()) {
            Map<String, Object> childMap = buildNode(child, boundY, extractor);
            if (childMap != null) {
                children.add(childMap);
            }
        }
        // Set even when empty, so readers can iterate children without a null check.
        map.put("children", children);
        return map;
    }
}
