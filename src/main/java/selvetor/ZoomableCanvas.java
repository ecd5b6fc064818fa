/*
 * Provides a View whose sizing, touch and drawing are handled by a managed peer: the static block
 * registers three native callbacks, the constructors create the view and activate the peer, and
 * onSizeChanged, onTouchEvent and onDraw each forward their arguments and return value unchanged.
 */
package selvetor;

public class ZoomableCanvas
	extends android.view.View
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onSizeChanged:(IIII)V:GetOnSizeChanged_IIIIHandler\n" +
			"n_onTouchEvent:(Landroid/view/MotionEvent;)Z:GetOnTouchEvent_Landroid_view_MotionEvent_Handler\n" +
			"n_onDraw:(Landroid/graphics/Canvas;)V:GetOnDraw_Landroid_graphics_Canvas_Handler\n" +
			"";
		mono.android.Runtime.register ("Cornelsen.Scook.Droid.Views.ZoomableCanvas, Cornelsen.Scook.Droid", ZoomableCanvas.class, __md_methods);
	}


	public ZoomableCanvas (android.content.Context context)
	{
		super (context);
		if (getClass () == ZoomableCanvas.class)
			mono.android.TypeManager.Activate ("Cornelsen.Scook.Droid.Views.ZoomableCanvas, Cornelsen.Scook.Droid", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { context });
	}


	public ZoomableCanvas (android.content.Context context, android.util.AttributeSet attrs)
	{
		super (context, attrs);
		if (getClass () == ZoomableCanvas.class)
			mono.android.TypeManager.Activate ("Cornelsen.Scook.Droid.Views.ZoomableCanvas, Cornelsen.Scook.Droid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { context, attrs });
	}


	public ZoomableCanvas (android.content.Context context, android.util.AttributeSet attrs, int defStyleAttr)
	{
		super (context, attrs, defStyleAttr);
		// The defStyleAttr int is boxed into the argument array and matched to System.Int32 in the
		// type list, third after Context and IAttributeSet.
		if (getClass () == ZoomableCanvas.class)
			mono.android.TypeManager.Activate ("Cornelsen.Scook.Droid.Views.ZoomableCanvas, Cornelsen.Scook.Droid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib", this, new java.lang.Object[] { context, attrs, defStyleAttr });
	}


	@Override
	public void onSizeChanged (int width, int height, int oldWidth, int oldHeight)
	{
		// Receives the new and previous dimensions in pixels; when the view has just been added,
		// the old width and height are 0.
		n_onSizeChanged (width, height, oldWidth, oldHeight);
	}

	private native void n_onSizeChanged (int width, int height, int oldWidth, int oldHeight);


	@Override
	public boolean onTouchEvent (android.view.MotionEvent event)
	{
		// Returns the native answer on whether the event was consumed; returning false for
		// ACTION_DOWN means later events of that gesture are not delivered here.
		return n_onTouchEvent (event);
	}

	private native boolean n_onTouchEvent (android.view.MotionEvent event);


	@Override
	public void onDraw (android.graphics.Canvas canvas)
	{
		// The base View draws nothing in onDraw, so all canvas content comes from the native
		// handler.
		n_onDraw (canvas);
	}

	private native void n_onDraw (android.graphics.Canvas canvas);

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
