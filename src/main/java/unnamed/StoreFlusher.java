package unnamed;

/**
 * Writes any pending resource store data through the shared resources instance.
 */
public final class StoreFlusher extends Task {

    public final void run() throws Exception {
        GameDisplay.resources.readChunk();
    }
}
