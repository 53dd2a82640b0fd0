/*
 * Extends Clock by declaring both time methods again with the same annotation and adding nothing.
 */
package time.clock;

import annotation.ClockAnnotation;

public interface ClockSource extends Clock {
	@Override
	@ClockAnnotation
	public long now();

	@Override
	@ClockAnnotation
	public long nowNanos();
}
