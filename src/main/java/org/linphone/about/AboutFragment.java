/*
 * Inflates the about layout, fills in the version texts and turns three text views into underlined
 * links that open URLs held in string resources. The app version text uses a fixed version string
 * with a debug suffix on debug builds, and a bracketed form when the injected availability check
 * passes. A link opens only when some installed activity can handle the resulting view intent.
 */
package org.linphone.about;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrevia.olelo.R;

import app.core.AppAnalytics;
import androidx.fragment.app.Fragment;

import javax.inject.Inject;

import common.ConnectionServiceAvailableCheck;
import dagger.hilt.android.AndroidEntryPoint;

@AndroidEntryPoint(Fragment.class)
public class AboutFragment extends Hilt_AboutFragment {
    /**
     * Injected check that decides whether the bracketed version text replaces the parenthesised
     * one.
     */
    @Inject public ConnectionServiceAvailableCheck featureFlags;
    /**
     * Click target for bound links; forwards the link resource id to openLinkResource.
     */
    private void openLinkFromView(int id, View view) {
        this.openLinkResource(id);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedBundle) {
        super.onCreateView(inflater, container, savedBundle);
        View view = inflater.inflate(R.layout.about, container, false);
        TextView sdkVersionTV = (TextView) view.findViewById(R.id.about_android_version);
        TextView liblinphoneVersion = (TextView) view.findViewById(R.id.about_liblinphone_sdk_version);
        String sdkVersion = this.getString(R.string.linphone_sdk_version);
        // Version "X" and branch "Y" give "X (Y)", which is then substituted into the SDK version
        // format string.
        String libLinphoneSDKVersion = sdkVersion + " (" + this.getString(R.string.linphone_sdk_branch) + ")";
        String text = String.format(this.getString(R.string.about_liblinphone_sdk_version), libLinphoneSDKVersion);
        liblinphoneVersion.setText((CharSequence) text);

        String debug =  "";
        // Debug builds append " debug" to whichever version string is finally shown.
        if (AppAnalytics.INSTANCE.isDebugBuild()) {
            debug = " debug";
        }
        String versionCode = "5.8.2311 (5224)" + debug;
        String format =  this.getString(R.string.about_version);
        String version = String.format(format, versionCode);

        // When the check passes, the same format receives the version with its build suffix in
        // brackets instead of parentheses.
        if (this.featureFlags.isAvailable()) {
            format = this.getString(R.string.about_version);
            version = String.format(format, "5.8.2311 [5224]" + debug);
        }
        sdkVersionTV.setText(version);

            this.bindLink(view, R.id.about_link, R.string.about_license_link);
            this.bindLink(view, R.id.about_termsOfService, R.string.about_terms_of_service_link);
            this.bindLink(view, R.id.about_privacyPolicy, R.string.about_privacy_policy_link);
        return view;
    }

    public final boolean canResolveIntent(Intent intent) {
        PackageManager packageManager = this.getActivity().getPackageManager();
        // True only when at least one activity matches the intent; a null package manager counts
        // as no match.
        return packageManager != null && packageManager.queryIntentActivities(intent, 0).size() > 0;
    }

    public final void openLinkResource(int link) {
        String stringResource = this.getString(link);
        Uri uri = Uri.parse(stringResource);
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        // Without this guard, starting an intent that no app can handle would throw
        // ActivityNotFoundException; here the click simply does nothing.
        if (this.canResolveIntent(intent)) {
            this.startActivity(intent);
        }
    }

    public final void bindLink(View view, int viewId, int linkResId) {
        // Any exception, for example a view id missing from the layout, is swallowed, and that one
        // link is then left unbound.
        try {
            TextView textView = (TextView) view.findViewById(viewId);
            AboutFragment AboutFragmentRef = this;
            textView.setOnClickListener((view1) -> {
                AboutFragmentRef.openLinkFromView(linkResId, view1);
            });
            SpannableString content = new SpannableString(((TextView) textView).getText());
            // The underline covers the whole current text, from 0 to its length, so the view reads
            // as a link.
            content.setSpan(new UnderlineSpan(), 0, content.length(), 33);
            (textView).setText((CharSequence) content);
        } catch (Exception e) {
        }

    }

}
