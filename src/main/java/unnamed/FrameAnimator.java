/*
 * Spawns and animates particle effects from fixed tables. spawnEffect passes one row of
 * emitterParams to spawn and tags the particles with the effect type, and initParticle gives each
 * particle a random velocity from velocityRanges. step adds to velY for type 0 before the base
 * update, and drawDot picks a frame from the particle's age. renderer must be set before anything
 * is drawn.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Particle system whose particles draw animation frames from renderer; the kind of a particle
 * selects a row in emitterParams, velocityRanges and sequences.
 */
public final class FrameAnimator extends ParticleSystem {
    public static final int[][] emitterParams = new int[][]{
            {10, 10, 2000, 50, 30},
            {30, 30, 1000, 20, 50},
            {15, 15, 500, 50, 5},
            {30, 5, 500, 1, 20},
            {40, 40, 500, 20, 40},
            {60, 60, 500, 20, 40}};
    public static final int[][] velocityRanges = {
            {-75, 75, -75, 0},
            {-25, 25, -10, 10},
            {-50, 50, -50, 50},
            {-150, 150, -50, 50},
            {0, 0, 0, 0},
            {-75, 75, -75, 75}};
    public static final int[] playsOnce = {1, 1, 1, 1, 1, 1, 0, 0};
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
        // Range ends are multiplied by 4096 before the random pick; e.g. kind 3 gives an X
        // velocity between -614400 and 614400.
        int minX = 4096 * velocityRanges[kind[index]][0];
        int maxX = 4096 * velocityRanges[kind[index]][1];
        int minY = 4096 * velocityRanges[kind[index]][2];
        int maxY = 4096 * velocityRanges[kind[index]][3];
        super.velX[index] = ByteUtil.randomBetween(minX, maxX);
        super.velY[index] = ByteUtil.randomBetween(minY, maxY);
    }

    public final void step(int index, int deltaMs) {
        switch (kind[index]) {
            case 0:
                // 102400 is 25 * 4096 per second of deltaMs, so a 40 ms step adds 4096.
                super.velY[index] += 102400 * deltaMs / 1000;
                break;
        }

        super.step(index, deltaMs);
    }

    public final void drawDot(Graphics g, int index, int screenX, int screenY) {
        int animIdx = kind[index];
        int maxLife = emitterParams[animIdx][2];
        int elapsed = maxLife - life[index];
        // The particle's slot picks one frame set from the effect's sequence, so neighbouring
        // particles of one effect show different sets.
        int seqIdx = index % sequences[animIdx].length;
        int frameSetId = sequences[animIdx][seqIdx];
        int playOnce = playsOnce[frameSetId];
        int startFrame = frameRangeStarts[frameSetId];
        int endFrame = frameRangeStarts[frameSetId + 1];
        // A set runs from its start up to the next set's start, but its final frame is left out:
        // set 6 (28 to 31) uses only frames 28 and 29.
        int frameCount = endFrame - 1 - startFrame;
        int frameIdx = 0;
        if (playOnce == 0) {
            // Looping sets move to the next frame every 500 ms of age.
            frameIdx = elapsed / 500 % frameCount;
        } else {
            // One-shot sets spread their frames over the lifetime: set 2 has 4 frames, so at 250
            // of 500 ms frameIdx is 2, which is drawn as frame 11.
            frameIdx = frameCount * elapsed / maxLife;
        }

        frameIdx += startFrame;
        renderer.draw(g, screenX, screenY, frameIdx);
    }

    /**
     * Column 2 of the row is also the lifetime that drawDot reads, so the two must stay in step.
     */
    public final int spawnEffect(int x, int y, int animType) {
        return spawn(x, y,
                emitterParams[animType][0],
                emitterParams[animType][1],
                emitterParams[animType][2],
                emitterParams[animType][3],
                emitterParams[animType][4],
                animType);
    }
}
