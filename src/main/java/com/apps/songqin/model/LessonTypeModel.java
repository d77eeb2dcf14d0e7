package com.apps.songqin.model;

import java.util.List;

/** The answer of course/category: success "1" and the four filter lists. */
public class LessonTypeModel {
    private String success;
    private InfoBean info;

    public String getSuccess() {
        return success;
    }

    public InfoBean getInfo() {
        return info;
    }

    public static class InfoBean {
        /** Subjects of 教师资格 (52), subjects of 教师招聘 and 电子 (53, 54), stages, course types. */
        private List<ItemBean> zgzxueke, zpxueke, xueduan, leibie;

        public List<ItemBean> getZgzxueke() {
            return zgzxueke;
        }

        public List<ItemBean> getZpxueke() {
            return zpxueke;
        }

        public List<ItemBean> getXueduan() {
            return xueduan;
        }

        public List<ItemBean> getLeibie() {
            return leibie;
        }
    }

    public static class ItemBean {
        private String id, name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
