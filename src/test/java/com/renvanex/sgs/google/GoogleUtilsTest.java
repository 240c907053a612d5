/*
 * Drives the Google Play billing flow in GoogleUtils through a StandInBillingService bound in
 * place of the store's billing service. Starting AppActivity sets up billing and begins a product
 * query, so the tests wait for GoogleUtils.isQuerying to clear before acting. Payments go through
 * Qh360SdkHelper.pay, which opens the purchase screen under RC_REQUEST, and the test feeds the
 * screen's answer back through onActivityResult. What reaches the engine is read from
 * ShadowSdkHelper's results, and store progress and errors are checked in the log.
 */
package com.renvanex.sgs.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import com.android.vending.billing.StandInBillingService;
import com.renvanex.sgs.Qh360SdkHelper;
import com.renvanex.sgs.ShadowSdkHelper;

import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdkHelper.class)
public class GoogleUtilsTest {
	/**
	 * The product id most tests use; com.playbest.sgsen.1010 serves as a second product.
	 */
	private static final String SKU = "com.playbest.sgsen.500";
	/**
	 * Purchase JSON with a productId, a token and a developer payload. It serves both as owned
	 * data and as a consume request.
	 */
	private static final String BOUGHT = "{\"productId\":\"" + SKU + "\",\"purchaseToken\":\"tok\",\"developerPayload\":\"p\"}";
	/**
	 * This is the same list the shadow writes to, under a shorter name.
	 */
	private static final List<String> RESULTS = ShadowSdkHelper.results;

	/** ShadowSdkHelper's @Resetter is not run for a shadow given by @Config, so clear it here. */
	@Before
	public void clearResults() {
		RESULTS.clear();
	}

