/*
 * Gson type token that carries the full generic type List<JourneyLeg> for JSON conversion.
 */
package storage;

import com.norrilor.serendipity.internal.journey.JourneyLeg;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class JourneyLegListToken extends TypeToken<List<JourneyLeg>> {
    public JourneyLegListToken() {
    }
}
