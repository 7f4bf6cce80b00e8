/*
 * Drives a node-based mixer. process is polled, keeps the buffered level topped up in 256-sample
 * chunks and calls drain for each chunk. drain clears the shared buffer, reorders queued
 * RenderNodes into eight priority buckets under a cost budget when that budget runs out, and has
 * the current node draw into the buffer. Time that passed without mixing is skipped through
 * consume, and a check every 2000 time units adjusts the fill target or pauses output, while close
 * detaches from the shared MixerThread and stops further processing. blitRow is a separate static
 * perspective texture span drawer, and lookupName maintains a shared name table.
 */
import java.awt.Component;

/**
 * The hooks step, update, attach, onTick and getLevel only count calls here, and getLevel also
 * returns level. process and drain call them at fixed points, so overriding them changes behaviour
 * at those points.
 */
class ResourceQueue {

    static int reservedCounter;
    static int spareCounter;
    /**
     * Mix target that drain clears and draws into; while it is null, process stops after its
     * catch-up step, and close sets it to null.
     */
    int[] buffer;
    private boolean closed = false;
    /**
     * Node that drain draws from and re-queues by alpha, and that consume advances during
     * catch-up; when null, drain only clears the buffer.
     */
    private RenderNode current;
    /**
     * Correction added to max to form the fill target; set from min(prevOffset, pending) at each
     * check, or lowered when level cannot grow further.
     */
    private int offset;
    /**
     * Largest drop in level seen between two process calls since the last check, that is, how far
     * the consumer drained.
     */
    private int pending;
    static int[] scratch;
    /**
     * Level recorded at the end of the previous process call, used to measure pending.
     */
    private int lastValue;
    /**
     * Samples left before drain reorders the queue again; each drained or consumed chunk reduces
     * it, a reorder refills it by rate >> 4, and it is clamped so it never stays negative.
     */
    private int budget;
    /**
     * tailBuckets[i] is where the walk in drain starts and headBuckets[i] is the last inserted
     * node; each bucket is a list chained through RenderNode.parent from tail to head.
     */
    private RenderNode[] tailBuckets;
    static int indexCounter = 0;
    /**
     * Time up to which output is accounted for; process compares it with the clock to decide how
     * much to skip through consume, and drain resets it after each chunk.
     */
    private long lastTime = Clock.currentTime(13363);
    /**
     * pending from the previous check; when both it and pending are zero, nothing was consumed
     * over two windows and output is paused.
     */
    private int prevOffset;
    static int processCalls = 0;
    /**
     * Clock time of the next check, set 2000 after the previous one.
     */
    private long nextCheck;
    /**
     * Base fill target; process aims to keep max + offset samples buffered.
     */
    int max;
    /**
     * When nonzero, process skips filling until the clock passes this time, then calls
     * onTick(level) to resume.
     */
    private long pauseUntil;
    /**
     * Set when level has just grown or output has resumed, so the next check only clears it
     * instead of adjusting offset.
     */
    private boolean dirty = true;
    /**
     * Total node cost allowed per reorder pass in drain; the walk stops once the summed getKind
     * values reach it.
     */
    private int maxBudget = 32;
    private RenderNode[] headBuckets;
    /**
     * Buffer capacity, grown in steps of 1024 up to 16384 when the target plus one chunk does not
     * fit.
     */
    int level;
    static int lookupCalls = 0;

    final synchronized void close(byte action) {
        try {
            closeCalls++;
            int ignored = 51 % ((action - -59) / 32);
            // Removes this queue from whichever of the two worker slots holds it; the shared
            // thread is shut down only when both slots end up empty.
            if (MixerThread.soundThread != null) {
                boolean flag = true;
                for (int i = 0; i < 2; i++) {
                    if (MixerThread.soundThread.workers[i] == this) {
                        MixerThread.soundThread.workers[i] = null;
                    }
                    if (MixerThread.soundThread.workers[i] != null) {
                        flag = false;
                    }
                }
                if (flag) {
                    // Ask the thread to stop and wait until it has finished.
                    for (MixerThread.soundThread.shutdown = true; MixerThread.soundThread.running; ) {
                        // Polls every 50 until running goes false, so close blocks its caller
                        // until the thread loop has exited.
                        Ticker.pulse(false, 50L);
                    }
                    MixerThread.soundThread = null;
                }
            }
            // update runs while buffer is still set; after closed is set, later process calls
            // return at once.
            update();
            closed = true;
            buffer = null;
            return;
        } catch (RuntimeException runtimeexception) {
            throw ErrorWrapper.wrap(runtimeexception, "p.I(" + action + ')');
        }
    }

