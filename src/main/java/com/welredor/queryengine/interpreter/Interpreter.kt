/*
 * Turns a tree of query definition nodes into executable query objects by recursive descent. parse
 * builds one Lookups bundle from the definition's index tables, then runs toQuery over each named
 * query. toQuery maps primitive nodes to Kotlin values and sends FunctionCall/FunctionRef nodes,
 * by command string, through commandToFunction to builder methods on the shared Predicates and
 * Queries. Where an identifier is expected, an integer operand is an index into one of the lookup
 * tables. Subexpressions are parsed on their first "ref" and stored in a map that lives only for
 * that parse call. An IllegalArgumentException, including one from any require, drops just that
 * query from the result.
 */
package com.welredor.queryengine.interpreter

import com.welredor.queryengine.PropertyType
import com.welredor.queryengine.interpreter.QJson.FunctionCall
import com.welredor.queryengine.interpreter.QJson.FunctionRef
import com.welredor.queryengine.interpreter.QJson.QArray
import com.welredor.queryengine.interpreter.QJson.QJsonPrimitive
import com.welredor.queryengine.interpreter.QJson.QJsonPrimitive.QBoolean
import com.welredor.queryengine.interpreter.QJson.QJsonPrimitive.QDouble
import com.welredor.queryengine.interpreter.QJson.QJsonPrimitive.QLong
import com.welredor.queryengine.interpreter.QJson.QJsonPrimitive.QNull
import com.welredor.queryengine.interpreter.QJson.QJsonPrimitive.QString
import com.welredor.queryengine.queries.EventIdentifier
import com.welredor.queryengine.queries.ExternalQuery
import com.welredor.queryengine.queries.FSMIdentifier
import com.welredor.queryengine.queries.LiteralIdentifier
import com.welredor.queryengine.queries.Predicate
import com.welredor.queryengine.queries.Predicates
import com.welredor.queryengine.queries.PropertyIdentifier
import com.welredor.queryengine.queries.PropertyObjectPredicate
import com.welredor.queryengine.queries.Queries
import com.welredor.queryengine.queries.Query
import com.welredor.queryengine.queries.SubexpressionIdentifier

/** Turns query definitions into [ExternalQuery]s.
 *
 * Subexpressions shared between the queries of one definition are parsed once
 * and cached.
 */
public class Interpreter<P> constructor(propertyType: PropertyType<P>) {
  /**
   * Created once per interpreter and handed to Queries as well, so query builders and predicate
   * builders work over the same Predicates instance.
   */
  private val predicates = Predicates(propertyType)
  private val queries = Queries(propertyType, predicates)

  /**
   * A QLong is an index into eventsLookup and a QString is taken as the event name itself; e.g.
   * QLong(2) resolves to eventsLookup[2]. An out-of-range index throws IndexOutOfBoundsException
   * from the list, not IllegalArgumentException, so parse does not catch it.
   */
  private fun toEventIdentifier(lookups: Lookups, json: QJson): String =
    when (json) {
      is QLong -> EventIdentifier(lookups.eventsLookup[json.value.toInt()])
      is QString -> EventIdentifier(json.value)
      else -> throw IllegalArgumentException("Not a string or int: ${json}")
    }.value

  /**
   * Only an index into propertiesLookup or an array of strings is accepted; any other node, a
   * single QString included, reaches the else branch and throws.
   */
  private fun toPropertyIdentifier(lookups: Lookups, json: QJson): PropertyIdentifier =
    when (json) {
      is QLong -> PropertyIdentifier(lookups.propertiesLookup[json.value.toInt()])
      is QArray -> {
        // An empty array passes this check because all is true for no elements, giving an empty
        // path; e.g. ["user","age"] becomes the path [user, age].
        if (json.value.all { it is QString }) {
          PropertyIdentifier(json.value.map { (it as QString).value })
        } else {
          throw IllegalArgumentException("Not a string or list of strings: ${json}")
        }
      }
      else -> throw IllegalArgumentException("Not a string or list of strings: ${json}")
    }

  /**
   * Accepts an index into literalsLookup, a string, or QNull. If the wrapped value comes out null,
   * requireNotNull throws IllegalArgumentException, so callers always get a non-null string or the
   * query is dropped.
   */
  private fun toLiteralIdentifier(lookups: Lookups, json: QJson): String =
    requireNotNull(when (json) {
      is QLong -> LiteralIdentifier(lookups.literalsLookup[json.value.toInt()])
      is QString -> LiteralIdentifier(json.value)
      is QNull -> LiteralIdentifier(null)
      else -> throw IllegalArgumentException("Not a string or int: ${json}")
    }.value) { "A null literal where a string is compared: ${json}" }

