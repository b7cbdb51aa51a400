/*
 * A contact item value that carries a single java.util.Date.
 */
package com.selroria.core.value;

import java.util.Date;

public interface IDateParticulars extends IContactItemValue {
	Date getDate();
}
