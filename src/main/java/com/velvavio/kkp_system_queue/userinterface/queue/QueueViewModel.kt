/*
 * Holds the queue screens' state and connects them to Firestore, a local Room database and the
 * notification and WorkManager helpers. Firestore snapshot listeners feed the live ticket list,
 * notices, limits and lab samples into Compose state. History documents take a longer path: they
 * are copied into Room, and the UI reads them back from there. New tickets draw their numbers from
 * per-day counter documents inside Firestore transactions, and are then written to the collection
 * for their category. A ten-second loop deletes tickets and drafts whose appointment time has
 * passed. Every listener registration is kept in a field so that a new call can replace it and
 * onCleared can remove it.
 */
package com.velvavio.kkp_system_queue.userinterface.queue

import android.annotation.SuppressLint
import android.app.Application
import android.util.Log
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.velvavio.kkp_system_queue.data.local.AppDatabase
import com.velvavio.kkp_system_queue.data.local.DraftEntity
import com.velvavio.kkp_system_queue.data.local.HistoryEntity
import com.velvavio.kkp_system_queue.data.model.Notification
import com.velvavio.kkp_system_queue.data.model.PplRequest
import com.velvavio.kkp_system_queue.data.model.Queue
import com.velvavio.kkp_system_queue.userinterface.auth.UserProfile
import com.velvavio.kkp_system_queue.workers.AppointmentReminderWorker
import com.velvavio.kkp_system_queue.workers.NotificationHelper
import com.velvavio.kkp_system_queue.workers.QueueNotificationScheduler
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.AggregateSource
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.SetOptions
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import org.json.JSONObject

class QueueViewModel(application: Application) : AndroidViewModel(application) {

    internal val db: FirebaseFirestore = FirebaseFirestore.getInstance()
    private val auth: FirebaseAuth = FirebaseAuth.getInstance()

    /**
     * Room is the source the UI reads for drafts and history; the Firestore history listeners only
     * write into it.
     */
    private val database = AppDatabase.getDatabase(application)
    internal val draftDao = database.draftDao()
    internal val historyDao = database.historyDao()

    /**
     * Serializes the details maps into the JSON text columns of drafts and history, and parses
     * that text back in observeLocalHistory.
     */
    internal val gson = Gson()

    /**
     * Single-document listener set by observeQueueStatus; each new call removes the previous one
     * before registering again.
     */
    private var statusListener: ListenerRegistration? = null
    private var pplListener: ListenerRegistration? = null
    /**
     * Time in milliseconds of the last server count started by refreshActiveQueueCount, which uses
     * it as a five-minute cache stamp.
     */
    private var lastActiveCountFetch: Long = 0
    private var labListener: ListenerRegistration? = null

    /**
     * One registration per active-queue collection from observeUserQueues. They are removed
     * together, so restarting never leaves duplicate listeners.
     */
    private val userQueueListeners = mutableListOf<ListenerRegistration>()
    private val historyQueueListeners = mutableListOf<ListenerRegistration>()
    private var notificationListener: ListenerRegistration? = null
    private var queueLimitsListener: ListenerRegistration? = null

    // UI States
    internal val _queueState = mutableStateOf<QueueState>(QueueState.Idle)
    /**
     * Outcome of the latest ticket or draft submission: Loading while it runs, then Success or
     * Error, until resetState sets it back to Idle.
     */
    val queueState: State<QueueState> = _queueState

    private val _currentQueueData = mutableStateOf<Queue?>(null)
    val currentQueueData: State<Queue?> = _currentQueueData

    private val _currentDetailData = mutableStateOf<Map<String, Any>?>(null)
    val currentDetailData: State<Map<String, Any>?> = _currentDetailData

    private val _activeCount = mutableIntStateOf(0)
    /**
     * Sum of the "active" tickets across the four walk-in collections, filled by
     * refreshActiveQueueCount.
     */
    val activeCount: State<Int> = _activeCount

    private val _userQueues = mutableStateOf<List<Queue>>(emptyList())
    val userQueues: State<List<Queue>> = _userQueues

    internal val _historyQueues = mutableStateOf<List<Queue>>(emptyList())
    val historyQueues: State<List<Queue>> = _historyQueues

    private val _notifications = mutableStateOf<List<Notification>>(emptyList())
    val notifications: State<List<Notification>> = _notifications

    /**
     * Values from the queue_settings metadata document; only entries stored as Long are kept.
     */
    private val _queueLimits = mutableStateOf<Map<String, Long>>(emptyMap())
    val queueLimits: State<Map<String, Long>> = _queueLimits

    /**
     * Ticket counts for one yyyyMMdd day, keyed by collection name. A collection whose count
     * failed is set to zero.
     */
    internal val _dailyCounts = mutableStateOf<Map<String, Long>>(emptyMap())
    val dailyCounts: State<Map<String, Long>> = _dailyCounts

    private val _pplRequest = mutableStateOf<PplRequest?>(null)
    val pplRequest: State<PplRequest?> = _pplRequest

    internal val _localDrafts = mutableStateOf<List<DraftEntity>>(emptyList())
    val localDrafts: State<List<DraftEntity>> = _localDrafts
    /**
     * Recomputed whenever _userQueues changes. That list is sorted newest first, so when no ticket
     * is "active" the newest ticket of any status is returned, and null only when the list is
     * empty.
     */
    val userActiveQueue: State<Queue?> = androidx.compose.runtime.derivedStateOf {
        // Mencari tiket yang statusnya "active" atau antrian yang sedang aktif
        _userQueues.value.find { it.status == "active" } ?: _userQueues.value.firstOrNull()
    }

    private val _labUjiSampelList = mutableStateOf<List<LabUjiSampelSummary>>(emptyList())
    val labUjiSampelList: State<List<LabUjiSampelSummary>> = _labUjiSampelList

    /**
     * The Room observers and the Firestore listeners read auth.currentUser only at construction,
     * so a user who signs in later gets none of them until the observe methods are called again.
     * The expiration loop always starts, but it has nothing to check while both lists stay empty.
     */
    init {
        observeLocalDrafts()
        observeLocalHistory()
        startPeriodicExpirationChecker()

        if (auth.currentUser != null) {
            // Observasi Firestore hanya jika user login
            observeUserQueues()
            observeHistoryQueues()
            observeLabUjiSampel()
            observeNotifications()
            observeQueueLimits()
            refreshDailyCounts()
        }
    }

    /**
     * Replaces _queueLimits on every snapshot. A missing document or a listener error leaves the
     * previous map in place.
     */
    private fun observeQueueLimits() {
        queueLimitsListener = db.collection("metadata").document("queue_settings")
            .addSnapshotListener { snapshot, _ ->
                if (snapshot != null && snapshot.exists()) {
                    val limits = mutableMapOf<String, Long>()
                    // Values of other types, such as Double or String, are skipped, so a limit
                    // stored as a fractional number never reaches the map.
                    snapshot.data?.forEach { (key, value) ->
                        if (value is Long) {
                            limits[key] = value
                        }
                    }
                    _queueLimits.value = limits
                }
            }
    }

    /**
     * With no argument it reads today's counters in the device's local date: the count that the
     * booking transaction keeps in counters/{collection}_{yyyyMMdd}, per collection.
     */
    fun refreshDailyCounts(dateString: String? = null) {
        val dateToQuery = dateString ?: SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Date())
        val collections = listOf("SMKHP", "LAB", "CustomerService", "LabOc")
        
