/*
 * Builds the editor model for a contact field from an XML view definition, with no contact
 * involved. It checks the model's id, qualifiers, input types and validation. A second test checks
 * the model made when no definition is set. The field is a dynamic proxy, so only its identifier
 * and label carry values.
 */
package com.selroria.tests.value;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selroria.core.model.contactfield.IContactField;
import com.selroria.core.model.contactfield.IFacetController;
import com.selroria.core.model.contactfield.IFacetView;
import com.selroria.core.model.contactfield.IInputField;
import com.selroria.core.model.contactfield.ILabelValue;
import com.selroria.core.model.contactfield.impl.DefaultFacetControllerFactory;
import com.selroria.tests.Program;

import java.lang.reflect.Proxy;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;

/** As far as it goes without a contact: the editor model built from a view definition. */
public class FacetEditingTest {

    /**
     * Two qualifiers with work as the default, a required string input and an optional date input.
     * The type names differ in case, and both are expected to map to the enum.
     */
    private static final String DEFINITION = "<editorViewDefinition id=\"phoneEditor\">"
            + "<qualifiers><qualifier id=\"home\"/><qualifier id=\"work\" isDefault=\"true\"/></qualifiers>"
            + "<input id=\"number\" type=\"string\" required=\"true\"/>"
            + "<input id=\"since\" type=\"DATE\"/></editorViewDefinition>";

    @BeforeClass
    public static void start() throws Exception {
        Program.start();
    }

    /**
     * Answers getIdentifier and getLabel and returns null for every other method, so calling any
     * other method with a primitive return type would throw NullPointerException.
     */
    static IContactField field(String id, String label) {
        return (IContactField) Proxy.newProxyInstance(FacetEditingTest.class.getClassLoader(),
                new Class[] { IContactField.class },
                (proxy, method, args) -> method.getName().equals("getIdentifier") ? id
                        : method.getName().equals("getLabel") ? label : null);
    }

    @Test
    public void theModelFollowsTheViewDefinitionAndRequiredInputsAreChecked() {
        DefaultFacetControllerFactory factory = new DefaultFacetControllerFactory(field("phone", "Phone"));
        factory.setEditorViewDefinition(DEFINITION);
        IFacetController controller = factory.createFacetController(Locale.ENGLISH);

        IFacetView model = controller.loadModel();
        assertEquals("phoneEditor", model.getId());
        assertEquals("work", model.getQualifier());
        assertEquals("home", ((ILabelValue) model.getQualifiers().get(0)).getValue());
        IInputField number = (IInputField) model.getFields().get(0);
        IInputField since = (IInputField) model.getFields().get(1);
        assertEquals(IInputField.InputType.STRING, number.getType());
        assertEquals(IInputField.InputType.DATE, since.getType());

        // Nothing has been entered yet, so only the required number input should report an error.
        controller.validate();
        assertTrue(number.getError() != null);
        assertNull(since.getError());

        // a date not in the field's format is an error, not kept as the time it was before
        since.setValue("31.12.2020");
        assertTrue(since.getError() != null);
        // The accepted form is year-month-day with hours and minutes, and the value is kept
        // exactly as entered.
        since.setValue("2020-12-31 18:30");
        assertNull(since.getError());
        assertEquals("2020-12-31 18:30", since.getValue());
    }

    @Test
    public void withoutADefinitionTheFacetIsOneRequiredString() {
        // With no definition set, the model id and the id of its single input both come from the
        // field identifier.
        IFacetView model = new DefaultFacetControllerFactory(field("nickname", "Nickname"))
                .createFacetController(Locale.ENGLISH).loadModel();
        assertEquals("nickname", model.getId());
        IInputField only = (IInputField) model.getFields().get(0);
        assertEquals("nickname", only.getId());
        assertTrue(only.isRequired());
    }
}
