package com.welredor.queryengine.state

import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * The state merge the query engine keeps its states with: append (new events), join (two views of
 * one state) and delta (what a state holds beyond another), on given states.
 */
class MungerTest {
    private val munger = Munger()

    private fun count(n: Long, bound: Long? = null) =
        CRDTState.SingletonTupleState(PrimitiveOperation.Add(1, bound?.let { Num.NInt(it) }), n)

    private fun CRDTState.number() = asSingletonTuple()?.number

    @Test
    fun appendAddsCountsUpToTheirBoundAndJoinKeepsTheLargerView() {
        assertEquals(5L, munger.append(count(2), count(3)).number())
        assertEquals(4L, munger.append(count(3, bound = 4), count(3, bound = 4)).number())
        assertEquals(3L, munger.join(count(2), count(3)).number())
    }

    @Test
    fun deltaKeepsOnlyWhatIsNew() {
        assertEquals(5L, munger.delta(count(5), count(3)).number())
        assertEquals(CRDTState.`null`, munger.delta(count(3), count(3)))
    }

    @Test
    fun groupsMergeKeyByKeyAndStatesOfOtherShapesGiveAnError() {
        val merged = munger.append(
            CRDTState(mapOf("x" to count(1), "y" to count(2))),
            CRDTState(mapOf("y" to count(3)))
        ).asStringGroup()!!
        assertEquals(1L, merged.getValue("x").number())
        assertEquals(5L, merged.getValue("y").number())

        val max = CRDTState.SingletonTupleState(PrimitiveOperation.Max(1), 1L)
        assertEquals(ExtendedAlgebra.Error("Non matching primitive strings"), munger.append(count(1), max).state)
        val tuple = CRDTState(StatePayload.Tuple.values(listOf(Num.NInt(1))))
        assertEquals(ExtendedAlgebra.Error("non matching payloads"), munger.join(tuple, CRDTState(mapOf("x" to count(1)))).state)
    }
}
