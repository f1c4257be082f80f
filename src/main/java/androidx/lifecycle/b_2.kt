package androidx.lifecycle

/**
 * The database reference holder that TaskRunner hands to each SqlHelper.
 */
class b_2(kind: Int, flag: Byte)
