// Stand-in for the maker's enrolment state (com.selroria.common.enrolment): the steps that
// core.model.Enrolment numbers INITIAL, PENDING and COMPLETE.
package com.selroria.common.enrolment;

public enum EnrolmentState {
    INITIAL, PENDING, COMPLETE
}
