/*
 * Singleton DAO for classroom groups stored as JSON rows in the "classroom" table, keyed by each
 * group's id.
 */
package com.talnetec.ixvaren.local.data;

import com.talnetec.ixvaren.model.MessageGroup;
import com.talnetec.ixvaren.model.Classroom;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注的课堂
 */
public class ClassroomDao extends JsonTableDao<Classroom> {
    private static ClassroomDao instance;

    private ClassroomDao() {
        super("classroom", Classroom.class, MessageGroup::getId);
    }

    public static synchronized ClassroomDao getInstance() {
        if (instance == null) {
            instance = new ClassroomDao();
        }
        return instance;
    }

    /**
     * Returns every stored classroom in storage order, copied into a list of MessageGroup.
     */
    public List<MessageGroup> getServings() {
        return new ArrayList<MessageGroup>(query(null));
    }
}
