/*
 * Holds a person's first, middle and last name, each trimmed on construction, plus a byte naming
 * style, and turns them into display text through a static array of formatters whose index is the
 * style value. getDisplayValue uses the instance's style, or the class-wide default when that
 * style is out of range. parse works the other way: it splits a space-separated string into words
 * and places them in name parts according to a style. The identity string, the emptiness test and
 * the confidence depend only on the three name parts, never on the style. The default style is a
 * volatile static shared by all instances and read by the three-argument constructor.
 */
package com.selroria.core.value;

import com.selroria.common.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A person's full name, made of a first, middle and last name, together with
 * the naming style used to display it.
 */
public class FullNameParticulars extends ContactItemValue {

	private static final long serialVersionUID = -1698244183219309069L;

	/**
	 * Each part is null or already trimmed; the formatters treat null and empty alike.
	 */
	private String myFirstName;
	private String myMiddleName;
	private String myLastName;
	/**
	 * Style value used by getDisplayValue(); neither the constructor nor setNamingStyle checks its
	 * range, so getDisplayValue() does.
	 */
	private byte myNamingStyle;

	/**
	 * Each style value is the position of its formatter in the formatters array and of its label
	 * in NAMING_STYLE_LABELS, so the values must run from 0 without gaps, in the same order as the
	 * array entries.
	 */
	public final static byte NAMING_STYLE_FIRST_LAST = 0;
	public final static byte NAMING_STYLE_FIRST_INITIAL_LAST = 1;
	public final static byte NAMING_STYLE_FIRST_LAST_INITIAL = 2;
	public final static byte NAMING_STYLE_LAST_FIRST = 3;
	public final static byte NAMING_STYLE_LAST_FIRST_INITIAL = 4;

	public final static byte NAMING_STYLE_FIRST_MIDDLE_LAST = 0x5;
	public final static byte NAMING_STYLE_FIRST_MIDDLE_INITIAL_LAST = 0x6;
	public final static byte NAMING_STYLE_FIRST_INITIAL_MIDDLE_INITIAL_LAST = 0x7;

	public final static byte NAMING_STYLE_LAST_FIRST_MIDDLE = 0x8;
	public final static byte NAMING_STYLE_LAST_FIRST_MIDDLE_INITIAL = 0x9;
	public final static byte NAMING_STYLE_LAST_FIRST_INITIAL_MIDDLE_INITIAL = 0xA;

	/**
	 * The highest style value; formatters holds 12 entries, 0 through 0xB, so a new style needs a
	 * matching entry appended to the array.
	 */
	public static final byte NAMING_STYLE_LAST_ONLY = 0xB;

	// the naming style given to new instances when none is specified
	private static volatile byte defaultNamingStyle = NAMING_STYLE_FIRST_MIDDLE_INITIAL_LAST;

	// the empty name returned when parsing a blank value
	private static final FullNameParticulars EMPTY = new FullNameParticulars(
			null, null, null);

	/**
	 * Formats a name for display in one naming style.
	 */
	public interface INameFormatter {
		// a short label describing the naming style
		public String getLabel();

		/**
		 * Every implementation returns null for null data; those at index 0 to 10 build text only
		 * from parts that are non-null and non-empty, and add a separator only between parts
		 * actually written, so a missing part never leaves a stray space or comma.
		 */
		public String format(FullNameParticulars data);
	}

