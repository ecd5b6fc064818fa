/*
 * A WebView subclass whose input-connection creation and touch handling are decided by managed
 * code: both overrides forward straight to native methods bound in the registration table. Each of
 * the three constructors first calls the matching WebView constructor, then activates the managed
 * peer with the same arguments. refList keeps objects the runtime attaches to this view reachable.
 */
package ralvibex;

public class WorkBookWebView
	extends android.webkit.WebView
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		// Each entry gives the method name, its JNI signature and the managed handler that
		// services it, separated by colons.
		__md_methods = 
			"n_onCreateInputConnection:(Landroid/view/inputmethod/EditorInfo;)Landroid/view/inputmethod/InputConnection;:GetOnCreateInputConnection_Landroid_view_inputmethod_EditorInfo_Handler\n" +
			"n_onTouchEvent:(Landroid/view/MotionEvent;)Z:GetOnTouchEvent_Landroid_view_MotionEvent_Handler\n" +
			"";
		mono.android.Runtime.register ("Cornelsen.Scook.Droid.Views.WorkBook.WorkBookWebView, Cornelsen.Scook.Droid", WorkBookWebView.class, __md_methods);
	}


	public WorkBookWebView (android.content.Context context)
	{
		super (context);
		if (getClass () == WorkBookWebView.class)
			mono.android.TypeManager.Activate ("Cornelsen.Scook.Droid.Views.WorkBook.WorkBookWebView, Cornelsen.Scook.Droid", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { context });
	}


	public WorkBookWebView (android.content.Context context, android.util.AttributeSet attrs)
	{
		super (context, attrs);
		if (getClass () == WorkBookWebView.class)
			mono.android.TypeManager.Activate ("Cornelsen.Scook.Droid.Views.WorkBook.WorkBookWebView, Cornelsen.Scook.Droid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { context, attrs });
	}


	public WorkBookWebView (android.content.Context context, android.util.AttributeSet attrs, int defStyleAttr)
	{
		super (context, attrs, defStyleAttr);
		// The second argument lists the managed parameter types, separated by colons and in the
		// same order as the Object array; defStyleAttr is boxed and mapped to a 32-bit integer.
		if (getClass () == WorkBookWebView.class)
			mono.android.TypeManager.Activate ("Cornelsen.Scook.Droid.Views.WorkBook.WorkBookWebView, Cornelsen.Scook.Droid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib", this, new java.lang.Object[] { context, attrs, defStyleAttr });
	}


	/**
	 * Whatever connection the managed side returns goes to the input method as is; a null return
	 * means the view offers no text input connection.
	 */
	@Override
	public android.view.inputmethod.InputConnection onCreateInputConnection (android.view.inputmethod.EditorInfo editorInfo)
	{
		return n_onCreateInputConnection (editorInfo);
	}

	private native android.view.inputmethod.InputConnection n_onCreateInputConnection (android.view.inputmethod.EditorInfo editorInfo);


	/**
	 * The returned flag tells Android whether the event was consumed. super.onTouchEvent is not
	 * called here, so default WebView touch handling happens only if managed code invokes it.
	 */
	@Override
	public boolean onTouchEvent (android.view.MotionEvent event)
	{
		return n_onTouchEvent (event);
	}

	private native boolean n_onTouchEvent (android.view.MotionEvent event);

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
