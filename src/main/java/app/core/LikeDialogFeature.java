/*
 * Single-constant enum that supplies one dialog action string and a minimum version number to
 * DialogFeature callers.
 */
package app.core;

@Deprecated
public enum LikeDialogFeature implements DialogFeature {
    LIKE_DIALOG(20140701);

    public int minVersion;

    LikeDialogFeature(int minVersion) {
        this.minVersion = minVersion;
    }

    @Override
    public String getAction() {
        return "com.facebook.platform.action.request.LIKE_DIALOG";
    }

    @Override
    public int getMinVersion() {
        return this.minVersion;
    }
}
