/*
 * Holds the fixed ways of finding people shown on the contacts tab. Each one carries a key, a view
 * id, an icon and a name resource, and all are built only through getCategoryListGroup. The nested
 * lists give the grouping: ContactFragment puts a spacer between groups and one row per category.
 */
package com.talnetec.ixvaren.ui.contacts.model;

import com.talnetec.ixvaren.R;

import java.util.Arrays;
import java.util.List;

/**
 * A way of finding people in the contacts: its key is the find_type the server knows (null for the
 * follow circle), its view id the one the contacts screens switch on.
 */
public class ContactsSearchCategory {
    /**
     * Put by ContactFragment as find_type; null sends it down the follow-circle path instead.
     */
    private final String key;
    /**
     * Set as the row view's id.
     */
    private final int itemViewId;
    private final int iconId;
    private final int nameId;

    /**
     * Private, so categories exist only as the fixed set below.
     */
    private ContactsSearchCategory(String key, int itemViewId, int iconId, int nameId) {
        this.key = key;
        this.itemViewId = itemViewId;
        this.iconId = iconId;
        this.nameId = nameId;
    }

    /**
     * Finding students, finding teachers, finding among the people around me, the follow circle.
     */
    public static List<List<ContactsSearchCategory>> getCategoryListGroup() {
        // Builds fresh objects on each call, four groups of 2, 2, 5 and 1 categories.
        // Arrays.asList gives fixed-size lists, so callers cannot add or remove entries.
        return Arrays.asList(
                Arrays.asList(
                        new ContactsSearchCategory("stu_by_class", R.id.item_find_stu_by_class, R.drawable.contacts_category_student, R.string.find_stu_by_class),
                        new ContactsSearchCategory("stu_by_course", R.id.item_find_stu_by_course, R.drawable.contacts_category_student, R.string.find_stu_by_course)),
                Arrays.asList(
                        new ContactsSearchCategory("tec_by_college", R.id.item_find_tec_by_college, R.drawable.contacts_category_teacher, R.string.find_tec_by_college),
                        new ContactsSearchCategory("tec_by_dept", R.id.item_find_tec_by_dept, R.drawable.contacts_category_teacher, R.string.find_tec_by_dept)),
                Arrays.asList(
                        new ContactsSearchCategory("my_teacher", R.id.item_find_from_my_teacher, R.drawable.contacts_category_mine, R.string.find_from_my_teacher),
                        new ContactsSearchCategory("my_colleague", R.id.item_find_from_my_colleague, R.drawable.contacts_category_mine, R.string.find_from_my_colleague),
                        new ContactsSearchCategory("my_fellows", R.id.item_find_from_my_fellows, R.drawable.contacts_category_mine, R.string.find_from_my_fellows),
                        new ContactsSearchCategory("my_roommates", R.id.item_find_from_my_roommates, R.drawable.contacts_category_mine, R.string.find_from_my_roommates),
                        new ContactsSearchCategory("my_same_class", R.id.item_find_from_same_class, R.drawable.contacts_category_mine, R.string.find_from_same_class)),
                Arrays.asList(
                        new ContactsSearchCategory(null, R.id.item_find_from_follow_and_group, R.drawable.contacts_category_follow, R.string.find_from_follow_and_group)));
    }

    public String getKey() {
        return key;
    }

    public int getItemViewId() {
        return itemViewId;
    }

    /**
     * The same background for every category, so it is not stored per item.
     */
    public int getItemBgId() {
        return R.drawable.contacts_category_item_bg;
    }

    public int getIconId() {
        return iconId;
    }

    public int getNameId() {
        return nameId;
    }
}
