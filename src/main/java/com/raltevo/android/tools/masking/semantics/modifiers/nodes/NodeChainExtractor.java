/*
 * Reads semantics directly from the Compose modifier node chain of a LayoutNode.
 * getSemanticsConfiguration walks the chain from tail to head through parent links. For each node
 * flagged with the semantics kind bit, collectSemantics applies it or descends into its delegates,
 * and all results accumulate in one new SemanticsConfiguration. buildConfiguration does the same
 * walk head to tail. The small accessors wrap the Compose internal release members used by the
 * walks.
 */
package com.raltevo.android.tools.masking.semantics.modifiers.nodes;

import androidx.compose.ui.Modifier;
import androidx.compose.ui.node.DelegatingNode;
import androidx.compose.ui.node.LayoutNode;
import androidx.compose.ui.node.NodeChain;
import androidx.compose.ui.node.SemanticsModifierNode;
import androidx.compose.ui.semantics.SemanticsConfiguration;

import com.raltevo.android.tools.masking.semantics.modifiers.ModifierExtractor;

import java.util.ArrayList;
import java.util.List;

public final class NodeChainExtractor extends ModifierExtractor {

    @Override
    public SemanticsConfiguration getSemanticsConfiguration(LayoutNode layoutNode) {
        // 1 << 3 is 8. A node whose kind set is 9 (bits 0 and 3) passes hasKind, while one whose
        // kind set is 4 does not.
        int kind = 1 << 3; // NodeKind.Semantics
        return buildConfigurationFromTail(kind, layoutNode);
    }

    @Override
    public int getKind() {
        return KIND_NODE;
    }

    /**
     * Returns null rather than an empty configuration when no node in the chain carries the kind.
     * Otherwise nodes nearer the tail are applied first, since the walk moves toward the head.
     */
    public final SemanticsConfiguration buildConfigurationFromTail(int kind, LayoutNode layoutNode) {
        SemanticsConfiguration semanticsConfiguration = new SemanticsConfiguration();
        NodeChain nodeChain = layoutNode.getNodes$ui_release();
        // The head's aggregate child kind set covers the whole chain, so this single check avoids
        // walking chains that hold no semantics at all.
        if (!chainHasKind(kind, nodeChain)) {
            return null;
        }
        Modifier.Node tailNode = getTailNode(nodeChain);
        while (tailNode != null) {
            if (hasKind(tailNode, kind)) {
                collectSemantics(kind, tailNode, semanticsConfiguration);
            }
            tailNode = getParentNode(tailNode);
        }
        return semanticsConfiguration;
    }

    /**
     * Same result rules as buildConfigurationFromTail, but the nodes are visited head to tail
     * through child links.
     */
    public final SemanticsConfiguration buildConfiguration(int kind, LayoutNode layoutNode) {
        SemanticsConfiguration semanticsConfiguration = new SemanticsConfiguration();
        NodeChain nodeChain = layoutNode.getNodes$ui_release();
        if (!chainHasKind(kind, nodeChain)) {
            return null;
        }
        Modifier.Node headNode = getHeadNode(nodeChain);
        while (headNode != null) {
            if (hasKind(headNode, kind)) {
                collectSemantics(kind, headNode, semanticsConfiguration);
            }
            headNode = getChildNode(headNode);
        }
        return semanticsConfiguration;
    }

    /**
     * Iterative depth-first walk with no recursion. A semantics node is applied. A delegating node
     * carrying the kind has its delegate list scanned through child links. A single matching
     * delegate is followed directly, while two or more are pushed onto extraNodes and taken back
     * last-in-first-out. Example: if delegates A, B and C all match, the stack becomes [A, B, C]
     * and C is handled first.
     */
    public final void collectSemantics(int kind, Modifier.Node node, SemanticsConfiguration semanticsConfiguration) {
        Modifier.Node next = node;
        ArrayList<Modifier.Node> extraNodes = null;
        while (next != null) {
            if (next instanceof SemanticsModifierNode) {
                applyMergedSemantics((SemanticsModifierNode) next, semanticsConfiguration);
            } else if (hasKind(next, kind) && next instanceof DelegatingNode) {
                int delegateCount = 0;
                Modifier.Node delegateCandidate = getDelegateNode((DelegatingNode) next);
                while (delegateCandidate != null) {
                    if (hasKind(delegateCandidate, kind)) {
                        if (++delegateCount == 1) {
                            next = delegateCandidate;
                        } else {
                            if (extraNodes == null) {
                                extraNodes = new ArrayList<>();
                            }
                            // On the second match, the first match still held in next is moved
                            // onto the stack so that clearing next does not lose it.
                            if (next != null) {
                                extraNodes.add(next);
                                next = null;
                            }
                            extraNodes.add(delegateCandidate);
                        }
                    }
                    delegateCandidate = getChildNode(delegateCandidate);
                }
                // With exactly one match, next already points at it, so the loop restarts without
                // popping. With zero or several matches, the walk falls through to popLast.
                if (delegateCount == 1) {
                    continue;
                }
            }
            next = popLast(extraNodes);
        }
    }

    public final void applyMergedSemantics(SemanticsModifierNode semanticsModifierNode, SemanticsConfiguration semanticsConfiguration) {
        // The merge flag is only ever set to true here, never cleared, so one merging node marks
        // the whole result.
        if (semanticsModifierNode.getShouldMergeDescendantSemantics()) {
            semanticsConfiguration.setMergingSemanticsOfDescendants(true);
        }
        semanticsModifierNode.applySemantics(semanticsConfiguration);
    }

    public final Modifier.Node popLast(List<Modifier.Node> nodes) {
        // A null list means no delegate branch was deferred; returning null ends the walk in
        // collectSemantics.
        if (nodes == null || nodes.isEmpty()) {
            return null;
        }
        return nodes.remove(nodes.size() - 1);
    }

    public final boolean chainHasKind(int kind, NodeChain nodeChain) {
        Modifier.Node headNode = getHeadNode(nodeChain);
        // A null head means an empty chain, which is reported as lacking the kind.
        return headNode != null && hasBits(getAggregateChildKinds(headNode), kind);
    }

    public final Modifier.Node getTailNode(NodeChain nodeChain) {
        return nodeChain.getTail$ui_release();
    }

    public final Modifier.Node getHeadNode(NodeChain nodeChain) {
        return nodeChain.getHead$ui_release();
    }

    public final Modifier.Node getParentNode(Modifier.Node node) {
        return node.getParent$ui_release();
    }

    public final boolean hasKind(Modifier.Node node, int kind) {
        return hasBits(getKindSet(node), kind);
    }

    public final int getKindSet(Modifier.Node node) {
        return node.getKindSet$ui_release();
    }

    /**
     * Any shared bit counts: a bitfield of 12 with bits 8 gives 8, which is true, while 4 with 8
     * gives 0, which is false.
     */
    public final boolean hasBits(int bitfield, int bits) {
        return (bitfield & bits) != 0;
    }

    public final int getAggregateChildKinds(Modifier.Node node) {
        return node.getAggregateChildKindSet$ui_release();
    }

    public final Modifier.Node getChildNode(Modifier.Node node) {
        return node.getChild$ui_release();
    }

    public final Modifier.Node getDelegateNode(DelegatingNode delegatingNode) {
        return delegatingNode.getDelegate$ui_release();
    }
}
