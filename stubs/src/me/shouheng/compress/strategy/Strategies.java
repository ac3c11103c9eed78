// Stand-in for Compressor's Strategies factory.
package me.shouheng.compress.strategy;

public final class Strategies {
    private Strategies() {
    }

    public static Strategy luban() {
        return new Strategy();
    }
}