    final synchronized void setCurrent(int n, RenderNode node) {
        try {
            // Replaces the node that drain uses; both methods run under this object's lock, so the
            // swap cannot happen in the middle of a chunk.
            current = node;
            int ignored = 22 / ((-6 - n) / 52);
            setCalls++;
        } catch (RuntimeException runtimeexception) {
            throw ErrorWrapper.wrap(runtimeexception,
                    "p.L(" + n + ',' + (node != null ? "{...}" : "null") + ')');
        }
    }

    final synchronized void process(int n) {
        try {
            processCalls++;
            // A closed queue does nothing, not even the time catch-up.
            if (closed) return;
            long now = Clock.currentTime(13363);
            try {
                // Caps the backlog at 500000, so a long stall skips at most that much time through
                // consume.
                if (500000L + lastTime < now) lastTime = now - 500000L;
                // Catch up on time that has passed, 256 samples at a time.
                while (now > lastTime + 5000L) {
                    consume((byte) 97, 256);
                    // Each chunk covers 256000 / rate time units with integer division, for
                    // example 11 at a rate of 22050, so lastTime can lag slightly behind real
                    // time.
                    lastTime += 256000 / AudioConfig.rate;
                }
            } catch (Exception e) {
                // If catch-up fails, the backlog is dropped rather than retried.
                lastTime = now;
            }
            int ignored = 42 / ((n - -19) / 52);
            if (buffer == null) return;
            try {
                // While paused, nothing is filled until pauseUntil passes; resuming reports the
                // level through onTick and marks dirty, so the next check does not adjust offset.
                if (pauseUntil != 0L) {
                    if (pauseUntil > now) return;
                    onTick(level);
                    dirty = true;
                    pauseUntil = 0L;
                }
                int filled = getLevel();
                // pending keeps the largest drop between calls; for example, lastValue 3000 and
                // filled 1800 record 1200 consumed.
                if (lastValue - filled > pending) pending = lastValue - filled;
                int target = max + offset;
                // Keeps target plus one 256-sample chunk within the 16384 cap.
                if (256 + target > 16384) target = 16128;
                // Example: with max 2000, offset 0 and level 2048, 2256 > 2048, so level becomes
                // 3072, update and onTick run, and filled resets to 0 so the whole target is
                // refilled.
                if (256 + target > level) {
                    level += 1024;
                    if (level > 16384) level = 16384;
                    update();
                    filled = 0;
                    onTick(level);
                    // If level has hit 16384 and still cannot hold target plus a chunk, the target
                    // drops to level - 256 and offset is rewritten so that max + offset matches
                    // it.
                    if (level < 256 + target) {
                        target = level - 256;
                        offset = target - max;
                    }
                    dirty = true;
                }
                // Fills in whole chunks, so filled can overshoot target by up to 255; each chunk
                // goes through drain and then the step hook.
                while (filled < target) {
                    drain(buffer, 256);
                    filled += 256;
                    step();
                }
                if (now > nextCheck) {
                    // A clean window with nothing consumed in it or in the window before pauses
                    // output for 2000 and returns before lastValue is updated.
                    if (!dirty) {
                        if (pending == 0 && prevOffset == 0) {
                            update();
                            pauseUntil = now + 2000L;
                            return;
                        }
                        // Otherwise the target correction follows the smaller of the last two
                        // windows' consumption.
                        offset = Math.min(prevOffset, pending);
                        prevOffset = pending;
                        if (client.flowToggle) dirty = false;
                    } else {
                        dirty = false;
                    }
                    pending = 0;
                    nextCheck = 2000L + now;
                }
                lastValue = filled;
            } catch (Exception e) {
                update();
                // Any failure while filling pauses output for 2000 after update.
                pauseUntil = now - -2000L;
            }
        } catch (RuntimeException runtimeexception) {
            throw ErrorWrapper.wrap(runtimeexception, "p.D(" + n + ')');
        }
    }

    static int levelCalls = 0;

