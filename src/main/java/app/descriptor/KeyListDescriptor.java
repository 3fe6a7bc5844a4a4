/*
 * Builds a text description from key/value entries. The entries taken from the container are
 * joined once into a fixed summary, and each describe call appends whatever entries the shared
 * store holds at that moment. The registration requires the set of KeyValue entries so that the
 * factory can fetch them.
 */
package app.descriptor;

import java.util.Iterator;
import java.util.Set;

import app.lazy.Container;
import app.lazy.Registration;
import app.lazy.Requirement;

/** Generic descriptor built from a set of {@link KeyValue} entries. */
public class KeyListDescriptor implements Describable
{
    private final String summary;
    private final EntryStore source;

    KeyListDescriptor(final Set<KeyValue> entries, final EntryStore source) {
        this.summary = joinEntries(entries);
        this.source = source;
    }

    /** Registration that builds this descriptor from all registered {@link KeyValue} entries. */
    public static Registration<Describable> registration() {
        return Registration.builder(Describable.class)
            .add(Requirement.setOf(KeyValue.class))
            .factory(KeyListDescriptor::create)
            .build();
    }

    private static Describable create(final Container container) {
        return new KeyListDescriptor(container.allOf(KeyValue.class), EntryStore.getInstance());
    }

    /**
     * Formats each entry as key/value and puts one space between entries, in the set's iteration
     * order. For example, entries a=1 and b=2 give "a/1 b/2", and an empty set gives an empty
     * string.
     */
    private static String joinEntries(final Set<KeyValue> entries) {
        final StringBuilder builder = new StringBuilder();
        for (final Iterator<KeyValue> iterator = entries.iterator(); iterator.hasNext(); ) {
            final KeyValue entry = iterator.next();
            builder.append(entry.getKey()).append('/').append(entry.getValue());
            if (iterator.hasNext()) {
                builder.append(' ');
            }
        }
        return builder.toString();
    }

    @Override
    public String describe()
    {
        if (source.getEntries().isEmpty()) {
            return summary;
        }
        return summary + " " + joinEntries(source.getEntries());
    }
}
