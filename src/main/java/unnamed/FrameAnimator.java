package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Particle system whose particles draw animation frames from renderer; the kind of a particle
 * selects a row in frameSizes, clipBounds and sequences.
 */
public final class FrameAnimator extends ParticleSystem {
    public static final int[][] frameSizes = new int[][]{
            {10, 10, 2000, 50, 30},
            {30, 30, 1000, 20, 50},
            {15, 15, 500, 50, 5},
            {30, 5, 500, 1, 20},
            {40, 40, 500, 20, 40},
            {60, 60, 500, 20, 40}};
    /**
     * Per-kind velocity ranges {minX, maxX, minY, maxY}, scaled by 4096 when a particle starts;
     * kind 4 always starts at rest.
     */
    public static final int[][] clipBounds = {
            {-75, 75, -75, 0},
            {-25, 25, -10, 10},
            {-50, 50, -50, 50},
            {-150, 150, -50, 50},
            {0, 0, 0, 0},
            {-75, 75, -75, 75}};
    public static final int[] frameLinear = {1, 1, 1, 1, 1, 1, 0, 0};
    /**
     * Frame set n covers frames frameRangeStarts[n] up to frameRangeStarts[n+1]; the array needs
     * one more entry than the number of sets.
     */
    public static final int[] frameRangeStarts = {0, 5, 9, 14, 17, 22, 28, 31, 34};
    public static final int[][] sequences = new int[][]{
            {6, 7, 4, 5, 2},
            {4, 5, 2, 2},
            {4, 5, 2, 2},
            {2, 2, 4},
            {2, 2, 4},
            {2, 2, 4}};
    public FrameImage renderer;

    public FrameAnimator(int capacity) {
        super(capacity);
    }

    @Override
    public final void initParticle(int index, int spawnIdx) {
        super.initParticle(index, spawnIdx);
        int i = 0;
        int startW = 0;
        // Velocity is in 4096ths, so -75 becomes -307200.
        int minX = 4096 * clipBounds[kind[index]][i];
        i = 1;
        int maxX = 4096 * clipBounds[kind[index]][i];
        i = 2;
        int minY = 4096 * clipBounds[kind[index]][i];
        i = 3;
        int maxY = 4096 * clipBounds[kind[index]][i];
        int vx = ByteUtil.randomBetween(minX, maxX);
        int vy = ByteUtil.randomBetween(minY, maxY);
        super.velX[index] = vx;
        super.velY[index] = vy;
    }

    public final void step(int index, int deltaMs) {
        int gravAccel = 0;
        switch (kind[index]) {
            case 0:
                // Only kind 0 falls; 102400 is 25 units of 4096 per second, applied scaled by
                // deltaMs.
                gravAccel = 102400;
                super.velY[index] += gravAccel * deltaMs / 1000;
                break;
        }

        super.step(index, deltaMs);
    }

    public final void drawDot(Graphics g, int index, int screenX, int screenY) {
        int splatterIdx = 0;
        int animIdx = kind[index];
        int maxLife = frameSizes[animIdx][2];
        int elapsed = maxLife - life[index];
        // The index of a particle picks its frame set from the sequence, so neighbouring particles
        // alternate sets.
        int seqIdx = index % sequences[animIdx].length;
        int frameSetId = sequences[animIdx][seqIdx];
        int isConstantSpeed = frameLinear[frameSetId];
        int startFrame = frameRangeStarts[frameSetId];
        int endFrame = frameRangeStarts[frameSetId + 1];
        // The last frame of a range is left out; set 0 (frames 0..4) animates over frames 0..3.
        int frameCount = endFrame - 1 - startFrame;
        int frameIdx = 0;
        if (isConstantSpeed == 0) {
            // Looping sets advance one frame every 500 ms whatever the lifetime.
            frameIdx = elapsed / 500 % frameCount;
        } else {
            // Linear sets play once across the life: with 4 frames and 2000 ms life, 1000 ms
            // elapsed gives frame 2.
            frameIdx = frameCount * elapsed / maxLife;
        }

        frameIdx += startFrame;
        renderer.draw(g, screenX, screenY, frameIdx);
    }

    /**
     * Spawns a particle with the size, life and other parameters of row animType, tagged with
     * animType as its kind.
     */
    public final int selectFrame(int x, int y, int animType) {
        return spawn(x, y,
                frameSizes[animType][0],
                frameSizes[animType][1],
                frameSizes[animType][2],
                frameSizes[animType][3],
                frameSizes[animType][4],
                animType);
    }
}
