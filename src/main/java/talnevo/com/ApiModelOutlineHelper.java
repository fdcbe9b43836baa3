/*
 * Declares an empty final class with no members or behavior.
 */
package talnevo.com;

public final class ApiModelOutlineHelper {
}
