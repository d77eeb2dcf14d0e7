/*
 * Immutable id and name pair for filter rows, with converters that turn the server's filter items
 * into these rows.
 */
package com.apps.songqin.model;

import java.util.ArrayList;
import java.util.List;

/** One row of a drop-down filter: the id sent to the server and the name shown. */
public class LessonBean {
    private final String id, name;

    public LessonBean(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * All three public converters delegate to the same copy, so subjects, stages and categories
     * become rows in the same way.
     */
    public static List<LessonBean> traXk(List<LessonTypeModel.ItemBean> list) {
        return tra(list);
    }

    public static List<LessonBean> traXd(List<LessonTypeModel.ItemBean> list) {
        return tra(list);
    }

    public static List<LessonBean> traCategory(List<LessonTypeModel.ItemBean> list) {
        return tra(list);
    }

    private static List<LessonBean> tra(List<LessonTypeModel.ItemBean> list) {
        List<LessonBean> beans = new ArrayList<>();
        // Copies id and name item by item, in order; an empty list gives an empty result, and a
        // null list throws NullPointerException at the loop.
        for (LessonTypeModel.ItemBean item : list) beans.add(new LessonBean(item.getId(), item.getName()));
        return beans;
    }
}
