/*
 * Builds and posts one profile report per run. The report holds dequeued received profiles,
 * pending profile action records, and every recorded ContainerAction turned into an error entry.
 * Unlike the other upload tasks, it posts even when all three lists are empty and always returns
 * true. The request goes through postToServiceLayer under "profile" / "profile_data", with a
 * callback that receives all three source lists.
 */
package sync.tasks;

import com.norrilor.serendipity.internal.cvcql.action.ContainerAction;
import com.norrilor.serendipity.internal.servicelayer.retrofit.request.RequestServiceLayer;
import com.norrilor.serendipity.internal.servicelayer.serialisable.profiles.ProfileActionsReceived;
import com.norrilor.serendipity.internal.servicelayer.serialisable.profiles.ProfileData;
import com.norrilor.serendipity.internal.servicelayer.serialisable.profiles.ProfileReceived;
import com.norrilor.serendipity.internal.servicelayer.serialisable.profiles.ProfileError;

import app.framework.ConsumptionUploader;
import app.framework.TripleListSyncCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Callable;

import storage.ProfileDatabase;
import storage.StorageCleaner;

import app.analytics.DateFormatter;
import app.util.DateUtils;
import app.util.DeviceStats;
import app.util.ListUtils;

public final class ProfileUploadTask implements Callable<Boolean> {

    public final ConsumptionUploader serviceContext;

    public ProfileUploadTask(ConsumptionUploader serviceContext) {
        this.serviceContext = serviceContext;
    }

    @Override
    public Boolean call() {
        ArrayList<ProfileReceived> profileReceivedList;
        synchronized (StorageCleaner.PROFILE_LOCK) {
            // Only the profile dequeue runs under PROFILE_LOCK; the two store reads that follow
            // take no lock here.
            profileReceivedList = new ProfileDatabase(serviceContext.context).dequeueProfiles();
        }

        ProfileData profileData = new ProfileData();

        profileData.setProfileReceivedList(profileReceivedList);

        ArrayList<ProfileActionsReceived> profileActionList = serviceContext.dataStore.loadPendingRecords(serviceContext.context);

        profileData.setProfileActionsList(profileActionList);

        ArrayList<ContainerAction> recordedContainerActions = serviceContext.dataStore.loadAllRecords(serviceContext.context);

        ArrayList<ProfileError> profileErrorList = new ArrayList<>();

        // Each recorded action becomes one ProfileError holding its id, its error value and its
        // error time formatted with ISO_DATE_TIME_OFFSET. An empty list leaves the error list
        // empty, but it is still attached.
        if (ListUtils.isNotEmpty(recordedContainerActions)) {
            for (ContainerAction action : recordedContainerActions) {
                String errorTime = DateFormatter.formatDate(action.getErrorTimestamp(), DateUtils.ISO_DATE_TIME_OFFSET);
                profileErrorList.add(new ProfileError(action.getActionId(), action.getActionError(), errorTime));
            }
        }

        profileData.setProfileErrorList(profileErrorList);

        RequestServiceLayer request = new RequestServiceLayer(
                serviceContext.frameworkData.getClientId(),
                serviceContext.frameworkData.getFrameworkId(),
                DeviceStats.getAppName(serviceContext.context),
                DeviceStats.getAppVersion(serviceContext.context),
                serviceContext.dataStore.getConfigVersion(),
                serviceContext.dataStore.getConfigRevision(),
                serviceContext.context.getPackageName()
        );

        request.setProfileData(profileData);

        long timeNow = System.currentTimeMillis();
        // The request timestamp is the send time, formatted with the same offset pattern as the
        // error times.
        String timeStamp = DateUtils.ISO_DATE_TIME_OFFSET.format(new Date(timeNow));
        request.setTimestamp(timeStamp);

        // A missing messaging token is sent as an empty string rather than omitted.
        String cloudToken = serviceContext.dataStore.prefs.getString("CLOUD_MESSAGING_TOKEN", "");

        request.setCloud_token(cloudToken);
        // The declared CVCQL version is fixed at 1.8.0, the highest value the push handler's
        // version check accepts (major 1, minor at most 8).
        request.setCvcql_version("1.8.0");
        request.setChannelType("GCM");

        // The callback gets the received profiles, the pending action records and the recorded
        // actions; for the last, it gets the source ContainerAction list rather than the derived
        // errors.
        serviceContext.postToServiceLayer(request, new TripleListSyncCallback(serviceContext, profileReceivedList, profileActionList, recordedContainerActions),
                "profile", "profile_data");

        return true;
    }
}
