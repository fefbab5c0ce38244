/*
 * Declares an empty public class with no fields or methods.
 */
package info.quatevel.commons;

public class RequestHeaders {

}
