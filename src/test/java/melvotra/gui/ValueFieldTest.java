/*
 * Checks that an int ValueField for 0 and above rejects text that fails to parse or falls below
 * the range, keeps its last value, and fires value events only for values it accepts.
 */
package melvotra.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import melvotra.util.IntVR;

class ValueFieldTest
{
    @Test
    void takesOnlyTextThatParsesAndIsAllowed() throws Exception
    {
        ValueField<Integer> field = ValueFields.intFld(IntVR.above(0, true));
        List<Object> changes = new ArrayList<>();
        field.addValueListener(ValueField.VAL_CHANGE, evt -> changes.add(evt.getNewValue()));
        field.setValue(4);

        for (String text : new String[] { "four", "-1" })
        {
            field.setText(text);
            // The formatter's ParseException surfaces through commitEdit, and the field's value
            // stays 4.
            assertThrows(ParseException.class, field::commitEdit);
        }
        assertEquals(4, field.getValue());

        field.setText("0");
        field.commitEdit();
        // The setValue(4) fires the first event. The two rejected texts fire none, and the
        // committed 0 fires the second.
        assertEquals(List.of(4, 0), changes);
    }
}
