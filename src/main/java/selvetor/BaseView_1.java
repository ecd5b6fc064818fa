package selvetor;

/**
 * Java peer for the generic managed base view that ScookBaseView_1 extends; a managed view is an
 * activity, whose resume and back handling go to managed code.
 */
public abstract class BaseView_1
	extends android.app.Activity
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onResume:()V:GetOnResumeHandler\n" +
			"n_onBackPressed:()V:GetOnBackPressedHandler\n" +
			"";
		// Each line of __md_methods names a native method declared below, its JNI signature and a
		// handler; the register call binds them to the managed type under the name given.
		mono.android.Runtime.register ("Cornelsen.Scook.Droid.Views.BaseView`1, Cornelsen.Scook.Droid", BaseView_1.class, __md_methods);
	}


	public BaseView_1 ()
	{
		super ();
		// The managed instance is activated here only for a direct instance of this class, never
		// for a subclass.
		if (getClass () == BaseView_1.class)
			mono.android.TypeManager.Activate ("Cornelsen.Scook.Droid.Views.BaseView`1, Cornelsen.Scook.Droid", "", this, new java.lang.Object[] {  });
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

	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is created on first use; clearing keeps it for reuse.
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
