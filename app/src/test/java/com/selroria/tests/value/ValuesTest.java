/*
 * Checks the contact value classes. Each builds an identity for comparison, with parts trimmed and
 * lower-cased; multi-part values put them in pipe-separated slots and keep the empty slots. The
 * display value keeps the original case and joins the parts that are present with the multiline
 * separator. Some values are also written to XML and recreated.
 */
package com.selroria.tests.value;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selroria.core.value.AddressParticulars;
import com.selroria.core.value.AffiliationParticulars;
import com.selroria.core.value.CityParticulars;
import com.selroria.core.value.CompositeFullNameParticulars;
import com.selroria.core.value.DateParticulars;
import com.selroria.core.value.EducationParticulars;
import com.selroria.core.value.EmailAddressParticulars;
import com.selroria.core.value.EmploymentParticulars;
import com.selroria.core.value.FullNameParticulars;
import com.selroria.core.value.IContactItemValue;
import com.selroria.core.value.OrganizationParticulars;
import com.selroria.tests.Program;

import java.util.GregorianCalendar;

import org.junit.BeforeClass;
import org.junit.Test;

/** The field values in their identity and display forms, and as XML. */
public class ValuesTest {

    private static final String SEP = IContactItemValue.DEFAULT_FIELD_SEPARATOR_FOR_MULTILINE_DISPLAY;

    @BeforeClass
    public static void start() throws Exception {
        Program.start();
    }

    @Test
    public void addressesAndCitiesReadAndWriteTheirParts() {
        AddressParticulars address = new AddressParticulars(" 1 Main St ", "Springfield", "IL", "62701", "USA");
        // The identity has one slot per part plus the outer pipes; the display puts state and
        // postal code on one line, separated by a space.
        assertEquals("|1 main st|springfield|il|62701|usa|", address.getIdentity());
        assertEquals("1 Main St" + SEP + "Springfield" + SEP + "IL 62701" + SEP + "USA", address.getDisplayValue());
        // Null parts are left out of the display, so no separator appears for them.
        assertEquals("Oslo" + SEP + "0150", new CityParticulars("Oslo", null, "0150", null).getDisplayValue());
        // A value whose parts are all null or empty counts as null and has no identity.
        assertTrue(new AddressParticulars(null, "", null, null, null).isNull());
        assertNull(new AddressParticulars(null, "", null, null, null).getIdentity());

        // Round trip through XML: both equality and the display value are expected to survive it.
        IContactItemValue copy = IContactItemValue.Helper.recreate(address.toXml());
        assertEquals(address, copy);
        assertEquals(address.getDisplayValue(), copy.getDisplayValue());
    }

    @Test
    public void namesParseByNamingStyleAndKeepEveryPart() {
        FullNameParticulars firstLast = FullNameParticulars.parse("Ann Smith", FullNameParticulars.NAMING_STYLE_FIRST_LAST);
        assertEquals("Ann", firstLast.getFirstName());
        assertEquals("Smith", firstLast.getLastName());
        // First, middle and last name each get a slot, so the missing middle name leaves an empty
        // one.
        assertEquals("|ann||smith|", firstLast.getIdentity());

        FullNameParticulars lastFirst = FullNameParticulars.parse("Smith Ann", FullNameParticulars.NAMING_STYLE_LAST_FIRST);
        // Parsing in last-first style gives an equal value, so equality does not depend on the
        // naming style.
        assertEquals(firstLast, lastFirst);
        assertEquals("Smith, Ann", lastFirst.getDisplayValue(FullNameParticulars.NAMING_STYLE_LAST_FIRST));

        FullNameParticulars full = FullNameParticulars.parse("Anna Maria de Souza", FullNameParticulars.NAMING_STYLE_FIRST_MIDDLE_LAST);
        // In this style the first word is the first name, the last word is the last name and the
        // words between form the middle name; the display shortens middle words to initials.
        assertEquals("Maria de", full.getMiddleName());
        assertEquals("Anna M. d. Souza", full.getDisplayValue());

        CompositeFullNameParticulars composite = new CompositeFullNameParticulars("Ann", "Smith", "Marie",
                FullNameParticulars.NAMING_STYLE_FIRST_MIDDLE_LAST);
        assertEquals("Smith", composite.getLastName());
        assertEquals("Marie", composite.getMiddleName());
        composite.setTitle("5");
        assertEquals("Dr Ann Marie Smith", composite.getDisplayValue());
    }

    @Test
    public void aNameWithPartsIsNotEqualToAnEmptyOne() {
        assertFalse(new FullNameParticulars("Ann", null, "Smith").equals(new FullNameParticulars(null, null, null)));
    }

    @Test
    public void datesEmailsAndWorkValuesGiveIdentityAndDisplay() {
        // GregorianCalendar months count from zero, so 8 is September and 5 is June.
        DateParticulars start = new DateParticulars(new GregorianCalendar(2001, 8, 1).getTime());
        DateParticulars end = new DateParticulars(new GregorianCalendar(2005, 5, 30).getTime());
        assertEquals("2001-09-01", start.getDisplayValue());
        // A time of day on the same date gives the same identity, so the identity holds only the
        // date.
        assertEquals(start.getIdentity(), new DateParticulars(new GregorianCalendar(2001, 8, 1, 17, 30).getTime()).getIdentity());

        EmailAddressParticulars email = new EmailAddressParticulars(" Ann@Example.org ");
        assertEquals("ann@example.org", email.getIdentity());
        assertEquals("Ann@Example.org", email.getDisplayValue());
        // A well-formed address gets confidence 100; text that is not an address gets 0.
        assertEquals(100, email.getConfidence());
        assertEquals(0, new EmailAddressParticulars("not an address").getConfidence());

        OrganizationParticulars acme = new OrganizationParticulars("Acme", null, "acme.example", null, null);
        assertEquals("|acme||acme.example|||", acme.getIdentity());
        assertEquals("Acme" + SEP + "acme.example", acme.getDisplayValue());

        EmploymentParticulars job = new EmploymentParticulars(acme, start, end, "Engineer", "Builds things");
        // The employment identity is the organization's identity in its own slot plus the title,
        // leaving out the dates and description. Its display order is title, date range,
        // organization, description.
        assertEquals("||acme||acme.example||||engineer|", job.getIdentity());
        assertEquals("Engineer" + SEP + "2001-09-01 - 2005-06-30" + SEP + acme.getDisplayValue() + SEP + "Builds things",
                job.getDisplayValue());

        EducationParticulars study = new EducationParticulars(new OrganizationParticulars("Uni"), start, end, "Physics", "BSc");
        // Unlike employment, the education identity holds both dates, the field and the degree;
        // its display starts with the degree.
        assertEquals("||uni||||||" + start.getIdentity() + "|" + end.getIdentity() + "|physics|bsc|", study.getIdentity());
        assertEquals("BSc" + SEP + "Physics" + SEP + "2001-09-01 - 2005-06-30" + SEP + "Uni", study.getDisplayValue());

        AffiliationParticulars member = new AffiliationParticulars(new OrganizationParticulars("Club"), start, null, "Member", "Chair");
        assertEquals("||club||||||" + start.getIdentity() + "||member|chair|", member.getIdentity());
        // The null end date leaves an empty identity slot; only the start of the display is
        // checked, up to the open date range.
        assertTrue(member.getDisplayValue().startsWith("Chair" + SEP + "Member" + SEP + "2001-09-01 - "));
        assertEquals(member, IContactItemValue.Helper.recreate(member.toXml()));
    }
}
