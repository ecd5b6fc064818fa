/*
 * Wraps android.widget.Scroller so that startScroll is handled by a managed peer. The static block
 * registers the native method, and each constructor passes its arguments to the base Scroller and
 * then activates the peer. startScroll forwards its five arguments unchanged, including the
 * duration, and the reference list keeps objects handed over by the runtime reachable.
 */
package selvetor;

public class ScrollerCustomDuration
	extends android.widget.Scroller
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		// Each entry reads name:JNI signature:handler and ends with a newline; (IIIII)V means five
		// ints and a void return, matching n_startScroll.
		__md_methods = 
			"n_startScroll:(IIIII)V:GetStartScroll_IIIIIHandler\n" +
			"";
		mono.android.Runtime.register ("Cornelsen.Scook.Droid.Views.ScrollerCustomDuration, Cornelsen.Scook.Droid", ScrollerCustomDuration.class, __md_methods);
	}


	public ScrollerCustomDuration (android.content.Context context)
	{
		super (context);
		if (getClass () == ScrollerCustomDuration.class)
			mono.android.TypeManager.Activate ("Cornelsen.Scook.Droid.Views.ScrollerCustomDuration, Cornelsen.Scook.Droid", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { context });
	}


	public ScrollerCustomDuration (android.content.Context context, android.view.animation.Interpolator interpolator)
	{
		super (context, interpolator);
		if (getClass () == ScrollerCustomDuration.class)
			mono.android.TypeManager.Activate ("Cornelsen.Scook.Droid.Views.ScrollerCustomDuration, Cornelsen.Scook.Droid", "Android.Content.Context, Mono.Android:Android.Views.Animations.IInterpolator, Mono.Android", this, new java.lang.Object[] { context, interpolator });
	}


	public ScrollerCustomDuration (android.content.Context context, android.view.animation.Interpolator interpolator, boolean flywheel)
	{
		super (context, interpolator, flywheel);
		// Activation runs only for this exact class, so a subclass constructor activates its own
		// peer instead; the colon-separated type list names the managed parameter types in the
		// same order as the argument array, with flywheel boxed to a Boolean.
		if (getClass () == ScrollerCustomDuration.class)
			mono.android.TypeManager.Activate ("Cornelsen.Scook.Droid.Views.ScrollerCustomDuration, Cornelsen.Scook.Droid", "Android.Content.Context, Mono.Android:Android.Views.Animations.IInterpolator, Mono.Android:System.Boolean, mscorlib", this, new java.lang.Object[] { context, interpolator, flywheel });
	}


	@Override
	public void startScroll (int startX, int startY, int dx, int dy, int duration)
	{
		n_startScroll (startX, startY, dx, dy, duration);
	}

	private native void n_startScroll (int startX, int startY, int dx, int dy, int duration);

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
