/*
 * Stand-in for the managed runtime's (mono.android) TypeManager, which can't be had here. The host
 * would create the managed peer of each Java peer under construction; this stand-in records each
 * activation (managed type, constructor signature, the Java object and its arguments) so a run can
 * show it. Arguments may be null (a view built without attributes).
 */
package mono.android;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class TypeManager {

    /** One activation: the signature lists the managed argument types, colon separated. */
    public record Activation(String typeName, String signature, Object instance, List<Object> arguments) {}

    private static final List<Activation> activations = Collections.synchronizedList(new ArrayList<>());

    public static void Activate(String typeName, String signature, Object instance, Object[] arguments) {
        activations.add(new Activation(typeName, signature, instance, Collections.unmodifiableList(Arrays.asList(arguments))));
    }

    /** The activations recorded for one Java object, in the order they happened. */
    public static List<Activation> getActivations(Object instance) {
        List<Activation> result = new ArrayList<>();
        synchronized (activations) {
            for (Activation activation : activations) {
                if (activation.instance() == instance) result.add(activation);
            }
        }
        return result;
    }
}