	// one formatter per naming style, indexed by the style's value
	private static final INameFormatter[] formatters = new INameFormatter[] {

			// 000
			new INameFormatter() {
				public String getLabel() {
					return "First Last"; //$NON-NLS-1$
				}

				// The middle name is ignored: first "John" and last "Smith" give "John Smith", and
				// with only one of them just that part.
				public String format(FullNameParticulars data) {
					if (data == null) {
						return null;
					}

					StringBuffer result = new StringBuffer();

					boolean hasWritten = false;
					String firstTemporary = data.getFirstName();
					if (firstTemporary != null && firstTemporary.length() > 0) {
						result.append(firstTemporary);
						hasWritten = true;
					}

					String lastTemporary = data.getLastName();
					if (lastTemporary != null && lastTemporary.length() > 0) {
						if (hasWritten) {
							result.append(" "); //$NON-NLS-1$
						}
						result.append(lastTemporary);
					}
					return result.toString();
				}
			},

			// 001
			new INameFormatter() {
				public String getLabel() {
					return "F. Last"; //$NON-NLS-1$
				}

				public String format(FullNameParticulars data) {

					if (data == null) {
						return null;
					}

					StringBuffer result = new StringBuffer();

					boolean hasWritten = false;
					String firstTemporary = data.getFirstName();
					if (firstTemporary != null && firstTemporary.length() > 0) {
						result.append(firstTemporary.substring(0, 1)).append(
								'.');
						hasWritten = true;
					}

					String lastTemporary = data.getLastName();
					if (lastTemporary != null && lastTemporary.length() > 0) {
						if (hasWritten) {
							result.append(" "); //$NON-NLS-1$
						}
						result.append(lastTemporary);
					} else {
						// With a first name but no last name, the buffer is reset and the full
						// first name is written instead of the lone initial, so "John" with no
						// last name yields "John", not "J.".
						if (hasWritten) {
							result = new StringBuffer();
							result.append(data.getFirstName());
						}
					}

					return result.toString();
				}
			},

			// 002
			new INameFormatter() {
				public String getLabel() {
					return "First L"; //$NON-NLS-1$
				}

				public String format(FullNameParticulars data) {

					if (data == null) {
						return null;
					}

					StringBuffer result = new StringBuffer();

					boolean hasWritten = false;
					String firstTemporary = data.getFirstName();
					if (firstTemporary != null && firstTemporary.length() > 0) {
						result.append(firstTemporary);
						hasWritten = true;
					}

					String lastTemporary = data.getLastName();
					if (lastTemporary != null && lastTemporary.length() > 0) {
						// The last name is cut to its first letter, with no period, only when a
						// first name precedes it: "John Smith" gives "John S", while a last name
						// alone is written in full.
						if (hasWritten) {
							result.append(" ").append(new String( //$NON-NLS-1$
									lastTemporary.substring(0, 1)));
						} else {
							result.append(lastTemporary);
						}
					}
					return result.toString();
				}
			},

			// 003
			new INameFormatter() {
				public String getLabel() {
					return "Last, First"; //$NON-NLS-1$
				}

				public String format(FullNameParticulars data) {

					if (data == null) {
						return null;
					}

					StringBuffer result = new StringBuffer();

					boolean hasWritten = false;
					String lastTemporary = data.getLastName();
					if (lastTemporary != null && lastTemporary.length() > 0) {
						result.append(lastTemporary);
						hasWritten = true;
					}

					String firstTemporary = data.getFirstName();
					if (firstTemporary != null && firstTemporary.length() > 0) {
						// The comma is added only when both parts exist; last "Smith" and first
						// "John" give "Smith, John".
						if (hasWritten) {
							result.append(", "); //$NON-NLS-1$
						}
						result.append(firstTemporary);
					}

					return result.toString();
				}
			},

			// 004
			new INameFormatter() {
				public String getLabel() {
					return "Last, F."; //$NON-NLS-1$
				}

				public String format(FullNameParticulars data) {
					if (data == null) {
						return null;
					}

					StringBuffer result = new StringBuffer();

					boolean hasWritten = false;

					String lastTemporary = data.getLastName();
					if (lastTemporary != null && lastTemporary.length() > 0) {
						result.append(lastTemporary);
						hasWritten = true;
					}

					String firstTemporary = data.getFirstName();

					// The initial is used only after a last name: "Smith" and "John" give "Smith,
					// J.", but a first name alone is written in full.
					if (firstTemporary != null && firstTemporary.length() > 0) {
						if (hasWritten) {
							result.append(", ").append( //$NON-NLS-1$
									firstTemporary.substring(0, 1)).append('.');
						} else {
							result.append(firstTemporary);
						}
					}

					return result.toString();
				}
			},

			// 005
			new INameFormatter() {
				public String getLabel() {
					return "First Middle Last"; //$NON-NLS-1$
				}

				public String format(FullNameParticulars data) {
					if (data == null) {
						return null;
					}

					StringBuffer result = new StringBuffer();

					boolean hasWritten = false;
					String firstTemporary = data.getFirstName();
					if (firstTemporary != null && firstTemporary.length() > 0) {
						result.append(firstTemporary);
						hasWritten = true;
					}

					String middleTemporary = data.getMiddleName();
					boolean hasWrittenMiddle = false;
					if (middleTemporary != null && middleTemporary.length() > 0) {
						hasWrittenMiddle = true;
						if (hasWritten) {
							result.append(" "); //$NON-NLS-1$
						}
						result.append(middleTemporary);
					}

					String lastTemporary = data.getLastName();
					if (lastTemporary != null && lastTemporary.length() > 0) {
						// A space goes before the last name when either earlier part was written,
						// so a missing first name still gives "Ann Smith" with no leading space.
						if (hasWritten || hasWrittenMiddle) {
							result.append(" "); //$NON-NLS-1$
						}
						result.append(lastTemporary);
					}

					return result.toString();
				}
			},

			// 006
			new INameFormatter() {
				public String getLabel() {
					return "First M. Last"; //$NON-NLS-1$
				}

				public String format(FullNameParticulars data) {
					if (data == null) {
						return null;
					}

					StringBuffer result = new StringBuffer();

					boolean hasWritten = false;
					String firstTemporary = data.getFirstName();
					if (firstTemporary != null && firstTemporary.length() > 0) {
						result.append(firstTemporary);
						hasWritten = true;
					}

					String middleTemporary = data.getMiddleName();
					boolean hasWrittenMiddle = false;
					if (middleTemporary != null && middleTemporary.length() > 0) {
						hasWrittenMiddle = true;
						if (hasWritten) {
							result.append(" "); //$NON-NLS-1$
						}
						// Every word of the middle name becomes an initial, so first "John",
						// middle "Anna Maria", last "Smith" gives "John A. M. Smith".
						result.append(toInitials(middleTemporary));
					}

					String lastTemporary = data.getLastName();
					if (lastTemporary != null && lastTemporary.length() > 0) {
						if (hasWritten || hasWrittenMiddle) {
							result.append(" "); //$NON-NLS-1$
						}
						result.append(lastTemporary);
					}

					return result.toString();
				}
			},

			// 007
			new INameFormatter() {
				public String getLabel() {
					return "F. M. Last"; //$NON-NLS-1$
				}

				public String format(FullNameParticulars data) {
					if (data == null) {
						return null;
					}

					StringBuffer result = new StringBuffer();

					boolean hasWritten = false;
					String firstTemporary = data.getFirstName();
					if (firstTemporary != null && firstTemporary.length() > 0) {
						// Only the first letter of the first name is kept, so the names above give
						// "J. A. M. Smith"; unlike style 1, a first name alone stays abbreviated
						// as "J.".
						result.append(firstTemporary.substring(0, 1)).append(
								'.');
						hasWritten = true;
					}

					String middleTemporary = data.getMiddleName();
					boolean hasWrittenMiddle = false;
					if (middleTemporary != null && middleTemporary.length() > 0) {
						hasWrittenMiddle = true;
						if (hasWritten) {
							result.append(" "); //$NON-NLS-1$
						}
						result.append(toInitials(middleTemporary));
					}

					String lastTemporary = data.getLastName();
					if (lastTemporary != null && lastTemporary.length() > 0) {
						if (hasWritten || hasWrittenMiddle) {
							result.append(" "); //$NON-NLS-1$
						}
						result.append(lastTemporary);
					}
					return result.toString();
				}
			},

			// 008
			new INameFormatter() {
				public String getLabel() {
					return "Last, First Middle"; //$NON-NLS-1$
				}

				public String format(FullNameParticulars data) {
					if (data == null) {
						return null;
					}

					StringBuffer result = new StringBuffer();

					boolean hasWrittenLast = false;
					String lastTemporary = data.getLastName();
					if (lastTemporary != null && lastTemporary.length() > 0) {
						result.append(lastTemporary);
						hasWrittenLast = true;
					}

					boolean hasWrittenFirst = false;
					String firstTemporary = data.getFirstName();
					if (firstTemporary != null && firstTemporary.length() > 0) {
						hasWrittenFirst = true;
						if (hasWrittenLast) {
							result.append(", "); //$NON-NLS-1$
						}
						result.append(firstTemporary);
					}

					String middleTemporary = data.getMiddleName();
					// The middle name follows the first with a space, or follows the last with a
					// comma when there is no first: "Smith", "John", "Paul" give "Smith, John
					// Paul", and without "John" they give "Smith, Paul".
					if (middleTemporary != null && middleTemporary.length() > 0) {
						if (hasWrittenFirst) {
							result.append(" "); //$NON-NLS-1$
						} else {
							if (hasWrittenLast) {
								result.append(", "); //$NON-NLS-1$
							}
						}
						result.append(middleTemporary);
					}

					return result.toString();
				}
			},

			// 009
			new INameFormatter() {
				public String getLabel() {
					return "Last, First M."; //$NON-NLS-1$
				}

				public String format(FullNameParticulars data) {
					if (data == null) {
						return null;
					}

					StringBuffer result = new StringBuffer();

					boolean hasWrittenLast = false;
					String lastTemporary = data.getLastName();
					if (lastTemporary != null && lastTemporary.length() > 0) {
						result.append(lastTemporary);
						hasWrittenLast = true;
					}

					boolean hasWrittenFirst = false;
					String firstTemporary = data.getFirstName();
					if (firstTemporary != null && firstTemporary.length() > 0) {
						hasWrittenFirst = true;
						if (hasWrittenLast) {
							result.append(", "); //$NON-NLS-1$
						}
						result.append(firstTemporary);
					}

					String middleTemporary = data.getMiddleName();
					if (middleTemporary != null && middleTemporary.length() > 0) {
						if (hasWrittenFirst) {
							result.append(" ").append( //$NON-NLS-1$
									toInitials(middleTemporary));
						} else {
							// Without a first name the middle still becomes initials after a
							// comma, as in "Smith, P.", but when the middle name is the only part
							// it is written in full.
							if (hasWrittenLast) {
								result.append(", ").append( //$NON-NLS-1$
										toInitials(middleTemporary));
							} else {
								result.append(middleTemporary);
							}
						}
					}

					return result.toString();
				}
			},

			// 010
			new INameFormatter() {
				public String getLabel() {
					return "Last, F. M."; //$NON-NLS-1$
				}

				public String format(FullNameParticulars data) {

					if (data == null) {
						return null;
					}

					StringBuffer result = new StringBuffer();

					boolean hasWrittenLast = false;
					String lastTemporary = data.getLastName();
					if (lastTemporary != null && lastTemporary.length() > 0) {
						result.append(lastTemporary);
						hasWrittenLast = true;
					}

					boolean hasWrittenFirst = false;
					String firstTemporary = data.getFirstName();
					if (firstTemporary != null && firstTemporary.length() > 0) {
						hasWrittenFirst = true;
						if (hasWrittenLast) {
							result.append(", "); //$NON-NLS-1$
						}
						// Unlike style 4, the first name is abbreviated even without a last name,
						// so a first name alone gives "J."; with all three parts the result looks
						// like "Smith, J. P.".
						result.append(new String(firstTemporary.substring(0, 1)))
								.append('.');
					}

					String middleTemporary = data.getMiddleName();
					if (middleTemporary != null && middleTemporary.length() > 0) {
						if (hasWrittenFirst) {
							result.append(" ").append( //$NON-NLS-1$
									toInitials(middleTemporary));
						} else {
							if (hasWrittenLast) {
								result.append(", ").append( //$NON-NLS-1$
										toInitials(middleTemporary));
							} else {
								result.append(middleTemporary);
							}
						}
					}

					return result.toString();
				}
			},

			// 011
			// last name only
			new INameFormatter() {
				public String getLabel() {
					return "Last"; //$NON-NLS-1$
				}

				public String format(FullNameParticulars data) {

					if (data == null) {
						return null;
					}

					// Returns the stored last name unchanged, so this style yields null rather
					// than an empty string when there is no last name.
					return data.getLastName();
				}
			} };

