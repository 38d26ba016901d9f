/*
 * Generic data-access contract over a query type Q and a value type V. It pairs synchronous reads
 * with LiveData reads and offers insert, batch insert, write and query-based delete, each taking a
 * nullable argument.
 */
package com.galsario.remote.database.viewmodel;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;

import java.util.List;

public interface CrudOperations<Q, V> {

    LiveData<List<V>> getLiveListByQuery(@Nullable Q query);

    List<V> getListByQuery(@Nullable Q query);

    void insert(@Nullable V value);

    void insertAll(@Nullable List<V> values);

    void write(@Nullable V value);

    void deleteByQuery(@Nullable Q query);

    LiveData<V> getLiveByQuery(@Nullable Q query);

    V getByQuery(@Nullable Q query);

    LiveData<List<V>> getAll();

    List<V> getAllList();
}
