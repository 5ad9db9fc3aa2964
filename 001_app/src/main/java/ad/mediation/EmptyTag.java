/*
 * Final class with no members; it holds no state or behavior.
 */
package ad.mediation;

public final class EmptyTag {
}
