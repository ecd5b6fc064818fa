/*
 * A Java peer registered with the Mono Android runtime. Its single RecyclerView scroll callback
 * goes straight to a native method bound to the listed managed handler, and added references are
 * held until the runtime clears them.
 */
package quarino;

/**
 * Java peer for the managed scroll detector that tells a floating action button of a RecyclerView's
 * scrolling; being abstract, it is only instantiated through subclasses.
 */
public abstract class RecyclerViewScrollDetector
	extends android.support.v7.widget.RecyclerView.OnScrollListener
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		// This peer has a single entry, for onScrolled.
		__md_methods = 
			"n_onScrolled:(Landroid/support/v7/widget/RecyclerView;II)V:GetOnScrolled_Landroid_support_v7_widget_RecyclerView_IIHandler\n" +
			"";
		mono.android.Runtime.register ("com.refractored.fab.RecyclerViewScrollDetector, Refractored.FloatingActionButton", RecyclerViewScrollDetector.class, __md_methods);
	}


	public RecyclerViewScrollDetector ()
	{
		super ();
		// Being abstract, the class never satisfies this test, so no activation happens from this
		// constructor.
		if (getClass () == RecyclerViewScrollDetector.class)
			mono.android.TypeManager.Activate ("com.refractored.fab.RecyclerViewScrollDetector, Refractored.FloatingActionButton", "", this, new java.lang.Object[] {  });
	}


	@Override
	public void onScrolled (android.support.v7.widget.RecyclerView recyclerView, int dx, int dy)
	{
		// dx and dy are the scroll amounts passed along as received; their signs give the
		// direction.
		n_onScrolled (recyclerView, dx, dy);
	}

	private native void n_onScrolled (android.support.v7.widget.RecyclerView recyclerView, int dx, int dy);

	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		// Allocated on the first reference only.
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
