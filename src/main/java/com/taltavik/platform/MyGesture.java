/*
 * Detects four-way swipes for up to four simultaneous pointers by recording timestamped touch
 * positions per pointer slot. Input code calls addSample while a pointer moves and release when it
 * lifts. detectSwipes compares the first and newest samples of each slot and reports a direction
 * code to the game manager. A slot that has fired is held for 500 ms before it is freed, and
 * clearFired rearms it early. All per-slot arrays are indexed by the slot that slotFor assigns.
 */
package com.taltavik.platform;

public class MyGesture {

    /**
     * On a 1080-pixel-wide screen this is 90 pixels of travel.
     */
    public int swipeThreshold = GameGDX.instance.getScreenWidth() / 12;
    /**
     * A value of -1 marks a free slot.
     */
    public int[] pointerIds = new int[]{-1,-1,-1,-1};
    public int[][][] samples = new int[pointerIds.length][1100][2];
    public long[][] sampleTimes = new long[pointerIds.length][1100];
    public int[] startIndex = new int[pointerIds.length];
    /**
     * Index of the newest sample in each slot, or -1 when the slot holds none. Each slot has room
     * for 1100 samples.
     */
    public int[] sampleCount = new int[pointerIds.length];
    public long[] lastSampleTime = new long[pointerIds.length];
    public boolean[] fired = new boolean[pointerIds.length];
    public long[] fireTime = new long[pointerIds.length];

    public MyGesture() {
        for(int i=0;i<sampleCount.length;i++) sampleCount[i]=-1;
    }



    public void addSample(int pointerId, int x, int y) {
        int index = slotFor(pointerId);
        long sampleInterval = 1;
        // Samples closer than 1 ms apart in the same slot are dropped.
        if (System.currentTimeMillis() - lastSampleTime[index] < sampleInterval) return;
        sampleCount[index]++;
        samples[index][sampleCount[index]][0] = x;
        samples[index][sampleCount[index]][1] = y;
        sampleTimes[index][sampleCount[index]] = (lastSampleTime[index] = System.currentTimeMillis());
    }


    /**
     * Returns the slot already bound to the pointer, or else claims the first free one. When all
     * four slots are taken by other pointers, slot 0 is shared.
     */
    public final int slotFor(int pointerId) {
        int n = pointerIds.length;
        for (int i = 0; i < n; i++) {
            if (pointerId == pointerIds[i]) return i;
        }
        for (int i = 0; i < n; i++) {
            if (pointerIds[i] == -1) {
                pointerIds[i] = pointerId;
                return i;
            }
        }
        return 0;
    }

    public void detectSwipes() {
        long now = System.currentTimeMillis();

        for (int index = 0; index < pointerIds.length; index++) {
            // A slot that has just fired has no samples, so it is skipped here until new samples
            // arrive. Only then does the 500 ms hold below get checked.
            if (pointerIds[index] == -1 || sampleCount[index] == -1) continue;

            if (fired[index]) {
                if (now - fireTime[index] > 500) {
                    startIndex[index] = 0;
                    sampleCount[index] = -1;
                    lastSampleTime[index] = 0;
                    pointerIds[index] = -1;
                    fired[index] = false;
                }
                continue;
            }

            // A gesture whose first sample is more than one second old is abandoned and the slot
            // is freed. The zero check ignores timestamps that were never written.
            if (sampleTimes[index][startIndex[index]] != 0 &&
                    now - sampleTimes[index][startIndex[index]] > 1000) {
                startIndex[index] = 0;
                sampleCount[index] = -1;
                lastSampleTime[index] = 0;
                pointerIds[index] = -1;
                fired[index] = false;
                continue;
            }

            // The difference is start minus newest, and the larger axis decides the direction.
            // From (500,300) to (350,310), dx is 150 and dy is -10, so a 90-pixel threshold
            // reports 118.
            int dx = samples[index][startIndex[index]][0] - samples[index][sampleCount[index]][0];
            int dy = samples[index][startIndex[index]][1] - samples[index][sampleCount[index]][1];

            // Codes 118 to 121 identify the swipe direction
            if (Math.abs(dx) > Math.abs(dy)) {
                if (Math.abs(dx) > swipeThreshold) {
                    if (dx > 0) {
                        GameGDX.instance.gameManager.handleSwipe(118, pointerIds[index]);
                        fired[index] = true;
                        fireTime[index] = now;
                        startIndex[index] = 0;
                        sampleCount[index] = -1;
                        lastSampleTime[index] = 0;
                    } else {
                        GameGDX.instance.gameManager.handleSwipe(119, pointerIds[index]);
                        fired[index] = true;
                        fireTime[index] = now;
                        startIndex[index] = 0;
                        sampleCount[index] = -1;
                        lastSampleTime[index] = 0;
                    }
                }
            } else {
                if (Math.abs(dy) > swipeThreshold) {
                    if (dy > 0) {
                        GameGDX.instance.gameManager.handleSwipe(120, pointerIds[index]);
                        fired[index] = true;
                        fireTime[index] = now;
                        startIndex[index] = 0;
                        sampleCount[index] = -1;
                        lastSampleTime[index] = 0;
                    } else {
                        GameGDX.instance.gameManager.handleSwipe(121, pointerIds[index]);
                        fired[index] = true;
                        fireTime[index] = now;
                        startIndex[index] = 0;
                        sampleCount[index] = -1;
                        lastSampleTime[index] = 0;
                    }
                }
            }
        }
    }

    public void release(int pointerId) {
        // Checks one last time before clearing, so a swipe completed at lift is still reported.
        // The fired flag is left as it was.
        detectSwipes();
        int index = slotFor(pointerId);
        startIndex[index] = 0;
        sampleCount[index] = -1;
        lastSampleTime[index] = 0;
        pointerIds[index] = -1;
    }

    /**
     * This can claim a free slot for a pointer that has none.
     */
    public void clearFired(int pointerId) {
        int index = slotFor(pointerId);
        this.fired[index] = false;
    }

}
