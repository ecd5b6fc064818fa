/*
 * A Java peer registered with the Mono Android runtime. Both AbsListView.OnScrollListener
 * callbacks pass their arguments unchanged to native methods, which the runtime binds to the
 * handlers named in __md_methods. The reference list keeps added objects reachable from Java until
 * it is cleared.
 */
package quarino;

/**
 * Java peer for the managed scroll detector that tells a floating action button of a list's
 * scrolling; being abstract, it is only instantiated through subclasses.
 */
public abstract class AbsListViewScrollDetector
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		android.widget.AbsListView.OnScrollListener
{
	public static final String __md_methods;
	static {
		// There are two entries, one per listener callback, each in the form name, JNI signature
		// and handler getter, separated by colons.
		__md_methods = 
			"n_onScrollStateChanged:(Landroid/widget/AbsListView;I)V:GetOnScrollStateChanged_Landroid_widget_AbsListView_IHandler\n" +
			"n_onScroll:(Landroid/widget/AbsListView;III)V:GetOnScroll_Landroid_widget_AbsListView_IIIHandler\n" +
			"";
		mono.android.Runtime.register ("com.refractored.fab.AbsListViewScrollDetector, Refractored.FloatingActionButton", AbsListViewScrollDetector.class, __md_methods);
	}


	public AbsListViewScrollDetector ()
	{
		super ();
		// The class is abstract, so getClass() always returns a subclass and this test is never
		// true. This constructor therefore never calls Activate itself.
		if (getClass () == AbsListViewScrollDetector.class)
			mono.android.TypeManager.Activate ("com.refractored.fab.AbsListViewScrollDetector, Refractored.FloatingActionButton", "", this, new java.lang.Object[] {  });
	}


	@Override
	public void onScrollStateChanged (android.widget.AbsListView view, int scrollState)
	{
		n_onScrollStateChanged (view, scrollState);
	}

	private native void n_onScrollStateChanged (android.widget.AbsListView view, int scrollState);


	@Override
	public void onScroll (android.widget.AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// The three counts pass through unchanged: the first visible position, how many items are
		// visible and the total number of items.
		n_onScroll (view, firstVisibleItem, visibleItemCount, totalItemCount);
	}

	private native void n_onScroll (android.widget.AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is made lazily on the first reference and is only ever emptied, never
		// discarded.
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
