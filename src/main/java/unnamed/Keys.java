package unnamed;

/**
 * Key bits: 1 up, 2 down, 4 left, 8 right, 16 fire, 256 left soft key, 512 right soft key.
 */
public final class Keys {

    /**
     * True when every bit of mask is held in keys.
     */
    public static boolean isHeld(int keys, int mask) {
        // Mask 5 needs both up and left held; a mask of 0 always passes.
        return (keys & mask) == mask;
    }
}
