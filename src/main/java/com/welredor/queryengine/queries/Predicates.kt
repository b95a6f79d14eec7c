/*
 * Builds predicate closures over values of the generic type P, plus closures that aggregate
 * numbers or count elements in arrays. The PropertyType given to the constructor supplies every
 * conversion, path lookup and array access. Each factory returns a lambda that the caller applies
 * later. Methods without a trailing underscore resolve paths through getProperty, which accepts
 * any P. Methods ending in an underscore take a PropertyObject and call its getProperty_. A
 * missing value or one that cannot be converted usually makes the closure return false, but the
 * QNull, not-equal and underscore time variants handle missing values differently, as noted at
 * each.
 */
package com.welredor.queryengine.queries

import com.welredor.queryengine.PropertyObject
import com.welredor.queryengine.PropertyType
import com.welredor.queryengine.interpreter.QJson.QJsonPrimitive
import com.welredor.queryengine.interpreter.QJson.QJsonPrimitive.QBoolean
import com.welredor.queryengine.interpreter.QJson.QJsonPrimitive.QDouble
import com.welredor.queryengine.interpreter.QJson.QJsonPrimitive.QLong
import com.welredor.queryengine.interpreter.QJson.QJsonPrimitive.QNull
import com.welredor.queryengine.interpreter.QJson.QJsonPrimitive.QString
import io.ktor.util.encodeBase64
import io.ktor.util.sha1

/**
 * The only mutable state in the class is none: closures capture their factory arguments and this
 * instance, and the list and set values they build are created once per factory call, not once per
 * evaluation.
 */
class Predicates<P>(private val prop: PropertyType<P>) {

  /**
   * The fixed path read by eventTime, so the time predicates without a path argument always look
   * at the "time" property.
   */
  private val timePath = listOf("time")

  /**
   * Number values are widened directly without asking prop, so an Int 3 becomes 3.0. Null stays
   * null, and every other value goes to prop.asNumber.
   */
  internal fun asNumber(p: P?): Double? = when (p) {
    is Number -> p.toDouble()
    null -> null
    else -> prop.asNumber(p)
  }

  /**
   * Null returns before prop is called, so prop.asString, asTime and asBoolean never receive null.
   */
  internal fun asString(p: P?): String? = p?.let(prop::asString)

  private fun asTime(p: P?): Long? = p?.let(prop::asTime)

  internal fun asBoolean(p: P?): Boolean? = p?.let(prop::asBoolean)

  /**
   * A value that is already a PropertyObject is cast unchecked to PropertyObject<P>. Anything
   * else, including null, is passed to prop.asPropertyObject.
   */
  private fun asPropertyObject(p: P?): PropertyObject<P>? = when (p) {
    is PropertyObject<*> -> @Suppress("UNCHECKED_CAST") (p as PropertyObject<P>)
    else -> prop.asPropertyObject(p)
  }

  /**
   * A PropertyObject resolves the path itself and null yields null. Other values go to
   * prop.getProperty.
   */
  private fun getProperty(p: P?, path: List<String>): P? = when (p) {
    is PropertyObject<*> -> @Suppress("UNCHECKED_CAST") (p as PropertyObject<P>).getProperty(path)
    null -> null
    else -> prop.getProperty(p, path)
  }

  /**
   * Returns false when p is not an array, that is, when arrayLength is null. An empty array calls
   * f once with null, so a predicate that accepts null is true on []. For example,
   * propertyContains_ with QNull on [] is true.
   */
  internal fun arrayExists(p: P?, f: (P?) -> Boolean): Boolean = prop.arrayLength(p)?.let { len ->
    if (len == 0) f(null) else {
      (0 until len).any { x -> f(prop.arrayIndex(p, x)) }
    }
  } ?: false

  /**
   * Null elements are dropped by mapNotNull before f sees them, unlike arrayExists. The inner
   * lambda's x is the element and shadows the index x. The result is null when p is not an array.
   */
  internal fun arrayFilter(p: P?, f: (P?) -> Boolean): List<P?>? = prop.arrayLength(p)?.let { len ->
    (0 until len).mapNotNull { x -> (prop.arrayIndex(p, x))?.takeIf { x -> f(x) } }
  }

