/*
 * Turns query-state cohorts and the user id into classification-model segments and activations by
 * calling the segmentation API, and exposes both as flows. One shared response flow feeds both
 * outputs, so a single API call serves every collector. The pipeline restarts whenever the
 * configured debounce interval changes. Each run debounces cohort changes, pairs them with the
 * latest user id and requests segments.
 */
package com.welredor.android.classificationmodels

import com.welredor.android.classificationmodels.api.ClmSegmentationApi
import com.welredor.android.classificationmodels.api.model.ClmSegmentationRequest
import com.welredor.android.classificationmodels.api.model.ClmSegmentationResponse
import com.welredor.android.config.ConfigProvider
import com.welredor.android.engine.model.cohorts
import com.welredor.android.network.NetworkErrorHandler
import com.welredor.queryengine.queries.QueryStates
import io.reactivex.Observable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.rx2.asFlow

internal class ClmProvider(
    userIdProvider: Observable<String>,
    configProvider: ConfigProvider,
    private val clmSegmentationApi: ClmSegmentationApi,
    queryStatesObservable: Observable<QueryStates>,
    networkErrorHandler: NetworkErrorHandler,
    coroutineScope: CoroutineScope
) : ClmCohortsProvider, ClmActivationsProvider {

    /**
     * With WhileSubscribed and replay 1, the upstream runs only while something collects, and a
     * late collector gets the last response at once.
     */
    @OptIn(FlowPreview::class, ExperimentalCoroutinesApi::class)
    private val clmResponse: Flow<ClmSegmentationResponse> =
        with(networkErrorHandler) {
            // flatMapLatest cancels the running inner pipeline when debounceMs changes, so going
            // from 300 to 500 restarts cohort observation with the new delay. combine emits
            // nothing until both cohorts and a user id have arrived. Cohort strings that do not
            // parse as Int are dropped, so ["12","abc"] becomes ruleIds [12].
            configProvider
                .configurationFlow
                .map {
                    it.classificationModels.debounceMs
                }
                .distinctUntilChanged()
                .flatMapLatest { debounceMs ->
                    queryStatesObservable
                        .asFlow()
                        .map { it.cohorts() }
                        .distinctUntilChanged()
                        .debounce(debounceMs)
                        .combine(userIdProvider.asFlow().distinctUntilChanged()) { cohorts, userId ->
                            cohorts to userId
                        }
                        .map { (cohorts, userId) ->
                            clmSegmentationApi.getClassificationModelSegments(
                                ClmSegmentationRequest(
                                    userId = userId,
                                    ruleIds = cohorts.mapNotNull { it.toIntOrNull() }
                                )
                            )
                        }
                        .retryWhenConnectedFlow()
                        .catchAndLogError { "Error getting CLM cohorts" }
                }
                .shareIn(coroutineScope, SharingStarted.WhileSubscribed(), 1)
        }

    /**
     * onStart always emits an empty list first, even when a cached response is replayed just after
     * it.
     */
    override fun classificationModelCohorts(): Flow<List<String>> =
        clmResponse
            .map { it.segments }
            .onStart { emit(emptyList()) }

    /**
     * Collectors first receive activations with an empty map, then each shared response's
     * activations.
     */
    override fun classificationModelActivations(): Flow<ClassificationModelActivations> =
        clmResponse
            .map { it.activations }
            .onStart { emit(ClassificationModelActivations(emptyMap())) }
}
