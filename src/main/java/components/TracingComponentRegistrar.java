/*
 * Wraps each named component from a registrar so that its factory runs inside a Tracer section
 * tagged with that name. Unnamed components are kept as they are, and the registrar's order is
 * preserved.
 */
package components;

import com.google.firebase.components.ComponentRegistrar;

import java.util.ArrayList;
import java.util.List;

import app.lazy.LazyComponent;
import app.lazy.LazyContainer;
import app.lazy.LazyRegistrar;

public class TracingComponentRegistrar implements LazyRegistrar {

    private static Object traced(String tag, LazyComponent<?> comp, LazyContainer container) {
        try {
            Tracer.begin(tag);
            return comp.getFactory().create(container);
        } finally {
            // This is in finally so the section closes even if the factory throws.
            Tracer.end();
        }
    }

    @Override
    public List<LazyComponent<?>> wrapComponents(ComponentRegistrar registrar) {
        List<LazyComponent<?>> list = new ArrayList<>();
        for (LazyComponent<?> comp : registrar.getComponents()) {
            String tag = comp.getName();
            if (tag!=null) {
                // the wrapping factory creates through the original component
                LazyComponent<?> original = comp;
                // comp is reassigned here, so the lambda captures original instead.
                comp = comp.wrap((LazyContainer c) -> traced(tag, original, c));
            }
            list.add(comp);
        }
        return list;
    }

}