  fun <T> id(): (T) -> T = { it }

  fun <T> always(): (T) -> Boolean = { true }

  /**
   * With shortCircuit true the loop stops at the first true predicate, and an empty list gives
   * false.
   */
  fun <T> orList(fs: List<(T) -> Boolean>): (T) -> Boolean = boolLoop(fs, true)

  /**
   * With shortCircuit false the loop stops at the first false predicate, and an empty list gives
   * true.
   */
  fun <T> andList(fs: List<(T) -> Boolean>): (T) -> Boolean = boolLoop(fs, false)

  fun <T> not(f: (T) -> Boolean): (T) -> Boolean = { !f(it) }

  val notBooleanId: (Boolean) -> Boolean = { !it }

  /**
   * QLong is compared through asNumber as a Double, against the Long as a Double. A missing
   * value matches only QNull.
   */
  fun isEqual(n: QJsonPrimitive): (P?) -> Boolean = { o ->
    when (n) {
      is QString -> asString(o) == n.value
      is QDouble -> asNumber(o) == n.value
      is QLong -> asNumber(o)?.equals(n.value.toDouble()) == true
      is QBoolean -> asBoolean(o) == n.value
      is QNull -> o == null
    }
  }

  /**
   * Because this negates isEqual, a missing value matches every constant except QNull. isEqual(n)
   * is rebuilt on each evaluation.
   */
  fun isNotEqual(n: QJsonPrimitive): (P?) -> Boolean = { o -> !isEqual(n)(o) }

  /**
   * A value that does not convert to a number is false here and in the other three comparisons. So
   * isGreater and isLessEqual can both be false for the same value.
   */
  fun isGreater(n: Double): (P?) -> Boolean = { o ->
    asNumber(o)?.let { m -> m > n } ?: false
  }

  fun isGreaterEqual(n: Double): (P?) -> Boolean = { o ->
    asNumber(o)?.let { m -> m >= n } ?: false
  }

  fun isLess(n: Double): (P?) -> Boolean = { o ->
    asNumber(o)?.let { m -> m < n } ?: false
  }

  fun isLessEqual(n: Double): (P?) -> Boolean = { o ->
    asNumber(o)?.let { m -> m <= n } ?: false
  }

  /**
   * When o is null it is compared with the non-null String r, so a null input never matches.
   */
  fun isEqualLitRef(r: String): (P?) -> Boolean = { o ->
    if (o != null) {
      asString(o).let { m -> m != null && m == r }
    } else o == r
  }

  /**
   * A null input, or a value prop cannot turn into a string, counts as not equal and yields true.
   */
  fun isNotEqualLitRef(r: String): (P?) -> Boolean = { o ->
    if (o != null) {
      asString(o).let { m -> m == null || m != r }
    } else o != r
  }

  /**
   * A null obj passes null to each predicate instead of short-circuiting. An empty predicate list
   * yields true.
   */
  fun allPredicates(propertyPath: List<String>, predicates: List<(P?) -> Boolean>): (PropertyObject<P>?) -> Boolean = { obj ->
    val p = obj?.getProperty_(propertyPath)
    predicates.all { it(p) }
  }

  /**
   * An empty predicate list yields false, and a null obj passes null to each predicate.
   */
  fun anyPredicate(propertyPath: List<String>, predicates: List<(P?) -> Boolean>): (PropertyObject<P>?) -> Boolean = { obj ->
    val p = obj?.getProperty_(propertyPath)
    predicates.any { it(p) }
  }

  /**
   * The path is resolved first through getProperty. A null o or a missing property therefore
   * matches QNull and fails every other constant.
   */
  fun propertyEqual(propertyPath: List<String>, n: QJsonPrimitive): (P?) -> Boolean = { o ->
    getProperty(o, propertyPath).let { m ->
      when (n) {
        is QString -> asString(m) == n.value
        is QDouble -> asNumber(m) == n.value
        is QLong -> asNumber(m)?.equals(n.value.toDouble()) == true
        is QBoolean -> asBoolean(m)?.equals(n.value) == true
        is QNull -> m == null
        else -> throw IllegalArgumentException("invalid property type when comparing properties [$n]")
      }
    }
  }

