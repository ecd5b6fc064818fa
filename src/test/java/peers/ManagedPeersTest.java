/*
 * Checks the peer classes of several packages against the Runtime and TypeManager of mono.android.
 * Every class in CONCRETE and BASES must have a registration with a type name that no other class
 * uses, and a method table that matches its native methods exactly. Each public constructor of a
 * CONCRETE class must record exactly one activation, with the class's own type name, the arguments
 * passed in, and a signature with one managed type per parameter. Anonymous subclasses must record
 * none. Each peer's reference list must keep added objects in order until it is cleared.
 */
package peers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import crc64886da04c37dbb9b6.ScookWebViewClient;

import java.lang.invoke.MethodType;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import mono.android.IGCUserPeer;
import mono.android.Runtime;
import mono.android.TypeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import quarino.AbsListViewScrollDetector;
import quarino.FloatingActionButton_AbsListViewScrollDetectorImpl;
import quarino.FloatingActionButton_RecyclerViewScrollDetectorImpl;
import quarino.RecyclerViewScrollDetector;
import ralvibex.WebViewCallback;
import ralvibex.WorkBookWebView;
import ralvibex.WorkBookWebViewChromeClient;
import ralvibex.WorkBookWebViewClient;
import selvetor.BaseView_1;
import selvetor.ScookBaseView_1;
import selvetor.ScrollerCustomDuration;
import selvetor.SlowViewPager;
import selvetor.ToggleableViewPager;
import selvetor.WorkBookViewWithIndex_1;
import selvetor.ZoomableCanvas;

/** The managed-runtime peers: registration, exact-class activation and the reference list. */
@RunWith(RobolectricTestRunner.class)
public class ManagedPeersTest {

    /**
     * The activation test builds these classes through their constructors. BASES are checked only
     * for registration, although anonymous subclasses of some of them are built later.
     */
    private static final List<Class<?>> CONCRETE = List.of(WebViewCallback.class, WorkBookWebView.class,
            WorkBookWebViewChromeClient.class, WorkBookWebViewClient.class, ScrollerCustomDuration.class,
            SlowViewPager.class, ToggleableViewPager.class, ZoomableCanvas.class,
            FloatingActionButton_AbsListViewScrollDetectorImpl.class, FloatingActionButton_RecyclerViewScrollDetectorImpl.class);

    private static final List<Class<?>> BASES = List.of(ScookWebViewClient.class, BaseView_1.class,
            ScookBaseView_1.class, WorkBookViewWithIndex_1.class, AbsListViewScrollDetector.class,
            RecyclerViewScrollDetector.class);

