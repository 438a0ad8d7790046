/*
 * Holds two fixed int constants; the class itself has no behaviour.
 */
package androidx.work.impl.constraints.OHPE.dgfozokttothdoifohfcezi;

public final class rjqsasmsambllyjyasyvlqqsmmpll {
    /**
     * Compile-time constants are inlined into callers, so changing one requires recompiling them.
     */
    public static final int IMJJMTEOOS = -986253285;
    public static final int KQQPMQHAWP = -684628371;
}
