/*
 * Robolectric tests that open the RSS, PDF, web page, contact form and content screens through
 * HomeActivity's menu actions, then check what each screen shows, loads or starts. Helpers stand
 * in for the platform. open() runs the same action a drawer row runs. pageLoaded() plays the
 * WebViewClient callbacks an engine would send. post() calls the page's JavaScript bridge by
 * reflection. nextStarted() takes the next activity intent the app recorded. Several tests first
 * rewrite a menu's value in the shared settings, so the screen opened afterwards reads the changed
 * URL or form.
 */
package com.jalrotec.tac;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;

import com.jalrotec.tac.app.AppCore;
import com.jalrotec.tac.home.HomeActivity;
import com.jalrotec.tac.parser.JsonParser;
import com.jalrotec.tac.rss.RssItem;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * The content and web screens (menu types 5, 8, 9, 11, 12, 17) of the drawer sample, opened as the
 * drawer and the home panels open them, against the replacement server.
 */
public class ContentScreensTest extends AppTestBase {

	/**
	 * The cache must be emptied before super.setUp starts the app. Otherwise the provider would
	 * resolve temp.pdf against the files dir of a previous test.
	 */
	@Override
	public void setUp() throws Exception {
		// FileProvider keeps the roots it read in a static cache, while each test has another files dir
		Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
		// sCache is a private static field, so it needs setAccessible and is read with a null
		// receiver.
		roots.setAccessible(true);
		((java.util.Map<?, ?>) roots.get(null)).clear();
		super.setUp();
	}

	/** Opens a menu as its drawer row does. */
	protected void open(int menuId) {
		((HomeActivity) activity).processSideMenuAction(AppCore.getInstance().getAppSettings().findMenuWithID(menuId));
		// The drawer row's click goes straight to processSideMenuAction. The menu therefore opens
		// even when its row is not on screen, as with ids that only a panel shows.
		settle(1500);
	}

	/**
	 * Robolectric hands out each started intent once. Two calls in a row return two different
	 * starts, and null means nothing more was started, which the assertNull checks rely on.
	 */
	protected static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Sends the JSON text a page posts through window.contactFormData.postMessage. */
	protected static void post(WebView web, String json) throws Exception {
		// This is the object the app registered with addJavascriptInterface under that name. A
		// page's postMessage call lands on this object.
		Object bridge = shadowOf(web).getJavascriptInterface("contactFormData");
		// The bridge's class belongs to the app, so its method is found by name and called here on
		// the test thread rather than on the thread a WebView engine would use.
		Method postMessage = bridge.getClass().getMethod("postMessage", String.class);
		postMessage.setAccessible(true);
		postMessage.invoke(bridge, json);
	}

	/** What the WebView engine reports when it has loaded a page. */
	protected static void pageLoaded(WebView web, String url) {
		// The history entry comes first, so canGoBack and canGoForward already count the page when
		// the client's callbacks run. The started and finished callbacks follow in the engine's
		// order.
		shadowOf(web).pushEntryToHistory(url);
		shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
	}

