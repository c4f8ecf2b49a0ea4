/*
 * Declares the single write operation used to store one LoggerEntity row.
 */
package app.database;

public interface LoggerDao {
    void insertEntry(LoggerEntity entity);
}