  /**
   * A missing property is true for every constant other than QNull.
   */
  fun propertyNotEqual(propertyPath: List<String>, n: QJsonPrimitive): (P?) -> Boolean {
    return not(propertyEqual(propertyPath, n))
  }

  /**
   * A missing property returns false before block runs, so blocks never receive null.
   */
  private fun evaluatePropertyPredicate(propertyPath: List<String>, block: (P?) -> Boolean): (P?) -> Boolean =
    { o ->
      getProperty(o, propertyPath).let { m -> m != null && block(m) }
    }

  private fun evaluatePropertyNumberPredicate(
      propertyPath: List<String>,
      n: Number,
      block: (Double, Double) -> Boolean
  ): (P?) -> Boolean =
      { o ->
      getProperty(o, propertyPath).let { m ->
        when (m) {
          null -> false
          else -> asNumber(m)?.let { block(it, n.toDouble()) } ?: false
        }
      }
    }

  fun propertyGreater(propertyPath: List<String>, n: Number): (P?) -> Boolean = evaluatePropertyNumberPredicate(propertyPath, n, { x, y -> x > y })

  fun propertyGreaterEqual(propertyPath: List<String>, n: Number): (P?) -> Boolean = evaluatePropertyNumberPredicate(propertyPath, n, { x, y -> x >= y })

  fun propertyLess(propertyPath: List<String>, n: Number): (P?) -> Boolean = evaluatePropertyNumberPredicate(propertyPath, n, { x, y -> x < y })

  fun propertyLessEqual(propertyPath: List<String>, n: Number): (P?) -> Boolean = evaluatePropertyNumberPredicate(propertyPath, n, { x, y -> x <= y })

  /**
   * Matching is case-sensitive. An empty sub matches any present property that converts to a
   * string.
   */
  fun propertySubString(propertyPath: List<String>, sub: String): (P?) -> Boolean = evaluatePropertyPredicate(propertyPath, { o -> asString(o)?.contains(sub) == true })

  fun propertyEqualLitRef(propertyPath: List<String>, r: String): (P?) -> Boolean = evaluatePropertyPredicate(propertyPath) {
    asString(it).let { m -> m != null && m == r }
  }

  /**
   * A missing property is false because evaluatePropertyPredicate checks it first. A present value
   * that prop cannot turn into a string gives null, which is not equal to r, so it yields true.
   * Compare propertyNotEqualLitRef_, where a missing property is true.
   */
  fun propertyNotEqualLitRef(propertyPath: List<String>, r: String): (P?) -> Boolean =
    evaluatePropertyPredicate(propertyPath) { asString(it) != r }

  /**
   * Same rules as propertyEqual, but the lookup is getProperty_ on a PropertyObject. A null obj
   * behaves like a missing property, so it matches only QNull.
   */
  fun propertyEqual_(propertyPath: List<String>, n: QJsonPrimitive): (PropertyObject<P>?) -> Boolean = { obj ->
    obj?.getProperty_(propertyPath).let { m ->
      when (n) {
        is QString -> asString(m) == n.value
        is QDouble -> asNumber(m) == n.value
        is QLong -> asNumber(m)?.equals(n.value.toDouble()) == true
        is QBoolean -> asBoolean(m) == n.value
        is QNull -> m == null
      }
    }
  }

  fun propertyNotEqual_(propertyPath: List<String>, n: QJsonPrimitive): (PropertyObject<P>?) -> Boolean {
    return not(propertyEqual_(propertyPath, n))
  }

  /**
   * The chain returns false when obj is null, the path is missing, or the value is non-numeric.
   * The greater and less-equal variants are therefore not negations of each other.
   */
  private fun evaluatePropertyNumberPredicate_(
      propertyPath: List<String>,
      n: Number,
      block: (Double, Double) -> Boolean
  ): (PropertyObject<P>?) -> Boolean = { obj ->
    obj?.getProperty_(propertyPath)?.let { m -> asNumber(m) }?.let { block(it, n.toDouble()) } ?: false
  }

