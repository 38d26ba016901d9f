/*
 * Generic contract for the per-table repositories. Q selects rows and V is the stored value. It
 * has blocking and LiveData reads, plus insert, write and delete.
 */
package com.galsario.remote.database.viewmodel.repository;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import java.util.List;

public interface Repository<Q, V> {

    void insertAll(List<V> values);

    List<V> listAll();

    LiveData<List<V>> getAll();

    void insert(@NonNull V value);

    void deleteBy(@NonNull Q query);

    LiveData<List<V>> observeList(@NonNull Q query);

    List<V> queryList(@NonNull Q query);

    LiveData<V> observeOne(@NonNull Q query);

    V queryOne(@NonNull Q query);

    void write(@NonNull V value);
}
