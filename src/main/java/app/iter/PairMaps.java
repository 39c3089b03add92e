package app.iter;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import a6.h_2;
import v6.b_2;
import app.iter.l_2;

public class PairMaps extends h_2 {

    /**
     * Puts each pair's m as key and n as value; a later duplicate key overwrites the earlier one.
     * Returns the same map it was given.
     */
    public static Map putAllPairs(Iterable iterable, Map map) {

        Iterator iterator = ((Iterable<b_2>)iterable).iterator();

        while(iterator.hasNext()) {
            b_2 pair = (b_2)iterator.next();
            map.put(pair.m, pair.n);
        }

        return map;
    }


    public static Map toMap(Iterable iterable) {

        Map map;

        // The argument must be a Collection, and with exactly one element also a List.
        switch (((Collection)iterable).size()) {
            case 0:
                map = l_2.m;
                break;
            case 1:
                b_2 pair = (b_2)((List)iterable).get(0);
                map = Collections.singletonMap(pair.m, pair.n);
                break;
            default:
                // LinkedHashMap keeps the pairs in iteration order.
                map = putAllPairs(iterable,new LinkedHashMap< Object,Object>(h_2.h(((Collection)iterable).size())));
        }

        return map;
    }

}