	/** The Play Store as the host would offer it: the billing service answers the bind intent. */
	private static StandInBillingService installStore() {
		// Registers a resolve entry so the bind intent finds a service in com.android.vending. It
		// then maps the bind to the returned StandInBillingService, which the tests fill with
		// products and ownership.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		ResolveInfo info = new ResolveInfo();
		info.serviceInfo = new ServiceInfo();
		info.serviceInfo.packageName = "com.android.vending";
		info.serviceInfo.name = "Billing";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(bind, info);
		StandInBillingService store = new StandInBillingService(RuntimeEnvironment.getApplication());
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "Billing"), store);
		return store;
	}

	/** Starts the game and waits for the product query that a successful setup starts. */
	private static ActivityController<AppActivity> start() throws InterruptedException {
		ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class).setup();
		await(() -> !GoogleUtils.isQuerying);
		return game;
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// Polls every 5 ms for up to five seconds, idling the main looper each time, and fails if
		// the condition never holds. The final idle runs anything posted as the condition turned
		// true.
		long end = System.currentTimeMillis() + 5000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		assertTrue(done.getAsBoolean());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean logged(String tag, String text) {
		// True when any log line under the tag contains the text.
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
	}

	/** Pays for sku and returns data as the purchase screen's RESULT_OK answer, as the host would. */
	private static void pay(Activity game, String sku, Intent data) {
		Qh360SdkHelper.pay(sku, "p");
		// pay must have launched the purchase screen through an IntentSender under RC_REQUEST
		// before an answer can be delivered.
		assertEquals(GoogleUtils.RC_REQUEST, shadowOf(game).getLastIntentSenderRequest().requestCode);
		shadowOf(game).callOnActivityResult(GoogleUtils.RC_REQUEST, Activity.RESULT_OK, data);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void setupSendsTheProductDetailsThenAnswersFromTheCache() throws Exception {
		StandInBillingService store = installStore();
		store.addProduct(SKU, "Gems", "$0.99");
		start();
		// The products go to the engine as a JSON string inside the event, so their inner quotes
		// are escaped.
		String details = "{\"name\":\"productsDetails\",\"products\":\"[{\\\"productId\\\":\\\"" + SKU
				+ "\\\",\\\"type\\\":\\\"inapp\\\",\\\"price\\\":\\\"$0.99\\\",\\\"title\\\":\\\"Gems\\\"}]\"}";
		assertEquals(Arrays.asList(details), RESULTS);

		store.addProduct("com.playbest.sgsen.1010", "More gems", "$1.99");
		// A product added after setup is not returned. The second answer repeats the first one
		// from the cached list.
		GoogleUtils.getProductInfoList("");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(details, details), RESULTS);
	}

	@Test
	public void anUnpaidPurchaseFailsAsCancelledAndPayBeforeSetupIsRefused() throws Exception {
		StandInBillingService store = installStore();
		ActivityController<AppActivity> game = start();
		// The store's plain purchase-screen answer is treated as unpaid, so each pay fails with
		// status -1 and code 1.
		String unpaid = "{\"name\":\"payFailed\",\"status\":-1,\"result\":\"\",\"code\":1,"
				+ "\"msg\":\"Problem purchasing item.\"}";
		pay(game.get(), SKU, store.purchaseScreenResult());
		pay(game.get(), "com.playbest.sgsen.1010", store.purchaseScreenResult());
		assertEquals(Arrays.asList(unpaid, unpaid), RESULTS);

		// The game comes back (same process) and pays before the store has connected.
		game.destroy();
		RESULTS.clear();
		// The activity is only created, not fully set up, so pay arrives before billing has
		// connected. It is refused with code -1 and action onPay, and waiting on isQuerying lets
		// setup finish inside the test.
		Robolectric.buildActivity(AppActivity.class).create();
		Qh360SdkHelper.pay(SKU, "p");
		await(() -> !GoogleUtils.isQuerying);
		assertEquals(Arrays.asList("{\"name\":\"checkPayEnviorment\",\"code\":-1,\"msg\":\"\",\"action\":\"onPay\"}"),
				RESULTS);
	}

	@Test
	public void inventoryHasNoPurchasesAndConsumingWhatIsNotOwnedFails() throws Exception {
		installStore();
		start();
		GoogleUtils.queryInventory();
		// No purchase is owned here, so the query succeeds empty. Consuming BOUGHT then fails with
		// code 8, and nothing reaches the engine.
		await(() -> logged("SGS", "Query inventorywas successful."));

		GoogleUtils.consumeProduct(BOUGHT, "c2lnbmF0dXJl");
		await(() -> logged("Error while consuming", "Code:  8 "));
		assertEquals(Arrays.asList(), RESULTS);
	}

	@Test
	public void aConsumeSentDuringAPurchaseRunsWhenThePurchaseEnds() throws Exception {
		StandInBillingService store = installStore();
		store.own(SKU, BOUGHT, "c2lnbmF0dXJl");
		ActivityController<AppActivity> game = start();
		// The consume is sent while a purchase is still open. It runs and logs code 0 only after
		// the result arrives and ASYNC_RETRY_MS have passed.
		Qh360SdkHelper.pay("com.playbest.sgsen.1010", "p");
		GoogleUtils.consumeProduct(BOUGHT, "c2lnbmF0dXJl");
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(game.get()).callOnActivityResult(GoogleUtils.RC_REQUEST, Activity.RESULT_OK, store.purchaseScreenResult());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GoogleUtils.ASYNC_RETRY_MS));
		await(() -> logged("Consuming", "Code:  0 "));
	}

	@Test
	public void setupFailureIsReportedByCheckPaymentEnviorment() {
		// No store is installed, so setup fails and checkPaymentEnviorment reports code 3 with the
		// given action.
		Robolectric.buildActivity(AppActivity.class).setup();
		GoogleUtils.checkPaymentEnviorment("onLogin");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("{\"name\":\"checkPayEnviorment\",\"code\":3,"
				+ "\"msg\":\"Billing service unavailable on device.\",\"action\":\"onLogin\"}"), RESULTS);
	}

	@Test
	public void purchasesWhoseSignatureDoesNotVerifyAreRefused() throws Exception {
		installStore().own("com.playbest.sgsen.1010", BOUGHT.replace(SKU, "com.playbest.sgsen.1010"), "c2lnbmF0dXJl");
		ActivityController<AppActivity> game = start();
		GoogleUtils.queryInventory();
		await(() -> logged("SGS", "Query inventorywas successful."));

		// This answer's signature does not verify, so the purchase is refused with status 1 and
		// code -1003.
		pay(game.get(), SKU, new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", BOUGHT)
				.putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl"));
		assertEquals(Arrays.asList("{\"name\":\"payFailed\",\"status\":1,\"result\":\"\",\"code\":-1003,"
				+ "\"msg\":\"Signature verification failed.\"}"), RESULTS);
	}

	@Test
	public void theQueryTimeOutClearsIsQuerying() throws Exception {
		// Forces the flag on and sets a zero timeout, so the timeout alone must clear the flag.
		GoogleUtils.isQuerying = true;
		GoogleUtils.setQueryTimOut(0);
		await(() -> !GoogleUtils.isQuerying);
	}
}
