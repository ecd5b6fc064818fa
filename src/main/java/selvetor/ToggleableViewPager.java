/*
 * Subclasses ViewPager and routes both touch entry points to a managed peer. The static block
 * registers the two native handlers, the constructors create the pager and activate the peer, and
 * onInterceptTouchEvent and onTouchEvent return whatever the native side decides. The Java side
 * calls no super touch method itself.
 */
package selvetor;

public class ToggleableViewPager
	extends android.support.v4.view.ViewPager
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onTouchEvent:(Landroid/view/MotionEvent;)Z:GetOnTouchEvent_Landroid_view_MotionEvent_Handler\n" +
			"n_onInterceptTouchEvent:(Landroid/view/MotionEvent;)Z:GetOnInterceptTouchEvent_Landroid_view_MotionEvent_Handler\n" +
			"";
		mono.android.Runtime.register ("Cornelsen.Scook.Droid.Views.ToggleableViewPager, Cornelsen.Scook.Droid", ToggleableViewPager.class, __md_methods);
	}


	public ToggleableViewPager (android.content.Context context)
	{
		super (context);
		if (getClass () == ToggleableViewPager.class)
			mono.android.TypeManager.Activate ("Cornelsen.Scook.Droid.Views.ToggleableViewPager, Cornelsen.Scook.Droid", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { context });
	}


	public ToggleableViewPager (android.content.Context context, android.util.AttributeSet attrs)
	{
		super (context, attrs);
		if (getClass () == ToggleableViewPager.class)
			mono.android.TypeManager.Activate ("Cornelsen.Scook.Droid.Views.ToggleableViewPager, Cornelsen.Scook.Droid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { context, attrs });
	}


	@Override
	public boolean onTouchEvent (android.view.MotionEvent event)
	{
		// The returned boolean tells the view system whether this pager consumed the event; false
		// lets it pass on to other handlers.
		return n_onTouchEvent (event);
	}

	private native boolean n_onTouchEvent (android.view.MotionEvent event);


	@Override
	public boolean onInterceptTouchEvent (android.view.MotionEvent event)
	{
		// Returning true takes the gesture away from the child views and sends later events to
		// onTouchEvent; false leaves them with the children.
		return n_onInterceptTouchEvent (event);
	}

	private native boolean n_onInterceptTouchEvent (android.view.MotionEvent event);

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
