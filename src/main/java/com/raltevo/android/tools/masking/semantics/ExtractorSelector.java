/*
 * Chooses how Compose semantics are read from a LayoutNode. There are two routes: an extractor
 * based on ModifierInfo that is kept for the selector's lifetime, and a node-chain extractor that
 * is created lazily. The node-chain extractor is used only when a reflective probe confirms that
 * the Compose classes, methods and LayoutNode field it depends on are present. The probe result is
 * cached in a nullable Boolean, which setCompatible can assign directly or fill by probing.
 * isCompatible probes on first use if nothing was set, and selectExtractor combines that cached
 * result with the caller's preference.
 */
package com.raltevo.android.tools.masking.semantics;

import androidx.compose.ui.node.LayoutNode;

import com.clarisite.mobile.logging.LogFactory;
import com.clarisite.mobile.logging.Logger;
import com.clarisite.mobile.utils.ReflectionUtils;
import com.raltevo.android.tools.masking.semantics.modifiers.ModifierExtractor;
import com.raltevo.android.tools.masking.semantics.modifiers.info.ModifierInfoExtractor;
import com.raltevo.android.tools.masking.semantics.modifiers.nodes.NodeChainExtractor;
import com.raltevo.android.tools.plugin.utils.PluginClassResolver;

import java.lang.reflect.Field;
import java.util.Collection;

public class ExtractorSelector {

    public static final Logger logger = LogFactory.getLogger(ExtractorSelector.class);

    /**
     * Tri-state flag: null means not yet decided, and isCompatible fills it on demand before
     * selectExtractor relies on it.
     */
    public Boolean compatible = null;
    public final ModifierExtractor defaultExtractor = new ModifierInfoExtractor();

    /**
     * Stays null until the node-chain route is first chosen, then getNodeExtractor creates it.
     */
    public ModifierExtractor nodeExtractor;

    /**
     * Compatibility overrides the caller: when the probe fails, the info extractor is returned
     * even if useNodeChainTraverser is true.
     */
    public ModifierExtractor selectExtractor(boolean useNodeChainTraverser) {
        if (!isCompatible()) {
            logger.log('i', "Current plugin version is incompatible, reverting to default Extractor");
            return defaultExtractor;
        }

        return useNodeChainTraverser ?  getNodeExtractor() : defaultExtractor;
    }

    public final ModifierExtractor getNodeExtractor() {
        // The instanceof test is also false for null, so the first call creates the extractor and
        // later calls reuse the same instance.
        if (nodeExtractor instanceof NodeChainExtractor) {
            return nodeExtractor;
        }
        nodeExtractor = new NodeChainExtractor();
        return nodeExtractor;
    }

    public void setCompatible(Boolean compatibility) {
        // A null argument means unknown, so the reflective probe decides instead of leaving the
        // field null.
        compatible = compatibility != null ? compatibility : checkCompatibility();
    }

    // Verifies via reflection that the Compose node classes and members used by NodeChainExtractor are present.
    public final boolean checkCompatibility() {
        Class<?> nodeClass = PluginClassResolver.getNodeChainClass();
        if (nodeClass == null) {
            logger.log('e', "Failed Fetching Node Object!");
            return false;
        }
        Class<?> semanticsNodeClass = PluginClassResolver.getSemanticsModifierNodeClass();
        if (semanticsNodeClass == null) {
            logger.log('e', "Failed Fetching S-Node Object!");
            return false;
        }
        Class<?> propertyReceiverClass = PluginClassResolver.getSemanticsPropertyReceiverClass();
        if (propertyReceiverClass == null) {
            logger.log('e', "Failed Fetching S-Property-Receiver Object!");
            return false;
        }
        // A null or empty lookup result counts as incompatible, the same as a missing class.
        Collection<Object> methods = ReflectionUtils.getInstance().getMethodsByParamsFromObject(semanticsNodeClass, propertyReceiverClass);
        if (methods == null || methods.isEmpty()) {
            logger.log('e', "No S-Node required functionality found");
            return false;
        }
        if (PluginClassResolver.getDelegatingNodeClass() == null) {
            logger.log('e', "Failed Fetching Delegating Object!");
            return false;
        }
        // Passes only if LayoutNode declares a field whose type equals the node chain class
        // exactly; a field of a subtype or supertype does not match.
        for (Field field : LayoutNode.class.getDeclaredFields()) {
            if (field.getType().equals(nodeClass)) {
                return true;
            }
        }
        logger.log('e', "Failed detecting nodes Field in L-Node class!");
        return false;
    }


    public boolean isCompatible() {
        // The probe runs only while the cached value is null; once stored, the result is reused
        // without further reflection.
        if (compatible == null) {
            logger.log('e',"something went wrong, isCompatible is NULL. fetching compatibility using alternative");
            compatible = checkCompatibility();
        }
        return compatible;
    }
}