  /**
   * Resolves a subexpression index to its built object, building it on first use and reusing it
   * for every later reference to the same index within one parse call.
   */
  private fun toSubexpressionIdentifier(lookups: Lookups, json: QJson): SubexpressionIdentifier {
    // A non-Long node fails this cast with ClassCastException, which parse does not catch.
    json as QLong
    val idx = json.value.toInt()

    // The parsed map is the cache, keyed by subexpression index; a miss reads the raw node from
    // the unparsed list at the same index.
    val exp =
      lookups.subexpressionsLookup.parsed[idx] ?: run {
        // Only function nodes may be subexpressions. Primitive nodes, which toQuery would turn
        // into plain values, are rejected here.
        val parsedValue =
          when (val unparsedValue = lookups.subexpressionsLookup.unparsed[idx]) {
            is FunctionRef -> toQuery(lookups, unparsedValue)
            is FunctionCall -> toQuery(lookups, unparsedValue)
            else ->
              throw IllegalArgumentException(
                "Unexpected type in subexpression, got ${unparsedValue}"
              )
          } ?: throw IllegalArgumentException("Unexpected null when parsing subexpression")

        // The result is stored only after building finishes, so each later ref to this index
        // returns this same object.
        lookups.subexpressionsLookup.parsed[idx] = parsedValue

        parsedValue
      }

    // Both the built object and its index are kept in the identifier.
    return SubexpressionIdentifier(exp, idx)
  }

  /**
   * Converts an Aho-Corasick automaton given as one map per state into parallel arrays indexed by
   * state number. Example: [{"a":1,"bc":2,"te":0}] gives chars [[a,b]], targets [[1,2]], start
   * states [0] and terminal flags [true].
   */
  private fun convertFSM(
    fsm: List<Map<String, kotlin.Int>>
  ): FSMIdentifier {
    // toList keeps the map's iteration order, and the order of chars and targets within each state
    // follows it.
    val lists = fsm.map { it.toList() }
    // "su" and "te" entries mark start and terminal states; all other keys are transitions
    val transitions =
      lists.map { it.filter { it.first != "su" && it.first != "te" }.map { it.first.first() to it.second }.unzip() }.unzip().let {
        it.first.map { it.toCharArray() } to it.second.map { it.toIntArray() }
      }
    // The per-state value stored under "su", or 0 when that state has no such entry.
    val startStates = IntArray(lists.size) { lists[it].firstOrNull { it.first == "su" }?.second ?: 0 }
    // A state is terminal when it has a "te" key at all; the stored number is not read.
    val isTerminalState = BooleanArray(lists.size) { lists[it].any { it.first == "te" } }
    // All four arrays have one entry per state map, in input order.
    return FSMIdentifier(
      transitions.first.toTypedArray(),
      transitions.second.toTypedArray(),
      startStates,
      isTerminalState
    )
  }

  /**
   * The automaton is only ever referenced by index into ahoCorasickLookup. It is rebuilt on every
   * use, not cached.
   */
  private fun toFSMIdentifier(lookups: Lookups, json: QJson): FSMIdentifier =
    when (json) {
      is QLong -> convertFSM(lookups.ahoCorasickLookup[json.value.toInt()])
      else ->
        throw IllegalArgumentException("Must be a reference (index), was: ${json}")
    }

  /**
   * Evaluates a node to a value: integers are widened to Double (QLong(5) becomes 5.0), arrays are
   * evaluated element by element, and function nodes are built through the command table. As a
   * result, numeric operands arrive as Double, which is why casts to Number and Double in the
   * command table succeed for integer literals.
   */
  private fun toQuery(lookups: Lookups, query: QJson): Any? =
    when (query) {
      is QNull -> null
      is QLong -> query.value.toDouble()
      is QDouble -> query.value
      is QBoolean -> query.value
      is QString -> query.value
      is QArray -> query.value.map { toQuery(lookups, it) }
      is FunctionCall -> parseCommandWithParams(lookups, query.command, query.params)
      is FunctionRef -> parseCommandWithParams(lookups, query.command, listOf())
    }

  /**
   * Unlike toQuery, keeps an integer as Long instead of widening it, so a decimal literal here
   * throws.
   */
  private fun toLong(query: QJson): Long =
    when (query) {
      is QLong -> query.value
      else -> throw IllegalArgumentException("Must be a Long, was: ${query}")
    }

  /**
   * Per-parse tables for turning integer operands into literals, event names, property paths,
   * automata and subexpressions.
   */
  private data class Lookups(
    val literalsLookup: List<String>,
    val eventsLookup: List<String>,
    val propertiesLookup: List<List<String>>,
    val ahoCorasickLookup: List<List<Map<String, Int>>>,
    val subexpressionsLookup: SubexpressionsLookup,
  )

  /**
   * Fillers for omitted trailing arguments: "i_" builds the identity predicate and "t" the
   * always-true predicate.
   */
  private object QJsonDefaults {
    val id = FunctionRef("i_")
    val always = FunctionRef("t")
  }

