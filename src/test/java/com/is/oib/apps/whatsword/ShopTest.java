/*
 * Tests ShopActivity opened from the main menu's store button, with StandInStore bound as the
 * billing service. Items priced in gold are paid from the inventory's "money" and limited by the
 * boat's weight capacity. Store items go through the store's buy intent and come back through
 * onActivityResult with request 1001, and owned purchases are restored or consumed when the shop
 * opens. The inventory keeps counts under each row index as a string, plus "money", "total_weight"
 * and "double_score".
 */
package com.is.oib.apps.whatsword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.StandInStore;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences inventory = app.getSharedPreferences("inventory", 0);
    /**
     * JUnit makes a new test instance per test, so each test starts with a store that has no
     * prices and no purchases.
     */
    private final StandInStore store = new StandInStore();
    private ShopActivity shop;

    /** Opens the shop as the main menu's Store button does, with the store's service bound. */
    private void open() {
        // Maps the billing bind intent to store as its binder; this must be set before the shop
        // starts, or its bind would not reach the store.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "StandInStore"), store);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.store_button).performClick();
        shop = Robolectric.buildActivity(ShopActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The shop shows a progress dialog while it loads; the check after the wait shows that it
        // is dismissed once the list has its adapter.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        GameHost.waitFor(() -> list().getAdapter() != null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private ListView list() {
        return (ListView) shop.findViewById(R.id.listView1);
    }

    private View row(int pos) {
        return list().getAdapter().getView(pos, null, list());
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private String shown(int id) {
        return text(shop.getWindow().getDecorView(), id);
    }

    private void buy(int pos) {
        row(pos).findViewById(R.id.buy_button).performClick();
    }

    /** The host hands the store's answer back to the shop, as for its purchase request. */
    private void purchased(int resultCode, Intent answer) {
        // 1001 is the request code the shop uses for purchases, as checked in the store test.
        shop.onActivityResult(1001, resultCode, answer);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theShopListsTheItemsWithGoldStorePricesStockAndWeightAndBackCloses() {
        // Two of item 0 at 1 KG and one of item 3 make 2.5 KG, so item 3 weighs 0.5 KG out of a
        // capacity of 10.
        inventory.edit().putLong("money", 1000).putInt("0", 2).putInt("3", 1).commit();
        // Only gold_bag gets a price, so row 6 shows "$0.99" while row 7, which the store has no
        // price for, shows "???".
        store.addProduct("gold_bag", "$0.99");
        open();
        assertEquals(10, list().getAdapter().getCount());
        View whirlpool = row(0);
        assertEquals("Whirlpool(1 KG)", text(whirlpool, R.id.title));
        assertEquals("Gives you 3 more lives", text(whirlpool, R.id.desc));
        assertEquals("150 Gold", text(whirlpool, R.id.price));
        assertEquals("You have: 2", text(whirlpool, R.id.no));
        assertEquals("More Boat", text(row(5), R.id.title));
        assertEquals("", text(row(5), R.id.no));
        assertEquals("$0.99", text(row(6), R.id.price));
        assertEquals("???", text(row(7), R.id.price));
        assertEquals("1000", shown(R.id.textView1));
        assertEquals("2.5/10KG", shown(R.id.wieght_text));

        GameHost.assertWordsWhole(shop.getWindow().getDecorView());
        ImageButton back = (ImageButton) shop.findViewById(R.id.imageButton1);
        // Draws the back button into a bitmap and needs a pixel of exactly the text colour, which
        // shows its label is drawn; the native graphics mode makes the pixels real.
        Bitmap drawn = Bitmap.createBitmap(back.getWidth(), back.getHeight(), Bitmap.Config.ARGB_8888);
        back.draw(new Canvas(drawn));
        int[] pixels = new int[drawn.getWidth() * drawn.getHeight()];
        drawn.getPixels(pixels, 0, drawn.getWidth(), 0, 0, drawn.getWidth(), drawn.getHeight());
        int text = app.getColor(R.color.text);
        assertTrue("Back shows its word", Arrays.stream(pixels).anyMatch(p -> p == text));

        back.performClick();
        assertTrue(shop.isFinishing());
    }

    @Test
    public void buyingWithGoldNeedsTheMoneyAndTheRoomAndTheMoreBoatGivesRoom() {
        // Item 1 costs 300 gold (2450 becomes 2150) and brings the load to 8 of 10 KG together
        // with the two of item 4.
        inventory.edit().putLong("money", 2450).putInt("4", 2).commit();
        open();
        buy(1);
        assertEquals(2150, inventory.getLong("money", 0));
        assertEquals(1, inventory.getInt("1", 0));
        assertEquals("2150", shown(R.id.textView1));
        assertEquals("8/10KG", shown(R.id.wieght_text));
        assertEquals("You have: 1", text(row(1), R.id.no));

        // Another item 4 would go past the 10 KG capacity, so it is refused and its count stays at
        // 2.
        buy(4);
        assertEquals("You have no more room for this item", ShadowToast.getTextOfLatestToast());
        assertEquals(2, inventory.getInt("4", 0));

        // The More Boat costs 2000 (2150 becomes 150) and raises the capacity from 10 to 25 KG;
        // its button is then disabled, so it can be bought only once.
        buy(5);
        assertEquals(150, inventory.getLong("money", 0));
        assertEquals("8/25KG", shown(R.id.wieght_text));
        assertFalse(row(5).findViewById(R.id.buy_button).isEnabled());

        // Item 1's price of 300 is more than the 150 left, so nothing is taken.
        buy(1);
        assertEquals("You don't have enough money to buy this item", ShadowToast.getTextOfLatestToast());
        assertEquals(150, inventory.getLong("money", 0));
    }

    @Test
    public void storeItemsGoThroughTheStoreAndACompletedPurchaseCreditsIt() {
        open();
        buy(6);
        // Until sell() is called, the store answers code 3 (billing unavailable), and the toast
        // shows that code in brackets.
        assertEquals("Couldn't purchase this item right now..(3)", ShadowToast.getTextOfLatestToast());

        // Now the store returns a buy intent, and the shop starts it as an intent sender with
        // request code 1001.
        store.sell(app);
        buy(6);
        assertEquals(1001, shadowOf(shop).getLastIntentSenderRequest().requestCode);
        purchased(Activity.RESULT_OK, store.purchase("gold_bag"));
        purchased(Activity.RESULT_OK, store.purchase("gold_chest"));
        // gold_bag and gold_chest together credit 9000 gold, starting from none.
        assertEquals(9000, inventory.getLong("money", 0));
        assertEquals("9000", shown(R.id.textView1));
        purchased(Activity.RESULT_OK, store.purchase("steel_boat"));
        // steel_boat sets the capacity to 50 KG and disables its own row 8.
        assertEquals(50, inventory.getInt("total_weight", 0));
        assertFalse(row(8).findViewById(R.id.buy_button).isEnabled());
        long now = System.currentTimeMillis();
        purchased(Activity.RESULT_OK, store.purchase("double_score"));
        String[] doubleScore = inventory.getString("double_score", "").split("/");
        // double_score is stored as "start/end" in milliseconds, with the end exactly 86,400,000
        // ms (24 hours) after the start and the start no earlier than the purchase.
        assertEquals(24 * 3600 * 1000L, Long.parseLong(doubleScore[1]) - Long.parseLong(doubleScore[0]));
        assertTrue(Long.parseLong(doubleScore[0]) >= now);

        // A cancelled result gives the failure toast and credits nothing.
        purchased(Activity.RESULT_CANCELED, new Intent());
        assertEquals("Failed to purchase the required item!", ShadowToast.getTextOfLatestToast());
        assertEquals(9000, inventory.getLong("money", 0));
    }

    @Test
    public void ownedPurchasesAreRestoredAndAnExpiredDoubleScoreIsConsumed() {
        long now = System.currentTimeMillis();
        // Recorded purchases come back through getPurchases when the shop opens, so steel_boat
        // restores the 50 KG capacity and both rows 8 and 9 are disabled.
        store.recordPurchase("steel_boat");
        store.recordPurchase("double_score");
        // A window from one second ago to one minute ahead is still running, so the double_score
        // purchase stays owned.
        inventory.edit().putString("double_score", (now - 1000) + "/" + (now + 60_000)).commit();
        open();
        assertEquals("0/50KG", shown(R.id.wieght_text));
        assertFalse(row(8).findViewById(R.id.buy_button).isEnabled());
        assertFalse(row(9).findViewById(R.id.buy_button).isEnabled());
        assertTrue(store.owns("double_score"));

        // This window ended a minute ago, so the shop consumes the purchase, removes the
        // preference and enables the button again.
        inventory.edit().putString("double_score", (now - 120_000) + "/" + (now - 60_000)).commit();
        open();
        assertTrue(row(9).findViewById(R.id.buy_button).isEnabled());
        assertFalse(store.owns("double_score"));
        assertNull(inventory.getString("double_score", null));
    }

    @Test
    @Config(qualifiers = "iw")
    public void theHebrewShopShowsItsHebrewWords() {
        open();
        assertEquals("150 מטבעות", text(row(0), R.id.price));
        assertEquals("יש לך: 0", text(row(0), R.id.no));
    }
}
