/*
 * Adds a title and a suffix, both empty by default, around the personal name held by
 * FullNameParticulars. getDisplayValue builds the shown name from three parts separated by single
 * spaces: the title, then the base name rendered in the current naming style, then the suffix. The
 * title is either a numeric index into TITLES or literal text. equals first defers to the
 * superclass and, between two composites, also requires a matching title and suffix.
 */
package com.selroria.core.value;

import com.selroria.common.util.StringUtil;

public class CompositeFullNameParticulars extends FullNameParticulars {

    private static final long serialVersionUID = -1959301066122676942L;

    private String title = "";

    private String suffix = "";

    public CompositeFullNameParticulars(String firstName, String lastName, String middleName) {
        // Falls back to the naming style getDefaultNamingStyle reports when the caller gives none.
        this(firstName, lastName, middleName, getDefaultNamingStyle());
    }

    public CompositeFullNameParticulars(String firstName, String lastName, String middleName, byte namingStyle) {
        // The superclass receives the names as first, middle, last, which is not this
        // constructor's own first, last, middle parameter order.
        super(firstName, middleName, lastName, namingStyle);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    /**
     * Delegates to the two-argument parse with the default naming style, so the result is typed as
     * the base FullNameParticulars rather than this class.
     */
    public static FullNameParticulars parse(String fullName) {
        return parse(fullName, getDefaultNamingStyle());
    }

    public String getDisplayValue() {
        return getDisplayValue(true);
    }

    public String getDisplayValue(boolean includePrefixAndSuffix) {
        StringBuilder newName = new StringBuilder();
        // Passing false gives the bare name, the same text the superclass produces for the current
        // naming style.
        if (includePrefixAndSuffix && !StringUtil.isNull(title)) {
            // a numeric title is an index into TITLES, anything else is shown as it is
            String newPrefix = "";
            try {
                int titleIndex = Integer.parseInt(title);
                // Only indexes 1 to TITLES.length - 1 resolve. For example "5" gives "Dr", while
                // "0", "-3" or a number past the end leaves the prefix empty.
                if (titleIndex > 0 && titleIndex < TITLES.length)
                    newPrefix = TITLES[titleIndex];
            } catch (NumberFormatException nfe) {
                newPrefix = title;
            }
            // The space is appended even when the prefix stayed empty, so an out-of-range numeric
            // title yields a leading space.
            newName.append(newPrefix + " ");
        }
        newName.append(super.getDisplayValue(getNamingStyle()));
        if (includePrefixAndSuffix && !StringUtil.isNull(suffix))
            newName.append(" " + suffix);

        return newName.toString();
    }

    /**
     * Returns the superclass result unchanged when it is false or when obj is not a
     * CompositeFullNameParticulars. Only when both sides are composites are title and suffix
     * compared as well.
     */
    public boolean equals(Object obj) {
        boolean result = super.equals(obj);

        if (!result || !(obj instanceof CompositeFullNameParticulars))
            return result;

        // Title and suffix are compared as one concatenated string, e.g. "Dr" plus "Jr" gives
        // "DrJr" on each side.
        String titleAndSuffix = title + suffix;
        String otherTitleAndSuffix = ((CompositeFullNameParticulars) obj).getTitle() + ((CompositeFullNameParticulars) obj).getSuffix();

        if (titleAndSuffix.equals(otherTitleAndSuffix))
            result = true;
        else
            result = false;

        return result;
    }

    /**
     * Numeric titles are resolved by their position in this array, so inserting or reordering
     * entries changes what already stored titles display. Index 0 is empty and getDisplayValue
     * never picks it, and some texts such as "Dr" occur at more than one index.
     */
    public final static String[] TITLES = {"", "Mr", "Mrs", "Ms", "Miss", "Dr", "Herr", "Monsieur", "Hr", "Frau", "-", "A V M", "Admiraal", "Admiral", "Air Cdre", "Air Commodore", "Air Marshal", "Air Vice Marshal", "Alderman", "Alhaji", "Ambassador", "Archbishop", "Archdeacon", "Baron", "Barones", "Baroness", "Bishop", "Brig",
            "Brig Gen", "Brig General", "Brigadier", "Brigadier General", "Brother", "Canon", "Capt", "Captain", "Cardinal", "Cdr", "Chief", "Cik", "Cmdr", "Col", "Col Dr", "Colonel", "Commandant", "Commander", "Commissioner", "Commodore", "Comte", "Comtessa", "Congressman", "Conseiller", "Consul", "Conte",
            "Contessa", "Corporal", "Councillor", "Count", "Countess", "Crown Prince", "Crown Princess", "Dame", "Datin", "Dato", "Datuk", "Datuk Seri", "Deacon", "Deaconess", "Dean", "Dhr", "Dipl Ing", "Doctor", "Dott", "Dott sa", "Dr", "Dr Ing", "Dra", "Drs", "Duchess", "Duke", "Earl", "Embajador",
            "Embajadora", "En", "Encik", "Eng", "Eur Ing", "Exma Sra", "Exmo Sr", "F O", "Father", "First Lieutient", "First Officer", "Flt Lieut", "Flying Officer", "Fr", "Frau", "Fraulein", "Fru", "Gen", "Generaal",
            "General", "Governor", "Graaf", "Gravin", "Group Captain", "Grp Capt", "H E", "H E Dr", "H H", "H M", "H R H", "Hajah", "Haji", "Hajim", "Her Highness", "Her Majesty", "Herr", "High Chief", "His Excellency",
            "His Holiness", "His Majesty", "Hon", "Hr", "Hra", "Ing", "Ir", "Jonkheer", "Judge", "Justice", "Khun Ying", "Kolonel", "Lady", "Lcda", "Lic", "Lieut", "Lieut Cdr", "Lieut Col", "Lieut Gen", "Lord", "M",
            "M L", "M R", "Madame", "Mademoiselle", "Maj Gen", "Major", "Marchioness", "Marquess", "Marquis", "Marquise", "Marshall", "Master", "Mevrouw", "Miss", "Mlle", "Mme", "Monsieur", "Monsignor", "Mr", "Mrs",
            "Ms", "Mstr", "Nti", "Pastor", "President", "Prince", "Princess", "Princesse", "Prinses", "Prof", "Prof Dr", "Prof Sir", "Professor", "Puan", "Puan Sri", "Rabbi", "Rear Admiral", "Rev", "Rev Canon",
            "Rev Dr", "Rev Mother", "Reverend", "Rva", "Senator", "Senhor", "Senhora", "Senhorita", "Senor", "Senora", "Senorita", "Sergeant", "Sheikh", "Sheikha", "Sig", "Sig na", "Sig ra", "Sir", "Sister", "Sqn Ldr",
            "Sr", "Sr D", "Sra", "Srta", "Sultan", "Tan Sri", "Tan Sri Dato", "Tengku", "Teuku", "Than Puying", "The Hon Dr", "The Hon Justice", "The Hon Miss", "The Hon Mr", "The Hon Mrs", "The Hon Ms",
            "The Hon Sir", "The RT Hon", "The Very Rev", "Toh Puan", "Tun", "Vice Admiral", "Viscount", "Viscountess", "Wg Cdr"};

}
