/*
 * Pairs alloc, which supplies an item, with free, which takes one back.
 */
package com.renrevex.ge.data;

public interface DataSource<T> {
    T alloc();

    void free(T item);
}
