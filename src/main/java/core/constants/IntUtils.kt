/*
 * Exposes integer helpers through a companion object: an identity function, an equality check and
 * thirteen read-only properties that forward to the matching IntConstants values.
 */
package core.constants

public abstract class IntUtils {
    public companion object {
        /**
         * JvmStatic lets Java call these as static methods on IntUtils rather than through
         * Companion.
         */
        @JvmStatic
        public fun identity(int: Int): Int = int

        @JvmStatic
        public fun equalsInt(a: Int, b: Int): Boolean = a == b

        /**
         * Being inline, the getter body is copied into each caller, so reads go straight to
         * IntConstants.value0; value1 to value12 follow the same pattern.
         */
        public inline val value0: Int
            get() = IntConstants.value0

        public inline val value1: Int
            get() = IntConstants.value1

        public inline val value2: Int
            get() = IntConstants.value2

        public inline val value3: Int
            get() = IntConstants.value3

        public inline val value4: Int
            get() = IntConstants.value4

        public inline val value5: Int
            get() = IntConstants.value5

        public inline val value6: Int
            get() = IntConstants.value6

        public inline val value7: Int
            get() = IntConstants.value7

        public inline val value8: Int
            get() = IntConstants.value8

        public inline val value9: Int
            get() = IntConstants.value9

        public inline val value10: Int
            get() = IntConstants.value10

        public inline val value11: Int
            get() = IntConstants.value11

        public inline val value12: Int
            get() = IntConstants.value12
    }
}