  fun propertyGreater_(propertyPath: List<String>, n: Number): (PropertyObject<P>?) -> Boolean =
    evaluatePropertyNumberPredicate_(propertyPath, n, { x, y -> x > y })

  fun propertyGreaterEqual_(propertyPath: List<String>, n: Number): (PropertyObject<P>?) -> Boolean =
    evaluatePropertyNumberPredicate_(propertyPath, n, { x, y -> x >= y })

  fun propertyLess_(propertyPath: List<String>, n: Number): (PropertyObject<P>?) -> Boolean =
    evaluatePropertyNumberPredicate_(propertyPath, n, { x, y -> x < y })

  fun propertyLessEqual_(propertyPath: List<String>, n: Number): (PropertyObject<P>?) -> Boolean =
    evaluatePropertyNumberPredicate_(propertyPath, n, { x, y -> x <= y })

  fun propertySubString_(propertyPath: List<String>, sub: String): (PropertyObject<P>?) -> Boolean = { obj ->
    asString(obj?.getProperty_(propertyPath))?.contains(sub) == true
  }

  /**
   * A null obj or a missing property gives asString(null), which is null and never equals r, so
   * the result is false.
   */
  fun propertyEqualLitRef_(propertyPath: List<String>, r: String): (PropertyObject<P>?) -> Boolean = { obj ->
    obj?.getProperty_(propertyPath).let { p ->
      asString(p) == r
    }
  }

  /**
   * A null obj or a missing property yields true, unlike propertyNotEqualLitRef.
   */
  fun propertyNotEqualLitRef_(propertyPath: List<String>, r: String): (PropertyObject<P>?) -> Boolean = { obj ->
    obj?.getProperty_(propertyPath).let { p -> asString(p) != r }
  }

  fun propertyContains_(propertyPath: List<String>, n: QJsonPrimitive): (PropertyObject<P>?) -> Boolean {
    // The comparison is chosen once per factory call, not per object. The QNull branch matches
    // null elements and, through arrayExists, an empty array.
    val compare: (P?) -> Boolean = when (n) {
      is QString -> { o -> asString(o) == n.value }
      is QDouble -> { o -> asNumber(o) == n.value }
      is QLong -> { o -> asNumber(o)?.equals(n.value.toDouble()) == true }
      is QBoolean -> { o -> asBoolean(o) == n.value }
      is QNull -> { o -> o == null }
    }
    // A missing property is false, and so is a property that is not an array, because arrayExists
    // returns false then.
    return { obj ->
      obj?.getProperty_(propertyPath).let { p -> p != null && arrayExists(p, compare) }
    }
  }

  fun propertyContainsLitRef_(propertyPath: List<String>, literal: String): (PropertyObject<P>?) -> Boolean = { obj ->
    obj?.getProperty_(propertyPath).let { p ->
      p != null && arrayExists(p, { o -> asString(o) == literal })
    }
  }

  fun isSubstring(sub: String): (P?) -> Boolean = { o -> asString(o)?.contains(sub) == true }

  /**
   * The type of t is checked when the closure is built. A t that is not a String, Number or
   * Boolean, including null, throws IllegalArgumentException immediately. Numbers compare as
   * Double, so arrayContains(2) matches an element 2.0.
   */
  fun <T> arrayContains(t: T): (P?) -> Boolean {
    val compare: (P?) -> Boolean = when (t) {
      is String -> { o -> asString(o) == t }
      is Number -> { o -> asNumber(o) == t.toDouble() }
      is Boolean -> { o -> asBoolean(o) == t }
      else -> throw IllegalArgumentException("invalid property type $t")
    }
    // On an empty array arrayExists passes null to compare, which converts to null and never
    // equals t, so [] is false.
    return { o -> o != null && arrayExists(o, compare) }
  }

