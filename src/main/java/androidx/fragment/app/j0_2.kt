package androidx.fragment.app

/**
 * Thrown for a `when` value that no branch matches.
 */
class j0_2 : RuntimeException()
