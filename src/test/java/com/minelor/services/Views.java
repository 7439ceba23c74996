/*
 * Collects the direct children of a layout that are instances of the given type, cast to it and in
 * child order; nested groups are not searched.
 */
package com.minelor.services;

import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/** The views of a type that the services laid over the game. */
final class Views {
    static <T> List<T> children(ViewGroup layout, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (type.isInstance(layout.getChildAt(i))) {
                found.add(type.cast(layout.getChildAt(i)));
            }
        }
        return found;
    }
}