  /**
   * Each entry receives the lookups, the command name and the raw, unevaluated params, and decides
   * per position whether a param is an identifier, a raw primitive or a nested query. The generic
   * casts are unchecked, so a wrong element type only surfaces when the built predicate or query
   * runs.
   */
  private val commandToFunction = mapOf(
    "af_i" to { lookups: Lookups, command: String, params: List<QJson> ->
      val p = addDefaults(params, 3, QJsonDefaults.always)
      // Also fails when too many params were given, unless addDefaults has already thrown on a
      // negative count.
      require(p.size == 3)
      predicates.arrayIntersection(
        toPropertyIdentifier(lookups, p[0]),
        toQuery(lookups, p[1]) as Predicate<P>,
        toQuery(lookups, p[2]) as Predicate<P>,
      )
    },
    "af_l" to { lookups: Lookups, command: String, params: List<QJson> ->
      val p = addDefaults(params, 3, QJsonDefaults.always)
      require(p.size == 3)
      // Unlike the other af_ commands, this one takes only one property path; its middle argument
      // is a function of the Int length.
      predicates.arrayLength(
        toPropertyIdentifier(lookups, p[0]),
        toQuery(lookups, p[1]) as (kotlin.Int) -> Any,
        toQuery(lookups, p[2]) as Predicate<P>
      )
    },
    "af_m" to { lookups: Lookups, command: String, params: List<QJson> ->
      val p = addDefaults(params, 4, QJsonDefaults.always)
      require(p.size == 4)
      // The mean, min, product, sum and max commands share this four-argument shape: two property
      // paths, a Double mapping and a final predicate defaulting to "t".
      predicates.arrayMean(
        toPropertyIdentifier(lookups, p[0]),
        toPropertyIdentifier(lookups, p[1]),
        toQuery(lookups, p[2]) as (kotlin.Double) -> Any,
        toQuery(lookups, p[3]) as Predicate<Any>
      )
    },
    "af_n" to { lookups: Lookups, command: String, params: List<QJson> ->
      val p = addDefaults(params, 4, QJsonDefaults.always)
      require(p.size == 4)
      predicates.arrayMin(
        toPropertyIdentifier(lookups, p[0]),
        toPropertyIdentifier(lookups, p[1]),
        toQuery(lookups, p[2]) as (kotlin.Double) -> Any,
        toQuery(lookups, p[3]) as Predicate<Any>
      )
    },
    "af_p" to { lookups: Lookups, command: String, params: List<QJson> ->
      val p = addDefaults(params, 4, QJsonDefaults.always)
      require(p.size == 4)
      predicates.arrayProduct(
        toPropertyIdentifier(lookups, p[0]),
        toPropertyIdentifier(lookups, p[1]),
        toQuery(lookups, p[2]) as (kotlin.Double) -> Any,
        toQuery(lookups, p[3]) as Predicate<Any>
      )
    },
    "af_s" to { lookups: Lookups, command: String, params: List<QJson> ->
      val p = addDefaults(params, 4, QJsonDefaults.always)
      require(p.size == 4)
      predicates.arraySum(
        toPropertyIdentifier(lookups, p[0]),
        toPropertyIdentifier(lookups, p[1]),
        toQuery(lookups, p[2]) as (kotlin.Double) -> Any,
        toQuery(lookups, p[3]) as Predicate<Any>
      )
    },
    "af_u" to { lookups: Lookups, command: String, params: List<QJson> ->
      val p = addDefaults(params, 3, QJsonDefaults.always)
      require(p.size == 3)
      predicates.arrayUnion(
        toPropertyIdentifier(lookups, p[0]),
        toQuery(lookups, p[1]) as Predicate<P>,
        toQuery(lookups, p[2]) as Predicate<P>,
      )
    },
    "af_x" to { lookups: Lookups, command: String, params: List<QJson> ->
      val p = addDefaults(params, 4, QJsonDefaults.always)
      require(p.size == 4)
      predicates.arrayMax(
        toPropertyIdentifier(lookups, p[0]),
        toPropertyIdentifier(lookups, p[1]),
        toQuery(lookups, p[2]) as (kotlin.Double) -> Any,
        toQuery(lookups, p[3]) as Predicate<Any>
      )
    },
    "as" to { lookups: Lookups, command: String, params: List<QJson> ->
      higherOrderPredicate(lookups, params, predicates::arraySelect)
    },
    "os" to { lookups: Lookups, command: String, params: List<QJson> ->
      higherOrderPredicate(lookups, params, predicates::arrayOver)
    },
    "acs_" to { lookups: Lookups, command: String, params: List<QJson> ->
      require(params.size == 2)
      // The property may be an index or a path, and the automaton must be an index.
      predicates.propertyAhoCorasickSearch(
        toPropertyIdentifier(lookups, params[0]),
        toFSMIdentifier(lookups, params[1])
      )
    },
    "pacs" to { lookups: Lookups, command: String, params: List<QJson> ->
      require(params.size == 2)
      predicates.propertyAhoCorasickSearch_(
        toPropertyIdentifier(lookups, params[0]),
        toFSMIdentifier(lookups, params[1])
      )
    },
    "cw" to { lookups: Lookups, command: String, params: List<QJson> ->
      val p = addDefaults(params, 3, QJsonDefaults.id)
      // The default is the identity predicate, so only the score argument p[2] may be omitted.
      require(p.size == 3)
      val e = toEventIdentifier(lookups, p[0])
      val f = toQuery(lookups, p[1]) as PropertyObjectPredicate<P>
      val s = toQuery(lookups, p[2]) as (kotlin.Long) -> Any
      // Arguments are evaluated in the order event, filter, score, so a failure in the event
      // lookup stops the rest from being built.
      queries.countWhere(e, f, s)
    },
    "cb" to { lookups: Lookups, command: String, params: List<QJson> ->
      require(params.size == 4)
      // No defaults here, so all four arguments are required.
      val e = toEventIdentifier(lookups, params[0])
      val f = toQuery(lookups, params[1]) as PropertyObjectPredicate<P>
      val s = toQuery(lookups, params[2]) as (kotlin.Long) -> Any
      // The bound goes through toLong, not toQuery, so it must be an integer literal.
      queries.boundedCountWhere(
        e,
        f,
        s,
        toLong(params[3])
      )
    },
    "ftn" to { lookups: Lookups, command: String, params: List<QJson> ->
      require(params.size == 3)
      // A numeric literal for n arrives as Double through toQuery.
      val s = toQuery(lookups, params[0]) as Query<Any, P>
      val e = toEventIdentifier(lookups, params[1])
      val n = toQuery(lookups, params[2]) as kotlin.Number
      queries.firstN(s, e, n)
    },
    "ltn" to { lookups: Lookups, command: String, params: List<QJson> ->
      val p = addDefaults(params, 4, QLong(1))
      // Only the window may be omitted; QLong(1) evaluates to 1.0.
      require(p.size == 4)
      val s = toQuery(lookups, p[0]) as Query<Any, P>
      val e = toEventIdentifier(lookups, p[1])
      val n = toQuery(lookups, p[2]) as kotlin.Number
      val window = toQuery(lookups, p[3]) as kotlin.Number
      queries.lastN(s, e, n, window)
    },
    "sq" to { lookups: Lookups, command: String, params: List<QJson> ->
      require(params.size == 1)
      // The single argument must evaluate to a query object, so a function node is expected.
      queries.sessionQuery(toQuery(lookups, params[0]) as Query<Any, P>)
    },
    "vq" to { lookups: Lookups, command: String, params: List<QJson> ->
      require(params.size == 1)
      queries.viewQuery(toQuery(lookups, params[0]) as Query<Any, P>)
    },
    "mxw" to { lookups: Lookups, command: String, params: List<QJson> ->
      val p = addDefaults(params, 4, QJsonDefaults.id)
      require(p.size == 4)
      val e = toEventIdentifier(lookups, p[0])
      val f = toQuery(lookups, p[1]) as PropertyObjectPredicate<P>
      val s = toPropertyIdentifier(lookups, p[2])
      val m = toQuery(lookups, p[3]) as (Any?) -> Boolean
      queries.maxWhere(e, f, s, m)
    },
    "ifp" to { lookups: Lookups, command: String, params: List<QJson> ->
      require(params.size == 1)
      // The single argument must be a string literal.
      queries.firstPartyQuery(toQuery(lookups, params[0]) as String)
    },
    "itp" to { lookups: Lookups, command: String, params: List<QJson> ->
      require(params.size == 4)
      // Four literal arguments in the order string, string, boolean, string; the second-party form
      // below has the same shape.
      queries.thirdPartyQuery(
        toQuery(lookups, params[0]) as String,
        toQuery(lookups, params[1]) as String,
        toQuery(lookups, params[2]) as Boolean,
        toQuery(lookups, params[3]) as String,
      )
    },
    "isp" to { lookups: Lookups, command: String, params: List<QJson> ->
      require(params.size == 4)
      queries.secondPartyQuery(
        toQuery(lookups, params[0]) as String,
        toQuery(lookups, params[1]) as String,
        toQuery(lookups, params[2]) as Boolean,
        toQuery(lookups, params[3]) as String,
      )
    },
    "lm" to { lookups: Lookups, command: String, params: List<QJson> ->
      require(params.size == 2)
      // The second argument is a predicate over Double, such as one built by "g" or "le".
      queries.lookalikeModelQuery(
        toQuery(lookups, params[0]) as String,
        toQuery(lookups, params[1]) as Predicate<kotlin.Double>
      )
    },
    "tw" to { lookups: Lookups, command: String, params: List<QJson> ->
      val p = addDefaults(params, 3, QLong(100))
      // Only the end may be omitted, and it defaults to QLong(100), which evaluates to 100.0.
      require(p.size == 3)
      val s = toQuery(lookups, p[0]) as Query<Any, P>
      val st = toQuery(lookups, p[1]) as kotlin.Number
      val e = toQuery(lookups, p[2]) as kotlin.Number
      queries.timeWindow(s, st, e)
    },
    "acq" to { lookups: Lookups, command: String, params: List<QJson> ->
      require(params.size == 2)
      val l = toQuery(lookups, params[0]) as Query<Any, P>
      val r = toQuery(lookups, params[1]) as Query<Any, P>
      // Exactly two operands; the acqs form below takes two or more.
      queries.andQuery(l, r)
    },
    "ocq" to { lookups: Lookups, command: String, params: List<QJson> ->
      require(params.size == 2)
      val l = toQuery(lookups, params[0]) as Query<Any, P>
      val r = toQuery(lookups, params[1]) as Query<Any, P>
      queries.orQuery(l, r)
    },
    "acqs" to { lookups: Lookups, command: String, params: List<QJson> ->
      require(params.size >= 2)
      // Operands are built in order, and a failure in any one drops the whole query.
      queries.andQueries(params.map { toQuery(lookups, it) as Query<Any, P> })
    },
    "ocqs" to { lookups: Lookups, command: String, params: List<QJson> ->
      require(params.size >= 2)
      queries.orQueries(params.map { toQuery(lookups, it) as Query<Any, P> })
    },
    "scq" to { lookups: Lookups, command: String, params: List<QJson> ->
      require(params.size == 3)
      val l = toQuery(lookups, params[0]) as Query<Any, P>
      val r = toQuery(lookups, params[1]) as Query<Any, P>
      val scoreKey = toQuery(lookups, params[2]) as (kotlin.Number) -> Any
      // The third argument maps a Number to a score value and must evaluate to a function.
      queries.sumQuery(l, r, scoreKey)
    },
    "sw" to { lookups: Lookups, command: String, params: List<QJson> ->
      val p = addDefaults(params, 4, QJsonDefaults.id)
      require(p.size == 4)
      val e = toEventIdentifier(lookups, p[0])
      val f = toQuery(lookups, p[1]) as PropertyObjectPredicate<P>
      val s = toPropertyIdentifier(lookups, p[2])
      val m = toQuery(lookups, p[3]) as (kotlin.Number) -> Any
      queries.sumWhere(e, f, s, m)
    },
    "e_" to { lookups: Lookups, command: String, params: List<QJson> ->
      require(params.size == 2)
      // The comparison value is passed as the raw primitive node without evaluation, unlike g_ and
      // the other ordering commands, which evaluate it to a Number.
      predicates.propertyEqual(toPropertyIdentifier(lookups, params[0]), params[1] as QJsonPrimitive)
    },
    "fm" to { lookups: Lookups, command: String, params: List<QJson> ->
      require(params.size == 2)
      queries.mapQuery(toQuery(lookups, params[0]) as ((kotlin.Boolean) -> kotlin.Any), toQuery(lookups, params[1]) as Query<Any, P>)
    },
    "n_" to { lookups: Lookups, command: String, params: List<QJson> ->
      require(params.size == 2)
      predicates.propertyNotEqual(toPropertyIdentifier(lookups, params[0]), params[1] as QJsonPrimitive)
    },
    "g_" to { lookups: Lookups, command: String, params: List<QJson> ->
      require(params.size == 2)
      // An integer operand reaches propertyGreater as Double through toQuery.
      predicates.propertyGreater(toPropertyIdentifier(lookups, params[0]), toQuery(lookups, params[1]) as kotlin.Number)
    },
    "ge_" to { lookups: Lookups, command: String, params: List<QJson> ->
      require(params.size == 2)
      predicates.propertyGreaterEqual(toPropertyIdentifier(lookups, params[0]), toQuery(lookups, params[1]) as kotlin.Number)
    },
    "bse" to { lookups: Lookups, command: String, params: List<QJson> ->
      require(params.size == 2)
      // The right side must be an inline string; literal-table indexes are not resolved here,
      // since toQuery would widen them to Double.
      predicates.binaryStringEquals(toPropertyIdentifier(lookups, params[0]), toQuery(lookups, params[1]) as String)
    },
    "bsne" to { lookups: Lookups, command: String, params: List<QJson> ->
      require(params.size == 2)
      predicates.binaryStringNotEquals(toPropertyIdentifier(lookups, params[0]), toQuery(lookups, params[1]) as String)
    },
    "bsc" to { lookups: Lookups, command: String, params: List<QJson> ->
      require(params.size == 2)
      // toQuery turns an array of strings into a List<String>. The element type is not checked by
      // this cast.
      predicates.binaryStringArrayContains(
        toPropertyIdentifier(lookups, params[0]),
        toQuery(lookups, params[1]) as List<String>
      )
    },
    "bsnc" to { lookups: Lookups, command: String, params: List<QJson> ->
      require(params.size == 2)
      predicates.binaryStringArrayNotContains(
        toPropertyIdentifier(lookups, params[0]),
        toQuery(lookups, params[1]) as List<String>
      )
    },
    "bsc_" to { lookups: Lookups, command: String, params: List<QJson> ->
      require(params.size == 2)
      predicates.binaryStringArrayContains_(
        toPropertyIdentifier(lookups, params[0]),
        toQuery(lookups, params[1]) as List<String>
      )
    },
    "bsnc_" to { lookups: Lookups, command: String, params: List<QJson> ->
      require(params.size == 2)
      predicates.binaryStringArrayNotContains_(
        toPropertyIdentifier(lookups, params[0]),
        toQuery(lookups, params[1]) as List<String>
      )
    },
    "l_" to { lookups: Lookups, command: String, params: List<QJson> ->
      require(params.size == 2)
      predicates.propertyLess(toPropertyIdentifier(lookups, params[0]), toQuery(lookups, params[1]) as kotlin.Number)
    },
    "le_" to { lookups: Lookups, command: String, params: List<QJson> ->
      require(params.size == 2)
      predicates.propertyLessEqual(toPropertyIdentifier(lookups, params[0]), toQuery(lookups, params[1]) as kotlin.Number)
    },
    "s" to { lookups: Lookups, command: String, params: List<QJson> ->
      predicates.isSubstring(toLiteralIdentifier(lookups, params[0]))
    },
    "s_" to { lookups: Lookups, command: String, params: List<QJson> ->
      require(params.size == 2)
      // The substring goes through toLiteralIdentifier, so it may be inline or an index into
      // literalsLookup.
      predicates.propertySubString(toPropertyIdentifier(lookups, params[0]), toLiteralIdentifier(lookups, params[1]))
    },
    "pe" to { lookups: Lookups, command: String, params: List<QJson> ->
      require(params.size == 2)
      // The underscored and non-underscored variants share argument handling and differ only in
      // the Predicates method they call.
      predicates.propertyEqual_(toPropertyIdentifier(lookups, params[0]), params[1] as QJsonPrimitive)
    },
    "pn" to { lookups: Lookups, command: String, params: List<QJson> ->
      require(params.size == 2)
      predicates.propertyNotEqual_(toPropertyIdentifier(lookups, params[0]), params[1] as QJsonPrimitive)
    },
    "pg" to { lookups: Lookups, command: String, params: List<QJson> ->
      require(params.size == 2)
      predicates.propertyGreater_(toPropertyIdentifier(lookups, params[0]), toQuery(lookups, params[1]) as kotlin.Number)
    },
    "pge" to { lookups: Lookups, command: String, params: List<QJson> ->
      require(params.size == 2)
      predicates.propertyGreaterEqual_(toPropertyIdentifier(lookups, params[0]), toQuery(lookups, params[1]) as kotlin.Number)
    },
    "pl" to { lookups: Lookups, command: String, params: List<QJson> ->
      require(params.size == 2)
      predicates.propertyLess_(toPropertyIdentifier(lookups, params[0]), toQuery(lookups, params[1]) as kotlin.Number)
    },
    "ple" to { lookups: Lookups, command: String, params: List<QJson> ->
      require(params.size == 2)
      predicates.propertyLessEqual_(toPropertyIdentifier(lookups, params[0]), toQuery(lookups, params[1]) as kotlin.Number)
    },
    "ps" to { lookups: Lookups, command: String, params: List<QJson> ->
      require(params.size == 2)
      predicates.propertySubString_(toPropertyIdentifier(lookups, params[0]), toLiteralIdentifier(lookups, params[1]))
    },
    "pc" to { lookups: Lookups, command: String, params: List<QJson> ->
      require(params.size == 2)
      // The raw primitive is passed as is; pc_ below takes a literal string or index instead.
      predicates.propertyContains_(toPropertyIdentifier(lookups, params[0]), params[1] as QJsonPrimitive)
    },
    "pc_" to { lookups: Lookups, command: String, params: List<QJson> ->
      require(params.size == 2)
      predicates.propertyContainsLitRef_(toPropertyIdentifier(lookups, params[0]), toLiteralIdentifier(lookups, params[1]))
    },
    "t" to { lookups: Lookups, command: String, params: List<QJson> ->
      require(params.isEmpty())
      // Takes no arguments, so it can be written as a bare FunctionRef, which is how the "t"
      // default is used.
      predicates.always<Any?>()
    },
    "i_" to { lookups: Lookups, command: String, params: List<QJson> ->
      require(params.isEmpty())
      predicates.id<Any?>()
    },
    "g" to { lookups: Lookups, command: String, params: List<QJson> ->
      require(params.size == 1)
      // An integer literal also passes this Double cast because toQuery widens QLong.
      predicates.isGreater(toQuery(lookups, params[0]) as kotlin.Double)
    },
    "ge" to { lookups: Lookups, command: String, params: List<QJson> ->
      require(params.size == 1)
      predicates.isGreaterEqual(toQuery(lookups, params[0]) as kotlin.Double)
    },
    "l" to { lookups: Lookups, command: String, params: List<QJson> ->
      require(params.size == 1)
      predicates.isLess(toQuery(lookups, params[0]) as kotlin.Double)
    },
    "le" to { lookups: Lookups, command: String, params: List<QJson> ->
      require(params.size == 1)
      predicates.isLessEqual(toQuery(lookups, params[0]) as kotlin.Double)
    },
    "nt" to { lookups: Lookups, command: String, params: List<QJson> ->
      require(params.size == 1)
      // The operand must evaluate to a one-argument Boolean function, i.e. a nested predicate
      // node.
      predicates.not(toQuery(lookups, params[0]) as (Any?) -> Boolean)
    },
    "e" to { lookups: Lookups, command: String, params: List<QJson> ->
      predicates.isEqual(params[0] as QJsonPrimitive)
    },
    "n0" to { lookups: Lookups, command: String, params: List<QJson> ->
      require(params.isEmpty())
      // Returns a shared predicate value instead of building a new one.
      predicates.notBooleanId
    },
    "n" to { lookups: Lookups, command: String, params: List<QJson> ->
      require(params.size == 1)
      predicates.isNotEqual(params[0] as QJsonPrimitive)
    },
    "o" to { lookups: Lookups, command: String, params: List<QJson> ->
      require(params.size == 1)
      // The single argument must be an array, and each element is evaluated as a nested predicate.
      predicates.orList(toQuery(lookups, params[0]) as List<(Any?) -> Boolean>)
    },
    "a" to { lookups: Lookups, command: String, params: List<QJson> ->
      require(params.size == 1)
      predicates.andList(toQuery(lookups, params[0]) as List<(Any?) -> Boolean>)
    },
    "c" to { lookups: Lookups, command: String, params: List<QJson> ->
      require(params.size == 1)
      // Any evaluated value is accepted, including a Double from an integer literal.
      predicates.arrayContains(toQuery(lookups, params[0]) as Any)
    },
    "c_" to { lookups: Lookups, command: String, params: List<QJson> ->
      require(params.size == 2)
      predicates.arrayContains_(toPropertyIdentifier(lookups, params[0]), params[1] as QJsonPrimitive)
    },
    "cx" to { lookups: Lookups, command: String, params: List<QJson> ->
      predicates.arrayContainsLitRef(toLiteralIdentifier(lookups, params[0]))
    },
    "cl_" to { lookups: Lookups, command: String, params: List<QJson> ->
      require(params.size == 2)
      // The property may be an index or a path, and the literal an index or an inline string.
      predicates.arrayContainsLitRef_(
        toPropertyIdentifier(lookups, params[0]),
        toLiteralIdentifier(lookups, params[1])
      )
    },
    "w" to { lookups: Lookups, command: String, params: List<QJson> ->
      predicates.isEqualLitRef(toLiteralIdentifier(lookups, params[0]))
    },
    "x" to { lookups: Lookups, command: String, params: List<QJson> ->
      predicates.isNotEqualLitRef(toLiteralIdentifier(lookups, params[0]))
    },
    "y" to { lookups: Lookups, command: String, params: List<QJson> ->
      require(params.size == 2)
      // "y" calls the underscored builder and "y_" the plain one; "z" and "z_" are paired the same
      // way.
      predicates.propertyEqualLitRef_(
        toPropertyIdentifier(lookups, params[0]),
        toLiteralIdentifier(lookups, params[1])
      )
    },
    "y_" to { lookups: Lookups, command: String, params: List<QJson> ->
      require(params.size == 2)
      predicates.propertyEqualLitRef(
        toPropertyIdentifier(lookups, params[0]),
        toLiteralIdentifier(lookups, params[1])
      )
    },
    "z" to { lookups: Lookups, command: String, params: List<QJson> ->
      require(params.size == 2)
      predicates.propertyNotEqualLitRef_(
        toPropertyIdentifier(lookups, params[0]),
        toLiteralIdentifier(lookups, params[1])
      )
    },
    "z_" to { lookups: Lookups, command: String, params: List<QJson> ->
      require(params.size == 2)
      predicates.propertyNotEqualLitRef(
        toPropertyIdentifier(lookups, params[0]),
        toLiteralIdentifier(lookups, params[1])
      )
    },
    "tb" to { lookups: Lookups, command: String, params: List<QJson> ->
      require(params.size == 2)
      // Both bounds are evaluated, so integer literals arrive as Double.
      predicates.timeBetween(toQuery(lookups, params[0]) as kotlin.Number, toQuery(lookups, params[1]) as kotlin.Number)
    },
    "te" to { lookups: Lookups, command: String, params: List<QJson> ->
      require(params.size == 1)
      predicates.timeEqual(toQuery(lookups, params[0]) as kotlin.Number)
    },
    "te_" to { lookups: Lookups, command: String, params: List<QJson> ->
      require(params.size == 2)
      // The timeX_ forms add a leading property path before the same numeric operand as their
      // timeX counterparts.
      predicates.timeEqual_(toPropertyIdentifier(lookups, params[0]), toQuery(lookups, params[1]) as kotlin.Number)
    },
    "tg" to { lookups: Lookups, command: String, params: List<QJson> ->
      require(params.size == 1)
      predicates.timeGreater(toQuery(lookups, params[0]) as kotlin.Number)
    },
    "tg_" to { lookups: Lookups, command: String, params: List<QJson> ->
      require(params.size == 2)
      predicates.timeGreater_(toPropertyIdentifier(lookups, params[0]), toQuery(lookups, params[1]) as kotlin.Number)
    },
    "tge" to { lookups: Lookups, command: String, params: List<QJson> ->
      require(params.size == 1)
      predicates.timeGreaterEqual(toQuery(lookups, params[0]) as kotlin.Number)
    },
    "tge_" to { lookups: Lookups, command: String, params: List<QJson> ->
      require(params.size == 2)
      predicates.timeGreaterEqual_(toPropertyIdentifier(lookups, params[0]), toQuery(lookups, params[1]) as kotlin.Number)
    },
    "tl" to { lookups: Lookups, command: String, params: List<QJson> ->
      require(params.size == 1)
      predicates.timeLess(toQuery(lookups, params[0]) as kotlin.Number)
    },
    "tl_" to { lookups: Lookups, command: String, params: List<QJson> ->
      require(params.size == 2)
      predicates.timeLess_(toPropertyIdentifier(lookups, params[0]), toQuery(lookups, params[1]) as kotlin.Number)
    },
    "tle" to { lookups: Lookups, command: String, params: List<QJson> ->
      require(params.size == 1)
      predicates.timeLessEqual(toQuery(lookups, params[0]) as kotlin.Number)
    },
    "tle_" to { lookups: Lookups, command: String, params: List<QJson> ->
      require(params.size == 2)
      predicates.timeLessEqual_(toPropertyIdentifier(lookups, params[0]), toQuery(lookups, params[1]) as kotlin.Number)
    },
    "tn" to { lookups: Lookups, command: String, params: List<QJson> ->
      require(params.size == 1)
      predicates.timeNotEqual(toQuery(lookups, params[0]) as kotlin.Number)
    },
    "tn_" to { lookups: Lookups, command: String, params: List<QJson> ->
      require(params.size == 2)
      predicates.timeNotEqual_(toPropertyIdentifier(lookups, params[0]), toQuery(lookups, params[1]) as kotlin.Number)
    },
    "ref" to { lookups: Lookups, command: String, params: List<QJson> ->
      require(params.size == 1)
      // Resolves the shared subexpression through the per-parse cache, so repeated refs to one
      // index share one object.
      val se = toSubexpressionIdentifier(lookups, params[0])
      predicates.ref(se)
    },
    "dscq" to { lookups: Lookups, command: String, params: List<QJson> ->
      require(params.size == 4)
      // Four required arguments; the last is evaluated and must be numeric.
      val e = toEventIdentifier(lookups, params[0])
      val f = toQuery(lookups, params[1]) as PropertyObjectPredicate<P>
      val s = toQuery(lookups, params[2]) as (kotlin.Number) -> Any
      val i = toQuery(lookups, params[3]) as kotlin.Number
      queries.distinctSessionCountQuery(e, f, s, i)
    },
  )

