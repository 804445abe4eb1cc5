package jp.co.renviza.kt.database;

/**
 * Thrown by a DAO read when no row matches; the message, when given, is the table name.
 * As a DatabaseException, this reaches any handler written for that base type.
 */
class RecordNotFoundException extends DatabaseException {

	private static final long serialVersionUID = 1L;

	public RecordNotFoundException() {
		super();
	}

	public RecordNotFoundException(String tableName) {
		super(tableName);
	}
}