    void step() throws Exception {
        try {
            stepCalls++;
        } catch (RuntimeException runtimeexception) {
            throw ErrorWrapper.wrap(runtimeexception, "p.G(" + ')');
        }
    }

    static final int lookupName(String arg, int i) {
        try {
            lookupCalls++;
            // "na" in any letter case maps to 0 without touching the table.
            if (arg.equalsIgnoreCase("na")) return 0;
            int j = i;
            // Compares names only from index i up to nameCount, so a name stored before i is added
            // again. When the search passes nameCount, arg is appended and its new index returned.
            while (true) {
                if (HuffmanCodec.nameCount > j) {
                    if (CacheFile2.names[j].equalsIgnoreCase(arg))
                        return j;
                } else {
                    CacheFile2.names[HuffmanCodec.nameCount++] = arg;
                    return HuffmanCodec.nameCount - 1;
                }
                j++;
            }
        } catch (RuntimeException runtimeexception) {
            throw ErrorWrapper.wrap(runtimeexception, "p.F(" + (arg != null ? "{...}" : "null") + ',' + i + ')');
        }
    }

    private final void insert(byte action, int key, RenderNode node) {
        try {
            indexCounter++;
            // The index must fall in 0..7, the size of both bucket arrays.
            int i = key >> 5;
            RenderNode head = headBuckets[i];
            // Pushes node at the head end: the old head's parent points to node, so following
            // parent from tailBuckets[i] visits nodes in insertion order; an empty bucket makes
            // node both tail and head.
            if (head != null) {
                head.parent = node;
                if (client.flowToggle)
                    tailBuckets[i] = node;
            } else
                tailBuckets[i] = node;
            headBuckets[i] = node;
            int ignored = 84 / ((-21 - action) / 55);
            // positionOffset keeps the key, which drain uses to scale the keys of child nodes.
            node.positionOffset = key;
        } catch (RuntimeException runtimeexception) {
            throw ErrorWrapper.wrap(runtimeexception,
                    "p.M(" + action + ',' + key + ',' + (node != null ? "{...}" : "null") + ')');
        }
    }

    // Clears the buffer and, once the budget is used up, walks the queued nodes by priority before rendering.
    private final void drain(int[] buf, int len) {
        // In stereo the buffer holds two ints per sample, so twice len entries are cleared.
        int clearLen = len;
        if (client.stereo) clearLen <<= 1;
        ArrayUtil.clearRange(buf, 0, clearLen);
        budget -= len;
        if (current != null && budget <= 0) {
            // Refills by rate >> 4, for example 1378 samples at 22050, so a reorder happens about
            // sixteen times per rate samples.
            budget += AudioConfig.rate >> 4;
            MenuBox.setVisible(current, false);
            // current is hidden and then queued by its own alpha; a key of 0..255 maps to bucket
            // key >> 5.
            insert((byte) 112, current.getAlpha(), current);
            // j sums the costs of taken nodes, k holds one bit per bucket that still has work, and
            // i counts down through the priority passes.
            int j = 0;
            int k = 255;
            int i = 7;
            levels:
            while (k != 0) {
                int cnt;
                int l;
                // For i from 7 to 4, only bucket i is tried, with cnt 0; for i from 3 to 0, bucket
                // i with cnt 0 and bucket i+4 with cnt 1; for negative i, for example i = -1 gives
                // bucket 3 with cnt 1 and bucket 7 with cnt 2, so each later pass allows a larger
                // pool count.
                if (i < 0) {
                    l = i & 3;
                    cnt = -(i >> 2);
                } else {
                    l = i;
                    cnt = 0;
                }
                // The mask keeps the bits of k at l, l + 4 and so on; shifting by 4 moves to the
                // next of those buckets, and l and cnt advance to match.
                for (int bit = k >>> l & 286331153; bit != 0; bit >>>= 4) {
                    if ((bit & 1) != 0) {
                        // The bucket's bit is cleared before the walk and set again for any node
                        // that is skipped, so k reaches 0 only once every bucket has been emptied.
                        k &= ~(1 << l);
                        RenderNode prev = null;
                        RenderNode cur = tailBuckets[l];
                        while (cur != null) {
                            BaseNode pool;
                            RenderNode nextP;
                            // A node is taken when it has no pool or its pool's count is at most
                            // cnt; its getKind cost is added to both j and the pool, which limits
                            // how many nodes sharing a pool are taken in one pass.
                            if ((pool = cur.pool) == null || pool.count <= cnt) {
                                cur.visible = true;
                                int cost = cur.getKind();
                                j += cost;
                                if (pool != null) pool.count += cost;
                                // Once j reaches maxBudget the whole walk stops; the remaining
                                // nodes are released below without being marked visible.
                                if (j >= maxBudget) break levels;
                                RenderNode first = cur.firstChild();
                                if (first != null) {
                                    // Children are queued with keys scaled by this node's key; for
                                    // example, child alpha 128 under key 200 gives 100, which is
                                    // bucket 3.
                                    int px = cur.positionOffset;
                                    for (RenderNode child = first; child != null; child = cur.nextSibling())
                                        insert((byte) 120, child.getAlpha() * px >> 8, child);
                                }
                                // A taken node is unlinked from its bucket; if it was the last
                                // node, the head becomes prev.
                                nextP = cur.parent;
                                cur.parent = null;
                                if (prev == null)
                                    tailBuckets[l] = nextP;
                                else
                                    prev.parent = nextP;
                                if (nextP == null)
                                    headBuckets[l] = prev;
                                cur = nextP;
                            } else {
                                // A skipped node stays linked and keeps its bucket's bit set for a
                                // later pass.
                                k |= 1 << l;
                                prev = cur;
                                cur = cur.parent;
                            }
                        }
                    }
                    l += 4;
                    cnt++;
                }
                i--;
            }
            // Every bucket is emptied and each remaining parent link is cleared, so no list
            // carries over to the next reorder.
            for (int bucket = 0; bucket < 8; bucket++) {
                RenderNode cur = tailBuckets[bucket];
                tailBuckets[bucket] = null;
                headBuckets[bucket] = null;
                while (cur != null) {
                    RenderNode nextP = cur.parent;
                    cur.parent = null;
                    cur = nextP;
                }
            }
        }
        // Without a reorder, budget can be below zero by up to len; it is clamped before drawing.
        if (budget < 0) budget = 0;
        // current draws len samples into the cleared buffer, and lastTime is then reset so process
        // does not count this chunk as backlog.
        if (current != null) current.drawPixels(buf, 0, len);
        lastTime = Clock.currentTime(13363);
    }

