/*
 * Subclasses ViewPager to back it with a managed peer but registers an empty native method list,
 * so every ViewPager call still runs the base implementation on this side; the constructors build
 * the pager and then activate the peer.
 */
package selvetor;

public class SlowViewPager
	extends android.support.v4.view.ViewPager
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("Cornelsen.Scook.Droid.Views.SlowViewPager, Cornelsen.Scook.Droid", SlowViewPager.class, __md_methods);
	}


	public SlowViewPager (android.content.Context context)
	{
		super (context);
		if (getClass () == SlowViewPager.class)
			mono.android.TypeManager.Activate ("Cornelsen.Scook.Droid.Views.SlowViewPager, Cornelsen.Scook.Droid", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { context });
	}


	public SlowViewPager (android.content.Context context, android.util.AttributeSet attrs)
	{
		super (context, attrs);
		// Layout inflation uses this AttributeSet constructor; its type list pairs Context and
		// IAttributeSet with the two arguments in order.
		if (getClass () == SlowViewPager.class)
			mono.android.TypeManager.Activate ("Cornelsen.Scook.Droid.Views.SlowViewPager, Cornelsen.Scook.Droid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { context, attrs });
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
