/*
 * Evaluates a parsed audience-condition tree against what the device has stored about its user,
 * and returns a three-valued ProfileTrilean for each check. evaluateAnd, evaluateOr and
 * evaluateCondition walk the tree recursively. They send each field that is present on a condition
 * to a leaf evaluator, then combine the results: FALSE dominates AND, TRUE dominates OR, and
 * negation keeps INDETERMINATE. Leaves read from the holders built in the constructor, from
 * preferences and user metadata, and from the cluster and peripheral databases, which they open
 * under the StorageCleaner locks. Every evaluator returns TRUE for null input, and most leaves
 * return INDETERMINATE when the needed profile data is absent.
 */
package app.constants;

import android.content.Context;
import android.text.TextUtils;

import com.norrilor.serendipity.internal.cvcql.parser.CvcqlAcornCode;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlAge;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlBelongsTo;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlCondition;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlConsumption;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlGender;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlHasVisited;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlLivesIn;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlLocation;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlPassBy;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlPeripheral;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlPreferredLanguage;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlSubscription;
import com.norrilor.serendipity.internal.cvcql.profile.ProfileTrilean;
import com.norrilor.serendipity.internal.dbscan.apache.Cluster;
import com.norrilor.serendipity.internal.storage.model.ContainerPeripheral;

import app.store.FrameworkStore;
import app.profile.ProfileSyncHolder;
import app.lifecycle.tasks.ClusterHolder;
import app.consumption.ConsumptionHolder;
import app.config.ComponentHolder;
import app.tracking.DistrictResolver;
import app.util.ListUtils;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import storage.ClusterDatabase;
import storage.PeripheralDatabase;
import storage.StorageCleaner;

import org.json.JSONException;
import org.json.JSONObject;

public final class CvcqlEvaluator {

  /**
   * The five holders are all built from the same context and settings, and evaluators reach into
   * their inner members, such as profileChecker.store for profile attributes and
   * clusterChecker.analyzer for visit history.
   */
  public final ProfileSyncHolder locationChecker;
  public final ClusterHolder clusterChecker;
  public final ConsumptionHolder consumptionChecker;
  public final ComponentHolder peripheralChecker;
  public final DistrictResolver profileChecker;
  /**
   * Read directly by evaluateLivesIn for the IP-based district fallback.
   */
  public final FrameworkStore settings;

  public CvcqlEvaluator(Context context, FrameworkStore settings) {
    this.settings = settings;
    locationChecker = new ProfileSyncHolder(context, settings);
    clusterChecker = new ClusterHolder(context, settings);
    consumptionChecker = new ConsumptionHolder(context, settings);
    peripheralChecker = new ComponentHolder(context, settings);
    profileChecker = new DistrictResolver(context, settings);
  }

  /**
   * Compares the stored code with the condition's code. A stored value of -1 marks an unknown
   * code, so the result is INDETERMINATE rather than FALSE.
   */
  public ProfileTrilean evaluateAcornCode(CvcqlAcornCode a) {

    ProfileTrilean m = ProfileTrilean.TRUE;

    if (a != null) {

      int aCode = profileChecker.store.getAcornCode();
      if (aCode == -1) {
        m = ProfileTrilean.INDETERMINATE;
      } else {
        if (aCode == a.getCode()) {
          m = ProfileTrilean.TRUE;
        } else {
          m = ProfileTrilean.FALSE;
        }
      }

    }

    return m;
  }