	/**
	 * The labels of all naming styles, indexed by the style's value.
	 */
	public static final List NAMING_STYLE_LABELS = new ArrayList();
	static {
		// Static initializers run in source order, so this block sees the filled formatters array;
		// label i belongs to style value i.
		for (int i = 0; i < formatters.length; i++) {
			INameFormatter formatter = formatters[i];
			NAMING_STYLE_LABELS.add(formatter.getLabel());
		}
	}

	/**
	 * Represents a fullName...can be empty or null or whatever.
	 * 
	 * @param firstName
	 *            the first name of the contact
	 * @param middleName
	 *            the middle name of the contact, can be set to null if there is
	 *            none
	 * @param lastName
	 *            the lastName of the contact
	 */
	public FullNameParticulars(String firstName, String middleName,
			String lastName) {
		// The default is read once here, so later calls to setDefaultNamingStyle do not restyle
		// existing instances; EMPTY is built through this constructor during class initialization,
		// which is why defaultNamingStyle is declared above it.
		this(firstName, middleName, lastName, getDefaultNamingStyle());
	}

	/**
	 * Represents a fullName...can be empty or null or whatever.
	 * 
	 * @param firstName
	 *            the first name of the contact
	 * @param middleName
	 *            the middle name of the contact, can be set to null if there is
	 *            none
	 * @param lastName
	 *            the lastName of the contact
	 * @param namingStyle
	 *            the display naming style, which should be one of the
	 *            NAMING_STYLE_XXXXX constants of this class.
	 */
	public FullNameParticulars(String firstName, String middleName,
			String lastName, byte namingStyle) {
		// After String.trim a stored part is null, empty, or starts and ends with a non-space
		// character, so a non-empty middle name always holds a word for toInitials.
		myFirstName = firstName == null ? null : firstName.trim();
		myMiddleName = middleName == null ? null : middleName.trim();
		myLastName = lastName == null ? null : lastName.trim();
		myNamingStyle = namingStyle;
	}

