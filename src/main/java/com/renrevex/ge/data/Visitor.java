/*
 * Declares a single callback that receives one item per call.
 */
package com.renrevex.ge.data;

public interface Visitor<T> {
    void visit(T item);
}
