/*
 * Tab bar whose tabs are looked up by view id rather than by position. setupTabs gives tabs
 * without an id one from a fixed list by index, and copies each tab's icon and text into its
 * custom view. After that, the other methods find tabs through findTabById, and each id-based
 * method does nothing when no tab matches. Badges are numbered drawables attached over the custom
 * view's icon image and detached from it on removal.
 */
package com.evrevia.olelo.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.badge.BadgeUtils;
import com.google.android.material.badge.ExperimentalBadgeUtils;
import com.google.android.material.tabs.TabLayout;
import com.evrevia.olelo.R;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

@ExperimentalBadgeUtils
public final class ScalableBottomTabLayout extends TabLayout {

    public static final Companion Companion = new Companion();

    public ScalableBottomTabLayout(Context context) {
        this(context, null);
    }

    public ScalableBottomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setTabBadge(int tabId, int count) {
        Tab tab = this.findTabById(tabId);

        if (tab != null) {
            // Reuses the tab's existing badge if there is one, so calling again updates the number
            // instead of building a new drawable.
            BadgeDrawable badgeDrawable = tab.getOrCreateBadge();

            BadgeDrawable aApplyHelper = badgeDrawable;

            aApplyHelper.setBadgeTextColor(ContextCompat.getColor(getContext(), R.color.sorenson_white_100percent));
            aApplyHelper.setBackgroundColor(ContextCompat.getColor(this.getContext(), R.color.sorenson_red_50percent));
            // Offset value is in pixels.
            aApplyHelper.setHorizontalOffset(-8);
            aApplyHelper.setNumber(count);

            View customView = tab.getCustomView();

            if (customView != null) {
                ImageView iconView = customView.findViewById(R.id.main_nav_icon);

                // The badge is drawn over the icon only when the custom view holds an icon with
                // this id; otherwise it is configured but not attached here.
                if (iconView != null) {
                    BadgeUtils.attachBadgeDrawable(badgeDrawable, iconView);
                }
            }
        }
    }

    public final void removeTabBadge(int tabId) {
        Tab tab = this.findTabById(tabId);

        if (tab != null) {
            View customView = tab.getCustomView();

            if (customView != null) {
                ImageView iconView = customView.findViewById(R.id.main_nav_icon);

                if (iconView != null) {
                    // Only the drawing is detached. The tab keeps its badge object and number,
                    // which getOrCreateBadge reuses next time.
                    BadgeDrawable badge = tab.getBadge();

                    if (badge != null) {
                        BadgeUtils.detachBadgeDrawable(badge, iconView);
                    }
                }
            }
        }
    }

    public final void removeTabById(int tabId) {
        Tab tab = this.findTabById(tabId);
        if (tab != null) {
            this.removeTab(tab);
        }
    }

    public final void selectTab(int tabId) {
        Tab tab = this.findTabById(tabId);
        if (tab != null) {
            tab.select();
        }
    }

    /**
     * Linear scan in tab order that returns the first tab with this id, or null when none matches.
     */
    public final Tab findTabById(int tabId) {
        int tabCount = this.getTabCount();

        for (int index = 0; index < tabCount; index++) {
            Tab aMatchHelper = this.getTabAt(index);
            if (aMatchHelper != null && aMatchHelper.getId() == tabId) {
                return aMatchHelper;
            }
        }

        return null;
    }

    public final void setupTabs() {
        // Ids are given by position: the tab at index 2 without an id gets R.id.contacts. A tab
        // that already has an id keeps it, and its slot in this list goes unused.
        int[] tabIds = new int[]{R.id.voicemail, R.id.history, R.id.contacts, R.id.dialer, R.id.inperson};
        int tabCount = this.getTabCount();

        for (int i = 0; i < tabCount; i++) {
            TabLayout.Tab tab = this.getTabAt(i);
            if (tab != null) {
                // -1 is View.NO_ID, the id a tab has until one is set.
                if (tab.getId() == -1) {
                    tab.setId(tabIds[i]);
                }

                View customView = tab.getCustomView();
                if (customView != null) {
                    ImageView icon = customView.findViewById(R.id.main_nav_icon);
                    if (icon != null) {
                        icon.setImageDrawable(tab.getIcon());
                    }

                    TextView label = customView.findViewById(R.id.main_nav_label);
                    if (label != null) {
                        label.setText(tab.getText());
                    }
                }
                // Start and end padding of 6 are raw pixels. Only tabs present when setupTabs runs
                // get ids, copied content and padding.
                ViewCompat.setPaddingRelative(tab.view, 6, 0, 6, 0);
            }
        }
    }

    public static final class Companion {
        public Companion() {
        }
    }

}
