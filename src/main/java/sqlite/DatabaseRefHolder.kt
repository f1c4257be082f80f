package sqlite

/**
 * The database reference holder that TaskRunner hands to each SqlHelper.
 */
class DatabaseRefHolder(kind: Int, flag: Byte)