    /**
     * A started Robolectric activity serves as the Context argument for every view constructor.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void eachPeerRegistersItsOwnTypeWithATableOfItsNativeMethods() throws Exception {
        Set<String> typeNames = new HashSet<>();
        List<Class<?>> peers = new ArrayList<>(CONCRETE);
        peers.addAll(BASES);
        for (Class<?> peer : peers) {
            // Initializing the class runs its static initializer before the registration is looked
            // up, so the result does not depend on whether an earlier test already loaded the
            // class.
            Class.forName(peer.getName(), true, peer.getClassLoader());
            Runtime.Registration registration = Runtime.getRegistration(peer);
            assertNotNull(peer.getName(), registration);
            // Set.add returns false on a duplicate, so two peers that share a type name fail here,
            // with the repeated name as the message.
            assertTrue(registration.typeName(), typeNames.add(registration.typeName()));

            Set<String> natives = new TreeSet<>();
            for (Method method : peer.getDeclaredMethods()) {
                if (Modifier.isNative(method.getModifiers())) {
                    // For example, a native method n_x that takes an int and returns void gives
                    // "n_x:(I)V".
                    natives.add(method.getName() + ":" + MethodType.methodType(method.getReturnType(), method.getParameterTypes()).toMethodDescriptorString());
                }
            }
            Set<String> entries = new TreeSet<>();
            for (String entry : registration.methods()) {
                // Only the name and descriptor of each entry are compared, so "n_x:(I)V:more"
                // counts as "n_x:(I)V". An entry without a colon throws
                // ArrayIndexOutOfBoundsException.
                String[] parts = entry.split(":");
                entries.add(parts[0] + ":" + parts[1]);
            }
            // Compares both ways: a native method with no entry fails, and so does an entry with
            // no native method. The sorted sets ignore order.
            assertEquals(peer.getName(), natives, entries);
        }
    }

    @Test
    public void constructionActivatesTheExactClassOnlyWithOneManagedTypePerArgument() throws Exception {
        AttributeSet attrs = Robolectric.buildAttributeSet().build();
        for (Class<?> peer : CONCRETE) {
            for (Constructor<?> constructor : peer.getConstructors()) {
                Class<?>[] types = constructor.getParameterTypes();
                Object[] args = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    // Arguments are chosen by parameter type, and anything that is not Context,
                    // AttributeSet, Interpolator or int gets true. A constructor with a parameter
                    // of another type, such as String, would make newInstance throw
                    // IllegalArgumentException.
                    args[i] = types[i] == Context.class ? activity : types[i] == AttributeSet.class ? attrs
                            : types[i] == Interpolator.class ? new LinearInterpolator() : types[i] == int.class ? (Object) 7 : true;
                }
                Object instance = constructor.newInstance(args);

                // One activation, of this class's own type and not of a peer base's.
                List<TypeManager.Activation> activations = TypeManager.getActivations(instance);
                // Exactly one activation, even where a constructor passes on to another
                // constructor or the superclass is a peer too.
                assertEquals(constructor.toString(), 1, activations.size());
                TypeManager.Activation activation = activations.get(0);
                assertEquals(Runtime.getRegistration(peer).typeName(), activation.typeName());
                assertEquals(Arrays.asList(args), activation.arguments());
                // "".split(":") gives one empty part, not none, so a constructor without
                // parameters needs this special case to get length 0.
                String[] signature = activation.signature().isEmpty() ? new String[0] : activation.signature().split(":");
                assertEquals(constructor.toString(), types.length, signature.length);
                for (int i = 0; i < types.length; i++) {
                    // Matching uses contains, so a signature part that qualifies the managed name,
                    // for example with a namespace, still passes.
                    String managed = types[i] == int.class ? "System.Int32" : types[i] == boolean.class ? "System.Boolean" : types[i].getSimpleName();
                    assertTrue(activation.signature(), signature[i].contains(managed));
                }
            }
        }

        // A subclass of a peer, in each family, activates none of its parents' types.
        Object[] subclasses = { new WorkBookWebView(activity) {}, new WorkBookWebViewChromeClient() {},
                new ZoomableCanvas(activity) {}, new SlowViewPager(activity) {}, new WorkBookViewWithIndex_1() {},
                new FloatingActionButton_AbsListViewScrollDetectorImpl() {} };
        for (Object subclass : subclasses) {
            // The message names the peer class being subclassed; an anonymous subclass is not the
            // peer class itself, so it must record no activation.
            assertEquals(subclass.getClass().getSuperclass().getName(), List.of(), TypeManager.getActivations(subclass));
        }
    }

    @Test
    public void referencesAreKeptUntilCleared() throws Exception {
        IGCUserPeer[] peers = { new WebViewCallback(), new ZoomableCanvas(activity), new ToggleableViewPager(activity),
                new WorkBookViewWithIndex_1() {}, new FloatingActionButton_RecyclerViewScrollDetectorImpl() };
        for (IGCUserPeer peer : peers) {
            // Clearing first removes any references added while the object was being built.
            peer.monodroidClearReferences();
            Object first = new Object();
            Object second = new Object();
            peer.monodroidAddReference(first);
            peer.monodroidAddReference(second);
            assertEquals(List.of(first, second), references(peer));
            peer.monodroidClearReferences();
            // Comparing against List.of() only passes if refList is an empty List after clearing,
            // not null.
            assertEquals(List.of(), references(peer));
            peer.monodroidAddReference(second);
            assertEquals(List.of(second), references(peer));
        }
    }

    private static Object references(IGCUserPeer peer) throws Exception {
        // The field is looked up on the class that declares monodroidAddReference. For the
        // anonymous subclass, getDeclaredField on its own class would throw NoSuchFieldException.
        Field field = peer.getClass().getMethod("monodroidAddReference", Object.class).getDeclaringClass().getDeclaredField("refList");
        field.setAccessible(true);
        return field.get(peer);
    }
}
