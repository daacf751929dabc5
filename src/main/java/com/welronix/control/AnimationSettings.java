package com.welronix.control;

import java.io.Serializable;
import java.lang.reflect.Method;

/**
 * Window and transition animation scales, read and written through the window manager service by
 * reflection, so no Context is needed. Serializable: a copy taken after isAnimationOn keeps the
 * scales found then, and restore brings them back.
 */
public final class AnimationSettings implements Serializable {

	private float[] scales;

	private float[] saved;

	/**
	 * Reads the current scales; false when all are 0 or they cannot be read.
	 */
	public boolean isAnimationOn() {
		boolean on = false;
		this.saved = readScales();
		if (this.saved != null) {
			this.scales = this.saved.clone();
			for (final float scale : this.saved) {
				on |= scale > 0f;
			}
		}
		return on;
	}

	public void disableAnimations() {
		if (this.scales != null) {
			this.scales = new float[this.scales.length];
		}
	}

	public void restore() {
		if (this.saved != null) {
			this.scales = this.saved.clone();
		}
	}

	/**
	 * The platform default: every scale 1.
	 */
	public void setDefaults() {
		this.scales = new float[] { 1f, 1f, 1f };
	}

	/**
	 * Writes the scales; a failed write is ignored.
	 */
	public void apply() {
		if (this.scales != null) {
			try {
				final Object wm = windowManager();
				wm.getClass().getMethod("setAnimationScales", float[].class).invoke(wm, (Object) this.scales);
			} catch (final Exception e) {
			}
		}
	}

	private static float[] readScales() {
		float[] result = null;
		try {
			final Object wm = windowManager();
			result = (float[]) wm.getClass().getMethod("getAnimationScales").invoke(wm);
		} catch (final Exception e) {
		}
		return result;
	}

	private static Object windowManager() throws Exception {
		final Object binder = Class.forName("android.os.ServiceManager").getMethod("getService", String.class)
				.invoke(null, "window");
		final Method asInterface = Class.forName("android.view.IWindowManager$Stub").getMethod("asInterface",
				Class.forName("android.os.IBinder"));
		return asInterface.invoke(null, binder);
	}
}
