/*
 * Declares an empty final class that has no fields or methods.
 */
package oops.speedmeterandlantern2;

public final class MainActivity$$ExternalSyntheticApiModelOutline0 {}