  /**
   * Unlike propertyContains_, QNull is rejected with IllegalArgumentException when the closure is
   * built, not when it runs.
   */
  fun arrayContains_(propertyPath: List<String>, n: QJsonPrimitive): (P?) -> Boolean {
    val compare: (P?) -> Boolean = when (n) {
      is QString -> { o -> asString(o) == n.value }
      is QDouble -> { o -> asNumber(o) == n.value }
      is QLong -> { o -> asNumber(o)?.equals(n.value.toDouble()) == true }
      is QBoolean -> { o -> asBoolean(o) == n.value }
      is QNull -> throw IllegalArgumentException("invalid property type when comparing properties [$n]")
    }
    return { o ->
      getProperty(o, propertyPath).let { p ->
        p != null && arrayExists(p, compare)
      }
    }
  }

  fun arrayContainsLitRef_(propertyPath: List<String>, literal: String): (P?) -> Boolean = { o ->
    getProperty(o, propertyPath).let { p ->
      p != null && arrayExists(p, { x -> asString(x) == literal })
    }
  }

  fun arrayContainsLitRef(value: String): (P?) -> Boolean = { o ->
    o != null && arrayExists(o, { x -> asString(x) == value })
  }

  /**
   * Elements that are null, or that asPropertyObject cannot convert, are dropped before f runs, so
   * f never receives null. The result is null when p is not an array.
   */
  internal fun arrayObjectFilter(p: P?, f: (PropertyObject<P>?) -> Boolean): List<PropertyObject<P>>? {
    return prop.arrayLength(p)?.let { len ->
      (0 until len).mapNotNull { x ->
        (prop.arrayIndex(p, x))?.let { x ->
          asPropertyObject(x)
        }?.takeIf(f)
      }
    }
  }

  // Folds the numbers at path q of the filtered objects in the array at path p with r, starting from i
  private fun <V> arrayFunction(
    p: List<String>,
    q: List<String>,
    k: (Double) -> V,
    f: (PropertyObject<P>?) -> Boolean,
    r: (Double, Double) -> Double,
    i: Double
  ): (PropertyObject<P>?) -> V = { obj ->
    val items = obj?.getProperty_(p)?.let { arrayObjectFilter(it, f) }.orEmpty()
    k(items.fold(i) { acc, item -> asNumber(item.getProperty_(q))?.let { r(acc, it) } ?: acc })
  }

  /**
   * An absent array, or one with every item filtered out, passes 0.0 to k. Items whose q value is
   * not numeric leave the sum unchanged, so values 2, "x", 3 sum to 5.0.
   */
  fun <V> arraySum(p: List<String>, q: List<String>, k: (Double) -> V, f: (PropertyObject<P>?) -> Boolean = always()): (PropertyObject<P>?) -> V = arrayFunction(p, q, k, f, { x, y -> x + y }, 0.0)

  /**
   * An empty selection passes 1.0 to k.
   */
  fun <V> arrayProduct(p: List<String>, q: List<String>, k: (Double) -> V, f: (PropertyObject<P>?) -> Boolean = always()): (PropertyObject<P>?) -> V = arrayFunction(p, q, k, f, { x, y -> x * y }, 1.0)

  /**
   * An empty selection passes positive infinity to k, and arrayMax passes negative infinity, so k
   * sees infinities rather than null.
   */
  fun <V> arrayMin(p: List<String>, q: List<String>, k: (Double) -> V, f: (PropertyObject<P>?) -> Boolean = always()): (PropertyObject<P>?) -> V = arrayFunction(p, q, k, f, { x, y -> minOf(x, y) }, Double.POSITIVE_INFINITY)

  fun <V> arrayMax(p: List<String>, q: List<String>, k: (Double) -> V, f: (PropertyObject<P>?) -> Boolean = always()): (PropertyObject<P>?) -> V = arrayFunction(p, q, k, f, { x, y -> maxOf(x, y) }, Double.NEGATIVE_INFINITY)

  /**
   * Non-numeric values are dropped before averaging, so they do not count in the divisor: [2,
   * missing, 4] gives 3.0. An empty list's average() is NaN, which is passed to k.
   */
  fun <V> arrayMean(p: List<String>, q: List<String>, k: (Double) -> V, f: (PropertyObject<P>?) -> Boolean = always()): (PropertyObject<P>?) -> V = { obj ->
    val items = obj?.getProperty_(p)?.let { arrayObjectFilter(it, f) }.orEmpty()
    k(items.mapNotNull { item -> asNumber(item.getProperty_(q)) }.average())
  }

