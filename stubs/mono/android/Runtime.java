/*
 * Stand-in for the managed runtime's (mono.android) Runtime, the host program that loads the Java
 * peers and can't be had here. It does the host's part of registration as far as Java goes: it
 * records each peer class with its managed type name and its method table split into entries
 * ("native name:JNI signature:managed handler"), so a run can show them. It binds no native
 * methods: there is no managed code here to serve the peers' n_* methods.
 */
package mono.android;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Runtime {

    /** One peer class as registered: its managed type, its Java class and its method entries. */
    public record Registration(String typeName, Class<?> type, List<String> methods) {}

    private static final List<Registration> registrations = Collections.synchronizedList(new ArrayList<>());

    public static void register(String managedType, Class<?> type, String methods) {
        List<String> entries = new ArrayList<>(Arrays.asList(methods.split("\n")));
        entries.removeIf(String::isEmpty);
        registrations.add(new Registration(managedType, type, Collections.unmodifiableList(entries)));
    }

    /** The registration of a peer class, or null when that class has not registered. */
    public static Registration getRegistration(Class<?> type) {
        synchronized (registrations) {
            for (Registration registration : registrations) {
                if (registration.type() == type) return registration;
            }
        }
        return null;
    }
}
