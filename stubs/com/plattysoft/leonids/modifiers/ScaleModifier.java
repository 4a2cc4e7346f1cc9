/* Stand-in for Leonids' ScaleModifier (com.plattysoft.leonids.modifiers): scales a particle from one size to another over a time window of its life. */
package com.plattysoft.leonids.modifiers;

public class ScaleModifier {
    private final float from;
    private final float to;
    private final long start;
    private final long end;

    public ScaleModifier(float from, float to, long startMs, long endMs) {
        this.from = from;
        this.to = to;
        this.start = startMs;
        this.end = endMs;
    }

    /** The scale at the given ms of the particle's life: from before the window, to after it. */
    public float scaleAt(long t) {
        if (t <= start) {
            return from;
        }
        if (t >= end) {
            return to;
        }
        return from + (to - from) * (t - start) / (end - start);
    }
}