  /**
   * A null or empty list counts as TRUE. Otherwise every present field of every condition adds one
   * result, so fields within a single condition are ORed together too. Conditions that carry no
   * fields add nothing, and an all-empty list of conditions therefore ends as FALSE.
   */
  public ProfileTrilean evaluateOr(List<CvcqlCondition> any) {

    ProfileTrilean m = ProfileTrilean.TRUE;
    List<ProfileTrilean> results = new ArrayList<>();

    if (ListUtils.isNotEmpty(any)) {

      for (CvcqlCondition cond : any) {

        if (cond.getBelongsTo() != null) {
          m = evaluateBelongsTo(cond.getBelongsTo());
          results.add(m);
        }

        if (ListUtils.isNotEmpty(cond.getCvcqlAndList())) {
          m = evaluateAnd((cond.getCvcqlAndList()));
          results.add(m);
        }

        if (ListUtils.isNotEmpty(cond.getCvcqlOrList())) {
          m = evaluateOr((cond.getCvcqlOrList()));
          results.add(m);
        }

        // A not-clause goes to evaluateCondition, which returns the negation of its own fields.
        if (cond.getCvcqlNot() != null) {
          m = evaluateCondition((cond.getCvcqlNot()));
          results.add(m);
        }

        if (cond.getHasVisited() != null) {
          m = evaluateHasVisited(cond.getHasVisited());
          results.add(m);
        }

        if (cond.getPassBy() != null) {
          m = evaluatePassBy((cond.getPassBy()));
          results.add(m);
        }

        if (cond.getGender() != null) {
          m = evaluateGender(cond.getGender());
          results.add(m);
        }

        if (cond.getAcornCode() != null) {
          m = evaluateAcornCode((cond.getAcornCode()));
          results.add(m);
        }

        if (cond.getLivesIn() != null) {

          m = evaluateLivesIn((cond.getLivesIn()));
          results.add(m);
        }

        if (cond.getSubscription() != null) {
          m = evaluateSubscription(cond.getSubscription());
          results.add(m);
        }

        // Consumption has no leaf method here; the bounds and period go straight to the watch-time
        // profiler.
        if (cond.getConsumption() != null) {
          CvcqlConsumption consumption = cond.getConsumption();
          m = consumptionChecker.profiler.evaluateWatchTime(consumption.getGreaterThan(), consumption.getLessThan(),
              consumption.getPeriod());
          results.add(m);
        }

        if (cond.getPeripheral() != null) {
          m = evaluatePeripheral((cond.getPeripheral()));
          results.add(m);
        }

        if (cond.getAge() != null) {
          m = evaluateAge((cond.getAge()));
          results.add(m);
        }

        if (cond.getPreferredLanguage() != null) {
          m = evaluatePreferredLanguage((cond.getPreferredLanguage()));
          results.add(m);
        }

      }
    } else {
      return ProfileTrilean.TRUE;
    }

    // TRUE is checked before INDETERMINATE, so results of [INDETERMINATE, TRUE] give TRUE. FALSE
    // is returned only when no result is TRUE or INDETERMINATE.
    if (results.contains(ProfileTrilean.TRUE)) {
      return ProfileTrilean.TRUE;
    }

    if (results.contains(ProfileTrilean.INDETERMINATE)) {
      return ProfileTrilean.INDETERMINATE;
    } else return ProfileTrilean.FALSE;
  }

  /**
   * Matches the range against both the coarse and the fine stored age band. A blank range leaves
   * the initial INDETERMINATE in place.
   */
  public ProfileTrilean evaluateAge(CvcqlAge cond) {

    if (cond == null) return ProfileTrilean.TRUE;

    boolean match = false;

    ProfileTrilean m = ProfileTrilean.INDETERMINATE;

    boolean bad = false;

    String range = cond.getRange();
    if (StringUtils.isNotBlank(range)) {
      String band = profileChecker.store.getAgeBand();
      String fineBand = profileChecker.store.getFineAgeBand();
      if (band.equals(range) || fineBand.equals(range)) {
        match = true;
      }
      // A band of "-1" marks an unknown age, which turns a failed match into INDETERMINATE instead
      // of FALSE.
      if ("-1".equals(band) || "-1".equals(fineBand)) {
        bad = true;
      }

      // A match beats an unknown band. With band "-1", fine band "25-29" and range "25-29", the
      // result is TRUE; with range "30-34", it is INDETERMINATE.
      if (match) {
        m = ProfileTrilean.TRUE;
      } else if (bad) {
        m = ProfileTrilean.INDETERMINATE;
      } else {
        m = ProfileTrilean.FALSE;
      }

    }

    return m;
  }

