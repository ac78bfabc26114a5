/*
 * Combines Iterator and Iterable in one type, and adds a release method.
 */
package org.melrodex.core.models;

import java.util.Iterator;

public interface TLIterator<E> extends Iterator<E>, Iterable<E> {

    void release();
}
