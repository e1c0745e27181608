package app.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.lang.ref.WeakReference;

import app.core.eu3;
import app.core.lu3;

/**
 * Holds the Context weakly, so these Resources do not keep it alive.
 */
public class ContextResources extends lu3 {
	public static boolean vectorDrawablesEnabled;
	public final WeakReference<Context> contextRef;

	public static boolean isVectorEnabled() {
		return vectorDrawablesEnabled;
	}

	public ContextResources(Context context, Resources resources) {
		super(resources);
		this.contextRef = new WeakReference<>(context);
	}

	/**
	 * Always returns false, whatever vectorDrawablesEnabled holds.
	 */
	public static boolean shouldUseVectorPath() {
		isVectorEnabled();
		return false;
	}

	@Override // android.content.res.Resources
	public Drawable getDrawable(int id) throws Resources.NotFoundException {
		Context context = this.contextRef.get();
		// Once the Context has been collected, the lookup falls back to a(id).
		return context != null ? eu3.g().s(context, this, id) : a(id);
	}
}
