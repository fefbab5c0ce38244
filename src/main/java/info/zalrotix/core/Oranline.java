/*
 * Declares an empty public class with no fields or methods in the core package.
 */
package info.zalrotix.core;

public class Oranline {
}
