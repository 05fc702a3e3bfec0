/*
 * Static one-line wrappers around Android resource, RenderScript and StaticLayout calls.
 */
package view.scale;

import android.content.Context;
import android.content.res.Resources;
import android.renderscript.RenderScript;
import android.text.StaticLayout;

/**
 * Wrappers for platform API calls.
 */
public abstract class PlatformUtils {

	public static int getColor(Resources r, int cid) {

		// A null theme resolves the color without any theme attributes.
		return r.getColor(cid, null);
	}

	public static RenderScript createRenderScript(Context ctx, RenderScript.ContextType ctxType, int apiLevel) {
		// Passes zero as the creation flags, so no optional flags are set.
		return RenderScript.createMultiContext(ctx, ctxType, 0, apiLevel);
	}

	public static StaticLayout.Builder setIncludePad(StaticLayout.Builder builder) {
		// Turns include-padding on and returns the builder for chaining.
		return builder.setIncludePad(true);
	}

}
