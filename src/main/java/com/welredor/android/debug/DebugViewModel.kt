/*
 * Holds the debug panel's filter selection and visibility, and exposes a UI state that pairs the
 * selected filters with the provider's debug actions. Each filter change or new action list runs
 * the filter again. stateIn on a Main-dispatched scope keeps the latest result, starting from ALL
 * selected and no actions. Gesture and close handlers set isVisible and then call the matching
 * show or hide callback, which the host assigns.
 */
package com.welredor.android.debug

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

class DebugViewModel(debugActionProvider: DebugActionProvider) {

    /**
     * Written only by the gesture and close handlers, just before the show or hide callback runs.
     */
    var isVisible = false
        private set

    private val debugViewModelScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private val _filterStates = MutableStateFlow(getInitialState().filters)

    /**
     * Eager sharing starts collecting at construction, so value holds a result before any
     * collector subscribes.
     */
    val uiState: StateFlow<DebugUiState> =
        combine(_filterStates, debugActionProvider.debugActions) { filters, debugActions ->
            DebugUiState(filters, filter(debugActions, filters))
        }
            .stateIn(
                debugViewModelScope,
                SharingStarted.Eagerly,
                getInitialState()
            )

    var onShowGesture: () -> Unit = {}
    var onHideGesture: () -> Unit = {}

    fun onFilterClicked(clickedFilter: Filter) {

        // Choosing ALL clears every other filter.
        val updatedFilters = if (clickedFilter == Filter.ALL) {
            listOf(
                Filter.ALL to true,
                Filter.EVENTS to false,
                Filter.IDENTITY to false,
                Filter.TARGETING to false,
                Filter.COHORTS to false
            )
        } else {
            // Otherwise only the clicked entry flips. For example, from the start state, clicking
            // EVENTS gives ALL true and EVENTS true before the ALL fix-up below.
            uiState.value.filters.map {
                if (it.first == clickedFilter) toggleSelected(it) else it
            }
        }

        val updatedAllState = updateAllFilterState(updatedFilters)

        _filterStates.value = updatedAllState
    }

    private fun toggleSelected(it: Pair<Filter, Boolean>): Pair<Filter, Boolean> =
        it.first to !it.second

    // ALL is selected only when no other filter is selected
    private fun updateAllFilterState(it: List<Pair<Filter, Boolean>>): List<Pair<Filter, Boolean>> =
        it.map { pair ->
            if (pair.first == Filter.ALL) {
                // So ALL turns false once EVENTS is on, and true again when the last other filter
                // is turned off.
                pair.first to it.none { other -> other.second && other.first != Filter.ALL }
            } else {
                pair.first to pair.second
            }
        }

    /**
     * Speeds between -5000 and 5000 change nothing.
     */
    fun onFlingDetected(velocityX: Float) {
        when {
            velocityX > 5000f -> {
                isVisible = false
                onHideGesture.invoke()
            }
            velocityX < -5000f -> {
                isVisible = true
                onShowGesture.invoke()
            }
        }
    }

    fun onOpenGesture() {
        isVisible = true
        onShowGesture.invoke()
    }

    fun onCloseGesture() {
        isVisible = false
        onHideGesture.invoke()
    }

    fun onCloseClicked() {
        isVisible = false
        onHideGesture.invoke()
    }

    private fun getInitialState() = DebugUiState(
        filters = listOf(
            Filter.ALL to true,
            Filter.EVENTS to false,
            Filter.IDENTITY to false,
            Filter.TARGETING to false,
            Filter.COHORTS to false
        ),
        debugActions = emptyList()
    )

    private fun filter(
        actions: List<DebugAction>,
        currentFilters: List<Pair<Filter, Boolean>>
    ): List<DebugAction> =
        actions.filter(getInstanceFilter(currentFilters))

    /**
     * An action stays when any selected filter's instanceFilter accepts it. If no selected filter
     * accepts it, the action is dropped.
     */
    private fun getInstanceFilter(currentFilters: List<Pair<Filter, Boolean>>): (DebugAction) -> Boolean {
        return { debugAction: DebugAction ->
            currentFilters.any { it.second && it.first.instanceFilter(debugAction) }
        }
    }

}