    void attach(Component arg) throws Exception {
        try {
            attachCount++;
        } catch (RuntimeException runtimeexception) {
            throw ErrorWrapper.wrap(runtimeexception, "p.B(" + (arg != null ? "{...}" : "null") + ')');
        }
    }

    private final void consume(byte action, int delta) {
        try {
            // Advances current by delta samples without mixing, spending the same budget as drain
            // but never triggering a reorder.
            budget -= delta;
            reserveCalls++;
            if (budget < 0) budget = 0;
            if (current != null) current.renderRow(delta);
            int ignored = -84 % ((action - -26) / 40);
        } catch (RuntimeException runtimeexception) {
            throw ErrorWrapper.wrap(runtimeexception, "p.C(" + action + ',' + delta + ')');
        }
    }

    static int stepCalls = 0;

    void update() {
        try {
            updateCalls++;
        } catch (RuntimeException runtimeexception) {
            throw ErrorWrapper.wrap(runtimeexception, "p.H(" + ')');
        }
    }

    int getLevel() throws Exception {
        try {
            levelCalls++;
            return level;
        } catch (RuntimeException runtimeexception) {
            throw ErrorWrapper.wrap(runtimeexception, "p.J(" + ')');
        }
    }

    public ResourceQueue() {
        prevOffset = 0;
        pauseUntil = 0L;
        lastValue = 0;
        budget = 0;
        nextCheck = 0L;
        headBuckets = new RenderNode[8];
        tailBuckets = new RenderNode[8];
        pending = 0;
    }

    static int setCalls = 0;
    static int updateCalls = 0;
    static int attachCount = 0;
    static int reserveCalls = 0;
    static int[] tempBuffer = new int[12];
    void onTick(int n) throws Exception {
        try {
            tickCalls++;
        } catch (RuntimeException runtimeexception) {
            throw ErrorWrapper.wrap(runtimeexception, "p.A(" + n + ')');
        }
    }

