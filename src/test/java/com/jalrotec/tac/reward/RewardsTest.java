/*
 * Runs the rewards program (menu type 13) inside HomeActivity, against the replacement server.
 * Screens are fragments in the main_layer area: top() finds the newest one, and type, click and
 * waitForTop act on it, while dialog helpers act on the latest Dialog. Menus open through
 * HomeActivity's side or tab menu actions, found by menu id. Some tests rewrite the reward
 * settings JSON in AppCore before logging in. Others take the pending Volley request from the
 * shared queue to cancel it or feed it a hand-made answer.
 */
package com.jalrotec.tac.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonRequest;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.jalrotec.tac.AppTestBase;
import com.jalrotec.tac.R;
import com.jalrotec.tac.app.AppCore;
import com.jalrotec.tac.home.HomeActivity;
import com.jalrotec.tac.utils.ColorUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The rewards program (menu type 13) from the start, against the replacement server: members
 * ann@example.com/secret1 (120 points in the drawer app) and bob@example.com/secret2 (12 stamps in
 * the tab app, one redemption in the drawer app); cashier passcodes 1234 (drawer) and 5678 (tab).
 */
public class RewardsTest extends AppTestBase {

	/**
	 * Menu ids in the two sample apps' settings: the drawer app's rewards and quick-links menus,
	 * and the tab app's rewards and sections menus.
	 */
	private static final int DRAWER_REWARDS = 107, DRAWER_QUICK_LINKS = 110, TAB_REWARDS = 205, TAB_SECTIONS = 202;

	// ---- the jobs

