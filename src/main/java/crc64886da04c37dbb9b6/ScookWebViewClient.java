/*
 * A Java peer registered with the Mono Android runtime. The static block hands the runtime the
 * managed type name, this class and __md_methods. Each WebViewClient callback forwards its
 * arguments unchanged to a native method that the runtime binds to the managed handler listed
 * there. refList keeps any objects the runtime adds reachable from Java until they are cleared.
 */
package crc64886da04c37dbb9b6;

/**
 * Java peer for the managed web view client that WorkBookWebViewClient extends. The package name
 * is a hash of the managed namespace, which is not in the tree; the namespace below is inferred.
 */
public class ScookWebViewClient
	extends android.webkit.WebViewClient
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		// Each line holds three colon-separated parts: the native method name, its JNI signature
		// and the managed handler getter. The trailing empty string simply ends the concatenation
		// after the last newline.
		__md_methods = 
			"n_shouldOverrideUrlLoading:(Landroid/webkit/WebView;Ljava/lang/String;)Z:GetShouldOverrideUrlLoading_Landroid_webkit_WebView_Ljava_lang_String_Handler\n" +
			"n_onPageStarted:(Landroid/webkit/WebView;Ljava/lang/String;Landroid/graphics/Bitmap;)V:GetOnPageStarted_Landroid_webkit_WebView_Ljava_lang_String_Landroid_graphics_Bitmap_Handler\n" +
			"n_onPageFinished:(Landroid/webkit/WebView;Ljava/lang/String;)V:GetOnPageFinished_Landroid_webkit_WebView_Ljava_lang_String_Handler\n" +
			"";
		mono.android.Runtime.register ("Cornelsen.Scook.Droid.ScookWebViewClient, Cornelsen.Scook.Droid", ScookWebViewClient.class, __md_methods);
	}


	public ScookWebViewClient ()
	{
		super ();
		// Only an exact ScookWebViewClient is activated here, with an empty signature and no
		// arguments; a subclass instance skips this call.
		if (getClass () == ScookWebViewClient.class)
			mono.android.TypeManager.Activate ("Cornelsen.Scook.Droid.ScookWebViewClient, Cornelsen.Scook.Droid", "", this, new java.lang.Object[] {  });
	}


	@Override
	public boolean shouldOverrideUrlLoading (android.webkit.WebView view, java.lang.String url)
	{
		// Whatever the managed handler returns decides whether the WebView leaves this URL load to
		// the client (true) or loads it itself (false).
		return n_shouldOverrideUrlLoading (view, url);
	}

	private native boolean n_shouldOverrideUrlLoading (android.webkit.WebView view, java.lang.String url);


	@Override
	public void onPageStarted (android.webkit.WebView view, java.lang.String url, android.graphics.Bitmap favicon)
	{
		n_onPageStarted (view, url, favicon);
	}

	private native void n_onPageStarted (android.webkit.WebView view, java.lang.String url, android.graphics.Bitmap favicon);


	@Override
	public void onPageFinished (android.webkit.WebView view, java.lang.String url)
	{
		n_onPageFinished (view, url);
	}

	private native void n_onPageFinished (android.webkit.WebView view, java.lang.String url);

	/**
	 * Created on the first added reference. Clearing empties the list but keeps it for later use.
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
