/*
 * Drains unsent consumption records from the local database, turns each into a request entity,
 * attaches the connectivity and battery events recorded between the first and last record's
 * timestamps, and posts the bundle with client and configuration identifiers. runChecks runs six
 * upload tasks in parallel on a fixed pool with a 35-second overall limit. Each of those tasks is
 * built with this uploader. postToServiceLayer is the shared sending step. It builds the call with
 * the stored authentication token and enqueues it asynchronously behind a callback that wraps the
 * caller's SyncCallback. Identifiers and the token come from the FrameworkData snapshot taken at
 * construction.
 */
package app.framework;

import android.content.Context;

import com.norrilor.serendipity.internal.consumption.model.ContainerConsumption;
import com.norrilor.serendipity.internal.servicelayer.retrofit.request.RequestServiceLayer;
import com.norrilor.serendipity.internal.servicelayer.serialisable.consumption.RetrofitConsumption;
import com.norrilor.serendipity.internal.servicelayer.serialisable.consumption.RetrofitConsumptionBattery;
import com.norrilor.serendipity.internal.servicelayer.serialisable.consumption.RetrofitConsumptionConnectivity;
import com.norrilor.serendipity.internal.servicelayer.serialisable.consumption.RetrofitConsumptionEntity;
import com.norrilor.serendipity.internal.servicelayer.serialisable.framework.FrameworkData;
import com.norrilor.serendipity.internal.storage.model.ConnectivityEvent;
import com.norrilor.serendipity.internal.storage.model.ContainerDeviceEvent;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import api.ApiClientFactory;
import app.analytics.DateFormatter;
import app.consumption.ConsumptionProfiler;
import app.journey.ListFactory;
import app.listener.SyncCallback;
import app.store.FrameworkStore;
import app.util.DateUtils;
import app.util.Defaults;
import app.util.DeviceStats;
import app.util.ListUtils;
import retrofit2.Call;
import storage.ConsumptionDatabaseHelper;
import storage.StorageCleaner;
import sync.tasks.AnalyticsUploadTask;
import sync.tasks.AudienceUploadTask;
import sync.tasks.ContextualJourneyUploadTask;
import sync.tasks.ForwardingTask;
import sync.tasks.ProfileUploadTask;
import sync.tasks.SessionUploadTask;

/**
 * This class contains all methods needed to Upload data to Component Service Layer.
 */
public final class ConsumptionUploader {
    /**
     * Static, so one monitor is shared by every instance of this class.
     */
    public static final Object lock = new Object();
    public final Context context;
    public final FrameworkStore dataStore;
    /**
     * Read once from the store in the constructor. Later changes in the store are not seen here
     * unless this field is reassigned.
     */
    public FrameworkData frameworkData;

    public ConsumptionUploader(Context context, FrameworkStore dataStore) {
        this.context = context;
        this.dataStore = dataStore;
        this.frameworkData = dataStore.getFrameworkData();
    }

