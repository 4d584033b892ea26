/*
 * Hash map from non-null keys to values using separate chaining: each bucket holds a singly linked
 * chain of MapEntry nodes, newest first, and each entry caches its key's hash for comparison and
 * rehashing. The bucket array starts at 16 and doubles when a new key arrives and the count has
 * reached three quarters of its length.
 */
package unnamed;

public class ObjectMap {
    private MapEntry[] buckets;
    private int count;
    private int threshold;

    public ObjectMap() {
        this(16);
    }

    public ObjectMap(int initialCapacity) {
        buckets = new MapEntry[initialCapacity];
        threshold = (int)(initialCapacity * 0.75f);
        count = 0;
    }

    public Object put(Object key, Object value) {
        if (key == null) throw new NullPointerException();
        
        int hash = key.hashCode();
        // Masking the sign bit keeps the modulo non-negative, so a negative hash still maps to a
        // valid bucket.
        int index = (hash & 0x7FFFFFFF) % buckets.length;
        
        MapEntry entry = buckets[index];
        while (entry != null) {
            if (entry.hash == hash && entry.key.equals(key)) {
                Object oldValue = entry.value;
                entry.value = value;
                return oldValue;
            }
            entry = entry.next;
        }
        
        // Only a new key can trigger growth, checked before linking, so the index must be
        // recomputed; with 16 buckets the threshold is 12, and adding a 13th key doubles to 32
        // buckets with threshold 24.
        if (count >= threshold) {
            rehash();
            index = (hash & 0x7FFFFFFF) % buckets.length;
        }
        
        buckets[index] = new MapEntry(key, value, hash, buckets[index]);
        count++;
        return null;
    }

    public Object get(Object key) {
        if (key == null) return null;
        
        int hash = key.hashCode();
        int index = (hash & 0x7FFFFFFF) % buckets.length;
        
        MapEntry entry = buckets[index];
        while (entry != null) {
            if (entry.hash == hash && entry.key.equals(key)) {
                return entry.value;
            }
            entry = entry.next;
        }
        
        return null;
    }

    public Object remove(Object key) {
        if (key == null) return null;
        
        int hash = key.hashCode();
        int index = (hash & 0x7FFFFFFF) % buckets.length;
        
        MapEntry prev = null;
        MapEntry entry = buckets[index];
        
        while (entry != null) {
            if (entry.hash == hash && entry.key.equals(key)) {
                if (prev == null) {
                    buckets[index] = entry.next;
                } else {
                    prev.next = entry.next;
                }
                count--;
                return entry.value;
            }
            prev = entry;
            entry = entry.next;
        }
        
        return null;
    }

    /**
     * A key mapped to null reads as absent, since this relies on get returning null.
     */
    public boolean containsKey(Object key) {
        return get(key) != null;
    }

    /**
     * Values come in bucket order, then chain order, not insertion order.
     */
    public ObjectList valuesList() {
        ObjectList values = new ObjectList();
        for (int i = 0; i < buckets.length; i++) {
            MapEntry entry = buckets[i];
            while (entry != null) {
                values.add(entry.value);
                entry = entry.next;
            }
        }
        return values;
    }

    // Doubles the bucket array and redistributes all entries.
    private void rehash() {
        MapEntry[] oldBuckets = buckets;
        buckets = new MapEntry[oldBuckets.length * 2];
        threshold = (int)(buckets.length * 0.75f);

        for (int i = 0; i < oldBuckets.length; i++) {
            MapEntry entry = oldBuckets[i];
            while (entry != null) {
                MapEntry next = entry.next;
                int newIndex = (entry.hash & 0x7FFFFFFF) % buckets.length;
                // Each entry is pushed onto the head of its new chain, so relative order within a
                // chain can reverse.
                entry.next = buckets[newIndex];
                buckets[newIndex] = entry;
                entry = next;
            }
        }
    }
}
