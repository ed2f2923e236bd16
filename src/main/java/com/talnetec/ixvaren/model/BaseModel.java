package com.talnetec.ixvaren.model;

import java.io.Serializable;

/**
 * Base of the models the server answers with; serializable so they can travel in intents.
 * Comparable so that lists of models can be sorted (the message tab sorts its groups); models
 * with no order of their own compare equal.
 */
public class BaseModel implements Serializable, Comparable<BaseModel> {

    @Override
    public int compareTo(BaseModel another) {
        return 0;
    }
}