	/**
	 * Each part sits between vertical bars, and an absent part leaves its slot empty: first
	 * "John", no middle and last "Smith" give "|John||Smith|". The style plays no part, and an
	 * all-empty name gives null.
	 */
	public String getRawIdentity() {
		if (this.isNull()) {
			return null;
		}
		StringBuffer buf = new StringBuffer();
		buf.append("|"); //$NON-NLS-1$
		if (!StringUtil.isNull(myFirstName)) {
			buf.append(myFirstName);
		}
		buf.append("|"); //$NON-NLS-1$
		if (!StringUtil.isNull(myMiddleName)) {
			buf.append(myMiddleName);
		}
		buf.append("|"); //$NON-NLS-1$
		if (!StringUtil.isNull(myLastName)) {
			buf.append(myLastName);
		}
		buf.append("|"); //$NON-NLS-1$
		return buf.toString();
	}

	public String getDisplayValue() {
		return getDisplayValue(myNamingStyle);
	}

	/**
	 * An out-of-range style, such as 12 or -1, is replaced by the class-wide default, which
	 * setDefaultNamingStyle keeps within range, so the array lookup below stays in bounds.
	 */
	public String getDisplayValue(int namingStyle) {
		if (namingStyle < 0 || namingStyle >= formatters.length) {
			namingStyle = getDefaultNamingStyle();
		}
		return formatters[namingStyle].format(this);
	}