  /**
   * The argument order is swapped: f goes in as boolLoopFiltered's pred and c as its filt. The
   * result is true when some non-null element passes both f and c. An empty array, a non-array or
   * a missing property gives false.
   */
  fun arrayUnion(p: List<String>, c: (P?) -> Boolean, f: (P?) -> Boolean = always()): (P?) -> Boolean = { o ->
    getProperty(o, p).let { m ->
      m != null && boolLoopFiltered(m, c, f, true)
    }
  }

  /**
   * The result is false as soon as an element passes f but fails c. Elements failing f are
   * ignored, so an empty array, or one where no element passes f, is true. A non-array still gives
   * false.
   */
  fun arrayIntersection(p: List<String>, c: (P?) -> Boolean, f: (P?) -> Boolean = always()): (P?) -> Boolean = { o ->
    getProperty(o, p).let { m ->
      m != null && boolLoopFiltered(m, c, f, false)
    }
  }

  /**
   * A missing or non-array property counts as 0. Null elements are not counted because arrayFilter
   * drops them, so [1, null, 3] with always() gives 2.
   */
  fun <U> arrayLength(p: List<String>, k: (Int) -> U, f: (P?) -> Boolean = always()): (PropertyObject<P>?) -> U = { obj ->
    k(obj?.getProperty_(p)?.let { arrayFilter(it, f)?.size } ?: 0)
  }

  // Returns shortCircuit as soon as a predicate yields it, otherwise its negation
  private fun <T> boolLoop(fs: List<(T) -> Boolean>, shortCircuit: Boolean): (T) -> Boolean {
    fun run(o: T): Boolean {
      for (f in fs) {
        if (f(o) == shortCircuit) return shortCircuit
      }
      // This is reached only when no predicate returned shortCircuit, including when fs is empty.
      return !shortCircuit
    }
    return { o -> run(o) }
  }

  /**
   * Here pred picks which elements are considered and filt is the condition that is tested. A
   * non-array returns false whatever shortCircuit is.
   */
  private fun boolLoopFiltered(p: P?, filt: (P?) -> Boolean, pred: (P?) -> Boolean, shortCircuit: Boolean): Boolean {
    val len = prop.arrayLength(p) ?: return false
    for (i in 0 until len) {
      val x = prop.arrayIndex(p, i)
      if (x != null && pred(x) && filt(x) == shortCircuit) return shortCircuit
    }
    return !shortCircuit
  }

  /**
   * Both ends are inclusive. When a is greater than b, no x passes.
   */
  private fun <A : Comparable<A>> isBetween(a: A, b: A): (A) -> Boolean = { x -> x >= a && x <= b }

  private fun eventTime(po: P?): Long? = getProperty(po, timePath).let(::asTime)

  private fun eventTime_(ps: List<String>, po: P?): Long? = getProperty(po, ps).let(::asTime)

  /**
   * Bounds are truncated by toLong, so 10.9 becomes 10. An event without a time that asTime can
   * read is false.
   */
  fun timeBetween(a: Number, b: Number): (P?) -> Boolean = { o ->
    eventTime(o)?.let(isBetween(a.toLong(), b.toLong())) ?: false
  }

  fun timeEqual(a: Number): (P?) -> Boolean = { o ->
    eventTime(o)?.let { m -> m.equals(a.toLong()) } ?: false
  }

  /**
   * A missing time is false here too, unlike isNotEqual, where a missing value is true.
   */
  fun timeNotEqual(a: Number): (P?) -> Boolean = { o ->
    eventTime(o)?.let { m -> !m.equals(a.toLong()) } ?: false
  }

  fun timeGreater(a: Number): (P?) -> Boolean = { o ->
    eventTime(o)?.let { m -> m > a.toLong() } ?: false
  }

