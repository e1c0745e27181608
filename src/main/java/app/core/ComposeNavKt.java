/*
 * Registers a composable screen in a navigation graph. composable wraps the content lambda in a
 * ComposeNavigator destination, sets its route, copies each named argument and deep link onto it
 * in list order, and then adds it to the builder. composableWithDefaults swaps omitted lists for
 * empty ones and then delegates.
 */
package app.core;

import java.util.List;

public final class ComposeNavKt {
    public static final void composable(NavGraphBuilder navGraphBuilder, String route, List<NamedNavArgument> arguments, List<NavDeepLink> deepLinks,
            Function3<? super NavBackStackEntry, ? super Composer, ? super Integer, Unit> content) {
        Intrinsics.checkNotNullParameter(navGraphBuilder, "<this>");
        Intrinsics.checkNotNullParameter(route, "route");
        Intrinsics.checkNotNullParameter(arguments, "arguments");
        Intrinsics.checkNotNullParameter(deepLinks, "deepLinks");
        Intrinsics.checkNotNullParameter(content, "content");
        // The navigator comes from the builder's provider, so ComposeNavigator must already be
        // registered there.
        NavDestination destination = new ComposeNavigator.Destination(navGraphBuilder.getProvider().getNavigator(ComposeNavigator.class), content);
        destination.setRoute(route);
        for (NamedNavArgument namedNavArgument : arguments) {
            destination.addArgument(namedNavArgument.getName(), namedNavArgument.getArgument());
        }
        for (NavDeepLink deepLink : deepLinks) {
            destination.addDeepLink(deepLink);
        }
        navGraphBuilder.addDestination(destination);
    }

    // Default-argument bridge: mask bit 0x2 defaults arguments, bit 0x4 defaults deepLinks to an empty list
    public static void composableWithDefaults(NavGraphBuilder navGraphBuilder, String route, List arguments, List deepLinks, Function3 content, int defaults, Object marker) {
        // For example, defaults 6 empties both lists, while 2 empties only arguments and keeps the
        // caller's deepLinks.
        composable(navGraphBuilder, route, (defaults & 2) != 0 ? CollectionsKt.emptyList() : arguments, (defaults & 4) != 0 ? CollectionsKt.emptyList() : deepLinks, content);
    }
}
