package app.core;

/**
 * One entry of the older side menu: its label and icon. The label is its text, so the menu
 * matches a tapped entry by it.
 */
public class SideMenuItem {
    public final String name;
    public final int icon;

    public SideMenuItem(String name, int icon) {
        this.name = name;
        this.icon = icon;
    }

    @Override
    public String toString() {
        return name;
    }
}
