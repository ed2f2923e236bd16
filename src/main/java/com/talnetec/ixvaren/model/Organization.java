package com.talnetec.ixvaren.model;

/**
 * An organization (school, college, course group). Two are equal when their ids are.
 */
public class Organization extends BaseModel {
    private int id;
    private String name;
    /**
     * 1 joined, 0 not.
     */
    private int state;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Organization && ((Organization) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
