/*
 * Routes WebView console messages from page scripts into managed code. onConsoleMessage forwards
 * each message to a native handler bound at class registration, and the constructor activates the
 * managed peer.
 */
package ralvibex;

public class WorkBookWebViewChromeClient
	extends android.webkit.WebChromeClient
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onConsoleMessage:(Landroid/webkit/ConsoleMessage;)Z:GetOnConsoleMessage_Landroid_webkit_ConsoleMessage_Handler\n" +
			"";
		mono.android.Runtime.register ("Cornelsen.Scook.Droid.Views.WorkBook.WorkBookWebViewChromeClient, Cornelsen.Scook.Droid", WorkBookWebViewChromeClient.class, __md_methods);
	}


	public WorkBookWebViewChromeClient ()
	{
		super ();
		if (getClass () == WorkBookWebViewChromeClient.class)
			mono.android.TypeManager.Activate ("Cornelsen.Scook.Droid.Views.WorkBook.WorkBookWebViewChromeClient, Cornelsen.Scook.Droid", "", this, new java.lang.Object[] {  });
	}


	/**
	 * Returning true tells the WebView the message was handled, which suppresses its default
	 * console logging; false leaves that logging in place.
	 */
	@Override
	public boolean onConsoleMessage (android.webkit.ConsoleMessage consoleMessage)
	{
		return n_onConsoleMessage (consoleMessage);
	}

	private native boolean n_onConsoleMessage (android.webkit.ConsoleMessage consoleMessage);

	/**
	 * Created lazily on the first monodroidAddReference call.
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