	@Test
	public void rssListOpensArticleAndRefreshesOnPull() throws Exception {
		startApp(DRAWER_APP);
		tap("Latest News");
		assertTrue(visibleTexts().containsAll(java.util.Arrays.asList("Season opens this Saturday", "New rewards program", "Parking changes", "Volunteers wanted")));

		RecyclerView list = activity.findViewById(R.id.list);
		RecyclerView.Adapter<?> first = list.getAdapter();
		SwipeRefreshLayout swipe = activity.findViewById(R.id.container);
		// what a pull runs once the spinner has settled (Robolectric doesn't end the spinner's view animation)
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
		// A different adapter instance with the four feed items shows the refresh built a new list
		// instead of leaving the old one.
		waitFor(() -> list.getAdapter() != first && list.getAdapter().getItemCount() == 4, 5000);
		assertFalse(swipe.isRefreshing());

		// Opening a row shows the article's description and loads its permalink, which is the
		// server origin plus /static/articles/3.html.
		tap("Parking changes");
		assertTrue(visibleTexts().contains("Lot B is closed for repairs; use lots A and C."));
		WebView web = activity.findViewById(R.id.webview);
		assertEquals(server.origin() + "/static/articles/3.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void rssUnknownFeedSaysSoAndStopsTheProgress() {
		startApp(DRAWER_APP);
		// Menu 1011 is the feed the "Latest News" panel opens. Pointing it at a feed the server
		// does not have sends the screen down its failure path.
		AppCore.getInstance().getAppSettings().findMenuWithID(1011).value = server.origin() + "/static/feeds/none.xml";
		tap("Latest News");
		assertEquals("Unable to load data.", ShadowToast.getTextOfLatestToast());
		// Progress must be hidden and the list left empty, with no rows, after the failed load.
		assertEquals(View.GONE, activity.findViewById(R.id.progress_view).getVisibility());
		assertEquals(0, ((RecyclerView) activity.findViewById(R.id.list)).getChildCount());
	}

	@Test
	public void pdfIsDownloadedAndSharedThroughTheFileProvider() throws Exception {
		startApp(DRAWER_APP);
		open(1104);
		// The app downloads into this fixed name in its files dir, so a second download overwrites
		// the first.
		File pdf = new File(activity.getFilesDir(), "temp.pdf");
		// Both conditions are needed: the file can have bytes before the download ends, and the
		// icon shows only when the screen offers sharing.
		waitFor(() -> pdf.length() > 0 && ((HomeActivity) activity).shareFileIcon.getVisibility() == View.VISIBLE, 10000);
		// The served file is read from the working directory, so the test must run from the
		// project root.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/static/sample.pdf")), Files.readAllBytes(pdf.toPath()));

		((HomeActivity) activity).shareFileIcon.performClick();
		// The click starts a chooser, and the ACTION_SEND intent travels inside it as
		// EXTRA_INTENT.
		Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("application/pdf", share.getType());
		Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
		// The URI is the provider's authority followed by the root name "files" and the file name.
		// It only resolves while the provider's root points at this test's files dir.
		assertEquals("content://com.nga.uscgameday.provider/files/temp.pdf", uri.toString());
		// Querying through the resolver reaches FileProvider, which answers with OpenableColumns.
		// The reported SIZE must equal the bytes on disk.
		try (Cursor file = activity.getContentResolver().query(uri, null, null, null, null)) {
			assertTrue(file.moveToFirst());
			assertEquals(pdf.length(), file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
		}

		// without pdf_share the icon stays hidden
		open(10332);
		settle(1500);
		assertEquals(View.GONE, ((HomeActivity) activity).shareFileIcon.getVisibility());
	}

	@Test
	public void pdfThatCantBeDownloadedIsNotOfferedToShare() {
		startApp(DRAWER_APP);
		AppCore.getInstance().getAppSettings().findMenuWithID(1104).value = server.origin() + "/static/missing.pdf";
		open(1104);
		// A failed download never makes a file, so the wait is on the progress overlay going away
		// instead.
		waitFor(() -> activity.findViewById(R.id.progress_view).getVisibility() == View.GONE, 10000);
		assertEquals(View.GONE, ((HomeActivity) activity).shareFileIcon.getVisibility());
	}

	@Test
	public void webPageLoadsAndTheHeaderButtonsBrowseIt() {
		startApp(DRAWER_APP);
		open(1031);
		WebView web = activity.findViewById(R.id.webview);
		String page = server.origin() + "/static/page.html";
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		View prev = activity.findViewById(R.id.btn_prev), next = activity.findViewById(R.id.btn_next);

		// On the first page of the history there is nothing to go back to, so prev stays hidden.
		pageLoaded(web, page);
		assertEquals(View.GONE, prev.getVisibility());
		pageLoaded(web, server.origin() + "/static/articles/1.html");
		assertEquals(View.VISIBLE, prev.getVisibility());
		// After a second page, back is possible and forward is not. Prev shows and is enabled
		// while next is disabled.
		assertTrue(prev.isEnabled());
		assertFalse(next.isEnabled());

		// The shadow only counts goBack and does not load a page. The onPageFinished that follows
		// is what makes the header look at the history again.
		prev.performClick();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		shadowOf(web).getWebViewClient().onPageFinished(web, page);
		// With the shadow's history index moved back one entry, forward is now possible.
		assertTrue(next.isEnabled());
		next.performClick();
		assertEquals(1, shadowOf(web).getGoForwardInvocations());

		// Opening the contact form (menu 106) replaces the web screen, and the header's browse
		// buttons go with it.
		open(106);
		assertEquals(View.GONE, prev.getVisibility());
	}

	@Test
	public void webTabTakesTheHeaderButtonsWhenShown() {
		startApp(TAB_APP);
		tap("Sections");
		WebView web = activity.findViewById(R.id.webview);
		View prev = activity.findViewById(R.id.btn_prev);
		// The extra entry gives the history two pages once pageLoaded adds the second, so the
		// tab's page could go back.
		shadowOf(web).pushEntryToHistory("page");
		pageLoaded(web, server.origin() + "/static/page.html");
		// Loading alone does not show the buttons while another tab is in front.
		assertEquals("the tab isn't shown yet", View.GONE, prev.getVisibility());
		TabLayout tabs = activity.findViewById(R.id.tab_menu);
		// Index 2 is the tab holding the web page. Only selecting it hands the header buttons to
		// that page, and selecting tab 0 takes them away again.
		tabs.getTabAt(2).select();
		settle(500);
		assertEquals(View.VISIBLE, prev.getVisibility());
		tabs.getTabAt(0).select();
		settle(500);
		assertEquals(View.GONE, prev.getVisibility());
	}

	@Test
	public void contactFormChecksRequiredFieldsAndSendsTheEmail() {
		startApp(DRAWER_APP);
		open(106);
		// A trailing * marks a required field, and Phone is the one optional field.
		assertTrue(visibleTexts().containsAll(java.util.Arrays.asList("Get in touch", "Name*", "E-mail*", "Phone", "Message*", "Send")));

		activity.findViewById(R.id.btn_send).performClick();
		settle(300);
		assertTrue(visibleTexts().contains("Please enter all required values."));
		// A rejected send starts nothing.
		assertNull(nextStarted());

		fill("Your name", "Ann");
		fill("you@example.com", "ann@example.com");
		fill("How can we help?", "Hello");
		activity.findViewById(R.id.btn_send).performClick();
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// Recipients come from the form's settings as an array, both addresses in their order.
		assertArrayEquals(new String[] {"info@example.com", "support@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Hello There", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// Each field gives "label:\nvalue\n". The empty Phone gives "Phone:\n\n", and the message
		// area puts its value right after the colon.
		assertEquals("Name*:\nAnn\nE-mail*:\nann@example.com\nPhone:\n\nMessage*:Hello\n", mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	/**
	 * Looks only at direct children of containerView and checks each row for a single-line edit or
	 * the message area. The first one whose hint equals the given text is filled; a row holding
	 * neither id is passed over.
	 */
	private void fill(String hint, String text) {
		View form = activity.findViewById(R.id.containerView);
		for (int i = 0; i < ((android.view.ViewGroup) form).getChildCount(); i++) {
			View row = ((android.view.ViewGroup) form).getChildAt(i);
			for (int id : new int[] {R.id.edit_text, R.id.fieldMessage}) {
				EditText edit = row.findViewById(id);
				if (edit != null && hint.contentEquals(edit.getHint())) {
					edit.setText(text);
					return;
				}
			}
		}
		// A hint that no row has fails the test.
		throw new AssertionError("no field " + hint);
	}

	@Test
	public void contentPageShowsItsItemsWithTheGlobalCss() {
		startApp(DRAWER_APP);
		open(1032);
		WebView web = activity.findViewById(R.id.webview);
		// The content page is built as HTML and handed over with loadDataWithBaseURL, not loaded
		// from a URL.
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("a{color:#3F51B5;}"));
		assertTrue(html, html.contains("h2{color:#3F51B5;}"));
		// Items keep the order the menu lists them in: the heading before the image, whose src is
		// made absolute with the server origin.
		assertTrue(html, html.indexOf("<h2>Welcome</h2>") < html.indexOf("<img src=\"" + server.origin() + "/static/img/photo1.png\""));
		assertTrue(html, html.contains("<p>Tap the menu to explore. Questions? Use the contact form.</p>"));
		assertTrue(html, html.contains("https://www.youtube.com/embed/tacVideo003"));
		// 0xFFFFFFFF is opaque white in ARGB.
		assertEquals(0xFFFFFFFF, shadowOf(web).getBackgroundColor());
	}

	@Test
	public void contentEditorFormBecomesAnEmail() throws Exception {
		startApp(DRAWER_APP);
		open(111);
		WebView web = activity.findViewById(R.id.webview);
		String form = server.origin() + "/static/form.html";
		assertEquals(form, shadowOf(web).getLastLoadedUrl());
		// The bridge only acts for a page that has started, so the form page is played as loaded
		// first.
		pageLoaded(web, form);
		// tac_action = email_composer asks for an e-mail, and tac_receipients supplies its
		// recipients. Neither hidden field appears in the body, which lists the other fields as
		// "label : value\n".
		post(web, "[{\"name\":\"tac_action\",\"value\":\"email_composer\",\"label\":\"tac_action\",\"type\":\"hidden\"},"
				+ "{\"name\":\"tac_receipients\",\"value\":\"info@example.com\",\"label\":\"tac_receipients\",\"type\":\"hidden\"},"
				+ "{\"name\":\"name\",\"value\":\"Ann\",\"label\":\"Name\",\"type\":\"text\"},"
				+ "{\"name\":\"message\",\"value\":\"Hi\",\"label\":\"Message\",\"type\":\"textarea\"}]");
		Intent mail = nextStarted();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// This composer is sent to one fixed package instead of through a chooser, unlike the
		// contact form's.
		assertEquals("com.google.android.gm", mail.getPackage());
		assertArrayEquals(new String[] {"info@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Name : Ann\nMessage : Hi\n", mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void rssAnswerParsing() throws Exception {
		// parseRssList keeps the title as sent, spaces included.
		List<RssItem> items = JsonParser.parseRssList(new JSONObject("{\"status\":1,\"items\":[{\"title\":\" A \",\"description\":\"d\",\"permalink\":\"http://h/1\"}]}"));
		assertEquals(1, items.size());
		assertEquals(" A ", items.get(0).getTitle());
		assertEquals("d", items.get(0).getDescription());
		assertEquals("http://h/1", items.get(0).getPermalink());
		items.clear();
		try {
			// A status 0 answer has no items array, and the parser throws instead of returning an
			// empty list.
			JsonParser.parseRssList(new JSONObject("{\"status\":0,\"message\":\"Unknown feed\"}"));
			fail("an answer without items must not parse");
		}
		catch (JSONException expected) {
		}
	}

	@Test
	public void contactRequiredTextAreaStopsTheSend() {
		startApp(DRAWER_APP);
		open(106);
		fill("Your name", "Ann");
		fill("you@example.com", "ann@example.com");
		// Name and e-mail alone are not enough: the empty required message area stops the send as
		// well.
		activity.findViewById(R.id.btn_send).performClick();
		settle(300);
		assertTrue(visibleTexts().contains("Please enter all required values."));
		assertNull(nextStarted());
	}

	@Test
	public void contactFormSkipsAnUnknownRowAndSendsAFieldWithoutLabel() throws Exception {
		startApp(DRAWER_APP);
		com.jalrotec.tac.common.entities.Menu menu = AppCore.getInstance().getAppSettings().findMenuWithID(106);
		JSONObject form = new JSONObject(menu.value);
		// Index 3 is the entry whose place Phone took in the body. It becomes a text field with an
		// empty label, and a checkbox row is added at the end.
		form.getJSONArray("form_configuration").put(3, new JSONObject("{\"type\":\"text\",\"label\":\"\",\"placeholder\":\"Optional\"}"))
				.put(new JSONObject("{\"type\":\"checkbox\",\"label\":\"Subscribe\"}"));
		menu.value = form.toString();
		open(106);
		fill("Your name", "Ann");
		fill("you@example.com", "ann@example.com");
		fill("Optional", "555");
		fill("How can we help?", "Hello");
		activity.findViewById(R.id.btn_send).performClick();
		Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		// The unlabelled field still sends as ":\n555\n", and the checkbox row adds nothing to the
		// body.
		assertEquals("Name*:\nAnn\nE-mail*:\nann@example.com\n:\n555\nMessage*:Hello\n", mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void contentEditorSendsOnlyTheActionOfItsOwnPage() throws Exception {
		browserLoadsPages = false;
		startApp(DRAWER_APP);
		open(111);
		WebView web = activity.findViewById(R.id.webview);
		String form = server.origin() + "/static/form.html";
		// These fields test the body's filters. The hidden recipient field, the phone whose value
		// is the string "null" and the submit button all stay out of the body, leaving only the
		// name line.
		String fields = "{\"name\":\"tac_receipients\",\"value\":\"info@example.com\",\"label\":\"\",\"type\":\"hidden\"},"
				+ "{\"name\":\"phone\",\"value\":\"null\",\"label\":\"Phone\",\"type\":\"text\"},"
				+ "{\"name\":\"name\",\"value\":\"Ann\",\"label\":\"Name\",\"type\":\"text\"},"
				+ "{\"name\":\"go\",\"value\":\"Send\",\"label\":\"go\",\"type\":\"submit\"}";
		String send = "{\"name\":\"tac_action\",\"value\":\"email_composer\",\"label\":\"\",\"type\":\"hidden\"},";

		// Posted before any page has started, the message is ignored even with the action present.
		post(web, "[" + send + fields + "]");
		assertNull("nothing before a page has started", nextStarted());
		pageLoaded(web, form);
		// Without a tac_action field nothing is started, even on the started page.
		post(web, "[" + fields + "]");
		assertNull("no tac_action, no e-mail", nextStarted());
		post(web, "[" + send + fields + "]");
		assertEquals("Name : Ann\n", nextStarted().getStringExtra(Intent.EXTRA_TEXT));

		// A page from another origin has now started, so the same message that worked a moment ago
		// is ignored.
		pageLoaded(web, "http://other.example/form.html");
		post(web, "[" + send + fields + "]");
		assertNull("a page of another origin is not heard", nextStarted());
	}
}
