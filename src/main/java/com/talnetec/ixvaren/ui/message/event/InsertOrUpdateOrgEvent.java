/*
 * Carries an organization and an optional extra action to the event's handlers; both fields are
 * written only by the constructors.
 */
package com.talnetec.ixvaren.ui.message.event;

import com.talnetec.ixvaren.model.Organization;

/**
 * An organization (a wee course) was created, changed or, with DELETE_ORG, deleted.
 */
public class InsertOrUpdateOrgEvent {
    private Organization org;
    private ExtraAction extraAction;

    /**
     * Leaves extraAction null, so getExtraAction returns null for a plain create or change.
     */
    public InsertOrUpdateOrgEvent(Organization org) {
        this.org = org;
    }

    public InsertOrUpdateOrgEvent(Organization org, ExtraAction extraAction) {
        this.org = org;
        this.extraAction = extraAction;
    }

    public Organization getOrg() {
        return org;
    }

    public ExtraAction getExtraAction() {
        return extraAction;
    }
}
