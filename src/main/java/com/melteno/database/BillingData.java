/*
 * Defines one row of the BillingData table: an auto-assigned integer key, several nullable text
 * columns, two ints and a flag. The DAO reads and writes every column through the getters and
 * setters here, and the annotations give each field its column name. An id of 0 marks an entity
 * that has not been stored yet.
 */
package com.melteno.database;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class BillingData {
    @PrimaryKey(autoGenerate = true)
    public int id;
    @ColumnInfo(name = "trans_id")
    public String transId;
    @ColumnInfo(name = "orderId")
    public String orderId;
    @ColumnInfo(name = "sku")
    public String sku;
    @ColumnInfo(name = "sku_details")
    public String skuDetails;
    @ColumnInfo(name = "order_state")
    public int orderState;
    /**
     * Stored as an integer column holding 1 for true and 0 for false.
     */
    @ColumnInfo(name = "is_app_ack")
    public boolean isAppAck;

    @ColumnInfo(name = "obfuscated_account_id")
    public String obfuscatedAccountId;
    @ColumnInfo(name = "obfuscated_profile_id")
    public String obfuscatedProfileId;
    @ColumnInfo(name = "quantity")
    public int quantity;

    public int getOrderState() {
        return orderState;
    }

    public int isOrderState() {
        return orderState;
    }

    public void setOrderState(int orderState) {
        this.orderState = orderState;
    }

    public boolean isAppAck() {
        return isAppAck;
    }

    public void setAppAck(boolean appAck) {
        isAppAck = appAck;
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTransId() {
        return this.transId;
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getSkuDetails() {
        return this.skuDetails;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return this.sku;
    }

    public void setSkuDetails(String skuDetails) {
        this.skuDetails = skuDetails;
    }

    public void setObfuscatedAccountId(String obfuscatedAccountId) {
        this.obfuscatedAccountId = obfuscatedAccountId;
    }
    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }
    public String getObfuscatedProfileId() {
        return obfuscatedProfileId;
    }

    public void setObfuscatedProfileId(String obfuscatedProfileId) {
        this.obfuscatedProfileId = obfuscatedProfileId;
    }
}
