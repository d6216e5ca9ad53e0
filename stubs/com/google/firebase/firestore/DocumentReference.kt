// Stand-in for Firestore's com.google.firebase.firestore.DocumentReference (not the real SDK): one
// document of the in-memory store (see FirebaseFirestore.kt). update takes dotted paths into
// nested maps and fails with NOT_FOUND when the document does not exist.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

/**
 * Reads and writes one document of the in-memory store, finishing each call before it returns,
 * unlike Firestore, whose write Tasks complete later. set with options never reads which
 * SetOptions it gets and always merges.
 */
class DocumentReference internal constructor(
    private val firestore: FirebaseFirestore,
    internal val collectionPath: String,
    val id: String
) {
    internal fun snapshot(): DocumentSnapshot = DocumentSnapshot(this, firestore.stored(this))

    fun get(): Task<DocumentSnapshot> = Tasks.forResult(snapshot())

    fun set(data: Any): Task<Void> = encodeDocument(data).let { values -> firestore.write { firestore.put(this, values) } }

    fun set(data: Any, options: SetOptions): Task<Void> = encodeDocument(data).let { values ->
        firestore.write { firestore.put(this, merged(firestore.stored(this).orEmpty(), values)) }
    }

    fun update(data: Map<String, Any?>): Task<Void> {
        synchronized(firestore) {
            val old = firestore.stored(this)
                ?: return Tasks.forException(FirebaseFirestoreException("NOT_FOUND: No document to update: $collectionPath/$id"))
            return firestore.write { firestore.put(this, data.entries.fold(old) { values, (path, v) -> withField(values, path.split('.'), encode(v)) }) }
        }
    }

    fun update(field: String, value: Any?, vararg moreFieldsAndValues: Any?): Task<Void> =
        update(linkedMapOf(field to value).apply { moreFieldsAndValues.toList().chunked(2) { put(it[0] as String, it[1]) } })

    fun delete(): Task<Void> = firestore.write { firestore.put(this, null) }

    fun addSnapshotListener(listener: EventListener<DocumentSnapshot>): ListenerRegistration =
        firestore.watch(::snapshot, { it.values }, listener)
}
