/*
 * Builds the image pipeline configuration from a context and one flag: callers chain newBuilder,
 * optionally enableLogging, then build. The flag is read only inside build, and when it is off the
 * library's default builder is used unchanged.
 */
package config;

import android.content.Context;

import com.facebook.common.logging.FLog;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.listener.RequestLoggingListener;

import java.util.Collections;

/**
 * Builds the image library's configuration; with logging on, its requests are logged.
 */
public final class ConfigBuilder {

	private final Context context;
	private boolean logging;

	private ConfigBuilder(Context context) {
		this.context = context;
	}

	public static ConfigBuilder newBuilder(Context context) {
		return new ConfigBuilder(context);
	}

	public ConfigBuilder enableLogging(boolean logging) {
		this.logging = logging;
		return this;
	}

	public ImagePipelineConfig build() {
		ImagePipelineConfig.Builder builder = ImagePipelineConfig.newBuilder(context);
		if (logging) {
			// Lowers the library-wide log threshold, a global setting that outlasts this builder,
			// so the request listener's verbose lines are not filtered out.
			FLog.setMinimumLoggingLevel(FLog.VERBOSE);
			builder.setRequestListeners(Collections.singleton(new RequestLoggingListener()));
		}
		return builder.build();
	}
}
