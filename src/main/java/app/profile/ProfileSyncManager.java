package app.profile;

import android.content.Context;
import android.util.Pair;

import com.norrilor.serendipity.internal.cvcql.parser.CvcqlAssignment;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlCondition;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlConsumption;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlMetadata;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlProfile;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlProfileParent;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlQuery;
import com.norrilor.serendipity.internal.cvcql.parser.ProfileAnnotations;
import com.norrilor.serendipity.internal.cvcql.profile.ContainerProfile;
import com.norrilor.serendipity.internal.cvcql.profile.ProfileTrilean;
import com.norrilor.serendipity.internal.modules.location.model.ContainerLocation;
import com.norrilor.serendipity.internal.modules.location.model.LatLng;
import com.norrilor.serendipity.internal.servicelayer.retrofit.response.ResponseProfiles;
import com.norrilor.serendipity.internal.servicelayer.serialisable.analytics.APIError;
import com.norrilor.serendipity.internal.servicelayer.serialisable.framework.FrameworkData;
import com.google.gson.Gson;

import app.analytics.CalendarUtils;
import app.analytics.DateFormatter;
import app.constants.CvcqlEvaluator;
import app.constants.EvaluationContext;
import app.consumption.ConsumptionHolder;
import app.framework.ServiceRequester;
import app.framework.ServerAuthenticator;
import api.ApiClientFactory;
import app.store.FrameworkStore;

import poi.ClientPoiFetcher;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import storage.ClientPoiDatabase;
import storage.ProfileDatabase;
import storage.StorageCleaner;

import app.util.Config;
import app.util.DateUtils;
import app.util.Defaults;
import app.util.EntryValueComparator;
import app.util.ErrorBodyParser;
import app.util.ListUtils;
import app.util.NetworkChecker;
import app.util.StringUtils;
import app.util.TileCalculator;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The profile sync manager fetches profiles and performs evaluation.
 * It also calls to sync POI lists that are used in evaluation.
 */
public final class ProfileSyncManager {

    public final Context context;
    public final FrameworkStore profileStore;

    public ProfileSyncManager(Context context, FrameworkStore profileStore) {
        this.context = context;
        this.profileStore = profileStore;
    }

