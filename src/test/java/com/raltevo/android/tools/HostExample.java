/*
 * Drives the plug-in end to end as a host would, under Robolectric: it shows a Compose screen,
 * reaches the engine through a reflective call to Engine.getInstance, and prints the container
 * checks, the full and cut-off maps, the mirrored view tree, the maps after switching extractor
 * settings, and the navigation log. showScreen, annotated and navController are reused by
 * EngineTest, which asserts on the same screen; printMap and printView write trees depth first,
 * two spaces deeper per level.
 */
package com.raltevo.android.tools;

import android.graphics.Point;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.compose.foundation.layout.Arrangement;
import androidx.compose.foundation.layout.BoxKt;
import androidx.compose.foundation.layout.ColumnKt;
import androidx.compose.foundation.layout.ColumnScope;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.platform.ComposeView;
import androidx.compose.ui.semantics.ScrollAxisRange;
import androidx.compose.ui.semantics.SemanticsModifierKt;
import androidx.compose.ui.semantics.SemanticsPropertyReceiver;
import androidx.compose.ui.text.AnnotatedString;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.NavGraph;
import androidx.navigation.NavGraphNavigator;
import androidx.navigation.Navigator;

import com.clarisite.mobile.external.plugins.ExternalAndroidEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

import static androidx.compose.ui.semantics.SemanticsPropertiesKt.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the host under Robolectric: loads the plug-in by name and prints each job's result on a
 * Compose screen of the texts in -Dtexts, comma separated.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() throws Exception {
        // The content frame is not itself a Compose Owner, so the engine must search below it for
        // the ComposeView; without -Dtexts the list shows Hello and World.
        View content = showScreen(System.getProperty("texts", "Hello,World").split(",")).findViewById(android.R.id.content);
        Method getInstance = Class.forName("com.raltevo.android.tools.plugin.Engine").getMethod("getInstance");
        // The engine is reached only by class name and reflection, then used through the
        // ExternalAndroidEngine interface.
        getInstance.setAccessible(true);
        ExternalAndroidEngine engine = (ExternalAndroidEngine) getInstance.invoke(null);

        System.out.println("isPluginContainerView(content view): " + engine.isPluginContainerView(content));
        System.out.println("getPluginContainerViewOrNull(content view): " + engine.getPluginContainerViewOrNull(content).getClass().getName());
        printMap("fetchMapTree", engine.fetchMapTree(content), "  ");
        // Half the root view's height; fetchDialogMapTree drops every node whose top is at or
        // below this y.
        Point half = new Point(0, content.getRootView().getHeight() / 2);
        printMap("fetchDialogMapTree at y=" + half.y, engine.fetchDialogMapTree(half, content), "  ");
        System.out.println("fetchPluginTreeView:");
        printView(engine.fetchPluginTreeView(content), "  ");
        // With node chain on, setVersion(false) leaves the selector without a node extractor and
        // setVersion(null) installs NodeChainExtractor; EngineTest expects both maps to be equal.
        engine.setVersion(false);
        engine.shouldUseNodeChain(true);
        printMap("setVersion(false), shouldUseNodeChain(true): fetchMapTree", engine.fetchMapTree(content), "  ");
        engine.setVersion(null);
        printMap("setVersion(null), shouldUseNodeChain(true): fetchMapTree", engine.fetchMapTree(content), "  ");

        Method initNavigationListener = engine.getClass().getMethod("initNavigationListener", Object.class, int.class);
        initNavigationListener.setAccessible(true);
        NavController navController = navController(content, "home", "details");
        // Prints true; the current destination, home, is reported on hooking, then details and
        // home follow from the two navigate calls.
        System.out.println("initNavigationListener(navController, 7): " + initNavigationListener.invoke(engine, navController, 7));
        navController.navigate("details");
        navController.navigate("home");
        // Prints false, and the NavController hooked above is unhooked first, so its later
        // navigation is not reported.
        System.out.println("initNavigationListener(plain object, 8): " + initNavigationListener.invoke(engine, new Object(), 8));
    }

    // A ComposeView screen, in thirds: a scrollable column of the texts, a password field, a "Logo".
    public static ComponentActivity showScreen(String... texts) {
        // setup() takes the activity through create, start and resume so the view can attach and
        // lay out.
        ComponentActivity activity = Robolectric.buildActivity(ComponentActivity.class).setup().get();
        ComposeView composeView = new ComposeView(activity);
        activity.setContentView(composeView);
        composeView.setContent((Composer composer, Integer changed) -> {
            column(Modifier.Companion, composer, (screen, screenComposer, screenChanged) -> {
                // The list column reports a vertical scroll range of value 40 and maximum 100, not
                // reversed, read back into the map as scrollY 40.0.
                column(part(screen, receiver -> setVerticalScrollAxisRange(receiver, new ScrollAxisRange(() -> 40f, () -> 100f, false))),
                        screenComposer, (list, listComposer, listChanged) -> {
                            for (String text : texts) {
                                BoxKt.Box(part(list, receiver -> setText(receiver, annotated(text))), listComposer, 0);
                            }
                            return Unit.INSTANCE;
                        });
                BoxKt.Box(part(screen, receiver -> {
                    // Editable text plus password gives the map text "secret" with editable and
                    // password set.
                    setEditableText(receiver, annotated("secret"));
                    password(receiver);
                }), screenComposer, 0);
                // Only a description, so this box's map node has no text key.
                BoxKt.Box(part(screen, receiver -> setContentDescription(receiver, "Logo")), screenComposer, 0);
                return Unit.INSTANCE;
            });
            return Unit.INSTANCE;
        });
        // Runs pending main-looper work so composition and layout are done before the engine reads
        // the tree.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void column(Modifier modifier, Composer composer, Function3<ColumnScope, Composer, Integer, Unit> content) {
        ColumnKt.Column(SizeKt.fillMaxSize(modifier, 1f), Arrangement.INSTANCE.getTop(), Alignment.Companion.getStart(), content, composer, 0, 0);
    }

    /**
     * Weight 1 gives the three screen parts equal thirds of the column and the two rows halves of
     * the list; in EngineTest the list spans 56 to 194, Alpha 56 to 125 and Beta 125 to 194. The
     * true argument makes the node merge its descendants' semantics.
     */
    private static Modifier part(ColumnScope scope, Consumer<SemanticsPropertyReceiver> semantics) {
        Modifier modifier = SemanticsModifierKt.semantics(Modifier.Companion, true, receiver -> {
            semantics.accept(receiver);
            return Unit.INSTANCE;
        });
        return SizeKt.fillMaxWidth(scope.weight(modifier, 1f, true), 1f);
    }

    public static AnnotatedString annotated(String text) {
        return new AnnotatedString(text, Collections.emptyList(), Collections.emptyList());
    }

    // A NavController over destinations with the given routes, starting at the first.
    public static NavController navController(View view, String... routes) {
        // Registers the "screen" navigator so the NavDestination("screen") entries below resolve
        // to it; the graph uses the provider's NavGraphNavigator.
        NavController navController = new NavController(view.getContext());
        navController.getNavigatorProvider().addNavigator(new ScreenNavigator());
        NavGraph graph = new NavGraph(navController.getNavigatorProvider().getNavigator(NavGraphNavigator.class));
        for (String route : routes) {
            NavDestination destination = new NavDestination("screen");
            destination.setRoute(route);
            graph.addDestination(destination);
        }
        // setGraph then navigates to this start route, so the controller is at the first route
        // before any listener is added.
        graph.setStartDestination(routes[0]);
        navController.setGraph(graph);
        return navController;
    }

    @Navigator.Name("screen")
    static final class ScreenNavigator extends Navigator<NavDestination> {
        @Override
        public NavDestination createDestination() {
            return new NavDestination(this);
        }
    }

    @SuppressWarnings("unchecked")
    private static void printMap(String title, Map<String, Object> map, String indent) {
        StringBuilder line = new StringBuilder(indent + title + ":");
        // Every key except children and view goes on one line, in the HashMap's unfixed order.
        map.forEach((key, value) -> line.append(key.equals("children") || key.equals("view") ? "" : " " + key + "=" + value));
        System.out.println(line);
        // Relies on a children list in every map, which buildNode always sets.
        for (Map<String, Object> child : (List<Map<String, Object>>) map.get("children")) {
            printMap("node", child, indent + "  ");
        }
    }

    private static void printView(View view, String indent) {
        System.out.println(indent + view.getClass().getSimpleName() + " [" + view.getLeft() + "," + view.getTop() + "][" + view.getRight() + "," + view.getBottom() + "]"
                + (view instanceof TextView ? " text=" + ((TextView) view).getText() : "")
                + (view.getContentDescription() != null ? " description=" + view.getContentDescription() : ""));
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            printView(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
