/*
 * Base for the two strategies that pull a SemanticsConfiguration out of a LayoutNode. It also
 * provides helpers that turn semantics property values into text or numbers, and getKind lets
 * callers tell the strategies apart through the KIND constants.
 */
package com.raltevo.android.tools.masking.semantics.modifiers;

import androidx.compose.ui.node.LayoutNode;
import androidx.compose.ui.semantics.ScrollAxisRange;
import androidx.compose.ui.semantics.SemanticsConfiguration;
import androidx.compose.ui.text.AnnotatedString;

import java.util.Collection;

public abstract class ModifierExtractor {
    // Reused across calls to avoid allocating a new StringBuilder each time.
    public final StringBuilder builder = new StringBuilder();

    public abstract SemanticsConfiguration getSemanticsConfiguration(LayoutNode layoutNode);
    public abstract int getKind();

    public static final int KIND_INFO = 0;
    public static final int KIND_NODE = 1;


    /**
     * A Collection is treated as AnnotatedStrings and concatenated with no separator, so ["ab",
     * "c"] gives "abc". Any other value falls back to its own toString. The shared builder is
     * cleared first so text from an earlier call is not carried over.
     */
    public String toText(Object data) {
        if (data instanceof Collection<?>) {
            Collection<AnnotatedString> strings = (Collection<AnnotatedString>) data;
            builder.setLength(0);
            for (AnnotatedString string : strings) {
                builder.append(string.getText());
            }
            return builder.toString();
        }
        return data.toString();
    }

    /**
     * Non-numbers, including null, become 0.0, so callers always get a value.
     */
    public static Double toDouble(Object data ){
        return (data instanceof Number) ? ((Number) data).doubleValue() : 0.0;
    }

    public Double toScrollValue(Object data) {
        if (data instanceof ScrollAxisRange) {
            ScrollAxisRange range = (ScrollAxisRange) data;
            if (range.getValue() != null) {
                return toDouble(range.getValue().invoke());
            }
        }

        return 0.0;
    }
}