    /**
     * Returns false when syncing is not allowed, the request fails, or nothing is served;
     * otherwise returns the result of evaluating the changed profiles.
     */
    public boolean fetchProfiles() {
        if (!ServiceRequester.canSync(context, profileStore)) {
            return false;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // The day-of-year counter is saved before the request is sent, so failed requests are
        // counted too.
        profileStore.saveCounterDay(calendar.get(Calendar.DAY_OF_YEAR), context, "count_profiles");
        FrameworkData frameworkData = profileStore.getFrameworkData();
        Call<ResponseProfiles> call = ApiClientFactory.getInstance(profileStore).api
                .getProfiles(frameworkData.getAuthenticationToken(), frameworkData.getClientId(), frameworkData.getFrameworkId(), "1.8.0");
        System.nanoTime();
        Pair<Boolean, ResponseProfiles> response;
        try {
            Response<ResponseProfiles> httpResponse = call.execute();
            System.nanoTime();
            if (httpResponse.isSuccessful()) {
                ResponseProfiles body = httpResponse.body();
                new Gson().toJson(body);
                response = new Pair<>(Boolean.TRUE, body);
            } else {
                httpResponse.code();
                ErrorBodyParser.logErrorBody(httpResponse);
                profileStore.registerFailedRequest();
                // Failures are logged under a key derived from the current time, with the HTTP
                // status and a formatted timestamp.
                FrameworkStore.saveApiError(CalendarUtils.getCalendarField(System.currentTimeMillis(), 6), context,
                        new Gson().toJson(new APIError("profile", httpResponse.code(),
                                DateFormatter.formatDate(System.currentTimeMillis(), DateUtils.ISO_DATE_TIME_OFFSET), 1), APIError.class));
                response = new Pair<>(Boolean.FALSE, null);
            }
        } catch (IOException e) {
            // 499 marks a request that never got a response
            FrameworkStore.saveApiError(CalendarUtils.getCalendarField(System.currentTimeMillis(), 6), context,
                    new Gson().toJson(new APIError("profile", 499,
                            DateFormatter.formatDate(System.currentTimeMillis(), DateUtils.ISO_DATE_TIME_OFFSET), 1), APIError.class));
            response = new Pair<>(Boolean.FALSE, null);
        }
        // The first element says whether the call succeeded; a null body on success still ends the
        // sync below.
        if (!response.first) {
            return false;
        }

        ResponseProfiles responseProfiles = response.second;
        if (responseProfiles == null) {
            return false;
        }

        List<CvcqlAssignment> assignments = responseProfiles.getCvcqlAssignmentsList();
        List<CvcqlProfileParent> cvcqlProfileParents = responseProfiles.getCvcqlProfileParentList();
        // When both lists are empty the stored queue is cleared and nothing is evaluated.
        if (!ListUtils.isNotEmpty(cvcqlProfileParents) && ! ListUtils.isNotEmpty(assignments)) {
            profileStore.purgeQueuedItems(context);
            return false;
        }

        // If only assignments are served, cvcqlProfileParents may be empty but must not be null,
        // since its size is read here.
        cvcqlProfileParents.size();
        List<ContainerProfile> networkProfiles = new ArrayList<>(cvcqlProfileParents.size());
        for (CvcqlProfileParent profile : cvcqlProfileParents) {
            // Served profiles start indeterminate; assignments carry their verdict from belongsTo.
            networkProfiles.add(new ContainerProfile(profile.getCvcqlProfile(), ProfileTrilean.INDETERMINATE));
        }
        for (CvcqlAssignment assignment : assignments) {
            // belongsTo is upper-cased with a fixed locale so valueOf matches the enum names; an
            // unknown value throws IllegalArgumentException.
            networkProfiles.add(new ContainerProfile(assignment, ProfileTrilean.valueOf(assignment.getBelongsTo().toUpperCase(Locale.US))));
        }

        long now = System.currentTimeMillis();
        List<ContainerProfile> storageProfiles = profileStore.loadQueuedItems(context);

        // The queue is cleared here; surviving profiles are written back through saveProfiles or
        // saveProfile below.
        profileStore.purgeQueuedItems(context);

        ArrayList<ContainerProfile> profilesToEvaluate = new ArrayList<>();
        ArrayList<ContainerProfile> finalProfiles = new ArrayList<>();

        // Drop expired profiles and those no longer served; sort the rest into final and to-evaluate
        for (ContainerProfile profile : storageProfiles) {
            // Stored profiles survive only if unexpired and still served; matching uses
            // ContainerProfile.equals.
            if (profile.getExpiry() >= now && networkProfiles.contains(profile)) {
                // Version -1 profiles are never re-evaluated and are kept as they are.
                if (profile.getProfileVersion() == -1) {
                    finalProfiles.add(profile);
                } else if (ProfileTrilean.INDETERMINATE.equals(profile.isBelongs())) {
                    profilesToEvaluate.add(profile);
                } else if (profile.getTimestamp() + profile.getUpdateEvery() < now) {
                    profilesToEvaluate.add(profile);
                } else {
                    finalProfiles.add(profile);
                }
            } else {
                profile.toString();
            }
        }

        // Each served profile replaces its stored copy but keeps the stored verdict and timestamp.
        for (ContainerProfile networkProfile : networkProfiles) {
            if (networkProfile.getExpiry() < now) {
                networkProfile.toString();
                continue;
            }
            int storageProfileIdx = finalProfiles.indexOf(networkProfile);
            int profilesToEvaluateIdx = profilesToEvaluate.indexOf(networkProfile);
            // A stored final profile goes back to evaluation only if the served version is newer.
            if (storageProfileIdx > -1) {
                ContainerProfile storageProfile = finalProfiles.get(storageProfileIdx);
                networkProfile.setBelongs(storageProfile.isBelongs());
                networkProfile.setTimestamp(storageProfile.getTimestamp());
                finalProfiles.remove(storageProfileIdx);
                if (networkProfile.getProfileVersion() > storageProfile.getProfileVersion()) {
                    profilesToEvaluate.add(networkProfile);
                } else {
                    finalProfiles.add(networkProfile);
                }
            } else if (profilesToEvaluateIdx > -1) {
                ContainerProfile storageProfile = profilesToEvaluate.get(profilesToEvaluateIdx);
                networkProfile.setBelongs(storageProfile.isBelongs());
                networkProfile.setTimestamp(storageProfile.getTimestamp());
                profilesToEvaluate.remove(profilesToEvaluateIdx);
                // The served copy replaces the stored one in the evaluation list.
                profilesToEvaluate.add(networkProfile);
            } else if (networkProfile.getProfileVersion() == -1) {
                finalProfiles.add(networkProfile);
            } else {
                profilesToEvaluate.add(networkProfile);
            }
        }

        if (ListUtils.isNotEmpty(finalProfiles)) {
            synchronized (StorageCleaner.profileLock) {
                new ProfileDatabase(context).insertProfiles(finalProfiles);
            }
        }
        // The final profiles are saved before evaluation, so they persist even when nothing needs
        // evaluating.
        return evaluateProfiles(profilesToEvaluate);
    }

    /**
     * Collects ad metadata from matching profiles and fetches the POI tiles
     * around the most visited locations that are still missing.
     */
    public void processPoiProfiles() {
        List<ContainerProfile> profilesList = profileStore.loadQueuedItems(context);
        long maxClusterLocationsDaysMS = System.currentTimeMillis()
                - profileStore.preferences.getLong("MAX_CLUSTER_LOCATIONS_DAYS_LABEL", Config.MAX_AGE_MILLIS);
        int maxPassByLocationCount = profileStore.preferences.getInt("MAX_PASS_BY_LOCATION_COUNT_LABEL", 500);
        List<ContainerLocation> locations = profileStore.loadLocations(context, maxClusterLocationsDaysMS, maxPassByLocationCount);
        locations.size();
        Map<String, Integer> tileMap = new HashMap<>();
        for (ContainerLocation location : locations) {
            double lat = location.getLatitude();
            double lng = location.getLongitude();
            String geohash = TileCalculator.toTile(new LatLng(lat, lng), 10).getHash();
            // Counts locations per precision-10 tile.
            int initialValue = tileMap.containsKey(geohash) ? tileMap.get(geohash) + 1 : 1;
            tileMap.put(geohash, initialValue);
        }
        Set<Map.Entry<String, Integer>> set = tileMap.entrySet();
        List<Map.Entry<String, Integer>> list = new ArrayList<>(set);
        Collections.sort(list, new EntryValueComparator());

        Map<String, Integer> top5Tiles = new LinkedHashMap<>();
        for (Map.Entry<String, Integer> entry : list) {
            top5Tiles.put(entry.getKey(), entry.getValue());
        }
        Set<String> keySet = top5Tiles.keySet();
        List<String> topKeys = new ArrayList<>(keySet);
        List<String> trimmed = topKeys;
        topKeys.size();
        // Keeps at most the first five tiles; with four or fewer all are kept.
        if (topKeys.size() > 4) {
            trimmed = topKeys.subList(0, 5);
        }

        HashMap<String, String> adMetadataMap = new HashMap<>();
        ArrayList<Pair<String, List<String>>> poiDependenciesMap = new ArrayList<>();
        List<String> registeredPolygons = new ArrayList<>();
        for (ContainerProfile profile : profilesList) {
            // Version -1 profiles that belong are flagged by profile name; other profiles use
            // their metadata name, and only if marked external.
            if (profile.getProfileVersion() == -1 && ProfileTrilean.TRUE.equals(profile.isBelongs())) {
                adMetadataMap.put(profile.getProfileName(), String.valueOf(true));
            } else {
                if (ProfileTrilean.TRUE.equals(profile.isBelongs())
                        && profile.getCvcqlProfile().getMetadata().getAnnotations().isExternal()) {
                    adMetadataMap.put(profile.getCvcqlProfile().getMetadata().getName(), String.valueOf(true));
                }
                for (String polygonId : profile.getPoiDependencies()) {
                    // Each polygon is handled once even when several profiles depend on it.
                    if (!registeredPolygons.contains(polygonId)) {
                        registeredPolygons.add(polygonId);
                        // An unknown polygon asks for all top tiles; a known one asks only for the
                        // tiles left after removeTileIdsForSet, and none if that is empty.
                        if (!profileStore.hasEntry(context, polygonId)) {
                            poiDependenciesMap.add(new Pair<>(polygonId, trimmed));
                        } else {
                            ArrayList<String> tileIds = new ArrayList<>(trimmed);
                            List<String> removeSet;
                            synchronized (StorageCleaner.poiLock) {
                                removeSet = new ClientPoiDatabase(context).removeTileIdsForSet(polygonId, tileIds);
                            }
                            if (ListUtils.isNotEmpty(removeSet)) {
                                poiDependenciesMap.add(new Pair<>(polygonId, removeSet));
                            }
                        }
                    }
                }
            }
        }

        poiDependenciesMap.size();
        adMetadataMap.toString();
        // Ad metadata is saved before the network checks, so it updates even when offline.
        profileStore.setAdMetadata(adMetadataMap);
        if (ListUtils.isNotEmpty(poiDependenciesMap) && NetworkChecker.isConnected(context)) {
            if (!profileStore.isLockedDown()) {
                ClientPoiFetcher clientPoiFetcher;
                // Authentication runs only when the token is not expiring; if it fails nothing is
                // fetched.
                if (!profileStore.isTokenExpiring()) {
                    if (!ServerAuthenticator.authenticate(context, profileStore)) {
                        return;
                    }
                    clientPoiFetcher = new ClientPoiFetcher(context, profileStore);
                } else {
                    clientPoiFetcher = new ClientPoiFetcher(context, profileStore);
                }
                clientPoiFetcher.fetchAll(poiDependenciesMap);
            }
        }
    }

    /**
     * A blank name returns TRUE with no profile, so it never blocks a dependency.
     */
    public Pair<ProfileTrilean, ContainerProfile> getProfileState(String profileName) {
        if (!StringUtils.isNotBlank(profileName)) {
            return new Pair<>(ProfileTrilean.TRUE, null);
        }
        synchronized (StorageCleaner.profileLock) {
            return new ProfileDatabase(context).findProfileByName(profileName);
        }
    }

    /**
     * Returns false for a null or empty list, otherwise true after evaluating and saving every
     * profile and refreshing POI data.
     */
    public boolean evaluateProfiles(ArrayList<ContainerProfile> profiles) {
        if (!ListUtils.isNotEmpty(profiles)) {
            return false;
        }
        profiles.size();
        // Profiles with fewer dependencies are evaluated first, so their verdicts are usually
        // stored before their dependents are checked.
        Collections.sort(profiles, new ProfileDependencyComparator());
        EvaluationContext evaluationContext = new EvaluationContext(context, profileStore);

        // Every profile in this run gets the same timestamp, including those left indeterminate.
        long timestamp = System.currentTimeMillis();
        for (ContainerProfile containerProfile : profiles) {
            ProfileTrilean resolvedTrilean;
            containerProfile.setTimestamp(timestamp);
            CvcqlProfile cvcqlProfile = containerProfile.getCvcqlProfile();
            cvcqlProfile.getMetadata().getName();

            ProfileAnnotations annotations = cvcqlProfile.getMetadata().getAnnotations();
            annotations.toString();

            List<String> profileDependencies = annotations.getProfileDependencies();
            List<String> profilePoiDependencies = annotations.getProfilePoiDependencies();
            // The query is only evaluated once every profile and POI dependency is resolved
            evaluation:
            {
                if (ListUtils.isNotEmpty(profileDependencies)) {
                    for (String profileName : profileDependencies) {
                        // Any dependency still indeterminate in storage skips the query and leaves
                        // this profile indeterminate.
                        if (evaluationContext.storage.evaluateBelongsTo(evaluationContext.context, profileName).equals(ProfileTrilean.INDETERMINATE)) {
                            resolvedTrilean = ProfileTrilean.INDETERMINATE;
                            break evaluation;
                        }
                    }
                }
                if (ListUtils.isNotEmpty(profilePoiDependencies)) {
                    for (String polygonId : profilePoiDependencies) {
                        // A missing POI polygon also leaves the profile indeterminate until it is
                        // fetched.
                        if (!evaluationContext.storage.hasEntry(evaluationContext.context, polygonId)) {
                            resolvedTrilean = ProfileTrilean.INDETERMINATE;
                            break evaluation;
                        }
                    }
                }
                cvcqlProfile.getMetadata().getName();
                CvcqlEvaluator cvcqlEvaluator = new CvcqlEvaluator(evaluationContext.context, evaluationContext.storage);
                List<ProfileTrilean> trileans = new ArrayList<>();

                CvcqlMetadata cvcqlMetadata = cvcqlProfile.getMetadata();
                cvcqlMetadata.toString();

                CvcqlQuery query = cvcqlProfile.getQuery();
                query.toString();
                List<CvcqlCondition> andList = query.getCvcqlAndList();
                andList.size();

                ProfileTrilean evaluateAnd = cvcqlEvaluator.evaluateAnd(andList);
                trileans.add(evaluateAnd);
                List<CvcqlCondition> orList = query.getCvcqlOrList();

                orList.size();
                ProfileTrilean evaluateOr = cvcqlEvaluator.evaluateOr(orList);
                trileans.add(evaluateOr);
                ProfileTrilean evaluateNot = cvcqlEvaluator.evaluateCondition(query.getCvcqlNot());
                trileans.add(evaluateNot);
                ProfileTrilean evaluateBelongsTo = cvcqlEvaluator.evaluateBelongsTo(query.getBelongsTo());
                trileans.add(evaluateBelongsTo);
                ProfileTrilean evaluateHasVisited = cvcqlEvaluator.evaluateHasVisited(query.getHasVisited());
                trileans.add(evaluateHasVisited);
                ProfileTrilean evaluatePassBy = cvcqlEvaluator.evaluatePassBy(query.getPassBy());
                trileans.add(evaluatePassBy);
                ProfileTrilean evaluateGender = cvcqlEvaluator.evaluateGender(query.getGender());
                trileans.add(evaluateGender);
                ProfileTrilean evaluateAcornCode = cvcqlEvaluator.evaluateAcornCode(query.getAcornCode());
                trileans.add(evaluateAcornCode);
                ProfileTrilean evaluateLivesIn = cvcqlEvaluator.evaluateLivesIn(query.getLivesIn());
                trileans.add(evaluateLivesIn);

                ProfileTrilean mapValue;
                CvcqlConsumption consumption = query.getConsumption();
                // A query without a consumption clause does not constrain the result.
                if (consumption == null) {
                    mapValue = ProfileTrilean.TRUE;
                } else {
                    ConsumptionHolder consumptionHolder = cvcqlEvaluator.consumptionChecker;
                    long greaterThan = consumption.getGreaterThan();
                    long lessThan = consumption.getLessThan();
                    long period = consumption.getPeriod();
                    mapValue = consumptionHolder.profiler.evaluateWatchTime(greaterThan, lessThan, period);
                }
                trileans.add(mapValue);

                ProfileTrilean evaluateSubscription = cvcqlEvaluator.evaluateSubscription(query.getSubscription());
                trileans.add(evaluateSubscription);
                ProfileTrilean evaluatePeripheral = cvcqlEvaluator.evaluatePeripheral(query.getPeripheral());
                trileans.add(evaluatePeripheral);
                ProfileTrilean evaluateAge = cvcqlEvaluator.evaluateAge(query.getAge());
                trileans.add(evaluateAge);
                ProfileTrilean evaluatePreferredLanguage = CvcqlEvaluator.evaluatePreferredLanguage(query.getPreferredLanguage());
                trileans.add(evaluatePreferredLanguage);

                cvcqlMetadata.getName();
                cvcqlMetadata.getName();
                cvcqlMetadata.getName();

                // Indeterminate outranks false, which outranks true: one unknown clause makes the
                // whole profile unknown.
                if (trileans.contains(ProfileTrilean.INDETERMINATE)) {
                    resolvedTrilean = ProfileTrilean.INDETERMINATE;
                } else if (trileans.contains(ProfileTrilean.FALSE)) {
                    resolvedTrilean = ProfileTrilean.FALSE;
                } else {
                    resolvedTrilean = ProfileTrilean.TRUE;
                }
            }

            // The verdict is saved at once, so profiles later in this loop that depend on it see
            // it.
            containerProfile.setBelongs(resolvedTrilean);
            synchronized (StorageCleaner.profileLock) {
                new ProfileDatabase(context).insertProfile(containerProfile);
            }
        }
        // POI tiles are refreshed after evaluation, which lets profiles left indeterminate by
        // missing polygons resolve on a later run.
        processPoiProfiles();
        return true;
    }
}
