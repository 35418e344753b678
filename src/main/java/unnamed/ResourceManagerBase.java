package unnamed;

/**
 * Base of the resource loader; state is 0 before setup, 2 when idle and 6 while loading.
 */
public abstract class ResourceManagerBase {
    /**
     * Only 0, 2 and 6 have the meanings given above.
     */
    public int state;
}
