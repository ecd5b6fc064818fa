/*
 * Binds an abstract base view to a managed peer type: class initialization registers the two
 * native callbacks with the Mono runtime, and the overridden onResume and onBackPressed forward
 * straight to them, so registration always comes before any native call.
 */
package selvetor;

public abstract class ScookBaseView_1
	extends selvetor.BaseView_1
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onResume:()V:GetOnResumeHandler\n" +
			"n_onBackPressed:()V:GetOnBackPressedHandler\n" +
			"";
		mono.android.Runtime.register ("Cornelsen.Scook.Droid.Views.ScookBaseView`1, Cornelsen.Scook.Droid", ScookBaseView_1.class, __md_methods);
	}


	public ScookBaseView_1 ()
	{
		super ();
		if (getClass () == ScookBaseView_1.class)
			mono.android.TypeManager.Activate ("Cornelsen.Scook.Droid.Views.ScookBaseView`1, Cornelsen.Scook.Droid", "", this, new java.lang.Object[] {  });
	}


	@Override
	public void onResume ()
	{
		n_onResume ();
	}

	private native void n_onResume ();


	@Override
	public void onBackPressed ()
	{
		n_onBackPressed ();
	}

	private native void n_onBackPressed ();

	/**
	 * Created lazily, this list keeps each object passed to monodroidAddReference reachable until
	 * monodroidClearReferences empties it.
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
