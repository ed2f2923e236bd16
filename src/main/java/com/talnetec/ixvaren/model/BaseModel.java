package com.talnetec.ixvaren.model;

import java.io.Serializable;

/**
 * Base of the models the server answers with; serializable so they can travel in intents.
 */
public class BaseModel implements Serializable {
}