        viewModelScope.launch {
            refreshDailyCounts(collections, dateToQuery)
        }
    }

    /**
     * The lists are read again on every pass, so each check runs on the latest snapshot- and
     * Room-driven state. The loop stops when viewModelScope is cancelled.
     */
    private fun startPeriodicExpirationChecker() {
        viewModelScope.launch {
            while (isActive) {
                // Periksa antrian pengguna
                val currentQueues = _userQueues.value
                if (currentQueues.isNotEmpty()) {
                    checkAndRemoveExpiredQueuesLocally(currentQueues)
                }
                
                // Periksa draf lokal
                val currentDrafts = _localDrafts.value
                if (currentDrafts.isNotEmpty()) {
                    checkAndRemoveExpiredDrafts(currentDrafts)
                }

                // A ticket or draft is therefore removed between one and about one minute and ten
                // seconds after its deadline: the one-minute buffer plus at most one sleep
                // interval.
                delay(10000L) // Periksa setiap 10 detik
            }
        }
    }

    /**
     * Answers from cache when the last fetch is under 300000 ms (five minutes) old and the cached
     * total is positive. Example: if a fetch began at t and the total was 7, a call at t + 200000
     * returns at once, while one at t + 300000 queries again. A cached zero always triggers a new
     * query.
     */
    suspend fun refreshActiveQueueCount() {
        val now = System.currentTimeMillis()
        if (now - lastActiveCountFetch < 300000 && _activeCount.intValue > 0) {
            return // Return data cached jika belum 5 menit
        }
        // The stamp is set before the queries run, so a call that arrives during a fetch still in
        // progress can return the older value when it is positive.
        lastActiveCountFetch = now

        try {
            val smkhp = db.collection("SMKHP").whereEqualTo("status", "active").count().get(AggregateSource.SERVER).await().count
            val lab = db.collection("LAB").whereEqualTo("status", "active").count().get(AggregateSource.SERVER).await().count
            val cs = db.collection("CustomerService").whereEqualTo("status", "active").count().get(AggregateSource.SERVER).await().count
            val labOc = db.collection("LabOc").whereEqualTo("status", "active").count().get(AggregateSource.SERVER).await().count
            // The online collections are not part of this total.
            val total = smkhp + lab + cs + labOc
            _activeCount.intValue = total.toInt()
        } catch (e: Exception) {
            Log.e("QueueViewModel", "Error fetching active queue count", e)
            // Resetting to zero on failure also disables the cache, so the next call tries the
            // server again.
            _activeCount.intValue = 0
        }
    }

    /**
     * Maps a ticket document with its id as the token. A LAB or LabOc test booked through
     * LabUjiSampelConfirmationScreen keeps namaSampel and selectedTests at the top level, where
     * Queue has no field for them, so they join details unless details already holds them.
     */
    private fun DocumentSnapshot.toQueue(): Queue? = toObject(Queue::class.java)?.let { q ->
        q.copy(token = id, details = listOf("namaSampel", "selectedTests").mapNotNull { key -> get(key)?.let { key to it } }.toMap() + q.details)
    }

    /**
     * Turns a form category label into the Firestore collection that holds its active tickets. An
     * unknown label is used unchanged as the collection name.
     */
    private fun getCollectionName(category: String): String {
        return when (category) {
            "SMKHP" -> "SMKHP"
            "SMKHP Online" -> "onlineSMKHP"
            "Customer Service" -> "CustomerService"
            "CS Online" -> "onlineCS"
            "Laboratorium" -> "LAB"
            "LAB" -> "LAB"
            "LabOc" -> "LabOc"
            else -> category
        }
    }

    // Mendapatkan daftar LAB milik pengguna
    fun observeLabUjiSampel() {
        // Does nothing when nobody is signed in, and leaves any earlier listener in place.
        val currentUser = auth.currentUser ?: return
        val currentUid = currentUser.uid

        // The old registration is removed first, so calling this again never stacks listeners.
        labListener?.remove()
        labListener = db.collection("LAB")
            .whereEqualTo("uid", currentUid)
            .addSnapshotListener { snapshot, e ->
                if (e != null) {
                    Log.e("QueueViewModel", "Listen failed for LAB collection.", e)
                    return@addSnapshotListener
                }

                if (snapshot != null) {
                    // Missing fields become empty strings, so every LAB document of the user
                    // yields one summary, even an incomplete one.
                    val list = snapshot.documents.map { doc ->
                        LabUjiSampelSummary(
                            lpp = doc.getString("lpp") ?: "",
                            namaSampel = doc.getString("namaSampel") ?: "",
                            selectedTests = doc.getString("selectedTests") ?: ""
                        )
                    }
                    _labUjiSampelList.value = list
                }
            }
    }

    /**
     * Only the twenty newest notices with status true are streamed. The query combines equality on
     * status with ordering on timestamp, and Firestore needs a composite index for that.
     */
    fun observeNotifications() {
        notificationListener?.remove()
        
        notificationListener = db.collection("notification")
            .whereEqualTo("status", true)
            .orderBy("timestamp", Query.Direction.DESCENDING)
            .limit(20)
            .addSnapshotListener { snapshot, e ->
                if (e != null) {
                    Log.e("QueueViewModel", "Listen failed for notification collection.", e)
                    return@addSnapshotListener
                }

                if (snapshot != null) {
                    // The date pattern and the current time are fixed once per snapshot. A notice
                    // whose stop time passes while no new snapshot arrives stays visible until the
                    // next one.
                    val sdf = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault())
                    val currentTime = Date()
                    
                    // Each notice keeps its Firestore document id. It is dropped only when its
                    // timestop parses under dd/MM/yyyy HH:mm to a moment before now. An empty or
                    // unparseable timestop keeps the notice.
                    val list = snapshot.documents.mapNotNull { doc ->
                        val notif = doc.toObject(Notification::class.java)?.copy(id = doc.id)
                        
                        // Memfilter notifikasi yang waktu stop-nya sudah lewat
                        if (notif != null && notif.status) {
                            if (notif.timestop.isNotEmpty()) {
                                try {
                                    val stopTime = sdf.parse(notif.timestop)
                                    if (stopTime != null && stopTime.before(currentTime)) {
                                        null // Sudah kedaluwarsa (stopTime < currentTime)
                                    } else {
                                        notif
                                    }
                                } catch (e: Exception) {
                                    notif // Jika parsing gagal, tetap tampilkan
                                }
                            } else {
                                notif // Jika tidak ada stoptime, tampilkan
                            }
                        } else {
                            null
                        }
                    }
                    _notifications.value = list
                }
            }
    }

    /**
     * Opens one listener per active-queue collection. All of them write into a shared map, and the
     * map is merged into _userQueues whenever any of them fires.
     */
    fun observeUserQueues() {
        val currentUser = auth.currentUser ?: return
        val currentUid = currentUser.uid
        
        // Removes the earlier listeners and clears the list, so the screen starts empty until the
        // first snapshots arrive.
        stopObservingUserQueues()

        val collections = listOf("SMKHP", "LAB", "CustomerService", "LabOc", "onlineSMKHP", "onlineCS")
        // Shared by every listener closure created below. Each collection overwrites only its own
        // entry, so one collection's update keeps the others' tickets in the merged list.
        val allQueuesMap = mutableMapOf<String, List<Queue>>()

        collections.forEach { colName ->
            val statusList = listOf(
                "inactive",
                "active",
                "Menunggu",
                "Menunggu Verifikasi",
                "Menunggu Persetujuan",
                "Permohonan Uji Diterima",
                "Sampel Diterima",
                "Pengujian",
                "LHU telah terbit cek dahulu sebelum mengambil LHU fisiknya",
                "Ambil LHU fisik di BPPMHKP Semarang"
            )

            // Only documents whose status is in this list, or is a lab test's per-test
            // "Pengujian ..." step or "LHU Butuh Revisi", are kept. A ticket moved to any other
            // status, or deleted, drops out of the next snapshot for that collection.
            val registration = db.collection(colName)
                .whereEqualTo("uid", currentUid)
                .addSnapshotListener { snapshot, _ ->
                    if (snapshot != null) {
                        // Documents that cannot be mapped to Queue are skipped. The token is
                        // always taken from the document id.
                        var queueList = snapshot.documents.filter { doc ->
                            val status = doc.get("status")?.toString().orEmpty()
                            status in statusList || status.startsWith("Pengujian") || status == "LHU Butuh Revisi"
                        }.mapNotNull { doc ->
                            val q = doc.toQueue()
                            if (colName == "LAB" || colName == "LabOc" || colName.startsWith("online")) {
                                if (q?.token.isNullOrEmpty()) q?.copy(token = doc.id) else q
                            } else {
                                q
                            }
                        }
                        
                        // Pastikan tipe ter-set
                        queueList = queueList.map { q ->
                            if (q.type.isEmpty()) {
                                // An empty type is filled from the collection name, with the two
                                // online collections given their display labels.
                                // getCollectionNameByType depends on this type to route later
                                // writes and deletes.
                                val defaultType = when (colName) {
                                    "onlineSMKHP" -> "SMKHP Online"
                                    "onlineCS" -> "CS Online"
                                    else -> colName
                                }
                                q.copy(type = defaultType)
                            } else q
                        }

                        // Cek Status Active untuk Notifikasi (Satu kali saja)
                        queueList.forEach { q ->
                            if (q.status == "active") {
                                // The flag lives inside the document's details map. Until
                                // updateQueueFlag's write comes back in a snapshot, the ticket
                                // reads as not yet notified.
                                val isActiveNotifSent = q.details["isActiveNotifSent"] as? Boolean ?: false
                                if (!isActiveNotifSent) {
                                    val num = (q.details["queueNumber"]?.toString() ?: q.queueNo.toString())
                                    // The offset keeps the "called" notification for a token from
                                    // using the same id as the expiry notification for that token,
                                    // which uses the bare hash.
                                    val uniqueId = q.token.hashCode() + 3000000

                                    NotificationHelper.showNotification(
                                        getApplication(),
                                        "Giliran Anda!",
                                        "Antrian $num sekarang dipanggil. Silakan menuju loket.",
                                        uniqueId
                                    )
                                    // Marks the document in Firestore so that later snapshots,
                                    // including those on other devices or after a restart, do not
                                    // show the notification again.
                                    updateQueueFlag(q.token, q.type, "isActiveNotifSent")
                                }
                            }
                        }

                        // Sorting happens inside updateMergedQueues, so the list order does not
                        // depend on which collection reported last.
                        allQueuesMap[colName] = queueList
                        updateMergedQueues(allQueuesMap)
                    }
                }

            userQueueListeners.add(registration)
        }
    }

    /**
     * Copies the signed-in user's documents from the five history collections into Room. The
     * screen reads them through observeLocalHistory and never straight from these snapshots.
     */
    fun observeHistoryQueues() {
        val currentUser = auth.currentUser ?: return
        val currentUid = currentUser.uid
        
        // Removes the earlier history listeners so a second call does not write every snapshot
        // twice.
        stopObservingHistoryQueues()

        // Each collection is tied to a fixed type below. Only the "history" collection takes its
        // type from the document, because it holds both SMKHP and Customer Service records.
        val collections = listOf("history", "historyLab", "historyOC", "historyCSOnline", "historySMKHPOnline")
        collections.forEach { colName ->
            val registration = db.collection(colName)
                .whereEqualTo("uid", currentUid)
                .addSnapshotListener { snapshot, e ->
                    if (e != null) {
                        Log.e("QueueViewModel", "Listen failed for $colName.", e)
                        return@addSnapshotListener
                    }

                    if (snapshot != null) {
                        val historyEntities = snapshot.documents.mapNotNull { doc ->
                            try {
                                // A document that fails to parse is logged and skipped, so the
                                // other entries of the snapshot are still stored.
                                val data = doc.data ?: return@mapNotNull null
                                
                                // Tentukan Type secara akurat
                                val finalType = when(colName) {
                                    "historySMKHPOnline" -> "SMKHP Online"
                                    "historyCSOnline" -> "CS Online"
                                    "historyLab" -> "Laboratorium"
                                    "historyOC" -> "LabOc"
                                    else -> data["type"]?.toString() ?: "SMKHP"
                                }

                                // Rating can be stored as a bare number or as a map with a "stars"
                                // entry. Example: {stars: 4} and 4 both give 4, and any other
                                // shape gives 0.
                                val ratingRaw = data["rating"]
                                val ratingValue = when(ratingRaw) {
                                    is Number -> ratingRaw.toInt()
                                    is Map<*, *> -> (ratingRaw["stars"] as? Number)?.toInt() ?: 0
                                    else -> 0
                                }

                                // Firestore returns whole numbers as Long. A timestamp stored as a
                                // server Timestamp or as a Double falls back to 0 and sorts last.
                                val timestamp = data["timestamp"] as? Long ?: 0L
                                val status = data["status"]?.toString() ?: "Selesai"
                                val subStatus = data["subStatus"]?.toString() ?: "Selesai"
                                
                                // Lab collections name the sample rather than the person. Other
                                // records fall back through name, username and userNama, which are
                                // the three keys the register methods write with the same value.
                                val name = if (colName == "historyLab" || colName == "historyOC") {
                                    data["namaSampel"]?.toString() ?: ""
                                } else {
                                    (data["name"] ?: data["username"] ?: data["userNama"])?.toString() ?: ""
                                }

                                val userUpi = data["userUpi"]?.toString() ?: ""
                                val email = (data["email"] ?: data["userEmail"])?.toString() ?: ""
                                // Both spellings are read because the register methods write the
                                // phone under both nomorHp and nomerHp.
                                val nomorHp = (data["nomorHp"] ?: data["nomerHp"])?.toString() ?: ""
                                val nik = data["nik"]?.toString() ?: ""
                                val npwp = data["npwp"]?.toString() ?: ""
                                val comment = data["comment"]?.toString() ?: ""
                                
                                // The whole raw document is kept in detailsJson, so
                                // observeLocalHistory can rebuild the details map with every
                                // field, including the ones not given a column here.
                                HistoryEntity(
                                    token = doc.id,
                                    uid = currentUid,
                                    type = finalType,
                                    timestamp = timestamp,
                                    status = status,
                                    subStatus = subStatus,
                                    userNama = name,
                                    userUpi = userUpi,
                                    userEmail = email,
                                    nomorHp = nomorHp,
                                    nik = nik,
                                    npwp = npwp,
                                    rating = ratingValue,
                                    comment = comment,
                                    queueNo = (data["queueNo"] as? Number)?.toInt() ?: 0,
                                    detailsJson = gson.toJson(data)
                                )
                            } catch (e: Exception) {
                                Log.e("QueueViewModel", "Error parsing history doc $colName: ${doc.id}", e)
                                null
                            }
                        }
                        // Room writes must stay off the main thread, so the listener hands the
                        // batch to an IO coroutine. Room's Flow then sends the new rows to
                        // observeLocalHistory.
                        viewModelScope.launch(Dispatchers.IO) {
                            insertHistoryQueues(historyEntities)
                        }
                    }
                }
            historyQueueListeners.add(registration)
        }
    }

    /**
     * Like observeLocalDrafts, this reads the user only once. collectLatest drops the mapping of
     * an older emission when a newer one arrives.
     */
    private fun observeLocalHistory() {
        val currentUser = auth.currentUser ?: return
        val currentUid = currentUser.uid
        viewModelScope.launch {
            historyDao.getAllHistory(currentUid).collectLatest { entities ->
                updateHistoryQueues(entities)
            }
        }
    }
    /**
     * Clears the visible list as well as the listeners, so after sign-out or before a restart the
     * previous user's tickets are gone at once.
     */
    @SuppressLint("UseKtx")
    fun stopObservingUserQueues() {
        userQueueListeners.forEach { it.remove() }
        userQueueListeners.clear()
        _userQueues.value = emptyList()
    }

    /**
     * Leaves _historyQueues untouched, because that list comes from Room and not from these
     * listeners.
     */
    @SuppressLint("UseKtx")
    fun stopObservingHistoryQueues() {
        historyQueueListeners.forEach { it.remove() }
        historyQueueListeners.clear()
    }

    /**
     * Suspended function untuk memaksa sinkronisasi data antrian dari Firestore secara manual.
     */
    suspend fun refreshUserQueues() {
        // One-off pull for pull-to-refresh. Unlike the listeners it applies no status filter, so
        // finished or other-status tickets still in the active collections show up too.
        val currentUid = auth.currentUser?.uid ?: return
        val collections = listOf("SMKHP", "LAB", "CustomerService", "LabOc", "onlineSMKHP", "onlineCS")
        val allQueues = mutableListOf<Queue>()

        try {
            for (colName in collections) {
                val snapshot = db.collection(colName)
                    .whereEqualTo("uid", currentUid)
                    .get()
                    .await()
                
                // Applies the same token and default-type rules as the snapshot path in
                // observeUserQueues, so both sources give comparable Queue objects.
                val queueList = snapshot.documents.mapNotNull { doc ->
                    val q = doc.toQueue()
                    if (colName == "LAB" || colName == "LabOc" || colName.startsWith("online")) {
                        if (q?.token.isNullOrEmpty()) q?.copy(token = doc.id) else q
                    } else {
                        q
                    }
                }.map { q ->
                    if (q.type.isEmpty()) {
                        val defaultType = when (colName) {
                            "onlineSMKHP" -> "SMKHP Online"
                            "onlineCS" -> "CS Online"
                            else -> colName
                        }
                        q.copy(type = defaultType)
                    } else q
                }
                
                allQueues.addAll(queueList)
            }
            // The list is replaced only after all six reads succeed. Any exception leaves the
            // previous list in place.
            _userQueues.value = allQueues.sortedByDescending { it.timestamp }
        } catch (e: Exception) {
            Log.e("QueueViewModel", "Error refreshing user queues", e)
        }
    }

    /**
     * Sets a nested boolean under details with a dotted field path; update fails rather than
     * creating the document when it is missing.
     */
    private fun updateQueueFlag(token: String, category: String, fieldName: String) {
        val collectionName = getCollectionNameByType(category)
        db.collection(collectionName).document(token)
            .update("details.$fieldName", true)
            .addOnFailureListener { e -> Log.e("QueueViewModel", "Gagal update flag $fieldName", e) }
    }

    /**
     * Memeriksa antrian secara lokal dan menghapusnya jika batas waktunya sudah lewat.
     */
    private fun checkAndRemoveExpiredQueuesLocally(queues: List<Queue>) {
        // Both patterns are tried because jam can use a dot or a colon as the separator. Example:
        // "… 08.30" parses with the first pattern, and "… 08:30" fails it and parses with the
        // second.
        val now = System.currentTimeMillis()
        val dateFormatDot = SimpleDateFormat("dd/MM/yyyy HH.mm", Locale.getDefault())
        val dateFormatColon = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault())

        queues.forEach { q ->
            if (!q.status.toString().equals("active", true) && !q.status.toString().equals("selesai", true)) {
                // Only tickets that are neither active nor finished (compared without case) are
                // candidates, and lab tickets never expire here.
                if (q.type != "LAB" && q.type != "LabOc" && q.type != "Laboratorium") {
                    var deadline = 0L

                    // 1. Cek gabungan tanggal + jam (Prioritas utama)
                    val tgl = q.details["tanggal"] as? String
                    val jam = q.details["jam"] as? String
                    // The combined date and time of the appointment wins. The raw deadline field
                    // is used only when these are missing or neither pattern parses.
                    if (!tgl.isNullOrBlank() && !jam.isNullOrBlank()) {
                        try {
                            val fullJam = "$tgl $jam"
                            var d: Date? = null
                            try { d = dateFormatDot.parse(fullJam) } catch (ignored: Exception) {}
                            if (d == null) try { d = dateFormatColon.parse(fullJam) } catch (ignored: Exception) {}
                            if (d != null) deadline = d.time
                        } catch (e: Exception) {
                            Log.e("QueueViewModel", "Parsing Error: ${e.message}")
                        }
                    }

                    // 2. Cek field deadline langsung dari database (Cadangan)
                    if (deadline == 0L) {
                        // Accepts a number or a numeric string of epoch milliseconds. Anything
                        // else leaves deadline at 0, and a deadline of 0 is never deleted.
                        deadline = when (val d = q.details["deadline"]) {
                            is Number -> d.toLong()
                            is String -> d.toLongOrNull() ?: 0L
                            else -> 0L
                        }
                    }

                    // 3. Berikan toleransi 1 menit setelah deadline
                    val bufferMinutes = 1L
                    // Example: a deadline of 1,000,000 ms gives a deletion time of 1,060,000 ms,
                    // so a check at 1,050,000 keeps the ticket and one at 1,070,000 deletes it.
                    val deletionTime = deadline + (bufferMinutes * 60 * 1000L)

                    if (deadline > 0 && now > deletionTime) {
                        val collectionName = getCollectionNameByType(q.type)
                        Log.d("QueueViewModel", "AUTO-DELETE EXPIRED (+${bufferMinutes} min buffer): ${q.token} from $collectionName")

                        // Tampilkan notifikasi hangus sebelum dihapus
                        NotificationHelper.showNotification(
                            getApplication(),
                            "Antrian Hangus",
                            "Batas waktu antrian ${q.token} telah habis and otomatis dihapus.",
                            q.token.hashCode()
                        )

                        // The deletion is not awaited. The ticket disappears from _userQueues when
                        // the collection's listener reports the removal.
                        db.collection(collectionName).document(q.token).delete()
                    }
                }
            }
        }
    }

    /**
     * Substring tests, ignoring case, applied in order. "SMKHP Online" and "CS Online" are tested
     * before the plain "SMKHP" and "Customer" labels they contain, so online tickets route to
     * their own collections; "LabOc" is tested before the "LAB" it contains.
     */
    private fun getCollectionNameByType(type: String): String {
        // Menggunakan attribute 'type' untuk mencari koleksi yang benar
        return when {
            type.contains("SMKHP Online", true) -> "onlineSMKHP"
            type.contains("CS Online", true) -> "onlineCS"
            type.contains("SMKHP", true) -> "SMKHP"
            type.contains("LabOc", true) -> "LabOc"
            type.contains("Laboratorium", true) -> "LAB"
            type.contains("LAB", true) -> "LAB"
            type.contains("Customer", true) -> "CustomerService"
            else -> type // Fallback ke type langsung
        }
    }
    /**
     * Flattens every collection's latest list into one, newest timestamp first.
     */
    private fun updateMergedQueues(map: Map<String, List<Queue>>) {
        _userQueues.value = map.values.flatten().sortedByDescending { it.timestamp }
    }

    /**
     * Mirrors the Room draft table for the signed-in user. Deletions made by
     * checkAndRemoveExpiredDrafts come back through this Flow.
     */
    private fun observeLocalDrafts() {
        val currentUid = auth.currentUser?.uid ?: return
        viewModelScope.launch {
            draftDao.getAllDrafts(currentUid).collectLatest { drafts ->
                updateLocalDrafts(drafts)
            }
        }
    }

    /**
     * Same deadline rules as checkAndRemoveExpiredQueuesLocally, read from the draft's stored JSON
     * instead of a live map. A failure on one draft is printed and does not stop the others.
     */
    internal fun checkAndRemoveExpiredDrafts(drafts: List<DraftEntity>) {
        val now = System.currentTimeMillis()
        val sdfFormat1 = SimpleDateFormat("dd/MM/yyyy HH.mm", Locale.getDefault())
        val sdfFormat2 = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault())

        for (draft in drafts) {
            try {
                // optString returns an empty string for a missing key, which the isNotEmpty checks
                // below depend on.
                val detailsJson = JSONObject(draft.detailsJson)
                var deadline = 0L

                // 1. Cek field 'tanggal' dan 'jam'
                val tgl = detailsJson.optString("tanggal")
                val jam = detailsJson.optString("jam")
                if (tgl.isNotEmpty() && jam.isNotEmpty()) {
                    val fullDate = "$tgl $jam"
                    var date: Date? = null
                    try { date = sdfFormat1.parse(fullDate) } catch(e: Exception) {}
                    if (date == null) try { date = sdfFormat2.parse(fullDate) } catch(e: Exception) {}
                    if (date != null) deadline = date.time
                }

                // 2. Cek field 'deadline' (Milis) jika tanggal dan jam tidak menghasilkan waktu
                if (deadline == 0L) {
                    // A numeric deadline stored in the JSON comes back from optString as its text
                    // form, so both numeric and string deadlines go through toLongOrNull.
                    val deadlineStr = detailsJson.optString("deadline")
                    deadline = deadlineStr.toLongOrNull() ?: 0L
                }

                val bufferMillis = 1 * 60 * 1000L
                val deletionTime = deadline + bufferMillis

                if (deadline > 0 && now > deletionTime) {
                    Log.d("QueueViewModel", "DELETE EXPIRED DRAFT (+1 min buffer): ${draft.token}")

                    // Tampilkan notifikasi sebelum menghapus
                    NotificationHelper.showNotification(
                        getApplication(),
                        "Draft Terhapus",
                        "Draft antrian ${draft.type} telah otomatis dihapus karena kadaluwarsa.",
                        draft.token.hashCode()
                    )

                    // Deletion runs in a launched coroutine. Room then emits the shorter list to
                    // _localDrafts before a later pass.
                    deleteLocalDraft(draft.token)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Room queries must not run on the main thread, so the lookup is moved to the IO dispatcher.
     */
    suspend fun getDraftByToken(token: String): DraftEntity? {
        return withContext(Dispatchers.IO) {
            draftDao.getDraftByToken(token)
        }
    }

    /**
     * Either stores a draft only in Room, or numbers and submits a real ticket. A submission built
     * from a draft passes that draft's token so it can be removed once the ticket is saved. Does
     * nothing, and leaves the state unchanged, when nobody is signed in.
     */
    fun saveQueueToken(token: String, category: String, details: Map<String, Any?>, userProfile: UserProfile?, isDraft: Boolean = false, originalDraftToken: String? = null) {
        val currentUser = auth.currentUser ?: return

        _queueState.value = QueueState.Loading

        // Drafts skip numbering and Firestore. They use the caller's token, and the Success value
        // carries the draft flag with an empty time and a zero deadline.
        if (isDraft) {
            viewModelScope.launch {
                saveDraft(details, token, currentUser, category)
            }
        } else {
            // Without a loaded profile the ticket still gets a name and an email from the Firebase
            // account. The other profile fields come from UserProfile's defaults.
            val effectiveProfile = userProfile ?: UserProfile(
                nama = currentUser.displayName ?: "",
                email = currentUser.email ?: "",
                uid = currentUser.uid
            )
            // The counter key and the target collection both come from this name, so "Customer
            // Service" and "CustomerService" share one daily sequence.
            val collectionName = getCollectionName(category)

            // --- Generate Nomor Urut Antrean Harian ---
            // Menggunakan tanggal yang dipilih dari form, bukan tanggal sistem
            val selectedDateRaw = details["tanggal"] as? String
            // The day comes from the form's tanggal in dd/MM/yyyy and is rewritten as yyyyMMdd. An
            // empty or unparseable value falls back to today's device date.
            val formattedDate = if (!selectedDateRaw.isNullOrBlank()) {
                try {
                    // Asumsi format field 'tanggal' di details adalah "dd/MM/yyyy"
                    val inputSdf = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
                    val outputSdf = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
                    val date = inputSdf.parse(selectedDateRaw)
                    outputSdf.format(date!!)
                } catch (e: Exception) {
                    // Fallback ke tanggal sistem jika parsing gagal
                    SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Date())
                }
            } else {
                SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Date())
            }

            // One counter document per collection per day. The walk-in SMKHP and CustomerService
            // counters are the same documents the online register methods use, so on a shared day
            // online and walk-in tickets never repeat a number.
            val counterRef = db.collection("counters").document("${collectionName}_$formattedDate")

            // Reading and writing inside one transaction means two devices submitting at once
            // cannot get the same number. Firestore retries the function if the counter changes
            // during the attempt. A missing counter counts as 0, so the first ticket of the day is
            // 1.
            db.runTransaction { transaction ->
                val snapshot = transaction.get(counterRef)
                val lastNumber = if (snapshot.exists()) snapshot.getLong("count") ?: 0L else 0L
                val nextNumber = lastNumber + 1L
                transaction.set(counterRef, mapOf("count" to nextNumber, "date" to formattedDate))
                nextNumber
            }.addOnSuccessListener { nextNo ->
                // Format menjadi 001, 010, atau 100
                val numericPart = nextNo.toString().padStart(3, '0')

                // Prefix otomatis berdasarkan kategori (A: SMKHP, B: LAB, C: CS, D: OC)
                val prefix = when (category) {
                    "SMKHP" -> "A"
                    "LAB", "Laboratorium" -> "B"
                    "CustomerService", "Customer Service" -> "C"
                    "LabOc" -> "D"
                    else -> category.take(1).uppercase()
                }

                // Example: if the counter of 07/03/2031 was 9, nextNo is 10, the padded part is
                // "010", and an SMKHP ticket becomes "A-20310307-010". The day keeps the first
                // tickets of two days apart. Numbers of 1000 or more keep all their digits.
                // Labels outside the list take their own first letter, upper-cased.
                val finalToken = "$prefix-$formattedDate-$numericPart"
                // The counter is already incremented at this point, so if this write fails the
                // number is used up and never handed out.
                saveQueueToFirestore(finalToken, category, details, currentUser, nextNo, effectiveProfile, originalDraftToken, collectionName)
            }.addOnFailureListener {
                // Only a counter failure ends up here. A failure of the ticket write is reported
                // by saveQueueToFirestore.
                _queueState.value = QueueState.Error(it.localizedMessage ?: "Gagal membuat nomor urut")
            }
        }
    }

    /**
     * Creates an online SMKHP ticket in a single transaction that both bumps today's SMKHP counter
     * and writes the ticket, so a number is never used without its ticket document.
     */
    fun registerOnlineSmkhp(
        noAju: String,
        tanggalRegistrasi: String,
        ajuan: String,
        userProfile: UserProfile
    ) {
        val currentUser = auth.currentUser ?: return
        _queueState.value = QueueState.Loading

        // The counter is the walk-in SMKHP one, so the token gets the "A" prefix, while the ticket
        // itself is stored in onlineSMKHP with type "SMKHP Online".
        val category = "SMKHP"
        val todayDate = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Date())
        val counterRef = db.collection("counters").document("${category}_$todayDate")


        viewModelScope.launch {
            try {
                // The try block only covers starting the transaction. Its result arrives through
                // the listeners below.
                db.runTransaction { transaction ->
                    val snapshot = transaction.get(counterRef)
                    val lastNumber = if (snapshot.exists()) snapshot.getLong("count") ?: 0L else 0L
                    val nextNumber = lastNumber + 1L
                    transaction.set(counterRef, mapOf("count" to nextNumber, "date" to todayDate))

                    // Example: counter at 41 on 07/03/2031 gives 42, "042" and the token
                    // "A-20310307-042", which is also the document id.
                    val formattedNo = nextNumber.toString().padStart(3, '0')
                    val token = "A-$todayDate-$formattedNo"
                    val typeOnline = "SMKHP Online"
                    val now = System.currentTimeMillis()
                    // Identity fields are written under several key spellings, and the visit data
                    // is copied into details, because the history parser and the expiry checker
                    // read those keys.
                    val queueData = hashMapOf<String, Any?>(
                        "token" to token,
                        "uid" to currentUser.uid,
                        "type" to typeOnline,
                        "timestamp" to now,
                        "updatedAt" to now,
                        "status" to "Menunggu",
                        "subStatus" to "Menunggu Verifikasi",
                        "name" to userProfile.nama,
                        "username" to userProfile.nama,
                        "userNama" to userProfile.nama,
                        "email" to (currentUser.email ?: ""),
                        "userEmail" to (currentUser.email ?: ""),
                        "nomorHp" to userProfile.nomorHp,
                        "nomerHp" to userProfile.nomorHp,
                        "nik" to userProfile.nik,
                        "npwp" to userProfile.npwp,
                        "queueNo" to nextNumber.toInt(),
                        "formattedNo" to formattedNo,
                        "noAju" to noAju,
                        "ajuan" to ajuan,
                        "tanggalRegistrasi" to tanggalRegistrasi,
                        "linkmeet" to "",
                        "timemeet" to "",
                        "catatan_petugas" to "-",
                        "nama_petugas" to "",
                        "nip_petugas" to "",
                        "details" to mapOf(
                            "typeOnline" to "SMKHP",
                            "noAju" to noAju,
                            "ajuan" to ajuan,
                            "tanggal" to tanggalRegistrasi,
                            "formattedNo" to formattedNo,
                            "linkmeet" to "",
                            "timemeet" to ""
                        )
                    )
                    transaction.set(db.collection("onlineSMKHP").document(token), queueData)
                    token
                }.addOnSuccessListener { token ->
                    val categoryFinal = "SMKHP Online"
                    // Periodic status work is scheduled only after the transaction commits, under
                    // the ticket token, which cancelQueue and moveToHistory later use to cancel
                    // it.
                    QueueNotificationScheduler.schedulePeriodicWork(getApplication(), token, categoryFinal)
                    _queueState.value = QueueState.Success(token, categoryFinal, false, "", 0L)
                }.addOnFailureListener { e ->
                    _queueState.value = QueueState.Error(e.localizedMessage ?: "Firestore Transaction Failed")
                }
            } catch (e: Exception) {
                _queueState.value = QueueState.Error(e.localizedMessage ?: "Gagal mendaftar antrian online")
            }
        }
    }

    /**
     * Online counterpart of Customer Service. It uses the same transaction pattern as
     * registerOnlineSmkhp but stores the ticket in onlineCS.
     */
    fun registerOnlineCs(
        kebutuhan: String,
        tanggalRegistrasi: String,
        userProfile: UserProfile
    ) {
        val currentUser = auth.currentUser ?: return
        _queueState.value = QueueState.Loading

        val category = "CustomerService"
        val todayDate = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Date())
        // Shared with walk-in Customer Service numbering, so online and walk-in "C-" tickets on
        // the same day take turns from one sequence.
        val counterRef = db.collection("counters").document("${category}_$todayDate")

        viewModelScope.launch {
            try {
                db.runTransaction { transaction ->
                    val snapshot = transaction.get(counterRef)
                    val lastNumber = if (snapshot.exists()) snapshot.getLong("count") ?: 0L else 0L
                    val nextNumber = lastNumber + 1L
                    transaction.set(counterRef, mapOf("count" to nextNumber, "date" to todayDate))

                    // Example: counter at 0 or missing on 07/03/2031 gives 1, "001" and the token
                    // "C-20310307-001".
                    val numericPart = nextNumber.toString().padStart(3, '0')
                    val token = "C-$todayDate-$numericPart"
                    val now = System.currentTimeMillis()

                    val queueData = hashMapOf<String, Any?>(
                        "token" to token,
                        "uid" to currentUser.uid,
                        "type" to "CS Online",
                        "timestamp" to now,
                        "updatedAt" to now,
                        "status" to "Menunggu",
                        "subStatus" to "Menunggu Verifikasi",
                        "name" to userProfile.nama,
                        "username" to userProfile.nama,
                        "userNama" to userProfile.nama,
                        "email" to (currentUser.email ?: ""),
                        "userEmail" to (currentUser.email ?: ""),
                        "nomorHp" to userProfile.nomorHp,
                        "nomerHp" to userProfile.nomorHp,
                        "nik" to userProfile.nik,
                        "npwp" to userProfile.npwp,
                        "queueNo" to nextNumber.toInt(),
                        "formattedNo" to numericPart,
                        "kebutuhan" to kebutuhan,
                        "tanggalRegistrasi" to tanggalRegistrasi,
                        "linkmeet" to "",
                        "timemeet" to "",
                        "catatan_petugas" to "-",
                        "nama_petugas" to "",
                        "nip_petugas" to "",
                        "details" to mapOf(
                            "typeOnline" to "CS",
                            "kebutuhan" to kebutuhan,
                            "tanggal" to tanggalRegistrasi,
                            "formattedNo" to numericPart,
                            "linkmeet" to "",
                            "timemeet" to ""
                        )
                    )

                    // The ticket is written in the same transaction as the counter, so if the
                    // transaction is retried or fails, neither write is kept.
                    transaction.set(db.collection("onlineCS").document(token), queueData)
                    token
                }.addOnSuccessListener { token ->
                    val categoryFinal = "CS Online"
                    QueueNotificationScheduler.schedulePeriodicWork(getApplication(), token, categoryFinal)
                    _queueState.value = QueueState.Success(token, categoryFinal, false, "", 0L)
                }.addOnFailureListener { e ->
                    _queueState.value = QueueState.Error(e.localizedMessage ?: "Transaction Failed")
                }
            } catch (e: Exception) {
                _queueState.value = QueueState.Error(e.localizedMessage ?: "Gagal mendaftar antrian online CS")
            }
        }
    }

    /**
     * Writes the numbered ticket under its token. On success it schedules status work, publishes
     * Success and removes the draft the ticket came from.
     */
    private fun saveQueueToFirestore(token: String, category: String, details: Map<String, Any?>, currentUser: FirebaseUser, nextNumber: Long, userProfile: UserProfile, originalDraftToken: String?, collectionName: String) {
        // A caller-supplied status inside details is dropped, so the top-level status set below is
        // the only one stored.
        val cleanDetails = details.filter { it.key != "status" }

        // A new ticket always starts as "inactive" and "Menunggu", both of which are in the status
        // list that observeUserQueues listens for, so it appears in the user's list right after
        // the write.
        val queueData = Queue(
            token = token,
            uid = currentUser.uid,
            type = category,
            timestamp = System.currentTimeMillis(),
            status = "inactive",
            subStatus = "Menunggu",
            name = userProfile.nama,
            email = currentUser.email ?: "",
            nomorHp = userProfile.nomorHp,
            nik = userProfile.nik,
            npwp = userProfile.npwp,
            queueNo = nextNumber.toInt(),
            username = userProfile.nama,
            userNama = userProfile.namaTrader,
            userEmail = currentUser.email ?: "",
            details = cleanDetails
        )

        db.collection(collectionName).document(token).set(queueData)
            .addOnSuccessListener {
                // jam and a numeric or string deadline are passed to the UI through Success so it
                // can offer an appointment reminder. A missing deadline is reported as 0.
                val jamAmbil = details["jam"] as? String ?: ""
                val deadlineValue = details["deadline"]
                val deadlineMillis = when (deadlineValue) {
                    is Number -> deadlineValue.toLong()
                    is String -> deadlineValue.toLongOrNull() ?: 0L
                    else -> 0L
                }

                QueueNotificationScheduler.schedulePeriodicWork(getApplication(), token, category)
                _queueState.value = QueueState.Success(token, category, false, jamAmbil, deadlineMillis)
                // The draft is deleted only after the Firestore write succeeds, so a failed
                // submission keeps the user's draft.
                if (originalDraftToken != null) {
                    viewModelScope.launch { removeDraft(originalDraftToken) }
                }
            }
            .addOnFailureListener {
                _queueState.value = QueueState.Error(it.localizedMessage ?: "Gagal simpan")
            }
    }

    /**
     * Reports every result through the callbacks. A missing user or profile calls onError at once,
     * before any Firestore access.
     */
    fun createPplRequest(userProfile: UserProfile?, onComplete: (String) -> Unit, onError: (String) -> Unit) {
        val currentUser = auth.currentUser ?: return onError("Pengguna tidak terautentikasi.")
        if (userProfile == null) return onError("Pengguna tidak terautentikasi.")

        // A single counter document for all PPL requests, with no daily reset, so ticket numbers
        // keep growing.
        val counterRef = db.collection("counters").document("PPL_requests")

        db.runTransaction { transaction ->
            val snapshot = transaction.get(counterRef)
            // getLong on a missing document gives null, so the first request is numbered 1.
            val lastNumber = snapshot.getLong("count") ?: 0L
            val nextNumber = lastNumber + 1L
            transaction.set(counterRef, mapOf("count" to nextNumber))
            nextNumber
        }.addOnSuccessListener { nextNumber ->
            val userInitials = userProfile.nama.split(" ")
                .joinToString("") { it.take(1).uppercase(Locale.ROOT) }
            // Example: counter at 41 gives 42 and "0042". A two-word name adds two capital
            // initials after the number, and extra spaces in the name add nothing.
            val numericPart = String.format(Locale.US, "%04d", nextNumber)
            val ticketNumber = "LAB-$numericPart-$userInitials"

            val pplData = hashMapOf(
                "uid" to currentUser.uid,
                "ticketNumber" to ticketNumber,
                "nama" to userProfile.nama,
                "email" to userProfile.email,
                "nomorHp" to userProfile.nomorHp,
                "nik" to userProfile.nik,
                "alamat" to userProfile.alamatTrader,
                "npwp" to userProfile.npwp,
                "status" to "menunggu",
                "timestamp" to FieldValue.serverTimestamp()
            )

            // The ticket number is also the document id that observePplRequest and
            // cancelPplRequest use.
            db.collection("PPL").document(ticketNumber)
                .set(pplData)
                .addOnSuccessListener {
                    onComplete(ticketNumber)
                }
                .addOnFailureListener { e ->
                    onError("Gagal menyimpan data: ${e.localizedMessage}")
                }

        }.addOnFailureListener { e ->
            onError("Gagal membuat nomor urut: ${e.localizedMessage}")
        }
    }

    /**
     * Takes one document of the user with a waiting, active or rejected status. A failed query
     * reports null, the same as finding none. _pplRequest is set only when a document is found.
     */
    fun checkForExistingPplRequest(onResult: (PplRequest?) -> Unit) {
        val currentUser = auth.currentUser ?: return onResult(null)

        db.collection("PPL")
            .whereEqualTo("uid", currentUser.uid)
            .whereIn("status", listOf("menunggu", "active", "ditolak"))
            .limit(1)
            .get()
            .addOnSuccessListener { querySnapshot ->
                if (!querySnapshot.isEmpty) {
                    // With limit(1) and no ordering, when several requests match, which one is
                    // returned is not defined by this query.
                    val document = querySnapshot.documents.first()
                    val request = document.toObject(PplRequest::class.java)
                    _pplRequest.value = request
                    onResult(request)
                } else {
                    onResult(null)
                }
            }
            .addOnFailureListener {
                onResult(null)
            }
    }

    /**
     * Follows one PPL document. Its deletion, for example through cancelPplRequest, sets
     * _pplRequest to null.
     */
    fun observePplRequest(ticketNumber: String) {
        pplListener?.remove()

        pplListener = db.collection("PPL").document(ticketNumber)
            .addSnapshotListener { snapshot, e ->
                if (e != null) {
                    Log.e("QueueViewModel", "Listen failed.", e)
                    return@addSnapshotListener
                }

                if (snapshot != null && snapshot.exists()) {
                    val pplRequest = snapshot.toObject(PplRequest::class.java)
                    _pplRequest.value = pplRequest
                } else {
                    Log.d("QueueViewModel", "Current data: null")
                    _pplRequest.value = null
                }
            }
    }

    /**
     * The callbacks alone report the result. _pplRequest is cleared by the observePplRequest
     * listener when the deletion comes through.
     */
    fun cancelPplRequest(ticketNumber: String, onComplete: () -> Unit, onError: (String) -> Unit) {
        db.collection("PPL").document(ticketNumber)
            .delete()
            .addOnSuccessListener {
                onComplete()
            }
            .addOnFailureListener { e ->
                onError("Gagal membatalkan pengajuan: ${e.localizedMessage}")
            }
    }

    /**
     * Schedules a one-time reminder thirty minutes before appointmentTimeMillis. A blank jam or a
     * non-positive time schedules nothing.
     */
    fun scheduleAppointmentReminder(category: String, jam: String, token: String, appointmentTimeMillis: Long) {
        if (jam.isBlank() || appointmentTimeMillis <= 0L) return

        val context = getApplication<Application>().applicationContext

        // 1. Hitung Waktu Pemicu (30 Menit Sebelum Janji)
        // 1800000 adalah konstanta untuk 30 menit dalam milidetik
        val reminderTimeMillis = appointmentTimeMillis - (30 * 60 * 1000)
        val currentTimeMillis = System.currentTimeMillis()

        // 2. Hitung Selisih Durasi agar Worker bangun tepat di waktu H-30
        val delay = reminderTimeMillis - currentTimeMillis

        // Example: an appointment at 10:00 checked at 09:00 gives a reminder at 09:30 and a delay
        // of thirty minutes. Checked at 09:45, the delay is negative and no work is queued.
        if (delay > 0) {
            val workManager = WorkManager.getInstance(context)

            // Persiapkan data untuk dikirim ke Worker
            val workData = Data.Builder()
                .putString("KEY_CATEGORY", category)
                .putString("KEY_JAM", jam)
                .putString("KEY_TOKEN", token)
                .build()

            // The unique name is built from the token and REPLACE is used, so a new schedule for
            // the same ticket cancels the pending one instead of adding a second reminder.
            val reminderWorkRequest = OneTimeWorkRequestBuilder<AppointmentReminderWorker>()
                .setInitialDelay(delay, TimeUnit.MILLISECONDS)
                .setInputData(workData)
                .build()

            // Pastikan menggunakan REPLACE agar jika user edit jadwal, alarm lama dibatalkan
            workManager.enqueueUniqueWork(
                "AppointmentReminderWorker_$token",
                ExistingWorkPolicy.REPLACE,
                reminderWorkRequest
            )
        }
    }

    /**
     * Follows a single ticket. When it leaves the active collection, the screen is filled from the
     * matching history document instead.
     */
    fun observeQueueStatus(token: String, category: String) {
        statusListener?.remove()
        
        // Reset state sebelum mulai observasi ulang
        _currentQueueData.value = null
        // Both values are cleared before the new listener fires, so the screen never shows the
        // previous ticket while the new one loads.
        _currentDetailData.value = null

        val collectionName = getCollectionName(category)
        val docRef = db.collection(collectionName).document(token)

        // Listener errors arrive with a null snapshot and leave the state untouched.
        statusListener = docRef.addSnapshotListener { snapshot, _ ->
            if (snapshot != null && snapshot.exists()) {
                // JALUR AKTIF: Data ada di koleksi antrean utama (SMKHP, LAB, dll)
                val queue = snapshot.toObject(Queue::class.java)
                _currentQueueData.value = queue
                _currentDetailData.value = snapshot.data
            } else if (snapshot != null && !snapshot.exists()) {
                // JALUR HISTORY: Data sudah tidak ada di antrean utama, tapi mungkin ada di history
                // Tentukan koleksi history berdasarkan kategori awal
                val historyCollection = when(category) {
                    "SMKHP" -> "history"
                    "LAB" -> "historyLab"
                    "LabOc" -> "historyOC"
                    "SMKHP Online" -> "historySMKHPOnline"
                    "CS Online" -> "historyCSOnline"
                    "Customer Service" -> "history"
                    "Laboratorium" -> "historyLab"
                    else -> "history"
                }

                // A one-time read, not a listener: later changes to the history document are seen
                // only when the active document's listener fires again.
                db.collection(historyCollection).document(token).get()
                    .addOnSuccessListener { histDoc ->
                        if (histDoc.exists()) {
                            _currentQueueData.value = histDoc.toObject(Queue::class.java)
                            _currentDetailData.value = histDoc.data
                            Log.d("QueueViewModel", "Dokumen $token ditemukan di history $historyCollection")
                        } else {
                            // Benar-benar hilang/belum dibuat
                            Log.d("QueueViewModel", "Dokumen $token tidak ditemukan di aktif maupun history")
                            _currentQueueData.value = null
                            _currentDetailData.value = null
                        }
                    }
            }
        }
    }

    /**
     * onSuccess runs only after the delete succeeds. On failure no callback runs and the scheduled
     * work stays in place.
     */
    fun cancelQueue(token: String, category: String, onSuccess: () -> Unit) {

        val collectionName = getCollectionName(category)

        db.collection(collectionName).document(token).delete()
            .addOnSuccessListener {
                QueueNotificationScheduler.cancelAllWork(getApplication(), token)
                onSuccess()
            }
    }

    /**
     * Copies a ticket's data into its history collection as finished, then deletes the active
     * document. Null data does nothing, and onComplete is not called; a failed history write calls
     * onFailure instead.
     */
    fun moveToHistory(token: String, category: String, data: Map<String, Any?>?, onFailure: (() -> Unit)? = null, onComplete: (() -> Unit)? = null) {

        if (data == null) return

        val historyCollectionName = when (category) {
            "SMKHP" -> "history"
            "LAB" -> "historyLab"
            "LabOc" -> "historyOC"
            "SMKHP Online" -> "historySMKHPOnline"
            "CS Online" -> "historyCSOnline"
            "Customer Service" -> "history"
            "Laboratorium" -> "historyLab"
            else -> "history"
        }

        // Both statuses are forced to "Selesai" whatever the active document held, and updatedAt
        // records when the move happened.
        val finalData = data.toMutableMap()
        finalData["subStatus"] = "Selesai"
        finalData["status"] = "Selesai"
        finalData["updatedAt"] = System.currentTimeMillis()

        // Merging keeps fields already in the history document, such as a rating written earlier,
        // instead of overwriting them.
        db.collection(historyCollectionName).document(token)
            .set(finalData, SetOptions.merge())
            .addOnSuccessListener {
                // The active document is deleted only after the history write succeeds, so a
                // failed write never loses the ticket. The delete is not awaited before
                // onComplete.
                db.collection(getCollectionName(category)).document(token).delete()
                QueueNotificationScheduler.cancelAllWork(getApplication(), token)
                onComplete?.invoke()
            }
            .addOnFailureListener { onFailure?.invoke() }
    }

    /**
     * Saves a rating in whichever place the ticket currently lives, and always ends in one
     * onComplete call, true or false.
     */
    fun submitRating(token: String, category: String, ratingValue: Int, commentText: String, onComplete: (Boolean) -> Unit) {
        val updateData = hashMapOf<String, Any>(
            "rating" to ratingValue,
            "comment" to commentText
        )

        val historyCollectionName = when (category) {
            "SMKHP" -> "history"
            "LAB" -> "historyLab"
            "LabOc" -> "historyOC"
            "SMKHP Online" -> "historySMKHPOnline"
            "CS Online" -> "historyCSOnline"
            "Customer Service" -> "history"
            "Laboratorium" -> "historyLab"
            else -> "history"
        }

        // Strategi: Cek dulu di aktif
        val activeCollectionName = getCollectionName(category)
        // An active document is first marked finished with the rating, then moved with those
        // values added to its data. Otherwise, or when the read fails, the rating is merged
        // straight into the history document.
        db.collection(activeCollectionName).document(token).get()
            .addOnSuccessListener { doc ->
                if (doc.exists()) {
                    // Kasus 1: Masih di aktif, kita finalize ke history
                    val finalData = updateData.toMutableMap()
                    finalData["status"] = "Selesai"
                    finalData["subStatus"] = "Selesai"
                    finalData["updatedAt"] = System.currentTimeMillis()

                    // Because the move happens only after this update, the history copy carries
                    // the rating even when the active listener removes the ticket in between.
                    db.collection(activeCollectionName).document(token).update(finalData)
                        .addOnSuccessListener {
                            // Kemudian pindahkan ke history
                            moveToHistory(token, category, doc.data?.plus(finalData), { onComplete(false) }) {
                                onComplete(true)
                            }
                        }
                        .addOnFailureListener {
                            // Jika update gagal, coba paksa set di history
                            db.collection(historyCollectionName).document(token).set(updateData, SetOptions.merge())
                                .addOnSuccessListener { onComplete(true) }
                                .addOnFailureListener { onComplete(false) }
                        }
                } else {
                    // Kasus 2: Dokumen sudah TIDAK ada di aktif, tulis rating langsung ke history
                    db.collection(historyCollectionName).document(token).set(updateData, SetOptions.merge())
                        .addOnSuccessListener { onComplete(true) }
                        .addOnFailureListener { onComplete(false) }
                }
            }
            .addOnFailureListener {
                // Jika gagal membaca koleksi aktif, langsung tulis ke history
                db.collection(historyCollectionName).document(token).set(updateData, SetOptions.merge())
                    .addOnSuccessListener { onComplete(true) }
                    .addOnFailureListener { onComplete(false) }
            }
    }

    /**
     * Launched and not awaited. The change reaches _localDrafts through observeLocalDrafts.
     */
    fun deleteLocalDraft(token: String) {
        viewModelScope.launch {
            removeDraft(token)
        }
    }

    /**
     * Matches only tickets whose details hold a typeOnline entry equal to the argument. Tickets
     * without that key never count.
     */
    fun hasActiveOnlineQueue(typeOnline: String): Boolean {
        return _userQueues.value.any { q ->
            q.details["typeOnline"] == typeOnline
        }
    }

    fun resetState() { _queueState.value = QueueState.Idle }

    /**
     * Every Firestore listener is released so no callback writes to state after the ViewModel is
     * gone. The Room collectors and the expiration loop stop with viewModelScope.
     */
    override fun onCleared() {
        super.onCleared()
        statusListener?.remove()
        pplListener?.remove()

        stopObservingUserQueues()
        stopObservingHistoryQueues()
        labListener?.remove()
        notificationListener?.remove()
        queueLimitsListener?.remove()
    }
}