    static int drawCalls = 0;
    // Draws a textured span in steps of 16 pixels, recomputing the shade shift every 4 pixels.
    static final void blitRow(int dxA, int mode, int texU, int outIndex, int dyB, int sample,
                              int[] texture, int[] target, int rowStep, int numerA,
                              int texV, int count, int stepW, int numerB, int shadeAcc, int denomW) {
        try {
            drawCalls++;
            // ~count >= -1 means count <= 0, so there is nothing to draw.
            if (~count >= -1) return;
            int scaledV = 0;
            int scaledU = 0;
            if (denomW != 0) {
                // Perspective divide: u and v are their numerators divided by denomW and
                // multiplied by 64; when denomW is 0, both start at 0.
                scaledU = (int) ((long) numerA / (long) denomW) << 6;
                scaledV = (int) ((long) numerB / (long) denomW) << 6;
            }
            // rowStep is applied once per 4 pixels, so it is multiplied by 4 here.
            rowStep <<= 2;
            // These tests are scaledV < 0 and scaledV > 4032, clamping v to 0..4032; u is only
            // masked later.
            if (~scaledV > -1) {
                scaledV = 0;
            }
            if (~scaledV < -4033) scaledV = 4032;
            int remaining = count;
            // Only mode 3 draws anything.
            if (mode != 3) return;
            // Each pass draws up to 16 pixels; ~remaining < -1 means remaining > 0.
            for (; ~remaining < -1; remaining -= 16) {
                int deltaV, deltaU, shift;
                // Steps the numerators and divisor to the next 16-pixel endpoint and divides
                // again; each per-pixel delta is the endpoint difference >> 4, so u and v move
                // linearly between divides.
                denomW += stepW;
                numerB += dyB;
                numerA += dxA;
                texV = scaledV;
                texU = scaledU;
                if (denomW != 0) {
                    scaledU = (int) ((long) numerA / (long) denomW) << 6;
                    scaledV = (int) ((long) numerB / (long) denomW) << 6;
                }
                if (scaledV < 0) {
                    scaledV = 0;
                }
                if (scaledV > 4032) scaledV = 4032;
                deltaV = -texV + scaledV >> 4;
                deltaU = -texU + scaledU >> 4;
                // Bits 18-19 of shadeAcc (786432 is 3 << 18) are added into texV, so texV >> 6
                // selects one of four 4096-entry blocks of texture; shift, taken from shadeAcc >>
                // 20, is applied to each sample as an unsigned right shift.
                texV = texV + (shadeAcc & 786432);
                shift = shadeAcc >> 20;
                shadeAcc += rowStep;
                // ~remaining > -17 means remaining <= 16: the last pixels are drawn one at a time,
                // refreshing shift and the texV block every fourth pixel.
                if (~remaining > -17) {
                    int k = 0;
                    for (; ; k++) {
                        if (remaining <= k) break;
                        // texU & 4032 picks a 64-entry row from bits 6-11 of texU, and texV >> 6
                        // picks the column; for example, texU 128 and texV 640 read entry 138. A
                        // zero sample leaves target unchanged.
                        sample = texture[(texU & 4032) + (texV >> 6)] >>> shift;
                        if (sample != 0) target[outIndex] = sample;
                        outIndex++;
                        int nextV = texV + deltaV;
                        texU += deltaU;
                        if ((k & 3) == 3) {
                            shift = shadeAcc >> 20;
                            texV = nextV & 4095;
                            texV += shadeAcc & 786432;
                            shadeAcc += rowStep;
                        } else
                            texV = nextV;
                    }
                    // Unless flowToggle is set, the pass ends after the short path.
                    if (!client.flowToggle) continue;
                }
                {
                    // Sixteen unrolled pixels follow; after pixels 4, 8 and 12, texV is masked to
                    // 4095, the shade block from shadeAcc is added back and shadeAcc advances by
                    // rowStep.
                    sample = texture[(texV >> 6) + (texU & 4032)] >>> shift;
                    if (sample != 0) target[outIndex] = sample;
                    outIndex++;
                    texV += deltaV;
                    texU += deltaU;
                }
                {
                    sample = texture[(texV >> 6) + (texU & 4032)] >>> shift;
                    if (sample != 0) target[outIndex] = sample;
                    outIndex++;
                    texV += deltaV;
                    texU += deltaU;
                }
                {
                    sample = texture[(texU & 4032) + (texV >> 6)] >>> shift;
                    if (sample != 0) target[outIndex] = sample;
                    texU += deltaU;
                    outIndex++;
                    texV += deltaV;
                }
                {
                    sample = texture[(texU & 4032) - -(texV >> 6)] >>> shift;
                    if (sample != 0) target[outIndex] = sample;
                    outIndex++;
                    int nextV = texV + deltaV;
                    texU += deltaU;
                    shift = shadeAcc >> 20;
                    texV = (nextV & 4095) + (shadeAcc & 786432);
                    shadeAcc += rowStep;
                }
                {
                    sample = texture[(texU & 4032) + (texV >> 6)] >>> shift;
                    if (sample != 0) target[outIndex] = sample;
                    texU += deltaU;
                    texV += deltaV;
                    outIndex++;
                }
                {
                    sample = texture[(texV >> 6) + (texU & 4032)] >>> shift;
                    if (sample != 0) target[outIndex] = sample;
                    outIndex++;
                    texV += deltaV;
                    texU += deltaU;
                }
                {
                    sample = texture[(texV >> 6) + (texU & 4032)] >>> shift;
                    if (sample != 0) target[outIndex] = sample;
                    texU += deltaU;
                    texV += deltaV;
                    outIndex++;
                }
                {
                    sample = texture[(texU & 4032) + (texV >> 6)] >>> shift;
                    if (sample != 0) target[outIndex] = sample;
                    int nextV = texV + deltaV;
                    outIndex++;
                    texU += deltaU;
                    shift = shadeAcc >> 20;
                    texV = (shadeAcc & 786432) + (nextV & 4095);
                }
                {
                    sample = texture[(texU & 4032) + (texV >> 6)] >>> shift;
                    if (sample != 0) target[outIndex] = sample;
                    shadeAcc += rowStep;
                    texU += deltaU;
                    texV += deltaV;
                    outIndex++;
                }
                {
                    sample = texture[(texV >> 6) + (texU & 4032)] >>> shift;
                    if (sample != 0) target[outIndex] = sample;
                    texU += deltaU;
                    outIndex++;
                    texV += deltaV;
                }
                {
                    sample = texture[(texV >> 6) + (texU & 4032)] >>> shift;
                    if (sample != 0) target[outIndex] = sample;
                    texV += deltaV;
                    outIndex++;
                    texU += deltaU;
                }
                {
                    sample = texture[(texU & 4032) + (texV >> 6)] >>> shift;
                    if (sample != 0) target[outIndex] = sample;
                    outIndex++;
                    int nextV = texV + deltaV;
                    texU += deltaU;
                    texV = (nextV & 4095) + (shadeAcc & 786432);
                    shift = shadeAcc >> 20;
                    shadeAcc += rowStep;
                }
                {
                    sample = texture[(texV >> 6) + (texU & 4032)] >>> shift;
                    if (sample != 0) target[outIndex] = sample;
                    texU += deltaU;
                    texV += deltaV;
                    outIndex++;
                }
                {
                    sample = texture[(texV >> 6) + (texU & 4032)] >>> shift;
                    if (sample != 0) target[outIndex] = sample;
                    outIndex++;
                    texV += deltaV;
                    texU += deltaU;
                }
                {
                    sample = texture[(texV >> 6) + (texU & 4032)] >>> shift;
                    if (sample != 0) target[outIndex] = sample;
                    texU += deltaU;
                    outIndex++;
                    texV += deltaV;
                }
                {
                    sample = texture[(texU & 4032) - -(texV >> 6)] >>> shift;
                    if (sample != 0) target[outIndex] = sample;
                    // The last pixel does not step u or v, because the next pass restarts them
                    // from the new endpoint.
                    outIndex++;
                }
            }
        } catch (RuntimeException runtimeexception) {
            throw ErrorWrapper.wrap(runtimeexception,
                    "p.K(" + dxA + ',' + mode + ',' + texU + ',' + outIndex + ',' + dyB
                            + ',' + sample + ',' + (texture != null ? "{...}" : "null")
                            + ',' + (target != null ? "{...}" : "null") + ',' + rowStep
                            + ',' + numerA + ',' + texV + ',' + count + ',' + stepW + ','
                            + numerB + ',' + shadeAcc + ',' + denomW + ')');
        }
    }

    static int tickCalls = 0;
    static int closeCalls = 0;
}
