package com.welredor.android

import android.content.Context
import android.net.Uri
import android.os.Build
import com.welredor.android.aaid.AaidAliasProvider
import com.welredor.android.classificationmodels.ClassificationModelActivations
import com.welredor.android.classificationmodels.ClmProvider
import com.welredor.android.classificationmodels.api.ClmSegmentationApi
import com.welredor.android.config.ConfigProvider
import com.welredor.android.context.PlatformProvider
import com.welredor.android.debug.AdRequest
import com.welredor.android.debug.CohortUpdate
import com.welredor.android.debug.DebugAction
import com.welredor.android.debug.DebugActionProvider
import com.welredor.android.debug.EventPublished
import com.welredor.android.debug.EventTracked
import com.welredor.android.debug.Identification
import com.welredor.android.debug.IdentityPublished
import com.welredor.android.debug.ServerResponse
import com.welredor.android.engine.MapPropertyObject
import com.welredor.android.engine.MapPropertyType
import com.welredor.android.engine.ScriptProvider
import com.welredor.android.engine.model.cohorts
import com.welredor.android.errorreporting.ErrorReporter
import com.welredor.android.event.api.model.ClientInfo
import com.welredor.android.event.db.model.EventEntity
import com.welredor.android.identify.UserIdProvider
import com.welredor.android.internal.errorreporting.ErrorRecorder
import com.welredor.android.internal.errorreporting.ErrorReporterImpl
import com.welredor.android.internal.errorreporting.db.ErrorDao
import com.welredor.android.logging.Logger
import com.welredor.android.metrics.ApiFunction
import com.welredor.android.network.Api
import com.welredor.android.network.NetworkErrorHandler
import com.welredor.android.network.toJsonElement
import com.welredor.queryengine.Event
import com.welredor.queryengine.interpreter.Interpreter
import com.welredor.queryengine.interpreter.QJson
import com.welredor.queryengine.interpreter.QueryDefinitions
import com.welredor.queryengine.queries.QueryManager
import com.welredor.queryengine.queries.PartialEnvironment
import com.welredor.queryengine.queries.QueryManagerImpl
import com.welredor.queryengine.queries.QueryStates
import com.welredor.queryengine.queries.UserState
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject
import java.io.IOException
import java.util.Date
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * What the SDK tells of the user and the session, for ad targeting.
 */
interface WelredorSdk {
    fun logger(): Logger

    fun currentUserId(): String

    fun workspaceId(): String

    fun viewId(): String?

    fun sessionId(): String?

    fun <T> trackApiCall(function: ApiFunction, call: () -> T): T

    /** Notes the segments sent with an ad request. */
    fun recordGamTargeting(segments: List<String>)

    /** The segments to activate, by ad platform. */
    fun getCurrentActivations(): Map<String, List<String>>
}

/**
 * The SDK at work for one workspace: the user's id and identity, page views and their events
 * run through the workspace's queries into cohorts, the classification models' segments, and
 * what is sent to and fetched from the back end.
 */