  fun timeGreaterEqual(a: Number): (P?) -> Boolean = { o ->
    eventTime(o)?.let { m -> m >= a.toLong() } ?: false
  }

  fun timeLess(a: Number): (P?) -> Boolean = { o ->
    eventTime(o)?.let { m -> m < a.toLong() } ?: false
  }

  fun timeLessEqual(a: Number): (P?) -> Boolean = { o ->
    eventTime(o)?.let { m -> m <= a.toLong() } ?: false
  }

  /**
   * Unlike the ordering variants below, equality and inequality are both false when the time at ps
   * is missing.
   */
  fun timeEqual_(ps: List<String>, a: Number): (P?) -> Boolean = { o ->
    eventTime_(ps, o)?.let { m -> m.equals(a.toLong()) } ?: false
  }

  fun timeNotEqual_(ps: List<String>, a: Number): (P?) -> Boolean = { o ->
    eventTime_(ps, o)?.let { m -> !m.equals(a.toLong()) } ?: false
  }

  /**
   * When the time is missing, the result depends only on the bound's sign. This is the same as
   * comparing a time of 0, so timeLess_(ps, 5) is true for an object without that property.
   */
  fun timeGreater_(ps: List<String>, a: Number): (P?) -> Boolean = { o ->
    eventTime_(ps, o)?.let { m -> m > a.toLong() } ?: a.toLong().let { z -> z < 0 }
  }

  fun timeGreaterEqual_(ps: List<String>, a: Number): (P?) -> Boolean = { o ->
    eventTime_(ps, o)?.let { m -> m >= a.toLong() } ?: a.toLong().let { z -> z <= 0 }
  }

  fun timeLess_(ps: List<String>, a: Number): (P?) -> Boolean = { o ->
    eventTime_(ps, o)?.let { m -> m < a.toLong() } ?: a.toLong().let { z -> z > 0 }
  }

  fun timeLessEqual_(ps: List<String>, a: Number): (P?) -> Boolean = { o ->
    eventTime_(ps, o)?.let { m -> m <= a.toLong() } ?: a.toLong().let { z -> z >= 0 }
  }

  /**
   * This is Aho-Corasick matching. State 0 is the root, sources[s] lists the characters with
   * transitions out of s, targets[s][k] is the state reached by the k-th of them, suArray holds
   * suffix links, and teArray marks terminal states.
   */
  fun ahoCorasickSearch(fsm: FSMIdentifier, str: String): Boolean {
    val sources = fsm.sources
    val targets = fsm.targets
    val suFuncs = fsm.suArray
    val terminators = fsm.teArray
    var current = 0
    // This returns before sources[0] is read. With no states at all, every string matches.
    if (sources.isEmpty()) return true
    // The input is lowercased, so an upper-case character in sources can never match.
    val s = str.lowercase()
    for (i in s.indices) {
      val c = s[i]
      var charIndex = sources[current].indexOf(c)
      while (current > 0 && charIndex == -1) {
        // when current state does not have a transition for character c then we
        // should fall back to suffix state
        current = suFuncs[current]
        charIndex = sources[current].indexOf(c)
      }
      // The loop above exits with charIndex -1 only at the root, so the character is skipped and
      // matching restarts from state 0.
      if (charIndex == -1) continue
      else {
        current = targets[current][charIndex]
        // The search returns on the first terminal state it enters, without reading the rest of
        // the string.
        if (terminators[current]) return true
      }
    }
    return false
  }

  /**
   * A missing property, or one that does not convert to a string, is false.
   */
  fun propertyAhoCorasickSearch(ps: List<String>, fsm: FSMIdentifier): (P?) -> Boolean =
      { o ->
      getProperty(o, ps).let { m ->
        m?.let { asString(m)?.let { ahoCorasickSearch(fsm, it) } } ?: false
      }
    }

  fun propertyAhoCorasickSearch_(ps: List<String>, fsm: FSMIdentifier): (PropertyObject<P>?) -> Boolean = { obj ->
    obj?.getProperty_(ps)?.let { p -> asString(p)?.let { ahoCorasickSearch(fsm, it) } } ?: false
  }

