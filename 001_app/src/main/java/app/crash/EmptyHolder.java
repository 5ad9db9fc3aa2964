/*
 * Declares a final class with no members, so it carries no state or behaviour.
 */
package app.crash;

public final class EmptyHolder {
}
