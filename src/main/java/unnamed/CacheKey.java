package unnamed;

/**
 * Key of the resource cache: two keys are equal when their ids are.
 */
public final class CacheKey {
    public int id;

    public CacheKey(int id) {
        this.id = id;
    }

    public final boolean equals(Object other) {
        return other instanceof CacheKey && ((CacheKey) other).id == id;
    }

    public final int hashCode() {
        // Equal ids give equal hashes, as hash tables need for keys that compare by id.
        return id;
    }
}
