/*
 * Adapts ConsumptionUploader.uploadConsumption to a Callable and returns its result unchanged.
 */
package sync.tasks;

import app.framework.ConsumptionUploader;

import java.util.concurrent.Callable;

public final class ForwardingTask implements Callable<Boolean> {

    public final ConsumptionUploader serviceContext;

    public ForwardingTask(ConsumptionUploader serviceContext) {
        this.serviceContext = serviceContext;
    }

    @Override
    public Boolean call() {
        return serviceContext.uploadConsumption();
    }
}