  /**
   * Every present field of every condition is ANDed. An empty list, or conditions with no fields,
   * leave results empty, which ends as TRUE.
   */
  public ProfileTrilean evaluateAnd(List<CvcqlCondition> and) {

    ProfileTrilean m = ProfileTrilean.TRUE;
    List<ProfileTrilean> results = new ArrayList<>();

    if (ListUtils.isNotEmpty(and)) {

      for (CvcqlCondition cond : and) {

        if (cond.getBelongsTo() != null) {
          m = evaluateBelongsTo(cond.getBelongsTo());
          results.add(m);
        }

        if (ListUtils.isNotEmpty(cond.getCvcqlAndList())) {
          m = evaluateAnd((cond.getCvcqlAndList()));
          results.add(m);
        }

        if (ListUtils.isNotEmpty(cond.getCvcqlOrList())) {
          m = evaluateOr((cond.getCvcqlOrList()));
          results.add(m);
        }

        if (cond.getCvcqlNot() != null) {
          m = evaluateCondition((cond.getCvcqlNot()));
          results.add(m);
        }

        if (cond.getHasVisited() != null) {
          m = evaluateHasVisited(cond.getHasVisited());
          results.add(m);
        }

        if (cond.getPassBy() != null) {
          m = evaluatePassBy((cond.getPassBy()));
          results.add(m);
        }

        if (cond.getGender() != null) {
          m = evaluateGender(cond.getGender());
          results.add(m);
        }

        if (cond.getAcornCode() != null) {
          m = evaluateAcornCode((cond.getAcornCode()));
          results.add(m);
        }

        if (cond.getLivesIn() != null) {

          m = evaluateLivesIn((cond.getLivesIn()));
          results.add(m);
        }

        if (cond.getSubscription() != null) {
          m = evaluateSubscription(cond.getSubscription());
          results.add(m);
        }

        if (cond.getConsumption() != null) {
          CvcqlConsumption consumption = cond.getConsumption();
          m = consumptionChecker.profiler.evaluateWatchTime(consumption.getGreaterThan(), consumption.getLessThan(),
              consumption.getPeriod());
          results.add(m);
        }

        if (cond.getPeripheral() != null) {
          m = evaluatePeripheral((cond.getPeripheral()));
          results.add(m);
        }

        if (cond.getAge() != null) {
          m = evaluateAge((cond.getAge()));
          results.add(m);
        }

        if (cond.getPreferredLanguage() != null) {
          m = evaluatePreferredLanguage((cond.getPreferredLanguage()));
          results.add(m);
        }

      }
    }

    // FALSE dominates, so [TRUE, INDETERMINATE, FALSE] gives FALSE, and [TRUE, INDETERMINATE]
    // gives INDETERMINATE.
    if (results.contains(ProfileTrilean.FALSE)) {
      return ProfileTrilean.FALSE;
    }

    if (results.contains(ProfileTrilean.INDETERMINATE)) {
      return ProfileTrilean.INDETERMINATE;
    } else return ProfileTrilean.TRUE;
  }

  /**
   * A blank target or a blank name makes the check pass as TRUE. Only the name is passed on; the
   * target is checked for presence only.
   */
  public ProfileTrilean evaluateBelongsTo(CvcqlBelongsTo belongsTo) {
    ProfileTrilean m = ProfileTrilean.TRUE;
    if (belongsTo != null) {

      if (!StringUtils.isNotBlank(belongsTo.getTarget())) {
        return m;
      }

      if (!StringUtils.isNotBlank(belongsTo.getName())) {
        return m;
      }
      // Membership is decided by the static store helper, using the context held by the location
      // holder.
      m = FrameworkStore.evaluateBelongsTo(locationChecker.manager.context, belongsTo.getName());
    }
    return m;
  }

