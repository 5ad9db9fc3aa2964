/*
 * Empty final class with no fields or methods of its own.
 */
package app.lottie;

public final class ShapeData {
}
