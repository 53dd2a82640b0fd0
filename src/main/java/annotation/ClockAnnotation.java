package annotation;

/**
 * Marks the time readings of the clock types.
 */
public @interface ClockAnnotation {
}
