/*
 * Generic CRUD contract in which create returns the Serializable key that read accepts.
 */
package jp.co.renviza.kt.database;

import java.io.Serializable;

public interface Dao<T, P extends Serializable> {

    P create(T bean);

    T read(P key);

    void update(T bean);

    void delete(T bean);

}
