package com.talnetec.ixvaren.api.biz;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.GsonBuilder;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.Struct;
import com.talnetec.ixvaren.model.User;

import java.util.List;

public class ContactBiz extends BaseBiz {
    public final static String MODULE_CONTACT = "ContactApi";

    /**
     * The structs and the people under a struct (null: the top) of a way of finding people
     * (ContactsSearchCategory's key; null: the follow circle).
     */
    public static Node getNode(String findType, String structId) throws BizFailure, ZYException {
        return new GsonBuilder().create().fromJson(request(MODULE_CONTACT, "getNode", "find_type", findType, "struct_id", structId), Node.class);
    }

    public static class Node extends BaseModel {
        private List<Struct> structs;
        private List<User> users;

        public List<Struct> getStructs() {
            return structs;
        }

        public List<User> getUsers() {
            return users;
        }
    }
}
