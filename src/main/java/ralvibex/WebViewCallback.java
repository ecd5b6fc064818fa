/*
 * Exposes a single Callback method to page JavaScript and forwards each string it receives to
 * managed code through n_Callback. The class is registered with the Mono runtime and activated on
 * construction.
 */
package ralvibex;

public class WebViewCallback
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_Callback:(Ljava/lang/String;)V:__export__\n" +
			"";
		mono.android.Runtime.register ("Cornelsen.Scook.Droid.Views.WorkBook.WebViewCallback, Cornelsen.Scook.Droid", WebViewCallback.class, __md_methods);
	}


	public WebViewCallback ()
	{
		super ();
		if (getClass () == WebViewCallback.class)
			mono.android.TypeManager.Activate ("Cornelsen.Scook.Droid.Views.WorkBook.WebViewCallback, Cornelsen.Scook.Droid", "", this, new java.lang.Object[] {  });
	}


	/**
	 * This annotation lets a WebView's JavaScript bridge see the method once the object is added
	 * as a JavaScript interface; the string is passed on unchanged.
	 */
	@android.webkit.JavascriptInterface
	public void Callback (java.lang.String data)
	{
		n_Callback (data);
	}

	private native void n_Callback (java.lang.String data);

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
