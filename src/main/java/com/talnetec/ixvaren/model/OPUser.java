package com.talnetec.ixvaren.model;

/**
 * A user as the open platform knows them.
 */
public class OPUser extends BaseModel {
}
