/*
 * Empty final class that declares nothing beyond its name.
 */
package app.placeholder;

public final class Placeholder5 {
}
