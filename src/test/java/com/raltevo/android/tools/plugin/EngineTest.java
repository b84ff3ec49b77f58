/*
 * Checks the engine's public operations on HostExample's screen with the texts Alpha and Beta
 * under Robolectric. Each test starts from a new singleton and a freshly shown screen; nodes
 * flattens a map tree and find picks the first node with a matching key, so assertions can reach
 * texts, bounds and flags. Expected pixels follow from the weighted layout: list 56 to 194, each
 * row 69 high.
 */
package com.raltevo.android.tools.plugin;

import android.graphics.Point;
import android.graphics.Rect;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.compose.ui.semantics.ScrollAxisRange;
import androidx.navigation.NavController;

import com.raltevo.android.tools.masking.semantics.ExtractorSelector;
import com.raltevo.android.tools.masking.semantics.modifiers.ModifierExtractor;
import com.raltevo.android.tools.masking.semantics.modifiers.info.ModifierInfoExtractor;
import com.raltevo.android.tools.masking.semantics.modifiers.nodes.NodeChainExtractor;
import com.raltevo.android.tools.plugin.utils.PluginViewUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.raltevo.android.tools.HostExample.annotated;
import static com.raltevo.android.tools.HostExample.navController;
import static com.raltevo.android.tools.HostExample.showScreen;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {

    private Engine engine;
    private View content;

    @Before
    public void showTheScreen() {
        // Clearing the singleton stops settings such as setVersion and the hooked NavController
        // from carrying over between tests.
        Engine.instance = null;
        engine = Engine.getInstance();
        content = showScreen("Alpha", "Beta").findViewById(android.R.id.content);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> nodes(Map<String, Object> map) {
        List<Map<String, Object>> nodes = new ArrayList<>(List.of(map));
        for (Map<String, Object> child : (List<Map<String, Object>>) map.get("children")) {
            nodes.addAll(nodes(child));
        }
        return nodes;
    }

    /**
     * Null when no node matches; value must not be null, as equals is called on it.
     */
    private static Map<String, Object> find(Map<String, Object> map, String key, Object value) {
        return nodes(map).stream().filter(node -> value.equals(node.get(key))).findFirst().orElse(null);
    }

    @Test
    public void fetchMapTreeReadsEveryNodeOfTheScreen() {
        Map<String, Object> map = engine.fetchMapTree(content);
        assertSame(engine.getPluginContainerViewOrNull(content), map.get("view"));
        // Seven nodes: the root, the outer column, the list column, Alpha, Beta, the password box
        // and the logo box.
        assertEquals(7, nodes(map).size());
        assertEquals(new Rect(0, 56, 320, 125), find(map, "text", "Alpha").get("bounds"));
        assertEquals(new Rect(0, 125, 320, 194), find(map, "text", "Beta").get("bounds"));
        // Searching by scrollY 40.0 reaches the list column, the only node with a scroll range.
        assertEquals(40.0, find(map, "scrollY", 40.0).get("scrollY"));
        Map<String, Object> password = find(map, "text", "secret");
        assertEquals(true, password.get("password"));
        assertEquals(true, password.get("editable"));
        assertFalse(find(map, "text", "Alpha").containsKey("password"));
        assertNull(find(map, "contentDescription", "Logo").get("text"));
        assertNull(engine.fetchMapTree(new View(content.getContext())));
    }

    @Test
    public void fetchDialogMapTreeLeavesOutTheNodesAtOrBelowThePoint() {
        // Cut at the password field's top: the field and the Logo below it go, while Beta, whose
        // bottom touches that y, stays since only tops are compared.
        Rect password = (Rect) find(engine.fetchMapTree(content), "text", "secret").get("bounds");
        Map<String, Object> map = engine.fetchDialogMapTree(new Point(0, password.top), content);
        assertNotNull(find(map, "text", "Beta"));
        assertNull(find(map, "text", "secret"));
        assertNull(find(map, "contentDescription", "Logo"));
        // A y of 0 turns the cut-off off, so all seven nodes return.
        assertEquals(7, nodes(engine.fetchDialogMapTree(new Point(0, 0), content)).size());
    }

    @Test
    public void getPluginContainerViewOrNullFindsTheComposeContainer() {
        View container = engine.getPluginContainerViewOrNull(content);
        assertTrue(engine.isPluginContainerView(container));
        assertFalse(engine.isPluginContainerView(content));
        assertNull(engine.getPluginContainerViewOrNull(new View(content.getContext())));
    }

    @Test
    public void setVersionDecidesWhichExtractorReadsTheMap() {
        ExtractorSelector selector = engine.maskingEngine.extractorSelector;
        // After setVersion(false) no node extractor exists, while setVersion(null) marks the
        // selector compatible and installs NodeChainExtractor; both paths must give equal maps.
        engine.shouldUseNodeChain(true);
        engine.setVersion(false);
        Map<String, Object> viaModifierInfo = engine.fetchMapTree(content);
        assertNull(selector.nodeExtractor);
        engine.setVersion(null);
        Map<String, Object> viaNodeChain = engine.fetchMapTree(content);
        assertTrue(selector.compatible);
        assertTrue(selector.nodeExtractor instanceof NodeChainExtractor);
        assertEquals(viaModifierInfo, viaNodeChain);
        // Child 0 of the root is the outer column and its child 2 the Logo box, declared with
        // merging of descendants.
        assertTrue(selector.nodeExtractor.getSemanticsConfiguration(PluginViewUtils.getPluginNode(content).root.getChildren$ui_release().get(0).getChildren$ui_release().get(2)).isMergingSemanticsOfDescendants());
    }

    @Test
    public void extractorsTurnSemanticsValuesIntoTextAndScroll() {
        ModifierExtractor extractor = new ModifierInfoExtractor();
        // A list of texts is joined without a separator, a single AnnotatedString gives its text,
        // and a value that is no scroll range gives 0.0.
        assertEquals("AlphaBeta", extractor.toText(List.of(annotated("Alpha"), annotated("Beta"))));
        assertEquals("secret", extractor.toText(annotated("secret")));
        assertEquals(40.0, extractor.toScrollValue(new ScrollAxisRange(() -> 40f, () -> 100f, false)), 0);
        assertEquals(0.0, extractor.toScrollValue(40f), 0);
    }

    @Test
    public void fetchPluginTreeViewMirrorsTheScreen() {
        ViewGroup root = (ViewGroup) engine.fetchPluginTreeView(content);
        ViewGroup column = (ViewGroup) root.getChildAt(0);
        ViewGroup list = (ViewGroup) column.getChildAt(0);
        TextView beta = (TextView) list.getChildAt(1);
        assertEquals("Beta", beta.getText().toString());
        // Relative to the list: Beta's window top 125 minus the list's 56 gives 69, plus height 69
        // gives 138.
        assertEquals(new Rect(0, 69, 320, 138), new Rect(beta.getLeft(), beta.getTop(), beta.getRight(), beta.getBottom()));
        assertEquals(40, list.getScrollY());
        EditText password = (EditText) column.getChildAt(1);
        assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD);
        assertEquals("Logo", column.getChildAt(2).getContentDescription());
    }

    @Test
    public void fetchDialogPluginTreeViewMirrorsOnlyTheNodesAboveThePoint() {
        // 194 is the password field's top, so the column keeps only the list, with both rows.
        ViewGroup root = (ViewGroup) engine.fetchDialogPluginTreeView(new Point(0, 194), content);
        ViewGroup column = (ViewGroup) root.getChildAt(0);
        assertEquals(1, column.getChildCount());
        assertEquals(2, ((ViewGroup) column.getChildAt(0)).getChildCount());
    }

    @Test
    public void mapToPluginTreeBuildsTheHostsMap() {
        assertNull(engine.mapToPluginTree(null));
        // With no children the node is a leaf; text plus password gives an EditText measured
        // exactly to its 100-pixel bounds.
        EditText view = (EditText) engine.mapToPluginTree(Map.of("view", content, "bounds", new Rect(0, 0, 100, 50), "text", "Hi", "password", true));
        assertEquals("Hi", view.getText().toString());
        assertEquals(100, view.getWidth());
    }

    /**
     * Captures what is printed to System.out while run runs, then restores the stream.
     */
    private static String logged(Runnable run) {
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        run.run();
        System.setOut(out);
        return log.toString();
    }

    @Test
    public void initNavigationListenerReportsEachDestination() {
        NavController navController = navController(content, "home", "details");
        String log = logged(() -> {
            assertTrue(engine.initNavigationListener(navController, 7));
            navController.navigate("details");
        });
        // Home is reported when the listener is hooked, before any navigate call.
        assertTrue(log, log.contains("Listener 7 navigated to home") && log.contains("Listener 7 navigated to details"));
    }

    @Test
    public void initNavigationListenerHooksOnlyTheLatestNavController() {
        NavController first = navController(content, "home", "details");
        NavController second = navController(content, "home", "details");
        engine.initNavigationListener(first, 1);
        engine.initNavigationListener(second, 2);
        // Each hook's report of its start destination happened before capture, so it is absent
        // from the log.
        String log = logged(() -> {
            first.navigate("details");
            second.navigate("details");
            // Hooking a plain object returns false after unhooking the second controller, so its
            // move to home is not reported.
            assertFalse(engine.initNavigationListener(new Object(), 3));
            second.navigate("home");
        });
        // Only the second controller's move while hooked appears; the first was replaced by the
        // second hook.
        assertEquals("i NavigationListenerRegistry: Listener 2 navigated to details\n", log);
    }
}
