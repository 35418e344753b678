package unnamed;

/**
 * Loader task in slot 0 of ResourceLoader; reads the next chunk of the resource pack.
 */
public final class PackReadTask extends Task {

    /**
     * Reads a single chunk per call, and any exception from the read propagates to the caller.
     */
    public final void run() throws Exception {
        GameDisplay.resources.readChunk();
    }
}