internal class WelredorSdkImpl(
    context: Context,
    private val workspaceId: String,
    apiKey: String,
    baseUrl: String?,
    private val logger: Logger = Logger.android,
    private val currentTimeFunction: () -> Long = System::currentTimeMillis,
) : WelredorSdk, ContextualEventTracker, DebugActionProvider, UserIdProvider, PlatformProvider, ScriptProvider {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    // What is sent goes out one at a time, in the order it was made
    private val sending = Dispatchers.IO.limitedParallelism(1)
    private val api = Api(baseUrl, workspaceId, apiKey)
    private val prefs = context.getSharedPreferences("welredor_$workspaceId", Context.MODE_PRIVATE)
    private val userIds = BehaviorSubject.createDefault(
        prefs.getString(USER_ID, null) ?: UUID.randomUUID().toString().also { prefs.edit().putString(USER_ID, it).apply() }
    )
    private val sessionId = UUID.randomUUID().toString()

    @Volatile
    private var viewId: String? = null
    private val scripts = BehaviorSubject.create<String>()
    private val actions = MutableStateFlow<List<DebugAction>>(emptyList())

    override val script: Observable<String> = scripts
    override val platform: String = "android"
    override val debugActions: Flow<List<DebugAction>> = actions

    private val configProvider = ConfigProvider(api, logger, scope)
    val errorReporter: ErrorReporter = ErrorReporterImpl(
        ErrorRecorder(ErrorDao(api), configProvider, currentTimeFunction),
        this, this, this,
        context.packageName,
        context.packageManager.getPackageInfo(context.packageName, 0).versionName,
        Build.MANUFACTURER,
        Build.VERSION.RELEASE,
        logger,
        scope,
        Dispatchers.IO,
        currentTimeFunction
    )

    // The query engine's state and the identity, guarded by lock
    private val lock = Any()
    private var queryManager: QueryManagerImpl<Any>? = null
    private var loadingQueries = true
    private var userState = UserState()
    private val pendingEvents = mutableListOf<Event<Any>>()
    private val appAliases = mutableListOf<Alias>()
    private val providedAliases = linkedMapOf<String, String>()

    private val queryStates = BehaviorSubject.createDefault(QueryStates(emptyMap()))

    @Volatile
    private var clmCohorts: List<String> = emptyList()

    @Volatile
    private var clmActivations = ClassificationModelActivations(emptyMap())

    init {
        scope.launch { loadQueries() }
        val clm = ClmProvider(userIds, configProvider, ClmSegmentationApi(api), queryStates, NetworkErrorHandler(logger), scope)
        scope.launch { clm.classificationModelCohorts().collect { clmCohorts = it } }
        scope.launch { clm.classificationModelActivations().collect { clmActivations = it } }
        val aaid = AaidAliasProvider(context)
        aaid.observe(errorReporter) { alias -> onProvidedAlias(aaid.tag, alias) }
    }

    override fun logger(): Logger = logger

    override fun currentUserId(): String = userIds.value!!

    override fun userId(): String = currentUserId()

    override fun workspaceId(): String = workspaceId

    override fun viewId(): String? = viewId

    override fun sessionId(): String = sessionId

    override fun <T> trackApiCall(function: ApiFunction, call: () -> T): T {
        logger.d { "API call: $function" }
        return call()
    }

    override fun recordGamTargeting(segments: List<String>) = record(AdRequest(GAM, segments, now()))

    fun getCurrentCohorts(): List<String> = (queryCohorts() + clmCohorts).distinct()

    /** The cohorts under "dfp", and the models' own segments. */
    override fun getCurrentActivations(): Map<String, List<String>> {
        val activations = clmActivations.activations
        return (activations.keys + DFP).associateWith { key ->
            ((if (key == DFP) queryCohorts() else emptyList()) + activations[key].orEmpty()).distinct()
        }
    }

    fun setIdentity(aliases: List<Alias>) {
        synchronized(lock) {
            appAliases.clear()
            appAliases += aliases
        }
        aliases.forEach {
            val result = if (it.expiry != null && it.expiry.time <= currentTimeFunction()) {
                Identification.InsertionResult.AlreadyExpired
            } else {
                Identification.InsertionResult.Success
            }
            record(Identification(it.tag, it.identity, it.expiry, it.priority, now(), result))
        }
        identify()
    }

    fun trackPage(properties: EventProperties?, title: String?, url: Uri?, referrer: Uri?): PageTracker {
        val id = UUID.randomUUID().toString()
        synchronized(lock) {
            viewId = id
            queryManager?.let { apply(it.updateEnvironment(userState, PartialEnvironment(sessionId, id))) }
        }
        return PageTracker(
            scopedTrackerDefaultCreator(
                Single.just(true), PAGE_VIEW, PAGE_VIEW_ENGAGEMENT, PAGE_VIEW_COMPLETE,
                ClientInfo(title, url?.toString(), referrer?.toString()),
                this, Single.just(0L), ViewId(id), properties, currentTimeFunction
            )
        )
    }

    override fun track(eventName: String, properties: EventProperties?, clientInfo: ClientInfo, viewId: ViewId) {
        val time = currentTimeFunction()
        val values = properties?.toMap().orEmpty()
        val entity = EventEntity(eventName, Date(time), viewId.value, sessionId, currentUserId(), values)
        record(EventTracked.from(entity))
        val event = Event<Any>(
            eventName,
            MapPropertyObject(values + mapOf("name" to eventName, "time" to time, "session_id" to sessionId, "view_id" to viewId.value))
        )
        synchronized(lock) {
            val manager = queryManager
            if (manager == null) pendingEvents += event else apply(manager.process(userState, listOf(event)))
            if (manager == null && !loadingQueries) {
                loadingQueries = true
                scope.launch { loadQueries() }
            }
        }
        scope.launch(sending) { publish(entity, clientInfo) }
    }

    private fun loadQueries() {
        val text = try {
            api.get("queries")
        } catch (e: IOException) {
            logger.e(e) { "Could not load the query definitions" }
            synchronized(lock) { loadingQueries = false }
            return
        }
        scripts.onNext(text)
        val manager = try {
            val definitions = QueryDefinitions.fromString(text)
            val checksums = definitions.queries.mapValues { (_, query) ->
                Json.encodeToString(QJson.Serializer, query).hashCode().toUInt().toString(16)
            }
            QueryManagerImpl(Interpreter(MapPropertyType).parse(definitions), emptyMap(), MapPropertyType, checksums)
        } catch (e: Exception) {
            errorReporter.report("Could not parse the query definitions", e)
            return
        }
        synchronized(lock) {
            queryManager = manager
            apply(manager.init(userState, sessionId, pendingEvents.toList()))
            pendingEvents.clear()
            viewId?.let { apply(manager.updateEnvironment(userState, PartialEnvironment(sessionId, it))) }
        }
    }

    // Under lock
    private fun apply(result: QueryManager.Result) {
        val before = queryCohorts()
        userState = result.userState
        result.errors.forEach { logger.e { it } }
        queryStates.onNext(QueryStates(userState.internalQueryStates))
        val after = queryCohorts()
        if (after != before) record(CohortUpdate(after, now()))
    }

    private fun queryCohorts(): List<String> = synchronized(lock) { QueryStates(userState.internalQueryStates).cohorts() }

    private fun publish(event: EventEntity, clientInfo: ClientInfo) {
        val body = mapOf(
            "name" to event.name,
            "time" to event.time.time,
            "user_id" to event.userId,
            "session_id" to event.sessionId,
            "view_id" to event.visitId,
            "properties" to event.properties,
            "client" to mapOf("title" to clientInfo.title, "url" to clientInfo.url, "referrer" to clientInfo.referrer, "type" to clientInfo.type),
        )
        try {
            record(EventPublished.from(event, ServerResponse(200, api.post("events", body.toJsonElement()))))
        } catch (e: Api.HttpException) {
            record(EventPublished.from(event, ServerResponse(e.code, e.message.orEmpty())))
        } catch (e: IOException) {
            logger.e(e) { "Could not publish event ${event.name}" }
        }
    }

    private fun onProvidedAlias(tag: String, alias: String?) {
        synchronized(lock) {
            if (alias == null) providedAliases.remove(tag) else providedAliases[tag] = alias
        }
        identify()
    }

    /** Sends the user's unexpired aliases; the back end answers with the user's id. */
    private fun identify() {
        scope.launch(sending) {
            val aliases = synchronized(lock) {
                appAliases.filter { it.expiry == null || it.expiry.time > currentTimeFunction() } +
                    providedAliases.map { (tag, alias) -> Alias(tag, alias) }
            }
            val body = mapOf(
                "user_id" to currentUserId(),
                "aliases" to aliases.map { mapOf("tag" to it.tag, "id" to it.identity, "priority" to it.priority) },
            )
            try {
                val response = api.post("identify", body.toJsonElement())
                val id = Json.parseToJsonElement(response).jsonObject.getValue("id").jsonPrimitive.content
                if (id != currentUserId()) {
                    prefs.edit().putString(USER_ID, id).apply()
                    userIds.onNext(id)
                }
                aliases.forEach { record(IdentityPublished(it.tag, it.identity, it.priority, now(), ServerResponse(200, response))) }
            } catch (e: IOException) {
                logger.e(e) { "Could not publish the identity" }
            }
        }
    }

    private fun record(action: DebugAction) = actions.update { it + action }

    private fun now() = Date(currentTimeFunction())

    private companion object {
        const val USER_ID = "user_id"
        const val DFP = "dfp"
        const val GAM = "gam"
        const val PAGE_VIEW = "Pageview"
        const val PAGE_VIEW_ENGAGEMENT = "PageviewEngagement"
        const val PAGE_VIEW_COMPLETE = "PageviewComplete"
    }
}
