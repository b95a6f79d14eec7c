/*
 * Maps int keys to objects with one slot per hash position and no probing; a key whose slot holds
 * a different key goes into a chained overflow map in next. Lookups walk the same slot position
 * down the chain, size sums the counts of all links, and resize folds the whole chain back into
 * the grown table.
 */
package org.nustaq.serialization.util;

/**
 * simple integer to object map implementation. 'Unsynchronized'.
 * key 0 is allowed as long as its value is not null.
 */
public class FSTInt2ObjectMap<V> {

    private final static int GROWFAC = 2; // growfactor
    /**
     * A slot counts as empty only when its key is 0 and its value is null, which is why put
     * refuses exactly that pair.
     */
    public int mKeys[]; // key 0 with a null value marks an empty slot
    public Object mValues[];
    public int mNumberOfElements;
    FSTInt2ObjectMap next;

    public FSTInt2ObjectMap(int size) {
        // Capacity is at least twice the requested size; a request of 5, for example, becomes 10
        // before adjustSize.
        if ( size<2 ) {
            size = 2;
        }
        size *= GROWFAC;
        size = FSTObject2IntMap.adjustSize(size);
        mKeys = new int[size];
        mValues = new Object[size];
        mNumberOfElements = 0;
    }

    public int size() {
        return mNumberOfElements+(next!=null ? next.size() : 0 );
    }

    public final void put(int key, V value) {
        // Clearing the sign bit keeps the modulo index non-negative; a key of -1 becomes
        // 0x7fffffff.
        int hash = key & 0x7fffffff;
        if ( key == 0 && value == null )
            throw new RuntimeException("key value pair not supported "+key+" "+value);
        putHash(key, value, hash, this);
    }

    final void putHash(int key, V value, int hash, FSTInt2ObjectMap map) {
        int numberOfElements = mNumberOfElements;
        // Growth starts once the table is more than half full.
        if ((numberOfElements * 2) > mKeys.length) {

            int newLen = mKeys.length * GROWFAC;
            // map is the table that called in: this map itself from put, or the parent when an
            // overflow map is filling. If their combined load is too high the parent is grown,
            // absorbing its chain, and the entry is inserted again from the top.
            if ( map != null ) {
                if ((map.mNumberOfElements+numberOfElements)*GROWFAC > map.mKeys.length) {
                    map.resize(map.mKeys.length * GROWFAC); // resize the given map and put there
                    map.put(key,value);
                    return;
                }
                else {
                    this.resize(newLen); // resize and put this
                }
            } else {
                this.resize(newLen);
            }
        }
        int index = (hash % mKeys.length);
        if ( mKeys[index] == 0 && mValues[index] == null ) {
            mNumberOfElements++;
            mValues[index] = value;
            mKeys[index] = key;
        } else if ( mKeys[index] == key ) {
            // replace old value
            mValues[index] = value;
        } else {
            // The slot holds a different key, so the entry goes into the overflow chain instead of
            // a neighbouring slot.
            putNext(hash, key, value); // collision handling
        }
    }

    final void putNext(int hash, int key, V value) {
        if ( next == null ) {
            // The overflow map starts at a third of this map's count; a count below 6 gives a
            // request below 2, which the constructor raises to 2.
            int size = mNumberOfElements / 3;
            next = new FSTInt2ObjectMap(size);
        }
        next.putHash(key,value,hash,this);
    }

    public final V get(int key) {
        int hash = key & 0x7fffffff;
        return (V) getHash(key, hash);
    }

    final Object getHash(int key,int hash) {
        int index = (hash % mKeys.length);
        int k = mKeys[index];
        Object res = mValues[index];
        // An empty slot ends the search at this level without consulting next.
        if ( k == 0 && res == null ) {
            return null;
        }
        if ( k == key ) {
            return res;
        }
        else if ( next == null )
            return null;
        else
            return next.getHash(key,hash);
    }

    /**
     * Rebuilds the arrays at the new size and re-adds each old entry through put, which may grow
     * or chain again. The overflow chain is detached before its entries are re-added, so
     * collisions during that step start a new chain.
     */
    final void resize(int size) {
        int pos = 0;
        size = FSTObject2IntMap.adjustSize(size);
        int oldLen = mKeys.length;
        int[] oldKeys = mKeys;
        Object oVals[] = mValues;
        mKeys = new int[size];
        mValues = new Object[size];
        mNumberOfElements = 0;
        while( pos < oldLen ) {
            int kk = oldKeys[pos];
            if ( kk != 0 || oVals[pos] != null )
                put(oldKeys[pos], (V) oVals[pos]);
            pos++;
        }
        if ( next != null ) {
            FSTInt2ObjectMap<V> m = next; next = null;
            m.rePut(this);
        }
    }

    private void rePut(FSTInt2ObjectMap a) {
        int pos = 0;
        while( pos < mKeys.length ) {
            if ( mKeys[pos] != 0 || mValues[pos] != null )
                a.put(mKeys[pos],mValues[pos]);
            pos++;
        }
        if (next!=null)
            next.rePut(a);
    }

    public void clear() {
        // An empty map returns at once; otherwise each link's arrays and count are reset, but the
        // chained maps stay attached.
        if ( size() == 0 )
            return;
        FSTUtil.clear(mKeys);
        FSTUtil.clear(mValues);
        mNumberOfElements = 0;
        if (next!=null)
            next.clear();
    }

}
