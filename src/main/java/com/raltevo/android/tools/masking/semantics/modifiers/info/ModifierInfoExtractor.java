/*
 * Reads semantics by walking the LayoutNode's ModifierInfo list and combining every
 * SemanticsModifier element in list order into one configuration.
 */
package com.raltevo.android.tools.masking.semantics.modifiers.info;

import androidx.compose.ui.Modifier;
import androidx.compose.ui.layout.ModifierInfo;
import androidx.compose.ui.node.LayoutNode;
import androidx.compose.ui.semantics.SemanticsConfiguration;
import androidx.compose.ui.semantics.SemanticsModifier;

import com.raltevo.android.tools.masking.semantics.modifiers.ModifierExtractor;

import java.util.List;

public final class ModifierInfoExtractor extends ModifierExtractor {

    @Override
    public SemanticsConfiguration getSemanticsConfiguration(LayoutNode layoutNode) {
        // Non-semantics modifiers in this list are skipped, so a node with only layout or drawing
        // modifiers produces null.
        List<ModifierInfo> modifierInfos = layoutNode.getModifierInfo();
        SemanticsConfiguration semanticsConfiguration = null;
        for (ModifierInfo modifierInfo : modifierInfos) {
            Modifier element = modifierInfo.getModifier();
            if (element instanceof SemanticsModifier) {
                SemanticsModifier modifier = (SemanticsModifier) element;
                SemanticsConfiguration semanticConfig = modifier.getSemanticsConfiguration();
                // A copy of the first configuration found becomes the result, and later ones are
                // merged into that copy. Returns null when the node has no semantics modifier.
                if (semanticsConfiguration == null) {
                    // Copying keeps later merges from altering the configuration held by the
                    // modifier itself.
                    semanticsConfiguration = semanticConfig.copy();
                } else {
                    semanticsConfiguration.mergeChild$ui_release(semanticConfig);
                }
            }
        }
        return semanticsConfiguration;
    }

    @Override
    public int getKind(){
        // Reports KIND_INFO so callers can tell this strategy apart from the node-chain one.
        return KIND_INFO;
    }
}
