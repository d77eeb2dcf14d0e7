package com.apps.songqin.model;

import java.util.List;

/** The answer of course/explore: one page of courses in data. */
public class LessonModel {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String id, title, type;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }
    }
}
