// Stand-in for androidx.mediarouter's MediaRouteSelector (not served by any reachable registry):
// only the members this project calls. A selector is the list of control categories a route
// must support (any one of them) to match.
package androidx.mediarouter.media;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MediaRouteSelector {

    private final List<String> categories;

    private MediaRouteSelector(List<String> categories) {
        this.categories = Collections.unmodifiableList(new ArrayList<>(categories));
    }

    /** Package use: the categories the router matches routes against. */
    List<String> categories() {
        return categories;
    }

    public static final class Builder {
        private final List<String> categories = new ArrayList<>();

        public Builder addControlCategory(String category) {
            if (category == null) {
                throw new IllegalArgumentException("category must not be null");
            }
            if (!categories.contains(category)) {
                categories.add(category);
            }
            return this;
        }

        public MediaRouteSelector build() {
            return new MediaRouteSelector(categories);
        }
    }
}