  /**
   * A blank expected value gives INDETERMINATE. An actual gender of "other" always gives FALSE,
   * and a gender that is neither "female" nor "male" gives INDETERMINATE.
   */
  public ProfileTrilean evaluateGender(CvcqlGender cond) {

    ProfileTrilean m = ProfileTrilean.TRUE;
    if (cond != null) {

      String value = cond.getEquals();

      if (!StringUtils.isNotBlank(value)) {
        return ProfileTrilean.INDETERMINATE;
      }

      // The profile's own gender wins over the stored estimate
      JSONObject profile = profileChecker.store.prefs.getUserMetadata();
      // The gender stays null when the metadata key is missing or cannot be read as a string,
      // which triggers the preference fallback below.
      String gender = null;
      if (profile.has("gender")) {
        try {
          gender = profile.getString("gender");
        } catch (JSONException e) {
          gender = null;
        }
      }
      if (gender == null) {
        // The fallback preference defaults to "unknown", which lands in the default branch as
        // INDETERMINATE.
        gender = profileChecker.store.prefs.preferences.getString("GENDER_LGBM", "unknown");
      }

      if ("other".equals(gender)) {
        m = ProfileTrilean.FALSE;
      } else {
        switch (gender) {
          case "female":
            if (StringUtils.isNotBlank(value)) {
              if ("female".equals(value)) {
                m = ProfileTrilean.TRUE;
              } else {
                m = ProfileTrilean.FALSE;
              }
            }
            break;
          case "male":
            if (StringUtils.isNotBlank(value)) {
              if ("male".equals(value)) {
                m = ProfileTrilean.TRUE;
              } else {
                m = ProfileTrilean.FALSE;
              }
            }
            break;
          default:
            m = ProfileTrilean.INDETERMINATE;
            break;
        }
      }
    }
    return m;
  }

  /**
   * Returns TRUE as soon as any stored cluster is tagged with any of the requested POIs. A null
   * visit, a null location or an empty POI list counts as TRUE. A non-empty list with no tag hit
   * gives FALSE.
   */
  public ProfileTrilean evaluateHasVisited(CvcqlHasVisited hasVisited) {
    if (hasVisited == null) {
      return ProfileTrilean.TRUE;
    }

    CvcqlLocation location = hasVisited.getLocations();

    if (location == null) {
      return ProfileTrilean.TRUE;
    }

    List<String> pois = location.getPois();
    List<String> itemTypes = location.getClusterTypes();

    if (!ListUtils.isNotEmpty(pois)) {
      return ProfileTrilean.TRUE;
    }

    for (String p : pois) {
      Context context = clusterChecker.analyzer.context;
      // The type filter compares lowercased enum names, so a condition must list types as
      // "vanilla" or "proto".
      String vanilla = Cluster.ClusterType.VANILLA.name().toLowerCase();
      String proto = Cluster.ClusterType.PROTO.name().toLowerCase();
      List<Cluster> allClusters;
      // The requested cluster types decide which stored clusters are searched
      if (itemTypes.contains(vanilla) && itemTypes.contains(proto)) {
        // Loading every cluster is done under the cluster lock shared with StorageCleaner, so the
        // load does not overlap cleanup of the same database.
        synchronized (StorageCleaner.CLUSTER_LOCK) {
          allClusters = new ClusterDatabase(context).loadAllClusters();
        }
      } else if (itemTypes.contains(vanilla)) {
        allClusters = FrameworkStore.getClustersByType(context, Cluster.ClusterType.VANILLA);
      } else if (itemTypes.contains(proto)) {
        allClusters = FrameworkStore.getClustersByType(context, Cluster.ClusterType.PROTO);
      } else {
        // When neither type is requested, the store's default cluster set is used.
        allClusters = FrameworkStore.getClusters(context);
      }

      allClusters.size();

      if (ListUtils.isNotEmpty(allClusters)) {
        for (Cluster c : allClusters) {
          List<String> tags = c.getTags();
          c.getLabel();
          tags.size();
          TextUtils.join(",", tags);
          // Tag matching is exact and case-sensitive, against the raw POI string.
          if (ListUtils.isNotEmpty(tags) && tags.contains(p)) {
            return ProfileTrilean.TRUE;
          }
        }
      }
    }

    return ProfileTrilean.FALSE;
  }

  /**
   * Compares the resolved district with the condition's name, exactly and case-sensitively.
   */
  public ProfileTrilean evaluateLivesIn(CvcqlLivesIn a) {

    ProfileTrilean m = ProfileTrilean.TRUE;

    if (a != null) {

      String dname = profileChecker.getDistrict();

      if (!StringUtils.isNotBlank(dname) || "unknown".equals(dname)) {
        // When the resolver gives nothing usable, the IP-derived district stored in settings is
        // tried. If that is also blank or "unknown", the result is INDETERMINATE.
        dname = settings.preferences.getString("IP_USER_DISTRICT", "unknown");
        if (!StringUtils.isNotBlank(dname) || "unknown".equals(dname)) {
          return ProfileTrilean.INDETERMINATE;
        }
      }

      if (dname.equals(a.getName())) {
        m = ProfileTrilean.TRUE;
      } else {
        m = ProfileTrilean.FALSE;
      }

    }

    return m;
  }

