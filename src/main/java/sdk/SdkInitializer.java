/*
 * Hands a prepared configuration to Fresco.initialize, which must have run before any drawee view
 * is inflated.
 */
package sdk;

import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;

/**
 * Initialises the image library that every SimpleDraweeView needs.
 */
public final class SdkInitializer {

	private SdkInitializer() {
	}

	public static void initialize(Context context, ImagePipelineConfig config) {
		Fresco.initialize(context, config);
	}
}
