/*
 * Empty abstract fragment base that settings screens can extend.
 */
package org.linphone.settings;

import androidx.fragment.app.Fragment;

public abstract class BaseSettingsFragment extends Fragment {}
