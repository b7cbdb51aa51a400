package com.selroria.core.value;

import com.selroria.common.util.StringUtil;
import com.selroria.xstream.XStreamConnector;

import java.io.Serializable;

/**
 * A value of some piece of contact data, such as a name or an email address,
 * which has an identity that can be used to group equal values.
 */
public interface IContactItemValue extends Serializable {

	/** A constant representing a field separator field. */
	String FIELD_SEPARATOR = "|"; //$NON-NLS-1$

	/** A constant representing a space. */
	String SPACE = " "; //$NON-NLS-1$

	/** A comma followed by the system line separator. */
	String DEFAULT_FIELD_SEPARATOR_FOR_MULTILINE_DISPLAY = new StringBuilder(",") //$NON-NLS-1$
			.append(System.getProperty("line.separator")).toString(); //$NON-NLS-1$

	/**
	 * @return the value formatted for display
	 */
	String getDisplayValue();

	/**
	 * @return the identity of this value
	 */
	String getIdentity();

	/**
	 * @return the raw identity string
	 */
	String getRawIdentity();

	boolean isNull();

	/**
	 * @return the confidence of this value, from 0 to 100
	 */
	byte getConfidence();

	/**
	 * Sets whether the identity is case sensitive.
	 * 
	 * @param isCaseSensitive
	 *            true for a case sensitive identity
	 */
	void setCaseSensitive(boolean isCaseSensitive);

	public static class Helper {

		/**
		 * Returns null for a null value; otherwise the value is serialized through the shared
		 * XStream connector.
		 */
		public static String toXml(IContactItemValue value) {
			if (value == null) {
				return null;
			}
			return XStreamConnector.getInstance()
					.toXml(value);

		}

		/**
		 * Returns null both for a blank string and for any failure to read it back. That includes
		 * XML whose object is not an IContactItemValue, because the ClassCastException is caught
		 * as well.
		 */
		public static IContactItemValue recreate(String value) {

			try {
				return StringUtil.isNull(value) ? null
						: ((IContactItemValue) XStreamConnector
								.getInstance().fromXml(value));
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		/**
		 * A null reference counts the same as an empty value.
		 */
		public static boolean isNull(IContactItemValue contactItemValue) {
			// a null reference counts as a null value
			if (contactItemValue == null || contactItemValue.isNull()) {
				return true;
			}
			return false;
		}

		public static boolean isNotNull(IContactItemValue contactItemValue) {
			return !isNull(contactItemValue);
		}

	}

	/**
	 * Instances produce their own XML form; Helper.toXml also accepts null.
	 */
	public String toXml();
}
