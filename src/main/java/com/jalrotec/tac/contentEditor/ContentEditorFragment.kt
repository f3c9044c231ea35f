/*
 * Loads the URL from the arguments into the layout's WebView with JavaScript on, and exposes an
 * object to the page's scripts under the name in CONTACT_FORM_DATA. The page posts its form fields
 * as a JSON array to postMessage. postMessage accepts the array only while the current page shares
 * scheme, host and port with the loaded URL, rebuilds listFormData and hands it to performAction.
 * performAction joins the visible fields into a message body and starts a send intent for the
 * package in GMAIL_PACKAGE_NAME when the hidden fields name the e-mail action. The hosting
 * HomeActivity gets the back and forward state after each page finishes, and those buttons are
 * switched off in onDestroy.
 */
package com.jalrotec.tac.contentEditor

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient

import com.jalrotec.tac.R
import com.jalrotec.tac.common.fragment.HomeFragment
import com.jalrotec.tac.home.HomeActivity

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

// Shows a web page and turns contact form data posted from it into an e-mail
class ContentEditorFragment : HomeFragment() {
    /**
     * Host activity, cast in onCreateView; it stays null until then, and every use goes through ?.
     * so earlier calls are skipped.
     */
    private var mActivity: HomeActivity? = null
    /**
     * URL from the arguments, or empty when none was given; it is both the page that is loaded and
     * the origin that postMessage checks against.
     */
    private var mLoadingUrl: String = ""
    /**
     * Written by onPageStarted on the UI thread and read by postMessage, which the WebView calls
     * on its own JavaScript thread, so the write must be visible across threads.
     */
    @Volatile
    private var mCurrentPageUrl: String? = null
    /**
     * Replaced on each post, so it holds only the fields of the latest submission.
     */
    private var listFormData: MutableList<FormDataModel> = mutableListOf()


    override fun onAppStateCall() {

    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {

        // Inflate the layout for this fragment
        this.mActivity = activity as HomeActivity?
        return inflater.inflate(R.layout.fragment_content_editor, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            mLoadingUrl = it.getString(ARG_WEB_URL) ?: ""
            isFromTabMenu = it.getBoolean(ARG_IS_FROM_TAB_MENU)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The progress indicator stays up until onPageFinished hides it.
        this.parentActivity.showProgress(true)

        this.mActivity?.setWebView(requireView().findViewById(R.id.webview))

        requireView().findViewById<WebView>(R.id.webview)!!
            .webViewClient = object : WebViewClient() {
            // Records the page URL before the page loads, so a post from that page is checked
            // against it.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                mCurrentPageUrl = url
                super.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)

                // control the button status of home activity
                mActivity?.setStatusWebViewButton(
                    true,
                    view?.canGoBack() ?: false,
                    view?.canGoForward() ?: false
                )

                parentActivity.showProgress(false)
            }
        }

        // JavaScript and the interface are set up before loadUrl so that the first page can
        // already call postMessage.
        this.requireView().findViewById<WebView>(R.id.webview)!!.settings.javaScriptEnabled = true

        this.requireView().findViewById<WebView>(R.id.webview)!!
            .addJavascriptInterface(JavaScriptInterface(), CONTACT_FORM_DATA)

        this.requireView().findViewById<WebView>(R.id.webview)!!.loadUrl(this.mLoadingUrl)
    }

    // Receives the form fields of the page as a JSON array
    private inner class JavaScriptInterface {
        @JavascriptInterface
        @Throws(JSONException::class)
        fun postMessage(data: String) {
            // Posts from a page on another scheme, host or port are dropped, as is any post made
            // before the first page has started.
            if (!isFromLoadedOrigin(mCurrentPageUrl)) {
                return
            }
            // Cleared before parsing, so a JSONException from a malformed array or a missing key
            // ends the call with only the fields read so far stored, and performAction does not
            // run.
            listFormData.clear()
            val formFields = JSONArray(data)

            // Each element must carry name, value, label and type, because getString throws when
            // any of them is missing.
            for (index in 0..formFields.length() - 1) {
                val jsonObject = formFields.getJSONObject(index)

                val name = jsonObject.getString(NAME)
                val value = jsonObject.getString(VALUE)
                val label = jsonObject.getString(LABEL)
                val type = jsonObject.getString(TYPE)

                listFormData.add(FormDataModel(name, value, label, type))
            }

            performAction()
        }
    }

