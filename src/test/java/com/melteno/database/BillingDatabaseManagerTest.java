/*
 * Exercises BillingDatabaseManager under Robolectric: a full order life cycle keyed by transaction
 * id, and opening a database file written with the version 1 schema.
 */
package com.melteno.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.android.billingclient.api.Purchase;
import com.melteno.common.OrderState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BillingDatabaseManagerTest {

    @Test
    public void savesUpdatesAcknowledgesAndDeletesAnOrder() throws Exception {
        BillingDatabaseManager store = new BillingDatabaseManager();
        // The purchase JSON supplies orderId and quantity, which are then asserted on the stored
        // row.
        Purchase purchase = new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"coins_100\","
                + "\"purchaseToken\":\"token-1\",\"quantity\":2}", "");

        store.saveBillingData(OrderState.PURCHASE, "trans-1", "{}", purchase, null);
        // save only inserts: a second save of the same transId keeps the first state
        store.saveBillingData(OrderState.FINISHED, "trans-1", "{}", purchase, null);
        BillingData row = store.queryByTransId("trans-1");
        assertEquals(OrderState.PURCHASE.getValue(), row.getOrderState());
        assertEquals("GPA.1", row.getOrderId());
        assertEquals(2, row.getQuantity());

        // The state is changed by transId, while the acknowledgement is found by orderId.
        store.replaceOrderState(OrderState.CONSUMED, "trans-1");
        store.updateIsAck("GPA.1", true);
        row = store.queryByTransId("trans-1");
        assertEquals(OrderState.CONSUMED.getValue(), row.getOrderState());
        assertTrue(row.isAppAck());

        store.deleteById(row.getId());
        assertNull(store.queryByTransId("trans-1"));
        // An empty queryAll shows this order was the only row.
        assertTrue(store.queryAll().isEmpty());
    }

    @Test
    public void aVersion1FileOpensAfterTheUpgrade() {
        // Writing the file the manager opens means the manager finds an existing version 1
        // database instead of creating one.
        File file = RuntimeEnvironment.getApplication().getDatabasePath("billing_Database");
        file.getParentFile().mkdirs();
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The version 1 table has only these five columns, and quantity is not among them.
        v1.execSQL("CREATE TABLE BillingData (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, trans_id TEXT,"
                + " sku_details TEXT, order_state INTEGER NOT NULL, is_app_ack INTEGER NOT NULL)");
        v1.execSQL("INSERT INTO BillingData (trans_id, sku_details, order_state, is_app_ack) VALUES (?, ?, ?, ?)",
                new Object[]{"old-trans", "{}", OrderState.FINISHED.getValue(), 0});
        v1.setVersion(1);
        // Closing the file before the manager opens it leaves no second connection.
        v1.close();

        BillingData row = new BillingDatabaseManager().queryByTransId("old-trans");

        assertNotNull(row);
        assertEquals(OrderState.FINISHED.getValue(), row.getOrderState());
        // A row written without a quantity reads back as 0 after the upgrade.
        assertEquals(0, row.getQuantity());
    }
}
