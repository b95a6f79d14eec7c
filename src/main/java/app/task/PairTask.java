/*
 * Holds a pair and a loader so the fetch can run later as a Callable, where call() hands the
 * stored pair to fetchClientPois and returns its result.
 */
package app.task;

import android.util.Pair;

import java.util.concurrent.Callable;

import poi.ClientPoiFetcher;

public final class PairTask implements Callable {
    public final Pair pair;
    public final ClientPoiFetcher loader;

    public PairTask(Pair pair, ClientPoiFetcher loader) {
        this.pair = pair;
        this.loader = loader;
    }

    @Override
    public final Object call() {
        return loader.fetchClientPois(pair);
    }
}
