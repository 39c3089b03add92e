/*
 * Matches nodes by address alone, using Objects.equals, so a listed node whose ports or weight
 * have changed still counts as the saved one.
 */
package app.ads;

import java.util.Objects;
import java.util.function.Predicate;

/**
 * True for a node at the saved node's address.
 */
public final class EntryMatcher implements Predicate<MediaVariant> {
    public final MediaVariant saved;

    public EntryMatcher(MediaVariant saved) {
        this.saved = saved;
    }

    @Override
    public boolean test(MediaVariant node) {
        return Objects.equals(saved.address, node.address);
    }
}