  /**
   * An unknown command throws IllegalArgumentException, so only the enclosing query is dropped.
   */
  private fun parseCommandWithParams(lookups: Lookups, cmd: String, params: List<QJson>): Any =
    commandToFunction[cmd]?.invoke(lookups, cmd, params)
      ?: throw IllegalArgumentException("Not implemented command \"${cmd}\"")

  /**
   * Pads params up to expectedSize with the last defaults. If params already exceed expectedSize,
   * the count is negative and takeLast throws IllegalArgumentException.
   */
  private fun addDefaults(list: List<QJson>, expectedSize: Int, vararg defaults: QJson): List<QJson> =
    buildList {
      // The size used below is the list's size after this call, i.e. the number of given params.
      addAll(list)

      // Missing trailing arguments are taken from the end of the defaults
      addAll(
        defaults.takeLast(
          expectedSize - size
        )
      )
    }

  /**
   * Builds one predicate per array element by applying the command named in params[0] to that
   * element alone. Example: ["g", prop, [1, 5]] gives [isGreater(1.0), isGreater(5.0)], which func
   * combines over the property at params[1].
   */
  private fun higherOrderPredicate(
    lookups: Lookups,
    params: List<QJson>,
    func: (PropertyIdentifier, List<Predicate<P>>) -> PropertyObjectPredicate<P>
  ): PropertyObjectPredicate<P> {
    require(params.size == 3)
    // The first param must be a bare FunctionRef; any other node fails with ClassCastException.
    val command = (params[0] as FunctionRef).command
    val predicateList =
      (params[2] as QArray).value.map { parseCommandWithParams(lookups, command, listOf(it)) } as List<Predicate<P>>
    return func(
      toPropertyIdentifier(lookups, params[1]),
      predicateList
    )
  }

