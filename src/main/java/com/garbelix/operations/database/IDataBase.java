package com.garbelix.operations.database;

import java.util.List;

/**
 * One table of the Operations SDK's local database. Rows are matched by the keys the row type
 * carries.
 */
public interface IDataBase<T> {

    String getDBName();

    String getTableName();

    /**
     * Inserts, or updates the row already holding the same key; returns the row id.
     */
    long insert(T data);

    /**
     * Null when no row matches.
     */
    T query(T data);

    /**
     * The row is found by the same keys as insert and query use.
     */
    void update(T data);

    void delete(T data);

    void delete(List<T> data);
}
