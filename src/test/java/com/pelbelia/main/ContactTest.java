/*
 * Robolectric tests for EditProfileContactActivity. One test opens it with a contact and a price
 * as extras, saves an edited price and checks the result code, the result intent, the backend's
 * stored contact and the success toast. The other checks the toast that each empty field gives.
 */
package com.pelbelia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.pelbelia.common.utils.WordUtil;
import com.pelbelia.main.activity.EditProfileContactActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ContactTest extends AppTestCase {

    @Test
    public void savesTheLineIdAndPrice() throws Exception {
        // These extras prefill the contact and price fields, as the next two asserts check.
        Intent intent = new Intent().putExtra("weixin", "line_42").putExtra("weixin_price", "30");
        Activity activity = open(EditProfileContactActivity.class, intent);
        assertEquals("line_42", text(activity, R.id.edit_line));
        assertEquals("30", text(activity, R.id.edit_price));
        ((EditText) activity.findViewById(R.id.edit_price)).setText("50");

        click(activity.findViewById(R.id.btn_save));
        // The result is checked only once the activity is finishing, which happens after the save.
        waitFor(activity::isFinishing);
        assertEquals(1001, shadowOf(activity).getResultCode());
        assertEquals("line_42", shadowOf(activity).getResultIntent().getStringExtra("weixin"));
        // The result intent carries the edited price, 50, not the prefilled 30.
        assertEquals("50", shadowOf(activity).getResultIntent().getStringExtra("weixin_price"));
        JsonObject contact = backend.data.getAsJsonObject("contact");
        assertEquals("line_42", contact.get("weixin").getAsString());
        assertEquals("50", contact.get("weixin_price").getAsString());
        assertTrue(ShadowToast.showedToast(WordUtil.getString(R.string.save_success)));
    }

    @Test
    public void missingContactOrPriceGivesItsToast() {
        // With no extras both fields start empty, so the first tap stops at the contact check.
        // Filling only the phone then reaches the price check, so contact is checked before price.
        Activity activity = open(EditProfileContactActivity.class, null);
        click(activity.findViewById(R.id.btn_save));
        assertEquals(WordUtil.getString(R.string.contact_no_empty), toast());
        ((EditText) activity.findViewById(R.id.edit_phone)).setText("13800000000");
        click(activity.findViewById(R.id.btn_save));
        assertEquals(WordUtil.getString(R.string.contact_price), toast());
    }
}
