/*
 * Describes one identity item by its type, qualifier, value and description, and provides Helper
 * to turn an item into a plain string or a display string.
 */
package com.selroria.core.model;

import com.selroria.core.value.IContactItemValue;

public interface IIdentityItem {

    public abstract String getDescription();

    public abstract IContactItemValue getItemValue();

    public abstract String getItemQualifier();

    public abstract String getItemType();

    public static class Helper {

        public Helper() {

        }

        public static String toString(IIdentityItem item) {
            return toString(item, true);
        }

        /**
         * A null item gives "null". Otherwise the text comes from formatItem, and when
         * includeFullClassName is true it is wrapped in the item's full class name and brackets.
         */
        public static String toString(IIdentityItem item, boolean includeFullClassName) {
            if (item == null) {
                return "null";
            }
            else {
                StringBuilder str = new StringBuilder();
                if (includeFullClassName) {
                    str.append(item.getClass().getName()).append("(");
                }
                str.append(formatItem(item, false));
                if (includeFullClassName) {
                    str.append(")");
                }
                return str.toString();
            }
        }

        /**
         * Uses the value's display value instead of its toString. The item must not be null,
         * because formatItem reads from it straight away.
         */
        public static String toDisplayString(IIdentityItem item) {
            return formatItem(item, true);
        }

        /**
         * Builds "qualifier type: value" and leaves out the qualifier and its space when the
         * qualifier is null; for example qualifier work and type email give "work email: "
         * followed by the value. A null value is appended as the text null.
         */
        private static String formatItem(IIdentityItem item, boolean valueDisplayString) {
            StringBuilder str = new StringBuilder();
            if (item.getItemQualifier() != null) {
                str.append(item.getItemQualifier()).append(" ");
            }
            str.append(item.getItemType()).append(": ");
            IContactItemValue value = item.getItemValue();
            if (value != null && valueDisplayString) {
                str.append(value.getDisplayValue());
            }
            else {
                str.append(value);
            }
            return str.toString();
        }

    }
}
