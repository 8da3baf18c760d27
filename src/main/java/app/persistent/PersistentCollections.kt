/*
 * Builds persistent lists and sets from any Iterable. Input that already has the target type is
 * returned as is, a builder is built, and any other iterable is added to an empty instance. The
 * add helpers use bulk addAll for a Collection and otherwise feed the elements through a builder.
 */
package app.persistent

import listimpl.PersistentLists
import setimpl.DefaultPersistentSet

fun <E> emptyPersistentList(): PersistentList<E> = PersistentLists.empty()

fun <E> emptyPersistentSet(): PersistentSet<E> = DefaultPersistentSet.empty()

/**
 * The return type is ReadOnlySet, so any ReadOnlySet passes through without conversion.
 */
fun <E> Iterable<E>.toPersistentSet(): ReadOnlySet<E> = when (this) {
    is ReadOnlySet<E> -> this

    is PersistentSet.Builder<E> -> build()

    else -> emptyPersistentSet<E>().addAllToSet(this)
}

fun <E> Iterable<E>.toPersistentList(): PersistentList<E> = when (this) {
    is PersistentList<E> -> this

    is PersistentList.Builder<E> -> build()

    else -> emptyPersistentList<E>().addAllToList(this)
}

fun <E> Iterable<E>.asPersistentList(): SubPersistentList<E> = when (this) {
    is SubPersistentList<E> -> this

    else -> this@asPersistentList.toPersistentList()
}

fun <E> PersistentList<E>.addAllToList(elements: Iterable<E>): PersistentList<E> = when {
    elements is Collection<E> -> addAll(elements)
    else -> builder().apply { addAll(elements) }.build()
}

fun <E> PersistentSet<E>.addAllToSet(elements: Iterable<E>): PersistentSet<E> = when {
    elements is Collection<E> -> addAll(elements)
    else -> builder().apply { addAll(elements) }.build()
}