	/**
	 * Empty exactly when StringUtil.isNull holds for all three parts; getRawIdentity and
	 * getConfidence apply the same test.
	 */
	public boolean isNull() {
		if (StringUtil.isNull(myFirstName) && StringUtil.isNull(myMiddleName)
				&& StringUtil.isNull(myLastName)) {
			return true;
		}
		return false;
	}

	/**
	 * Confidence is all or nothing: 0 for an empty name, 100 as soon as any part is present.
	 */
	public byte getConfidence() {
		if (StringUtil.isNull(myFirstName) && StringUtil.isNull(myMiddleName)
				&& StringUtil.isNull(myLastName)) {
			return 0;
		}
		return 100;
	}

	@Override
	public boolean equals(Object other) {
		// Comparison goes through getIdentity, so the naming style does not affect equality. A
		// null identity on this side makes the result false even when the other identity is also
		// null.
		if (other == null || !(other instanceof FullNameParticulars)) {
			return false;
		}
		String identity = getIdentity();
		String theirIdentity = ((FullNameParticulars) other).getIdentity();
		if (identity == null) {
			return false;
		}
		if (!identity.equals(theirIdentity)) {
			return false;
		}
		return true;
	}

	// getters in here...
	public String getFirstName() {
		return myFirstName;
	}

	public String getMiddleName() {
		return myMiddleName;
	}

	public String getLastName() {
		return myLastName;
	}

	public byte getNamingStyle() {
		return myNamingStyle;
	}

	/**
	 * No range check here; getDisplayValue() falls back to the default for an out-of-range value.
	 */
	public void setNamingStyle(byte myNamingStyle) {
		this.myNamingStyle = myNamingStyle;
	}

	public static byte getDefaultNamingStyle() {
		return defaultNamingStyle;
	}

	/**
	 * An out-of-range value such as 12 is replaced by style 6 (first name, middle initials, last
	 * name), so the stored default always indexes a formatter.
	 */
	public static void setDefaultNamingStyle(byte defaultNamingStyle) {
		if (defaultNamingStyle < 0 || defaultNamingStyle >= formatters.length) {
			// out of range: fall back to the built-in default
			defaultNamingStyle = NAMING_STYLE_FIRST_MIDDLE_INITIAL_LAST;
		}
		FullNameParticulars.defaultNamingStyle = defaultNamingStyle;
	}

