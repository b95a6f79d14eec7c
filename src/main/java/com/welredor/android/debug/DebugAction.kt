package com.welredor.android.debug

import java.util.Date
import kotlinx.coroutines.flow.Flow

/** Something the SDK did, as the debug view lists it. */
interface DebugAction {
    val time: Date
}

/** The SDK's debug actions so far, oldest first. */
interface DebugActionProvider {
    val debugActions: Flow<List<DebugAction>>
}

data class DebugUiState(val filters: List<Pair<Filter, Boolean>>, val debugActions: List<DebugAction>)

/** The debug view's filters: which actions each one shows. */
enum class Filter(val instanceFilter: (DebugAction) -> Boolean) {
    ALL({ true }),
    EVENTS({ it is Event }),
    IDENTITY({ it is Identify }),
    TARGETING({ it is AdRequest }),
    COHORTS({ it is CohortUpdate }),
}

/** An event the SDK tracked or published. */
interface Event : DebugAction {
    val name: String
    val viewId: String?
    val properties: Map<String, Any>
}

/** An alias the user was identified under. */
interface Identify : DebugAction {
    val tag: String
    val alias: String
    val priority: Int?
}

/** The back end's answer to a publication: its status code and body. */
data class ServerResponse(val code: Int, val body: String)
