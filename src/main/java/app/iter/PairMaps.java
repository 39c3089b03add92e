package app.iter;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public class PairMaps {

    /**
     * Puts each pair's first as key and second as value; a later duplicate key overwrites the earlier one.
     * Returns the same map it was given.
     */
    public static Map putAllPairs(Iterable iterable, Map map) {

        Iterator iterator = ((Iterable<Pair>)iterable).iterator();

        while(iterator.hasNext()) {
            Pair pair = (Pair)iterator.next();
            map.put(pair.getFirst(), pair.getSecond());
        }

        return map;
    }


    public static Map toMap(Iterable iterable) {

        Map map;

        // The argument must be a Collection, and with exactly one element also a List.
        switch (((Collection)iterable).size()) {
            case 0:
                map = MapsKt.emptyMap();
                break;
            case 1:
                Pair pair = (Pair)((List)iterable).get(0);
                map = Collections.singletonMap(pair.getFirst(), pair.getSecond());
                break;
            default:
                // LinkedHashMap keeps the pairs in iteration order.
                map = putAllPairs(iterable,new LinkedHashMap< Object,Object>(MapsKt.mapCapacity(((Collection)iterable).size())));
        }

        return map;
    }

}
