// Stand-in for ExoPlayer 2's HttpDataSource (not served by any reachable registry): a DataSource with request headers, and its factories.
package com.google.android.exoplayer2.upstream;

import java.util.HashMap;
import java.util.Map;

public interface HttpDataSource extends DataSource {

    /** Sets a header sent with every request this source makes. */
    void setRequestProperty(String name, String value);

    interface Factory extends DataSource.Factory {

        @Override
        HttpDataSource createDataSource();
    }

    /** Headers shared by all sources a factory creates. */
    final class RequestProperties {

        private final Map<String, String> properties = new HashMap<>();

        public synchronized void set(String name, String value) {
            properties.put(name, value);
        }

        public synchronized Map<String, String> getSnapshot() {
            return new HashMap<>(properties);
        }
    }

    /** A factory that hands its (initially empty) default request properties to each source it creates. */
    abstract class BaseFactory implements Factory {

        private final RequestProperties defaultRequestProperties = new RequestProperties();

        @Override
        public final HttpDataSource createDataSource() {
            return createDataSourceInternal(defaultRequestProperties);
        }

        protected abstract HttpDataSource createDataSourceInternal(RequestProperties defaultRequestProperties);
    }
}
