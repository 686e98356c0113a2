/*
 * Wraps JFormattedTextField with a formatter built from a parser and an allowed test. On commit,
 * the formatter trims the text, parses it and returns the value only if allowed accepts it.
 * Otherwise it throws ParseException, which makes JFormattedTextField reject the edit. Listeners
 * registered for VAL_CHANGE see each value that is taken, and getValue returns it typed as T.
 */
package melvotra.gui;

import java.beans.PropertyChangeListener;
import java.text.ParseException;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.swing.JFormattedTextField;

/**
 * A one-line text field for a value of T. Text that does not parse, or that is not allowed, is
 * never taken: the field keeps its last value and shows it again when it loses focus.
 */
public class ValueField<T> extends JFormattedTextField
{
    /**
     * The property that JFormattedTextField fires when a new value is taken.
     */
    public static final String VAL_CHANGE = "value";

    public ValueField(Function<String, T> parser, Predicate<T> allowed)
    {
        super(new AbstractFormatter()
        {
            @Override
            public Object stringToValue(String text) throws ParseException
            {
                try
                {
                    // Trimming lets " 3 " parse, since Integer.valueOf and Double.valueOf would
                    // otherwise reject it.
                    T value = parser.apply(text.trim());
                    if (allowed.test(value))
                    {
                        return value;
                    }
                }
                catch (NumberFormatException e)
                {
                    // Falls through to the ParseException, which keeps the last value.
                }
                throw new ParseException(text, 0);
            }

            @Override
            public String valueToString(Object value)
            {
                // A null value, as before any setValue, shows as empty text.
                return value == null ? "" : value.toString();
            }
        });
    }

    public void addValueListener(String event, PropertyChangeListener listener)
    {
        addPropertyChangeListener(event, listener);
    }

    @Override
    @SuppressWarnings("unchecked")
    public T getValue()
    {
        // The cast is unchecked, so a value of another type set through setValue fails with
        // ClassCastException at the caller's use.
        return (T)super.getValue();
    }
}
