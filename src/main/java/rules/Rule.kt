/*
 * Sealed rule contract in which matches tests a ValueHolder and apply computes a value from it.
 */
package rules

internal sealed class Rule {
    abstract fun matches(holder: ValueHolder): Boolean
    abstract fun apply(holder: ValueHolder): Any
}