	public static FullNameParticulars parse(String value) {
		return parse(value, getDefaultNamingStyle());
	}

	/**
	 * The style only decides which words fill which parts; every instance returned is built with
	 * the three-argument constructor and so carries the class-wide default style, not namingStyle.
	 */
	public static FullNameParticulars parse(String value, byte namingStyle) {
		// Every blank value gets the one shared EMPTY instance rather than a new object.
		if (StringUtil.isNull(value, true)) {
			return EMPTY;
		}

		String firstName = null;
		String middleName = null;
		String lastName = null;

		// find the word separators
		int firstSpace = value.indexOf(' ');

		// Words are split at the first and last space only: "Mary Ann Jo Lee" gives first word
		// "Mary", last word "Lee", and everything between, trimmed, as the middle "Ann Jo". A
		// value without spaces is all first word.
		if (firstSpace < 0) {
			firstName = value;
		} else {
			int lastSpace = value.lastIndexOf(' ');

			firstName = value.substring(0, firstSpace);
			// A value ending in a space leaves the last word null, so "John " gives only a first
			// word.
			if (lastSpace + 1 < value.length()) {
				lastName = value.substring(lastSpace + 1);
			}

			// When the first and last space coincide, as in "John Smith", there is no middle; the
			// doubled space in "John  Smith" gives an empty middle after trimming.
			if (firstSpace < lastSpace) {
				middleName = value.substring(firstSpace + 1, lastSpace).trim();
			}
		}

		switch (namingStyle) {
		case NAMING_STYLE_FIRST_LAST:
		case NAMING_STYLE_FIRST_INITIAL_LAST:
		case NAMING_STYLE_FIRST_LAST_INITIAL:
			// Two-part styles drop any middle words, so "Mary Ann Lee" becomes first "Mary", last
			// "Lee".
			return new FullNameParticulars(firstName, null, lastName);

		case NAMING_STYLE_LAST_FIRST:
		case NAMING_STYLE_LAST_FIRST_INITIAL:
			// The first word is taken as the last name: "Smith John" gives first "John", last
			// "Smith".
			return new FullNameParticulars(lastName, null, firstName);

		case NAMING_STYLE_FIRST_MIDDLE_LAST:
		case NAMING_STYLE_FIRST_MIDDLE_INITIAL_LAST:
		case NAMING_STYLE_FIRST_INITIAL_MIDDLE_INITIAL_LAST:
			return new FullNameParticulars(firstName, middleName, lastName);

		case NAMING_STYLE_LAST_FIRST_MIDDLE:
		case NAMING_STYLE_LAST_FIRST_MIDDLE_INITIAL:
		case NAMING_STYLE_LAST_FIRST_INITIAL_MIDDLE_INITIAL:
			// The first word is the last name and the rest shift down: "Smith John Paul" gives
			// first "John", middle "Paul", last "Smith".
			return new FullNameParticulars(middleName, lastName, firstName);

		case NAMING_STYLE_LAST_ONLY:
			// The whole value, inner spaces included, becomes the last name.
			return new FullNameParticulars(null, null, value);

		// there are no good ways of guessing from here,
		default:
			// Any other style value falls back to the plain first, middle, last placement.
			return new FullNameParticulars(firstName, middleName, lastName);
		}
	}

	/**
	 * Turns each space-separated word of the value into its initial followed
	 * by a period, e.g. "Anna Maria" becomes "A. M.".
	 */
	static String toInitials(String value) {
		// value must hold at least one non-space character, as trimmed non-empty middle names do,
		// so that at least one ". " is appended and the final substring has a space to remove.
		// "Anna  Maria" splits with an empty token between the words, which case 0 skips.
		String result = ""; //$NON-NLS-1$
		String[] tokens = value.split(" "); //$NON-NLS-1$
		for (int i = 0; i < tokens.length; i++) {
			switch (tokens[i].length()) {
			case 0:
				/* no need to do anything */
				break;
			case 1:
				result += tokens[i] + ". "; //$NON-NLS-1$
				break;
			default:
				result += tokens[i].substring(0, 1) + ". "; //$NON-NLS-1$
				break;
			}
		}
		// remove the last [space]
		result = result.substring(0, result.length() - 1);
		return result;
	}
}
