/*
 * Extends the abstract base view by one level and registers no native methods of its own, so
 * onResume and onBackPressed still forward through the inherited overrides; the constructor only
 * chains to the parent and names this peer type.
 */
package selvetor;

public abstract class WorkBookViewWithIndex_1
	extends selvetor.ScookBaseView_1
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("Cornelsen.Scook.Droid.Views.WorkBookViewWithIndex`1, Cornelsen.Scook.Droid", WorkBookViewWithIndex_1.class, __md_methods);
	}


	public WorkBookViewWithIndex_1 ()
	{
		super ();
		if (getClass () == WorkBookViewWithIndex_1.class)
			mono.android.TypeManager.Activate ("Cornelsen.Scook.Droid.Views.WorkBookViewWithIndex`1, Cornelsen.Scook.Droid", "", this, new java.lang.Object[] {  });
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
