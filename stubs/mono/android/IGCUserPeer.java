/*
 * Stand-in for the managed runtime's (mono.android) IGCUserPeer, which can't be had here: the
 * interface every Java peer implements so the runtime's garbage collector can keep and drop the
 * Java objects its managed peer refers to.
 */
package mono.android;

public interface IGCUserPeer {

    void monodroidAddReference(Object obj);

    void monodroidClearReferences();
}
