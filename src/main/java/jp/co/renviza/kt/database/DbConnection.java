package jp.co.renviza.kt.database;

/**
 * <p>
 * Interface for database connection.
 * </p>
 * 
 *
 */
public interface DbConnection {

    /**
     * <p>
     * Opens database.
     * </p>
     * 
     */
    void open();

    /**
     * <p>
     * Closes database.
     * </p>
     * 
     */
    void close();

    /**
     * <p>
     * Gets data access object factory.
     * </p>
     * 
     * @return The data access object factory.
     */
    DaoFactory getDaoFactory();

    /**
     * <p>
     * Gets the port data access object factory.
     * </p>
     * 
     * @return The data access object factory.
     */
    DaoFactory getPortDaoFactory();

    /**
     * <p>
     * Begins transactions.
     * </p>
     * 
     * @return The transaction object.
     */
    Transaction beginTransaction();

}
