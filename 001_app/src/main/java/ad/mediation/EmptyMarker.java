/*
 * Final class with no members; it carries no state or behavior.
 */
package ad.mediation;

public final class EmptyMarker {
}
