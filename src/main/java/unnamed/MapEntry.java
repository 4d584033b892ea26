/*
 * Node of an ObjectMap bucket chain, caching the key's hash and linking to the next entry.
 */
package unnamed;

class MapEntry {
    Object key;
    Object value;
    MapEntry next;
    int hash;

    MapEntry(Object key, Object value, int hash, MapEntry next) {
        this.key = key;
        this.value = value;
        this.hash = hash;
        this.next = next;
    }
}
