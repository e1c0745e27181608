package app.core;

/**
 * Hears the intro moving from one slide to another.
 */
public interface SlideNavigationListener {
    void onSlideNavigation(int from, int to);
}