  /**
   * unparsed holds the raw subexpression nodes by index, and parsed is the cache that
   * toSubexpressionIdentifier fills.
   */
  public data class SubexpressionsLookup(
    public val unparsed: List<QJson>,
    public val parsed: MutableMap<kotlin.Int, Any>
  )

  /**
   * Returns one external query per definition entry that builds without an
   * IllegalArgumentException, keyed by the entry's name.
   */
  public fun parse(queries: QueryDefinitions): Map<String, ExternalQuery<P>> {
    val literalsLookup = queries.literalsLookup
    val eventsLookup = queries.eventsLookup
    val propertiesLookup = queries.propertiesLookup
    /**
     * Optional tables default to empty, so any index into them throws IndexOutOfBoundsException.
     */
    val ahoCorasickLookup = queries.ahoCorasickLookup ?: listOf()
    /**
     * A fresh cache on each call, so built subexpressions are never shared between two parse
     * calls.
     */
    val subexpressionsLookup =
      queries.subexpressionsLookup?.let { lookup ->
        SubexpressionsLookup(lookup, mutableMapOf())
      }
        ?: SubexpressionsLookup(listOf(), mutableMapOf())
    val lookups =
      Lookups(
        literalsLookup,
        eventsLookup,
        propertiesLookup,
        ahoCorasickLookup,
        subexpressionsLookup,
      )

    // Queries that fail to parse are left out of the result
    val rawMap =
      queries
        .queries
        .mapNotNull {
          (try {
            // Each top-level value must evaluate to a Query; this generic cast is unchecked.
            toQuery(lookups, it.value) as Query<Any, P>
          } catch (e: IllegalArgumentException) {
            // Only IllegalArgumentException is swallowed. Other exceptions, such as
            // ClassCastException or IndexOutOfBoundsException, propagate out of parse.
            null
          })?.let { queryable: Query<Any, P> -> it.key to this.queries.makeQuery(queryable) }
        }
        .toMap()
    /**
     * Duplicate keys cannot occur here, since the entries come from a map.
     */
    return rawMap
  }
}