    private fun performAction() {
        // An empty array sends nothing.
        if (listFormData.size > 0) {
            var action: String? = null
            var messageText = ""
            var recipient: String? = null

            for (data in listFormData) {

                // Hidden and submit fields carry control values rather than message text; when a
                // name repeats, the last value wins.
                if (data.type.equals("hidden") || data.type.equals(
                        "submit"
                    )
                ) {
                    if (data.name.equals("tac_action")) {
                        action = data.value
                    } else if (data.name.equals("tac_receipients")) {
                        recipient = data.value
                    }

                } else {
                    // Each visible field adds one line, e.g. label Phone with value 123 adds Phone
                    // : 123 and a newline; a field whose label or value is null or the text null
                    // is left out.
                    if (hasValue(data.label) && hasValue(data.value)) {
                        messageText += data.label + " : " + data.value + "\n"
                    }

                }
            }
            // Nothing is sent unless tac_action equals email_composer.
            if (action == EMAIL_COMPOSER) {
                val intent = Intent()
                intent.action = Intent.ACTION_SEND
                intent.setPackage(GMAIL_PACKAGE_NAME)
                intent.type = "plain/text"
                intent.putExtra(Intent.EXTRA_TEXT, messageText)
                intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(recipient))

                // Because the intent is limited to one package, startActivity throws when that app
                // is absent, and the catch only logs the error.
                try {
                    startActivity(intent)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // control the button status of home activity
        mActivity?.setStatusWebViewButton(false, false, false)
    }

    companion object {

        //arguments keys
        private const val ARG_WEB_URL = "web_url"
        private const val ARG_WEB_TITLE = "web_title"
        private const val ARG_MENU_ID = "menu_index"
        private const val ARG_IS_FROM_TAB_MENU = "isFromTabMenu"

        private const val CONTACT_FORM_DATA = "contactFormData"
        private const val GMAIL_PACKAGE_NAME = "com.google.android.gm"

        private const val TYPE = "type"
        private const val VALUE = "value"
        private const val NAME = "name"
        private const val LABEL = "label"
        private const val EMAIL_COMPOSER = "email_composer"

        private var isFromTabMenu = false

        /**
         * Packs the arguments that onCreate reads back; the tab flag ends up in a companion field
         * that every instance shares.
         */
        fun newInstance(
            siteUrl: String,
            menuId: Int,
            strTitle: String,
            isFromTabMenu: Boolean
        ): ContentEditorFragment {
            val fragment = ContentEditorFragment()

            val args = Bundle()
            args.putString(ARG_WEB_URL, siteUrl)
            args.putString(ARG_WEB_TITLE, strTitle)
            args.putInt(ARG_MENU_ID, menuId)
            args.putBoolean(ARG_IS_FROM_TAB_MENU, isFromTabMenu)
            fragment.arguments = args

            return fragment
        }
    }

    /**
     * Compares scheme and host ignoring case, and ports exactly. Uri gives -1 for an absent port,
     * so a URL written without a port matches only another one without a port; adding :443 to an
     * https address makes it differ from the same address without it.
     */
    private fun isFromLoadedOrigin(url: String?): Boolean {
        if (url == null) return false
        val page = Uri.parse(url)
        val base = Uri.parse(mLoadingUrl)
        return page.scheme?.equals(base.scheme, ignoreCase = true) == true &&
                page.host?.equals(base.host, ignoreCase = true) == true &&
                page.port == base.port
    }

    // A field posted from JavaScript can hold the text "null"
    private fun hasValue(data: String?): Boolean {
        return data!=null && !data.equals("null")
    }

}
