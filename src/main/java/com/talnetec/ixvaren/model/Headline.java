package com.talnetec.ixvaren.model;

/**
 * A news item of the home page.
 */
public class Headline extends BaseModel {
}
