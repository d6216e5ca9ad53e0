// Stand-in for Cloud Firestore (com.google.firebase.firestore.FirebaseFirestore, Transaction,
// WriteBatch; not the real SDK): one in-memory document store per process. It starts empty, or
// with the documents of the JSON file named by the system property "firestore.seed", shaped
// {"collection/docId": {fields}}. Reads and writes happen at once under one lock and give real
// play-services Tasks that are already complete (their listeners run on the main looper, as on a
// device). Snapshot listeners are called on the main looper: once at once, then after every
// write that changes what they see.
package com.google.firebase.firestore

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import java.io.File
import java.util.TreeMap

class FirebaseFirestore private constructor() {
    // collection path -> document id -> fields; ids in order, as the server lists them
    private val collections = HashMap<String, TreeMap<String, Map<String, Any?>>>()
    private val watches = mutableListOf<Watch<*>>()

    init {
        System.getProperty("firestore.seed")?.let { path ->
            @Suppress("UNCHECKED_CAST")
            JsonParser.parseString(File(path).readText()).asJsonObject.entrySet().forEach { (key, fields) ->
                collections.getOrPut(key.substringBeforeLast('/')) { TreeMap() }[key.substringAfterLast('/')] =
                    fromSeed(fields) as Map<String, Any?>
            }
        }
    }

    fun collection(collectionPath: String): CollectionReference = CollectionReference(this, collectionPath)

    fun batch(): WriteBatch = WriteBatch(this)

    /** Runs the function at once while holding the store; its writes apply when it returns. */
    fun <T> runTransaction(updateFunction: Transaction.Function<T>): Task<T> {
        synchronized(this) {
            val transaction = Transaction()
            val result = try {
                updateFunction.apply(transaction)
            } catch (e: Exception) {
                return Tasks.forException(e)
            }
            write { transaction.writes.forEach { (ref, values) -> put(ref, values) } }
            return Tasks.forResult(result)
        }
    }

    @Synchronized
    internal fun stored(ref: DocumentReference): Map<String, Any?>? = collections[ref.collectionPath]?.get(ref.id)

    @Synchronized
    internal fun documents(collectionPath: String): List<QueryDocumentSnapshot> =
        collections[collectionPath].orEmpty().map { (id, values) -> QueryDocumentSnapshot(DocumentReference(this, collectionPath, id), values) }

    /** Only inside write: null deletes the document. */
    internal fun put(ref: DocumentReference, values: Map<String, Any?>?) {
        if (values == null) collections[ref.collectionPath]?.remove(ref.id)
        else collections.getOrPut(ref.collectionPath) { TreeMap() }[ref.id] = values
    }

    internal fun write(change: () -> Unit): Task<Void> {
        synchronized(this) {
            change()
            watches.toList().forEach { it.check() }
        }
        return Tasks.forResult(null)
    }

    internal fun <T> watch(read: () -> T, state: (T) -> Any?, listener: EventListener<T>): ListenerRegistration =
        synchronized(this) { Watch(read, state, listener).also { watches += it; it.check() } }

    private inner class Watch<T>(
        private val read: () -> T,
        private val state: (T) -> Any?,
        private val listener: EventListener<T>
    ) : ListenerRegistration {
        private var last: Any? = Missing
        @Volatile private var active = true

        fun check() {
            val snapshot = read()
            val now = state(snapshot)
            if (now == last) return
            last = now
            Handler(Looper.getMainLooper()).post { if (active) listener.onEvent(snapshot, null) }
        }

        override fun remove() {
            active = false
            synchronized(this@FirebaseFirestore) { watches.remove(this) }
        }
    }

    companion object {
        private val shared by lazy { FirebaseFirestore() }

        fun getInstance(): FirebaseFirestore = shared

        private fun fromSeed(json: JsonElement): Any? = when {
            json.isJsonObject -> json.asJsonObject.entrySet().associateTo(LinkedHashMap<String, Any?>()) { (k, v) -> k to fromSeed(v) }
            json.isJsonArray -> json.asJsonArray.map { fromSeed(it) }
            json.isJsonNull -> null
            json.asJsonPrimitive.isBoolean -> json.asBoolean
            json.asJsonPrimitive.isString -> json.asString
            else -> json.asString.let { it.toLongOrNull() ?: it.toDouble() }
        }
    }
}

class Transaction internal constructor() {
    internal val writes = mutableListOf<Pair<DocumentReference, Map<String, Any?>>>()

    fun interface Function<T> {
        fun apply(transaction: Transaction): T
    }

    fun get(documentRef: DocumentReference): DocumentSnapshot = documentRef.snapshot()

    fun set(documentRef: DocumentReference, data: Any): Transaction = apply { writes += documentRef to encodeDocument(data) }
}

class WriteBatch internal constructor(private val firestore: FirebaseFirestore) {
    private val deletes = mutableListOf<DocumentReference>()

    fun delete(documentRef: DocumentReference): WriteBatch = apply { deletes += documentRef }

    fun commit(): Task<Void> = firestore.write { deletes.forEach { firestore.put(it, null) } }
}
