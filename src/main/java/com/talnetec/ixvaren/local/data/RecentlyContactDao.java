/*
 * Stores contacts as User rows in the "recently_contact" table, with User::getId as the id getter,
 * behind one shared instance, and lists them in reverse of query order.
 */
package com.talnetec.ixvaren.local.data;

import com.talnetec.ixvaren.model.User;

import java.util.Collections;
import java.util.List;

/**
 * 最近联系人：在通讯录中点过的人
 */
public class RecentlyContactDao extends JsonTableDao<User> {
    private static RecentlyContactDao instance;

    private RecentlyContactDao() {
        super("recently_contact", User.class, User::getId);
    }

    public static synchronized RecentlyContactDao getInstance() {
        if (instance == null) {
            instance = new RecentlyContactDao();
        }
        return instance;
    }

    /**
     * The latest first.
     */
    public List<User> getContactList() {
        List<User> list = query(null);
        // Reverses the list query returned, in place: rows A, B, C come back as C, B, A.
        Collections.reverse(list);
        return list;
    }
}
