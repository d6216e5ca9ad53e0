// Stand-in for Firestore's queries (com.google.firebase.firestore.Query, CollectionReference,
// AggregateQuery, AggregateSource, AggregateQuerySnapshot; not the real SDK) over the in-memory
// store (see FirebaseFirestore.kt). Filters take dotted paths; a document without the filtered
// or ordered field is left out; range filters compare values of one kind (numbers, strings,
// timestamps); results come in document id order unless orderBy is given.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

/**
 * Builds filtered, ordered and limited views over one collection of the in-memory store, and runs
 * them again on each get, count or watched write. Unlike Firestore, no query is ever rejected for
 * lacking an index, and count ignores its AggregateSource. Under DESCENDING order, documents with
 * equal values stay in ascending id order.
 */
open class Query internal constructor(
    internal val firestore: FirebaseFirestore,
    internal val collectionPath: String,
    private val filters: List<(Map<String, Any?>) -> Boolean>,
    private val order: Pair<String, Direction>?,
    private val max: Long?
) {
    enum class Direction { DESCENDING }

    private fun where(field: String, test: (Any?) -> Boolean): Query =
        Query(firestore, collectionPath, filters + { values -> lookup(values, field).let { it !== Missing && test(it) } }, order, max)

    private fun equal(a: Any?, b: Any?) = a == b || (a is Number && b is Number && compareValues(a, b) == 0)

    private fun range(field: String, value: Any, accept: (Int) -> Boolean): Query =
        encode(value).let { bound -> where(field) { sameKind(it, bound) && accept(compareValues(it, bound)) } }

    fun whereEqualTo(field: String, value: Any?): Query = encode(value).let { wanted -> where(field) { equal(it, wanted) } }

    fun whereIn(field: String, values: List<Any?>): Query = values.map(::encode).let { wanted -> where(field) { v -> wanted.any { equal(v, it) } } }

    fun whereLessThan(field: String, value: Any): Query = range(field, value) { it < 0 }

    fun whereLessThanOrEqualTo(field: String, value: Any): Query = range(field, value) { it <= 0 }

    fun whereGreaterThanOrEqualTo(field: String, value: Any): Query = range(field, value) { it >= 0 }

    fun orderBy(field: String, direction: Direction): Query =
        Query(firestore, collectionPath, filters + { lookup(it, field) !== Missing }, field to direction, max)

    fun limit(limit: Long): Query = Query(firestore, collectionPath, filters, order, limit)

    internal fun run(): List<QueryDocumentSnapshot> {
        var results = firestore.documents(collectionPath).filter { doc -> filters.all { it(doc.values!!) } }
        order?.let { (field, direction) ->
            val ascending = Comparator<QueryDocumentSnapshot> { a, b -> compareValues(lookup(a.values!!, field), lookup(b.values!!, field)) }
            results = results.sortedWith(if (direction == Direction.DESCENDING) ascending.reversed() else ascending)
        }
        return max?.let { results.take(it.toInt()) } ?: results
    }

    fun get(): Task<QuerySnapshot> = Tasks.forResult(QuerySnapshot(run()))

    fun count(): AggregateQuery = AggregateQuery(this)

    fun addSnapshotListener(listener: EventListener<QuerySnapshot>): ListenerRegistration =
        firestore.watch({ QuerySnapshot(run()) }, { snapshot -> snapshot.map { it.id to it.values } }, listener)
}

class CollectionReference internal constructor(firestore: FirebaseFirestore, collectionPath: String) :
    Query(firestore, collectionPath, emptyList(), null, null) {
    fun document(documentPath: String): DocumentReference = DocumentReference(firestore, collectionPath, documentPath)
}

enum class AggregateSource { SERVER }

class AggregateQuery internal constructor(private val query: Query) {
    fun get(source: AggregateSource): Task<AggregateQuerySnapshot> = Tasks.forResult(AggregateQuerySnapshot(query.run().size.toLong()))
}

class AggregateQuerySnapshot internal constructor(val count: Long)
