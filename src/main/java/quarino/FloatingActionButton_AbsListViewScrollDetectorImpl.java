/*
 * Ties this Java class to a managed type through the Mono runtime. The static block registers it
 * with no methods of its own, the constructor activates the managed counterpart, and refList holds
 * objects the runtime hands over so they stay reachable from Java.
 */
package quarino;

public class FloatingActionButton_AbsListViewScrollDetectorImpl
	extends AbsListViewScrollDetector
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("com.refractored.fab.FloatingActionButton+AbsListViewScrollDetectorImpl, Refractored.FloatingActionButton", FloatingActionButton_AbsListViewScrollDetectorImpl.class, __md_methods);
	}


	public FloatingActionButton_AbsListViewScrollDetectorImpl ()
	{
		super ();
		// Activation runs only when the object is exactly this class, so a subclass constructor
		// passing through super() does not trigger it here.
		if (getClass () == FloatingActionButton_AbsListViewScrollDetectorImpl.class)
			mono.android.TypeManager.Activate ("com.refractored.fab.FloatingActionButton+AbsListViewScrollDetectorImpl, Refractored.FloatingActionButton", "", this, new java.lang.Object[] {  });
	}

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