  /**
   * Acts as NOT over the AND of the condition's fields. Any INDETERMINATE stays INDETERMINATE, any
   * FALSE becomes TRUE, and otherwise the result is FALSE.
   */
  public ProfileTrilean evaluateCondition(CvcqlCondition nested) {

    ProfileTrilean m = ProfileTrilean.TRUE;
    List<ProfileTrilean> results = new ArrayList<>();

    // A non-null condition with no fields leaves results empty and falls through to FALSE, while a
    // null condition returns TRUE.
    if (nested != null) {

      if (nested.getBelongsTo() != null) {
        m = evaluateBelongsTo(nested.getBelongsTo());
        results.add(m);
      }

      if (ListUtils.isNotEmpty(nested.getCvcqlAndList())) {
        m = evaluateAnd((nested.getCvcqlAndList()));
        results.add(m);
      }

      if (ListUtils.isNotEmpty(nested.getCvcqlOrList())) {
        m = evaluateOr((nested.getCvcqlOrList()));
        results.add(m);
      }

      if (nested.getCvcqlNot() != null) {
        m = evaluateCondition((nested.getCvcqlNot()));
        results.add(m);
      }

      if (nested.getHasVisited() != null) {
        m = evaluateHasVisited(nested.getHasVisited());
        results.add(m);
      }

      if (nested.getPassBy() != null) {
        m = evaluatePassBy((nested.getPassBy()));
        results.add(m);
      }

      if (nested.getGender() != null) {
        m = evaluateGender(nested.getGender());
        results.add(m);
      }

      if (nested.getAcornCode() != null) {
        m = evaluateAcornCode((nested.getAcornCode()));
        results.add(m);
      }

      if (nested.getLivesIn() != null) {

        m = evaluateLivesIn((nested.getLivesIn()));
        results.add(m);
      }

      if (nested.getSubscription() != null) {
        m = evaluateSubscription(nested.getSubscription());
        results.add(m);
      }

      if (nested.getConsumption() != null) {
        CvcqlConsumption consumption = nested.getConsumption();
        m = consumptionChecker.profiler.evaluateWatchTime(consumption.getGreaterThan(), consumption.getLessThan(),
            consumption.getPeriod());
        results.add(m);
      }

      if (nested.getPeripheral() != null) {
        m = evaluatePeripheral((nested.getPeripheral()));
        results.add(m);
      }

      if (nested.getAge() != null) {
        m = evaluateAge((nested.getAge()));
        results.add(m);
      }

      if (nested.getPreferredLanguage() != null) {
        m = evaluatePreferredLanguage((nested.getPreferredLanguage()));
        results.add(m);
      }

    } else {
      return ProfileTrilean.TRUE;
    }

    // INDETERMINATE is checked first, so [FALSE, INDETERMINATE] stays INDETERMINATE instead of
    // flipping to TRUE.
    if (results.contains(ProfileTrilean.INDETERMINATE)) {
      return ProfileTrilean.INDETERMINATE;
    }

    if (results.contains(ProfileTrilean.FALSE)) {
      return ProfileTrilean.TRUE;
    } // negated

    else {
      return ProfileTrilean.FALSE;
    } // negated
  }

  /**
   * An empty or null POI list gives INDETERMINATE. Otherwise the period, point count, radius and
   * POI codes are passed to the analyzer, whose boolean answer maps to TRUE or FALSE.
   */
  public ProfileTrilean evaluatePassBy(CvcqlPassBy cond) {

    ProfileTrilean result = ProfileTrilean.TRUE;

    if (cond != null) {
      List<String> hashcodes = cond.getPois();

      if (ListUtils.isNotEmpty(hashcodes)) {
        int period = cond.getPeriod();
        int count = cond.getPoints();
        int radius = cond.getRadius();

        if (clusterChecker.analyzer.hasPassedBy(period, count, radius, hashcodes)) {
          result = ProfileTrilean.TRUE;
        } else {
          result = ProfileTrilean.FALSE;
        }
      } else {
        result = ProfileTrilean.INDETERMINATE;
      }
    }

    return result;
  }

