/*
 * Orders TrojanConfig objects by identifier in descending string order: compare swaps the
 * operands, so identifiers "a" and "b" sort as "b", "a".
 */
package app.trojan;

import java.util.Comparator;

import rocket.service.superv.TrojanConfig;

final public class TrojanConfigComparator implements Comparator{
    final static public TrojanConfigComparator instance = new TrojanConfigComparator();
    @Override
    public final int compare(Object o1, Object o2) {
        TrojanConfig a = (TrojanConfig) o1;
        TrojanConfig b = (TrojanConfig) o2;
        return b.getIdentifier().compareTo(a.getIdentifier());
    }
}