	@Test
	public void rewardsMenuOpensLoginWithoutTokenAndTheCardWithOne() {
		openDrawerRewards();
		waitForTop("Log in to collect rewards");
		login("ann@example.com", "secret1");
		waitForTop("120 points");
		assertNotNull(AppCore.getInstance().getRewardToken());

		View card = top();
		home().processSideMenuAction(AppCore.getInstance().getAppSettings().findMenuWithID(DRAWER_REWARDS));
		// Opening the rewards menu again with a token stored must build a new view that goes
		// straight to the card. The settings gear also becomes visible.
		waitFor(() -> top() != card && topTexts().contains("120 points"), 15000);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_setting).getVisibility());
	}

	@Test
	public void rewardsProgramButtonOpensTheRewardsOnTopOfItsMenu() {
		startApp(DRAWER_APP);
		home().processSideMenuAction(AppCore.getInstance().getAppSettings().findMenuWithID(DRAWER_QUICK_LINKS));
		settle(500);
		tap("Rewards Program");
		waitForTop("Log in to collect rewards");
		// The rewards screen is pushed on top of the quick-links menu, so the back stack holds
		// exactly one entry.
		assertEquals(1, home().getSupportFragmentManager().getBackStackEntryCount());
	}

	@Test
	public void rewardsSubTabShowsTheLoginInItsPage() {
		startApp(TAB_APP);
		home().processTabMenuAction(AppCore.getInstance().getAppSettings().findMenuWithID(TAB_SECTIONS), 2);
		waitFor(() -> activity.findViewById(R.id.viewPager) != null, 5000);
		ViewPager pager = activity.findViewById(R.id.viewPager);
		// The rewards page is the pager's fourth page, and the login must show inside that page.
		pager.setCurrentItem(3);
		waitFor(() -> texts(pager).contains("Log in to collect rewards"), 10000);
	}

	@Test
	public void wrongPasswordShowsTheServersMessageAndTheRightOneOpensTheCard() {
		openDrawerRewards();
		waitForTop("Log in to collect rewards");
		login("ann@example.com", "secret2");
		waitFor(() -> dialogTexts().contains("Wrong e-mail or password."), 10000);
		// The dialog's first text is its title. Tapping OK must dismiss it before the second
		// login.
		assertEquals("Error", dialogTexts().get(0));
		dialogTap("OK");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		login("ann@example.com", "secret1");
		waitForTop("120 points");
	}

	@Test
	public void facebookStartsItsLoginActivityAndGoogleSignInLogsTheMemberIn() {
		openDrawerRewards();
		waitForTop("Log in to collect rewards");
		ShadowActivity shadow = shadowOf(activity);

		click(R.id.btn_facebook);
		ShadowActivity.IntentForResult facebook = shadow.getNextStartedActivityForResult();
		assertEquals("com.facebook.FacebookActivity", facebook.intent.getComponent().getClassName());
		// A cancelled Facebook result gives the "Login Cancel" toast and nothing else.
		shadow.receiveResult(facebook.intent, Activity.RESULT_CANCELED, null);
		waitFor(() -> "Login Cancel".equals(ShadowToast.getTextOfLatestToast()), 5000);

		click(R.id.btn_google);
		ShadowActivity.IntentForResult google = shadow.getNextStartedActivityForResult();
		assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", google.intent.getComponent().getClassName());
		// The Google result carries the account under "googleSignInAccount". Its e-mail belongs to
		// the member whose drawer-app card shows 30 points, so that card opening proves the Google
		// login worked.
		Intent account = new Intent().putExtra("googleSignInAccount",
				GoogleSignInAccount.fromAccount(new Account("bob@example.com", "com.google")));
		shadow.receiveResult(google.intent, Activity.RESULT_OK, account);
		waitForTop("30 points");
	}

	@Test
	public void registerOpensTheCardAndATakenEmailIsRefused() {
		openDrawerRewards();
		waitForTop("Create an account");
		tap("Create an account");
		waitForTop("Create account");
		type(R.id.edit_name, "Cat");
		type(R.id.edit_email, "ann@example.com");
		type(R.id.edit_password, "kitty99");
		click(R.id.btn_register);
		waitFor(() -> dialogTexts().contains("This e-mail is already registered."), 10000);
		dialogTap("OK");

		type(R.id.edit_email, "cat@example.com");
		click(R.id.btn_register);
		// The new member's card starts at 0 points. An empty back stack means the card replaced
		// the register screen rather than stacking above it.
		waitForTop("0 points");
		assertEquals(0, home().getSupportFragmentManager().getBackStackEntryCount());
	}

	@Test
	public void forgotPasswordCodeAndNewPasswordThenLogIn() {
		openDrawerRewards();
		waitForTop("Forgot password?");
		tap("Forgot password?");
		waitForTop("Reset your password");
		type(R.id.edit_email, "ann@example.com");
		click(R.id.btn_resetPass);
		waitForTop("Enter the code");

		// Picks a code that cannot be the server's real one: "111111" if the real code is
		// "000000", and "000000" otherwise.
		type(R.id.edit_otp, "000000".equals(server.lastOtp("ann@example.com")) ? "111111" : "000000");
		click(R.id.btn_next);
		waitFor(() -> "Wrong or expired code.".equals(ShadowToast.getTextOfLatestToast()), 10000);
		// A wrong code only shows a toast, and the code screen stays on top.
		assertTrue(topTexts().contains("Enter the code"));

		type(R.id.edit_otp, server.lastOtp("ann@example.com"));
		click(R.id.btn_next);
		waitForTop("Choose a new password");
		type(R.id.edit_newpassword, "newpass1");
		type(R.id.confirm_password, "newpass1");
		click(R.id.btn_resetPass);
		waitFor(() -> dialogTexts().contains("Your password was changed. Please log in."), 10000);
		dialogTap("OK");
		waitForTop("Log in to collect rewards");

		login("ann@example.com", "newpass1");
		waitForTop("120 points");
	}

	@Test
	public void stampCardShowsStampsToGoRewardsEarnedAndFilledStamps() {
		startApp(TAB_APP);
		home().processTabMenuAction(AppCore.getInstance().getAppSettings().findMenuWithID(TAB_REWARDS), 5);
		waitForTop("Log in to collect rewards");
		login("bob@example.com", "secret2");
		// The card has 12 stamps, 10 per reward and 2 rows of 5 stamps. 12 = 1 × 10 + 2, so 1
		// reward is earned, 2 stamps are filled and 10 − 2 = 8 stamps are still to go.
		waitForTop("8 stamps");
		assertTrue(topTexts().contains("1 reward earned"));

		ViewGroup rows = top().findViewById(R.id.rl_punches);
		assertEquals(2, rows.getChildCount());
		int filled = 0, fill = ColorUtils.getARGBColorFromRGBA("rgba(230,81,0,1)");
		for (int r = 0; r < 2; r++) {
			ViewGroup row = (ViewGroup) rows.getChildAt(r);
			assertEquals(5, row.getChildCount());
			for (int i = 0; i < 5; i++) {
				android.graphics.drawable.GradientDrawable stamp = (android.graphics.drawable.GradientDrawable) row.getChildAt(i).getBackground();
				// A stamp counts as filled when its background's colour equals the fill colour
				// parsed from the same rgba text.
				if (stamp.getColor().getDefaultColor() == fill) filled++;
			}
		}
		assertEquals(2, filled);
	}

	@Test
	public void checkInNeedsTheCashiersPasscodeAndResultsAreStyledFromTheirMessages() {
		loginAnn();
		click(R.id.btn_stampMe);
		waitForTop("Hand the phone to the cashier");
		type(R.id.edit_passcode, "9999");
		click(R.id.btn_stampMe);
		// Passcode 9999 is refused. The result text takes the failure colour, and Try again
		// returns to the passcode screen.
		waitForTop("Check-in failed");
		TextView result = top().findViewById(R.id.txt_results);
		assertEquals(ColorUtils.getARGBColorFromRGBA("rgba(198,40,40,1)"), result.getCurrentTextColor());
		click(R.id.btn_tryAgain);
		waitForTop("Hand the phone to the cashier");

		type(R.id.edit_passcode, "1234");
		click(R.id.btn_stampMe);
		waitForTop("5 points added");
		assertEquals(ColorUtils.getARGBColorFromRGBA("rgba(46,125,50,1)"), ((TextView) top().findViewById(R.id.txt_results)).getCurrentTextColor());
		click(R.id.btn_continue);
		// The right passcode adds 5 points, so the card shows 120 + 5 = 125.
		waitForTop("125 points");
	}

	@Test
	public void rewardsAboveThePointsAreDisabledAndARedeemTakesThePoints() {
		loginAnn();
		click(R.id.btn_Redeem);
		waitForTop("Lunch menu");
		ListView list = top().findViewById(R.id.rwHistory_List);
		assertTrue(list.getChildAt(0).isEnabled());   // Free coffee, 50
		// A reward is enabled only when the points cover it. Here 50 ≤ 120 and 200 > 120.
		assertFalse(list.getChildAt(2).isEnabled());  // Lunch menu, 200

		list.getChildAt(0).performClick();
		// Redeeming the 50-point reward would leave 120 − 50 = 70. Redeeming with the wrong
		// passcode fails first, and Try again returns to this screen.
		waitForTop("Remaining Stamps After Redemption: 70");
		type(R.id.edit_passcode, "0000");
		click(R.id.btn_Redeem);
		waitForTop("Redemption failed");
		click(R.id.btn_tryAgain);
		waitForTop("Remaining Stamps After Redemption: 70");

		type(R.id.edit_passcode, "1234");
		click(R.id.btn_Redeem);
		waitForTop("Enjoy your reward!");
		click(R.id.btn_continue);
		waitForTop("70 points");
	}

	@Test
	public void settingsGearShowsHistoryHelpAndLogsOut() {
		openDrawerRewards();
		waitForTop("Log in to collect rewards");
		login("bob@example.com", "secret2");
		waitForTop("30 points");

		gear();
		// Each gear tap opens a new dialog, and dialogTap picks an entry by its exact text.
		dialogTap("Redemption history");
		waitForTop("2024-05-02 09:15");
		assertTrue(topTexts().contains("Free coffee"));
		activity.findViewById(R.id.btn_back).performClick();
		waitForTop("30 points");

		gear();
		dialogTap("Help");
		waitFor(() -> String.join(" ", topTexts()).contains("How the rewards program works"), 10000);
		activity.findViewById(R.id.btn_back).performClick();
		waitForTop("30 points");

		gear();
		dialogTap("Log out");
		waitForTop("Log in to collect rewards");
		// Logging out clears the stored reward token and shows the login again.
		assertNull(AppCore.getInstance().getRewardToken());
	}

	// ---- the rules they rest on

	@Test
	public void anExpiredTokenLeadsBackToLogin() {
		startApp(DRAWER_APP);
		// The server refuses this token, so opening the rewards must fall back to the login rather
		// than show a card.
		AppCore.getInstance().setRewardToken("expired");
		home().processSideMenuAction(AppCore.getInstance().getAppSettings().findMenuWithID(DRAWER_REWARDS));
		waitForTop("Log in to collect rewards");
	}

	@Test
	public void resetPasswordsMustMatchAndTheOneTimeCodeIsUsedOnce() {
		openDrawerRewards();
		waitForTop("Forgot password?");
		tap("Forgot password?");
		type(R.id.edit_email, "nobody@example.com");
		click(R.id.btn_resetPass);
		// An unknown e-mail gets a toast with the server's message, and the reset screen stays.
		waitFor(() -> "No member account uses nobody@example.com.".equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertTrue(topTexts().contains("Reset your password"));

		type(R.id.edit_email, "bob@example.com");
		click(R.id.btn_resetPass);
		waitForTop("Enter the code");
		String code = server.lastOtp("bob@example.com");
		type(R.id.edit_otp, code);
		click(R.id.btn_next);
		waitForTop("Choose a new password");
		type(R.id.edit_newpassword, "newpass1");
		type(R.id.confirm_password, "newpass2");
		click(R.id.btn_resetPass);
		// No wait is needed: the mismatch is reported when the button is tapped.
		assertEquals("Password does not match.", ShadowToast.getTextOfLatestToast());

		// Going back to the code screen and sending the code a second time must be refused, so
		// each code can be used only once.
		home().getSupportFragmentManager().popBackStackImmediate();
		type(R.id.edit_otp, code);
		click(R.id.btn_next);
		waitFor(() -> "Wrong or expired code.".equals(ShadowToast.getTextOfLatestToast()), 10000);
	}

	// ---- leaving a screen before its answer; the history list and its rows

	@Test
	public void leavingTheForgotCodeOrNewPasswordScreenBeforeItsAnswerShowsTheLogin() {
		openDrawerRewards();
		waitForTop("Forgot password?");
		tap("Forgot password?");
		type(R.id.edit_email, "ann@example.com");
		// The back key pops the reset screen before the server answers. The late answer must not
		// open the code screen over the login.
		leaveRightAfterTapping(R.id.btn_resetPass);
		waitForTop("Log in to collect rewards");

		enterAnnsOneTimeCode();
		leaveRightAfterTapping(R.id.btn_next);
		waitForTop("Log in to collect rewards");
		assertFalse(activity.findViewById(R.id.progress_view).isShown());

		enterAnnsOneTimeCode();
		click(R.id.btn_next);
		waitForTop("Choose a new password");
		type(R.id.edit_newpassword, "newpass1");
		type(R.id.confirm_password, "newpass1");
		leaveRightAfterTapping(R.id.btn_resetPass);
		waitForTop("Log in to collect rewards");
		assertFalse(activity.findViewById(R.id.progress_view).isShown());
		// No screen left early may leave a progress view or an error dialog behind.
		assertTrue(dialogTexts().isEmpty());
	}

	@Test
	public void leavingLoginBeforeItsAnswerOpensTheChosenMenu() {
		openDrawerRewards();
		waitForTop("Log in to collect rewards");
		type(R.id.edit_email, "ann@example.com");
		type(R.id.edit_password, "secret2");
		top().findViewById(R.id.btn_signIn).performClick();
		// The login is sent with a wrong password, and the menu is changed before the answer
		// arrives. The late refusal must not show an error dialog over the new menu.
		home().processSideMenuAction(AppCore.getInstance().getAppSettings().findMenuWithID(DRAWER_QUICK_LINKS));
		home().getSupportFragmentManager().executePendingTransactions();
		settle(1500);
		assertTrue(dialogTexts().isEmpty());
	}

	@Test
	public void leavingHistoryBeforeItsListArrivesCancelsItsRequest() {
		openHistoryUpToItsRequest();
		Request<?> request = lastRequest(RwHistoryFragment.REQ_TAG);
		activity.onBackPressed();
		home().getSupportFragmentManager().executePendingTransactions();
		// Popping the history screen must cancel its pending list request.
		assertTrue(request.isCanceled());
	}

	@Test
	public void historyListsTheItemsBeforeOneThatLacksItsCost() throws Exception {
		openHistoryUpToItsRequest();
		Request<?> request = lastRequest(RwHistoryFragment.REQ_TAG);
		// Volley's deliverResponse is protected, so reflection calls it directly with a hand-made
		// answer instead of the server's answer.
		Method deliver = JsonRequest.class.getDeclaredMethod("deliverResponse", Object.class);
		deliver.setAccessible(true);
		deliver.invoke(request, new JSONObject("{\"status\": 1, \"redeems\": [{\"name\": \"Free coffee\", \"description\": \"Any size.\", \"cost\": \"50\"},"
				+ " {\"name\": \"Pastry\", \"description\": \"Fresh.\"}]}"));
		// The second item has no cost, so only the item before it is listed and the count is 1.
		assertEquals(1, ((ListView) top().findViewById(R.id.rwHistory_List)).getCount());
		// Cancelling stops Volley from delivering the server's own answer later.
		request.cancel();
	}

	@Test
	public void aRowBoundAgainToAnItemWithoutALogoShowsNoLogo() {
		openDrawerRewards();
		waitForTop("Log in to collect rewards");
		ArrayList<RwItem> items = new ArrayList<>();
		items.add(historyItem(server.origin() + "/static/img/icon1.png"));
		// The adapter is built with an item whose logo is on the server, and the test waits for it
		// to load.
		RwHistoryItemAdapter adapter = new RwHistoryItemAdapter(activity, items, true);
		View row = adapter.getView(0, null, null);
		ImageView logo = row.findViewById(R.id.logoView);
		waitFor(() -> logo.getDrawable() != null, 10000);

		items.set(0, historyItem(null));
		// Binding the same row view to an item without a logo must clear the image rather than
		// keep the old one.
		adapter.getView(0, row, null);
		assertNull(logo.getDrawable());
	}

	/** Taps the button and leaves the screen with the back key before the answer can arrive, then lets it arrive. */
	private void leaveRightAfterTapping(int id) {
		// Taps without settling, so the request is still pending when the screen is left.
		top().findViewById(id).performClick();
		activity.onBackPressed();
		// Runs the back-stack pop now, before settle lets the answer arrive.
		home().getSupportFragmentManager().executePendingTransactions();
		settle(1500);
	}

	/** From the login screen, asks for ann's one-time code and types it in, up to its Next button. */
	private void enterAnnsOneTimeCode() {
		tap("Forgot password?");
		type(R.id.edit_email, "ann@example.com");
		click(R.id.btn_resetPass);
		waitForTop("Enter the code");
		// Ends before Next is tapped, so each caller decides whether to tap or to leave.
		type(R.id.edit_otp, server.lastOtp("ann@example.com"));
	}

	/** Logs bob in and opens Redemption history, up to the request for its list and not beyond. */
	private void openHistoryUpToItsRequest() {
		openDrawerRewards();
		waitForTop("Log in to collect rewards");
		login("bob@example.com", "secret2");
		waitForTop("30 points");
		gear();
		// Taps without dialogTap, because dialogTap settles afterwards and could let the list
		// arrive. The pending transaction is then run so the history screen and its request exist.
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Redemption history").performClick();
		home().getSupportFragmentManager().executePendingTransactions();
	}

	/** The newest request with this tag that the shared queue holds (it lets one go once answered). */
	private Request<?> lastRequest(String tag) {
		Request<?>[] last = {null};
		// The filter always returns false, so cancelAll cancels nothing. It is used only to visit
		// each request in the queue and keep the matching one with the highest sequence number.
		// Null is returned if none matches.
		RequestQueueSingleton.getInstance(activity).getRequestQueue().cancelAll(request -> {
			if (tag.equals(request.getTag()) && (last[0] == null || request.getSequence() > last[0].getSequence())) last[0] = request;
			return false;
		});
		return last[0];
	}

	private static RwItem historyItem(String logoUrl) {
		RwItem item = new RwItem();
		item.strItemName = "Free coffee";
		item.strDescription = "Any size.";
		item.strCost = "50";
		item.strDate = "2024-05-02 09:15";
		item.strLogoUrl = logoUrl;
		return item;
	}

	// ---- card, list and redeem screens: button style, font sizes, a card left while it loads

	@Test
	public void aTotalEqualToTheMinimumCostShowsTheRedeemButtonSelectable() throws JSONException {
		openDrawerRewards();
		waitForTop("Log in to collect rewards");
		JSONObject settings = rewardSettings();
		// MinCost is set equal to the member's 120 points, so the total exactly meets the minimum
		// and the button must take the selectable colour.
		settings.optJSONObject("Punch_Card_System").optJSONObject("User_Punch_Card_System").put("MinCost", "120");
		setRewardSettings(settings);
		login("ann@example.com", "secret1");
		waitForTop("120 points");
		assertEquals(ColorUtils.getARGBColorFromRGBA("rgba(46,125,50,1)"),
				((ColorDrawable) top().findViewById(R.id.btn_Redeem).getBackground()).getColor());
	}

	@Test
	@Config(qualifiers = "+xxhdpi")
	public void textsWithoutAFontSizeKeepTheirLayoutSizeOnADenseScreen() throws JSONException {
		openDrawerRewards();
		waitForTop("Log in to collect rewards");
		JSONObject settings = rewardSettings();
		// Removes Font_Size from the three styles whose texts are checked below, so each text
		// keeps its layout size.
		settings.optJSONObject("Rewards_Card").optJSONObject("Points_Punch_Text").remove("Font_Size");
		settings.optJSONObject("Rewards_List").optJSONObject("Total_Points").remove("Font_Size");
		settings.optJSONObject("Buttons").optJSONObject("REDEEM").remove("Font_Size");
		setRewardSettings(settings);
		login("ann@example.com", "secret1");
		waitForTop("120 points");
		assertTextSize(R.layout.fragment_rwhome, R.id.txt_stampCounts);

		click(R.id.btn_Redeem);
		waitForTop("Lunch menu");
		assertTextSize(R.layout.fragment_rwrewards, R.id.txt_Overview);

		((ListView) top().findViewById(R.id.rwHistory_List)).getChildAt(0).performClick();
		waitForTop("Remaining Stamps After Redemption: 70");
		assertTextSize(R.layout.fragment_rw_redeem, R.id.btn_Redeem);
	}

	@Test
	public void aStampCardLeftBeforeItsStampsArriveIsLeftAlone() {
		startApp(TAB_APP);
		home().processTabMenuAction(AppCore.getInstance().getAppSettings().findMenuWithID(TAB_REWARDS), 5);
		waitForTop("Log in to collect rewards");
		login("bob@example.com", "secret2");
		waitForTop("8 stamps");

		// the card opens again and another tab is tapped before its stamps arrive
		home().replaceFragment(new RWHomeFragment(), "Rw_Home_Frm");
		home().getSupportFragmentManager().executePendingTransactions();
		home().processTabMenuAction(AppCore.getInstance().getAppSettings().findMenuWithID(TAB_SECTIONS), 2);
		home().getSupportFragmentManager().executePendingTransactions();
		settle(3000);
		waitFor(() -> activity.findViewById(R.id.viewPager) != null, 5000);
	}

	// ---- helpers

	private HomeActivity home() {
		return (HomeActivity) activity;
	}

	private void gear() {
		View gear = activity.findViewById(R.id.btn_setting);
		// The gear may not be visible yet right after the card opens, so the helper waits for it
		// before tapping.
		waitFor(() -> gear.getVisibility() == View.VISIBLE, 5000);
		gear.performClick();
	}

	private JSONObject rewardSettings() throws JSONException {
		return new JSONObject(AppCore.getInstance().getAppSettings().getRewardSettingJson());
	}

	private void setRewardSettings(JSONObject settings) {
		AppCore.getInstance().getAppSettings().setRewardSettingJson(settings.toString());
	}

	/** The text of view id on the top screen has the size its layout gives it. */
	private void assertTextSize(int layout, int id) {
		TextView fresh = LayoutInflater.from(activity).inflate(layout, null).findViewById(id);
		// Compares with 0.01 px of tolerance against the same id in a newly inflated layout.
		assertEquals(fresh.getTextSize(), ((TextView) top().findViewById(id)).getTextSize(), 0.01f);
	}

	private void openDrawerRewards() {
		startApp(DRAWER_APP);
		home().processSideMenuAction(AppCore.getInstance().getAppSettings().findMenuWithID(DRAWER_REWARDS));
	}

	private void loginAnn() {
		openDrawerRewards();
		waitForTop("Log in to collect rewards");
		login("ann@example.com", "secret1");
		waitForTop("120 points");
	}

	private void login(String email, String password) {
		type(R.id.edit_email, email);
		type(R.id.edit_password, password);
		click(R.id.btn_signIn);
	}

	/** The screen on top: the last fragment shown in HomeActivity's content area. */
	private View top() {
		View view = null;
		// Goes through all fragments and keeps the last one in main_layer that has a view. Returns
		// null when there is none.
		for (Fragment f : home().getSupportFragmentManager().getFragments()) {
			if (f.getId() == R.id.main_layer && f.getView() != null) view = f.getView();
		}
		return view;
	}

	/**
	 * Sets the text directly, without key events, on the field with this id in the top screen.
	 */
	private void type(int id, String text) {
		((EditText) top().findViewById(id)).setText(text);
	}

	private void click(int id) {
		top().findViewById(id).performClick();
		// A short settle lets the click's immediate work run before the next step.
		settle(100);
	}

	private void waitForTop(String text) {
		// Also waits out a moment when no screen is on top yet.
		waitFor(() -> top() != null && topTexts().contains(text), 15000);
	}

	private List<String> topTexts() {
		return texts(top());
	}

	private List<String> dialogTexts() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Returns an empty list when no dialog has been shown or the latest one is closed.
		return dialog != null && dialog.isShowing() ? texts(dialog.getWindow().getDecorView()) : new ArrayList<>();
	}

	private void dialogTap(String text) {
		View view = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
		// The failure message lists the dialog's texts, which shows what was there instead.
		assertNotNull(text + " in " + dialogTexts(), view);
		view.performClick();
		settle(100);
	}

	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// A hidden or gone view hides its whole subtree. Each text is trimmed before it is
		// compared.
		if (view == null || view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView) texts.add(((TextView) view).getText().toString().trim());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
		}
	}

	private static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) return null;
		// Compares the whole text exactly and returns the first match, searching depth first. A
		// view that is not visible is skipped together with its children.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}
}