  /**
   * A blank regex gives INDETERMINATE. With no stored peripherals the result stays FALSE, even
   * when the regex would not compile, because compiling happens only after peripherals are found.
   */
  public ProfileTrilean evaluatePeripheral(CvcqlPeripheral cond) {

    ProfileTrilean m = ProfileTrilean.TRUE;

    if (cond != null) {
      String regex = cond.getRegex();
      if (!StringUtils.isNotBlank(regex)) {
        m = ProfileTrilean.INDETERMINATE;
      } else {
        List<ContainerPeripheral> peripherals;
        // Peripherals are read under the lock shared with StorageCleaner.
        synchronized (StorageCleaner.PERIPHERAL_LOCK) {
          peripherals = new PeripheralDatabase(peripheralChecker.config.context).loadPeripherals();
        }
        m = ProfileTrilean.FALSE;
        if (ListUtils.isNotEmpty(peripherals)) {
          peripherals.size();
          // Names are de-duplicated so that each distinct name is tested once.
          List<String> names = new ArrayList<>();
          for (ContainerPeripheral peripheral : peripherals) {
            if (!names.contains(peripheral.getName())) {
              names.add(peripheral.getName());
            }
          }
          names.size();
          Pattern pattern;
          try {
            pattern = Pattern.compile(regex);
          } catch (PatternSyntaxException e) {
            // An invalid pattern counts as unknown rather than as a non-match.
            return ProfileTrilean.INDETERMINATE;
          }
          for (String name : names) {
            // find() matches anywhere in the name, so the regex "Band" matches "Smart Band 4".
            if (pattern.matcher(name).find()) {
              return ProfileTrilean.TRUE;
            }
          }
        }
      }
    }

    return m;
  }

  /**
   * Uses the JVM default locale's language tag, and needs no instance state. An exact match takes
   * precedence over a prefix match; if both are blank, the result is TRUE.
   */
  public static ProfileTrilean evaluatePreferredLanguage(CvcqlPreferredLanguage cond) {

    Locale locale = Locale.getDefault();

    ProfileTrilean m = ProfileTrilean.TRUE;

    if (cond != null) {

      if (StringUtils.isNotBlank(cond.getEquals())) {
        if (locale.toLanguageTag().equals(cond.getEquals())) {
          m = ProfileTrilean.TRUE;
        } else {
          m = ProfileTrilean.FALSE;
        }
      } else if (StringUtils.isNotBlank(cond.getStartsWith())) {

        // The prefix match is case-sensitive. With the tag "en-GB", a prefix of "en" gives TRUE
        // while an equals value of "en" gives FALSE.
        if (locale.toLanguageTag().startsWith(cond.getStartsWith())) {
          m = ProfileTrilean.TRUE;
        } else {
          m = ProfileTrilean.FALSE;
        }
      }
    }

    return m;
  }

  public ProfileTrilean evaluateSubscription(CvcqlSubscription cond) {

    if (cond == null) return ProfileTrilean.TRUE;

    // A subscription key that is missing or unreadable becomes "undefined", which is then reported
    // as INDETERMINATE.
    JSONObject profile = profileChecker.store.prefs.getUserMetadata();
    String level;
    if (profile.has("subscription")) {
      try {
        level = profile.getString("subscription");
      } catch (JSONException e) {
        level = "undefined";
      }
    } else {
      level = "undefined";
    }

    if (!StringUtils.isNotBlank(level) || "undefined".equals(level)) {
      return ProfileTrilean.INDETERMINATE;
    } else {
      ProfileTrilean m = ProfileTrilean.TRUE;

      // The condition's level must match the stored value exactly.
      if (cond.getLevel().equals(level)) {
        m = ProfileTrilean.TRUE;
      } else {
        m = ProfileTrilean.FALSE;
      }

      return m;
    }
  }
}
