package com.raltevo.android.tools.plugin.utils;

/**
 * Loads the Compose classes that the node-chain extractor relies on. Each getter gives null when
 * the class is not present in the app.
 */
public final class PluginClassResolver {

    private PluginClassResolver() {
    }

    public static Class<?> getNodeChainClass() {
        return loadOrNull("androidx.compose.ui.node.NodeChain");
    }

    public static Class<?> getSemanticsModifierNodeClass() {
        return loadOrNull("androidx.compose.ui.node.SemanticsModifierNode");
    }

    public static Class<?> getSemanticsPropertyReceiverClass() {
        return loadOrNull("androidx.compose.ui.semantics.SemanticsPropertyReceiver");
    }

    public static Class<?> getDelegatingNodeClass() {
        return loadOrNull("androidx.compose.ui.node.DelegatingNode");
    }

    public static Class<?> loadOrNull(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }
}
