package com.talnetec.ixvaren.model;

/**
 * A unit of the school's structure that groups people (college, class, course, dormitory, or an
 * organization of the follow circle). The root of a browse has no id.
 */
public class Struct extends BaseModel {
    private String id;
    private String name;
    private boolean root;

    public Struct(String id, String name, boolean root) {
        this.id = id;
        this.name = name;
        this.root = root;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
