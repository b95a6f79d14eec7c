/*
 * Models a query's state payload as either a flat tuple of numbers or a group of CRDT states keyed
 * by number or string. The group variants share map, clean and collect through StateGroupPayload.
 * Each of these hands the work to the underlying CRDTGroup and rewraps the result with withValue,
 * so the concrete key type is kept.
 */
package com.welredor.queryengine.state

sealed interface StatePayload {
  // When cleaning state on a larger grouping is it possible to have the smaller grouping of to be
  // empty. This removes this empty state
  fun clean(): StatePayload

  val isEmpty: Boolean

  sealed interface StateGroupPayload<K : Any> : StatePayload {
    val value: CRDTGroup<K>

    fun withValue(v: CRDTGroup<K>): StateGroupPayload<K>

    fun map(f: (CRDTState) -> CRDTState): StateGroupPayload<K> = withValue(value.map(f))

    override fun clean(): StateGroupPayload<K> = withValue(value.clean())

    fun collect(f: (CRDTState) -> CRDTState): StatePayload = withValue(value.collect(f))
  }

  data class Tuple(val value: List<ExtendedAlgebra<Num>>) : StatePayload {

    override val isEmpty: Boolean
      get() = value.isEmpty()

    /**
     * A tuple holds no nested groups, so there is no empty substate to remove and the same
     * instance is returned.
     */
    override fun clean(): Tuple = this

    companion object {
      fun values(ls: List<Num>): Tuple {
        return Tuple(ls.map { ExtendedAlgebra.Value(it) })
      }
    }
  }

  data class NumberGroup(override val value: CRDTGroup<Num>) : StateGroupPayload<Num> {
    /**
     * Builds an unbounded group from a plain key-to-state map.
     */
    constructor(m: Map<Num, CRDTState>) : this(CRDTGroup.Unbounded(m))

    override val isEmpty: Boolean
      get() = value.isEmpty()

    override fun withValue(v: CRDTGroup<Num>): NumberGroup = NumberGroup(v)
  }

  data class StringGroup(override val value: CRDTGroup<String>) : StateGroupPayload<String> {
    constructor(m: Map<String, CRDTState>) : this(CRDTGroup.Unbounded(m))

    override val isEmpty: Boolean
      get() = value.isEmpty()

    override fun withValue(v: CRDTGroup<String>): StringGroup = StringGroup(v)
  }
}