  /**
   * Because of erasure, the cast checks only that expr is a one-argument function. A mismatched
   * argument or result type surfaces as a ClassCastException when the closure is called.
   */
  fun ref(cse: SubexpressionIdentifier): (P?) -> Boolean {
    @Suppress("UNCHECKED_CAST")
    return cse.expr as (P?) -> Boolean
  }

  // First 8 characters of the Base64-encoded SHA-1 of the UTF-8 bytes
  fun hash(s: String): String {
    // SHA-1 gives 20 bytes, which Base64 turns into 28 characters, so taking the first 8 never
    // runs out of range. The h and hs arguments below must be in this same 8-character form to
    // ever match.
    return sha1(s.toByteArray()).encodeBase64().substring(0, 8)
  }

  /**
   * A null o, a missing property or a non-string value is false. The same is true in
   * binaryStringNotEquals, which is therefore not the negation of this closure.
   */
  fun binaryStringEquals(ps: List<String>, h: String): (P?) -> Boolean = { o ->
    o?.let { getProperty(o, ps)?.let { p -> asString(p)?.let { s -> hash(s) == h } } } ?: false
  }

  fun binaryStringNotEquals(ps: List<String>, h: String): (P?) -> Boolean = { o ->
    o?.let { getProperty(o, ps)?.let { p -> asString(p)?.let { s -> hash(s) != h } } } ?: false
  }

  /**
   * hs holds hashes, not raw strings, and s is hashed again on every call.
   */
  internal fun binaryStringArrayContainsRaw(s: String, hs: Set<String>): Boolean = hs.contains(hash(s))

  fun binaryStringArrayContains(ps: List<String>, hs: List<String>): (P?) -> Boolean {
    // The list is converted to a set once, when the closure is built, so each evaluation is a
    // single set lookup.
    val hsSet = hs.toSet()
    return { o ->
      o?.let {
        getProperty(o, ps)?.let { p -> asString(p)?.let { s -> binaryStringArrayContainsRaw(s, hsSet) } }
      } ?: false
    }
  }

  fun binaryStringArrayContains_(ps: List<String>, hs: List<String>): (PropertyObject<P>?) -> Boolean {
    val hsSet = hs.toSet()
    return { o ->
      val p = o?.getProperty_(ps)
      val s = p?.let(::asString)
      // A null obj, a missing property or a non-string value gives false.
      o != null && s != null && binaryStringArrayContainsRaw(s, hsSet)
    }
  }

  /**
   * A missing property or a non-string value is false, so this is not the negation of
   * binaryStringArrayContains.
   */
  fun binaryStringArrayNotContains(ps: List<String>, hs: List<String>): (P?) -> Boolean {
    val hsSet = hs.toSet()
    return { o ->
      o?.let {
        getProperty(o, ps)?.let { p ->
          asString(p)?.let { s -> !binaryStringArrayContainsRaw(s, hsSet) }
        }
      } ?: false
    }
  }

  fun binaryStringArrayNotContains_(ps: List<String>, hs: List<String>): (PropertyObject<P>?) -> Boolean {
    val hsSet = hs.toSet()
    return { o ->
      val p = o?.getProperty_(ps)
      val s = p?.let(::asString)
      // A null obj or a value that is not a string yields false even though it is in no set.
      o != null && s != null && !binaryStringArrayContainsRaw(s, hsSet)
    }
  }

  /**
   * True when some element of the array at path p satisfies one of the predicates.
   */
  fun arraySelect(p: List<String>, predicates: List<(P?) -> Boolean>): (PropertyObject<P>?) -> Boolean = { obj ->
    obj?.getProperty_(p)?.let { arr -> arrayExists(arr) { x -> x != null && predicates.any { it(x) } } } ?: false
  }

  /**
   * True when each of the predicates is satisfied by some element of the array at path p.
   */
  fun arrayOver(p: List<String>, predicates: List<(P?) -> Boolean>): (PropertyObject<P>?) -> Boolean = { obj ->
    obj?.getProperty_(p)?.let { arr -> predicates.all { pred -> arrayExists(arr) { x -> x != null && pred(x) } } } ?: false
  }
}
