/*
 * Binds this Java class to a managed counterpart through the Mono runtime and adds no method
 * overrides of its own. Construction activates the managed object, and the reference list keeps
 * runtime-supplied objects alive.
 */
package quarino;

public class FloatingActionButton_RecyclerViewScrollDetectorImpl
	extends RecyclerViewScrollDetector
	implements
		mono.android.IGCUserPeer
{
	/**
	 * An empty table means no native handlers are bound, so every call falls through to the
	 * superclass.
	 */
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("com.refractored.fab.FloatingActionButton+RecyclerViewScrollDetectorImpl, Refractored.FloatingActionButton", FloatingActionButton_RecyclerViewScrollDetectorImpl.class, __md_methods);
	}


	public FloatingActionButton_RecyclerViewScrollDetectorImpl ()
	{
		super ();
		if (getClass () == FloatingActionButton_RecyclerViewScrollDetectorImpl.class)
			mono.android.TypeManager.Activate ("com.refractored.fab.FloatingActionButton+RecyclerViewScrollDetectorImpl, Refractored.FloatingActionButton", "", this, new java.lang.Object[] {  });
	}

	/**
	 * Created lazily on the first add; clearing empties it but keeps the list object.
	 */
	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	@Override
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
