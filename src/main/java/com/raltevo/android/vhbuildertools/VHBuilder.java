/*
 * Recreates a render-tree map as ordinary Android views. buildFromMap takes the Context of the
 * map's container view, buildView recurses through the children, and the root is then measured and
 * laid out at its window bounds. Nodes with children become FrameLayouts, text nodes TextView or,
 * for passwords, EditText, and the rest plain Views; each child is placed by margins relative to
 * its parent's window origin.
 */
package com.raltevo.android.vhbuildertools;

import android.content.Context;
import android.graphics.Rect;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * Turns a render-tree map into a mirror of plain Android views, each placed at its node's bounds
 * relative to its parent.
 */
public final class VHBuilder {

    private static VHBuilder instance;

    public static VHBuilder getInstance() {
        if (instance == null) {
            instance = new VHBuilder();
        }
        return instance;
    }

    /**
     * Builds in the container view's Context and lays the root out at its bounds in the window.
     */
    public View buildFromMap(Map<String, Object> map) {
        Context context = ((View) map.get("view")).getContext();
        // An empty parent Rect leaves the root's margins at its own window left and top; its
        // actual position comes from layout below.
        View root = buildView(context, map, new Rect());
        Rect bounds = (Rect) map.get("bounds");
        // EXACTLY fixes the root at its bounds' size; FrameLayout then sizes and places each child
        // from its layout params.
        root.measure(View.MeasureSpec.makeMeasureSpec(bounds.width(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(bounds.height(), View.MeasureSpec.EXACTLY));
        root.layout(bounds.left, bounds.top, bounds.right, bounds.bottom);
        return root;
    }

    @SuppressWarnings("unchecked")
    public View buildView(Context context, Map<String, Object> node, Rect parentBounds) {
        Rect bounds = (Rect) node.get("bounds");
        List<Map<String, Object>> children = (List<Map<String, Object>>) node.get("children");
        View view;
        // Children take precedence, so a node holding both children and text becomes a container
        // without its text.
        if (children != null && !children.isEmpty()) {
            FrameLayout layout = new FrameLayout(context);
            for (Map<String, Object> child : children) {
                layout.addView(buildView(context, child, bounds));
            }
            view = layout;
        } else if (node.get("text") != null) {
            // Only password nodes become EditText; an editable field without the password key is a
            // plain TextView.
            TextView textView = Boolean.TRUE.equals(node.get("password")) ? new EditText(context) : new TextView(context);
            if (textView instanceof EditText) {
                textView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            textView.setText((String) node.get("text"));
            view = textView;
        } else {
            view = new View(context);
        }
        view.setContentDescription((String) node.get("contentDescription"));
        if (node.get("scrollX") != null) {
            // Scroll values arrive as Double; intValue truncates, so 40.0 scrolls by 40 pixels.
            view.setScrollX(((Double) node.get("scrollX")).intValue());
        }
        if (node.get("scrollY") != null) {
            view.setScrollY(((Double) node.get("scrollY")).intValue());
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(bounds.width(), bounds.height());
        // Beta at window top 125 inside a list starting at 56 gets a top margin of 69, so it lays
        // out at 69 to 138 within the list.
        params.leftMargin = bounds.left - parentBounds.left;
        params.topMargin = bounds.top - parentBounds.top;
        view.setLayoutParams(params);
        return view;
    }
}