    /**
     * load data consumptions from disk and upload to service layer
     *
     * @return whether there was consumption data to upload
     */
    public final boolean uploadConsumption() {
        // Used below only for its context when loading connectivity and device events.
        ConsumptionProfiler consumptionProfiler = new ConsumptionProfiler(context, dataStore);
        RetrofitConsumption consumption = new RetrofitConsumption();
        List<ContainerConsumption> containerConsumptionList;
        // Holding StorageCleaner.LOCK keeps the dequeue from running at the same time as other
        // code synchronized on that lock.
        synchronized (StorageCleaner.LOCK) {
            containerConsumptionList = new ConsumptionDatabaseHelper(context).dequeueUnsent();
        }
        // When ListUtils.isNotEmpty reports false, consumption becomes null and the method returns
        // false without posting anything.
        if (!ListUtils.isNotEmpty(containerConsumptionList)) {
            consumption = null;
        } else {
            List<RetrofitConsumptionEntity> consumptionEntities = new ArrayList<>(containerConsumptionList.size());
            JsonParser parser = new JsonParser();
            for (ContainerConsumption entity : containerConsumptionList) {
                String consumptionActionType;
                // Only STOP maps to "ceaseMedia". Every other action value becomes "commenceMedia"
                // through the default branch.
                switch (entity.getAction()) {
                    case STOP:
                        consumptionActionType = "ceaseMedia";
                        break;
                    default:
                        consumptionActionType = "commenceMedia";
                }

                // The delivery enum name is lowercased. Metadata is re-parsed from its string
                // form, so that string must be JSON object text or Gson throws while parsing or in
                // getAsJsonObject.
                RetrofitConsumptionEntity consumptionEntity = new RetrofitConsumptionEntity(
                        entity.getDelivery().name().toLowerCase(),
                        entity.getMediaAssetId(),
                        entity.getPlayHeadPosition(),
                        consumptionActionType,
                        entity.getMediaAssetDuration(),
                        parser.parse(entity.getMetaData().toString()).getAsJsonObject(),
                        DateFormatter.formatDate(entity.getTimestamp(), DateUtils.ISO_DATE_TIME_OFFSET),
                        entity.getConsumptionId()
                );
                consumptionEntity.setConsumptionId(entity.getConsumptionId());
                consumptionEntities.add(consumptionEntity);
            }

            consumption.setConsumptionEntities(consumptionEntities);

            // The window spans the first and last dequeued records. For example, records at 1000
            // and 5000 ms give 1000–5000. It covers every record only if the list is ordered
            // oldest first.
            long startTime = containerConsumptionList.get(0).getTimestamp();
            long endTime = containerConsumptionList.get(containerConsumptionList.size()-1).getTimestamp();

            // activity list is left empty
            consumption.setActivityList(Collections.emptyList());

            // then load connectivity during period of consumption
            List<ConnectivityEvent> events = FrameworkStore.loadConnectivityForTimePeriod(consumptionProfiler.context, startTime, endTime);
            List<RetrofitConsumptionConnectivity> connectivityList = new ArrayList<>(events.size());
            for (ConnectivityEvent event : events) {
                // The same formatted event timestamp fills both of the first two fields, so each
                // connectivity entry describes a single instant.
                RetrofitConsumptionConnectivity connectivityEntity = new RetrofitConsumptionConnectivity(
                        DateFormatter.formatDate(event.getTimestamp(), DateUtils.ISO_DATE_TIME_OFFSET),
                        DateFormatter.formatDate(event.getTimestamp(), DateUtils.ISO_DATE_TIME_OFFSET),
                        event.getSubtype());
                connectivityList.add(connectivityEntity);
            }
            consumption.setConnectivityList(connectivityList);

            // then load battery during period of consumption
            List<ContainerDeviceEvent> containerDeviceEvents = FrameworkStore.loadDeviceEventsForTimePeriod(consumptionProfiler.context, startTime, endTime);
            List<RetrofitConsumptionBattery> batteryEvents = new ArrayList<>(containerDeviceEvents.size());
            for (ContainerDeviceEvent event : containerDeviceEvents) {
                // The battery status value is converted with String.valueOf before being sent.
                RetrofitConsumptionBattery batteryEntity = new RetrofitConsumptionBattery(DateFormatter.formatDate(event.getTimestamp(), DateUtils.ISO_DATE_TIME_OFFSET),
                        event.getBatteryPercentage(), String.valueOf(event.getBatteryStatus()));
                batteryEvents.add(batteryEntity);
            }
            consumption.setBatteryList(batteryEvents);
        }

        if (consumption == null) {
            return false;
        }

        // Header identifiers come from the frameworkData snapshot, the config version and revision
        // held by the store, and the app's name, version and package.
        RequestServiceLayer requestServiceLayer = new RequestServiceLayer(
                frameworkData.getClientId(),
                frameworkData.getFrameworkId(),
                DeviceStats.getAppName(context),
                DeviceStats.getAppVersion(context),
                dataStore.getConfigVersion(),
                dataStore.getConfigRevision(),
                context.getPackageName());
        requestServiceLayer.setData_consumptions(consumption);
        // The callback receives this uploader and the same consumption object that was posted.
        postToServiceLayer(requestServiceLayer, new ConsumptionSyncCallback(this, consumption), "core", "consumption_data");
        // True only means a request was enqueued. The server's answer arrives later through the
        // callback.
        return true;
    }

    /**
     * Run all checks on a thread pool, waiting up to 35 seconds for them to finish.
     */
    public final void runChecks() {
        // Each task is constructed with this uploader, so it can use the public context, store and
        // postToServiceLayer.
        List<Callable<Boolean>> tasks = ListFactory.create();
        tasks.add(new ForwardingTask(this));
        tasks.add(new AnalyticsUploadTask(this));
        tasks.add(new ProfileUploadTask(this));
        tasks.add(new ContextualJourneyUploadTask(this));
        tasks.add(new SessionUploadTask(this));
        tasks.add(new AudienceUploadTask(this));

        List<Boolean> createdEvents = new ArrayList<>();
        // The pool is sized to the task count, so all six tasks can run concurrently.
        ExecutorService executor = Executors.newFixedThreadPool(tasks.size());
        try {
            // invokeAll blocks until every task finishes or 35 seconds pass, and it cancels any
            // task still running at the deadline.
            List<Future<Boolean>> futures = executor.invokeAll(tasks, 35L, TimeUnit.SECONDS);

            // Collect each task's result
            for (Future<Boolean> future : futures) {
                // get rethrows a task's exception as ExecutionException, or throws
                // CancellationException for a timed-out task. Either one leaves the loop, so
                // results after that task are not collected.
                createdEvents.add(future.get());
            }

        } catch (ExecutionException | CancellationException | InterruptedException e) {
        } finally {
            // Runs on every path so the pool's threads are released. shutdown does not interrupt
            // tasks that are still running.
            executor.shutdown();
        }

        int defaultValue = Defaults.defaultValue;
        System.nanoTime();
        if (ListUtils.isNotEmpty(createdEvents)) {
            createdEvents.size();
            createdEvents.contains(Boolean.FALSE);
        }
    }

    /**
     * Posts data to component service layer
     *
     * @param requestServiceLayer component service layer retrofitted data
     * @param callback component service layer call back, shared between all the component
     *                 service layer calls
     */
    public final void postToServiceLayer(RequestServiceLayer requestServiceLayer, final SyncCallback callback,
                                    String BACH_CATEGORY, String BACH_MESSAGE) {
        // The category and message come from the caller. For example, uploadConsumption passes
        // "core" and "consumption_data".
        Call response = ApiClientFactory.getInstance(dataStore).api.post2ServiceLayer(frameworkData.getAuthenticationToken(), requestServiceLayer, BACH_CATEGORY, BACH_MESSAGE);
        Gson gson = new Gson();
        // The URL is read from the built request before sending and handed to the callback.
        String requestUrl = response.request().url().toString();
        gson.toJson(requestServiceLayer);

        // enqueue returns immediately. NamedRequestCallback later receives the outcome along with
        // the message name, the Gson instance, the caller's callback and the URL.
        response.enqueue(new NamedRequestCallback(this, BACH_MESSAGE, gson, callback, requestUrl));

    }
}
