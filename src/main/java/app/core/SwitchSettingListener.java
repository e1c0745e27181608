package app.core;

/**
 * Told when a settings switch changes. onToggled also says whether the user flipped it; by
 * default it passes the new state on to onCheckedChanged.
 */
public abstract class SwitchSettingListener {
    public void onCheckedChanged(boolean checked) {
    }

    public void onToggled(boolean checked, boolean initiatedByUser) {
        onCheckedChanged(checked);
    }
}
