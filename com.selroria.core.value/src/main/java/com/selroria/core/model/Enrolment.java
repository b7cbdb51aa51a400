package com.selroria.core.model;

import com.selroria.common.enrolment.EnrolmentState;
import com.selroria.common.crypto.Keyset;

import java.util.Collection;

public interface Enrolment {

    /**
     * ACTIVE and ARCHIVED are the boolean flag values true and false.
     */
    public static final boolean ACTIVE = true;
    public static final int VERSION = 1;
    public static final boolean ARCHIVED = false;
    public static final int MIN_AGE = 0;
    /**
     * 3650 days is ten 365-day years.
     */
    public static final int VALIDITY_DAYS = 3650;
    /**
     * Two integer code ranges, 10 to 30 and 100 to 130, each in steps of 10.
     */
    public static final int INITIAL = 10;
    public static final int PENDING = 20;
    public static final int COMPLETE = 30;
    public static final int NONE = 100;
    public static final int STATUS_ACTIVE_CODE = 110;
    public static final int STATUS_CLOSED_CODE = 120;
    public static final int KEY = 130;

    public abstract int getStatus();

    public abstract void setStatus(int status);

    public abstract String getIdentity();

    public abstract String getToken();

    public abstract int getAttempts();

    public abstract void setAttempts(int attempts);

    public abstract int getPriority();

    public abstract void setPriority(int priority);

    public abstract EnrolmentState getState();

    public abstract void setState(EnrolmentState enrolmentState);

    public abstract String getDescription();

    public abstract void setDescription(String description);

    public abstract int getId();

    public abstract boolean isRetained();

    public abstract void setRetained(boolean retain);

    public abstract boolean isDirty();

    public abstract void setDirty(boolean dirty);

    /**
     * Expiry and reminder periods are given in days, like VALIDITY_DAYS.
     */
    public abstract void setExpiryDays(int days);

    public abstract void setReminderDays(int days);

    public abstract void reset();

    public abstract Collection getHistory();

    /**
     * The id of the contact detail item this enrolment is for; getType and getContactId both
     * return it.
     */
    public abstract int getType();

    public abstract int getContactId();

    /**
     * The identity as the string form of its UnifiedID.
     */
    public abstract String getUnifiedId();

    /**
     * True when the status is COMPLETE.
     */
    public abstract boolean isComplete();

    /**
     * True when the status is STATUS_CLOSED_CODE.
     */
    public abstract boolean isInactive();

    /**
     * Zero or below when the enrolment has no keyset yet.
     */
    public abstract int getKeysetId();

    /**
     * Null until the enrolment's details have been loaded.
     */
    public abstract Keyset getKeyset();

    /**
     * The ids (Integer) of the identisets published with this enrolment.
     */
    public abstract Collection getIdentisetIds();

}
