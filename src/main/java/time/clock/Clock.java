/*
 * Source of the current time, read in two forms through annotated long-returning methods.
 */
package time.clock;

import annotation.ClockAnnotation;

public interface Clock {
	@ClockAnnotation
	public long now();

	@ClockAnnotation
	public long nowNanos();
}
