/*
 * Storage contract for BillingData records: query all of them or one by transaction ID, numeric ID
 * or order ID, and insert, delete or replace a record.
 */
package com.melteno.database;

import java.util.List;

public interface BillingDao {

    List<BillingData> queryAll();

    BillingData queryByTransId(String transId);

    BillingData queryById(int id);

    BillingData queryByOrderId(String orderId);

    void insert(BillingData billingData);

    void delete(BillingData billingData);

    void replace(BillingData billingData);

}
