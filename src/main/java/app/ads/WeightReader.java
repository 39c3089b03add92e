package app.ads;

import java.util.function.ToIntFunction;

/**
 * Gives a node's weight, so StatusCheckTask can use Comparator.comparingInt to pick the
 * lowest-weight node.
 */
public final class WeightReader implements ToIntFunction<MediaVariant> {
    public static final WeightReader INSTANCE = new WeightReader();

    @Override
    public int applyAsInt(MediaVariant node) {
        return node.weight;
    }
}
