/*
 * Stores Google Play purchase records in a local Room database so orders can be tracked by the
 * app's own transaction id and the store's order id. One instance, reached through getInstance,
 * opens the database on first use and upgrades version 1 files with MIGRATION_1_2. Callers write a
 * row with saveBillingData or updateBillingData, change its state with replaceOrderState, and mark
 * acknowledgement with updateIsAck. Every public method returns quietly or returns null when a
 * lookup or write fails, so callers cannot tell a missing row from an error.
 */
package com.melteno.database;

import android.util.Log;

import androidx.room.Room;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.melteno.common.AppContext;
import com.melteno.common.OrderState;

import java.util.List;

/**
 * 数据库管理类
 *
 */
public class BillingDatabaseManager {
    /**
     * 数据库名
     */
    private static final String DB_NAME = "billing_Database";
    /**
     * 表名 (BillingData 的实体表)
     */
    private static final String TABLE_NAME = "BillingData";
    /**
     * 数据库实例化对象
     */
    private final BillingDatabase billingDatabase;


    /**
     * 加载时 初始化 数据库
     */
    public BillingDatabaseManager() {
        // AppContext must already hold a context when getInstance is first called.
        // allowMainThreadQueries lets every method below run its DAO calls on the calling thread,
        // including the main thread.
        billingDatabase = Room.databaseBuilder(AppContext.getContext(),
                        BillingDatabase.class,
                        DB_NAME)
                .allowMainThreadQueries()


                .addMigrations(MIGRATION_1_2)
                .build();
    }

    /**
     * Returns the same DAO that the helper methods use, for callers that need queries this class
     * does not wrap.
     */
    public BillingDao getBillingDao() {
        if (billingDatabase == null) {
            return null;
        }
        return billingDatabase.getBillingDao();
    }

    /**
     * 存储订单
     *
     * @param orderEnum 订单状态
     * @param transId   本地订单
     * @param skuDetail 商品详情
     */
    public void saveBillingData(OrderState orderEnum, String transId, String skuDetail, Purchase purchase,
                                SkuDetails skuDetails
    ) {
        if (billingDatabase == null) {
            return;
        }
        BillingDao billingDao = billingDatabase.getBillingDao();
        if (billingDao == null) {
            return;
        }

        // Insert only: if a row with this transId already exists, nothing is overwritten. A null
        // transId never matches, because queryByTransId returns null for it, so each such call
        // inserts a new row.
        BillingData data = queryByTransId(transId);
        if (null != data) {
            return;
        }

        // purchase and skuDetails may be null and their fields are then left unset. A null
        // orderEnum throws inside the try and is only logged, so no row is written.
        try {
            data = new BillingData();
            data.setTransId(transId);
            if (null != purchase)
                data.setOrderId(purchase.getOrderId());
            if (null != skuDetails)
                data.setSku(skuDetails.getSku());
            data.setSkuDetails(skuDetail);
            AccountIdentifiers accountIdentifiers = null == purchase ? null : purchase.getAccountIdentifiers();
            if (null != accountIdentifiers) {
                data.setObfuscatedAccountId(accountIdentifiers.getObfuscatedAccountId());
                data.setObfuscatedProfileId(accountIdentifiers.getObfuscatedProfileId());
            }
            if (null != purchase)
                data.setQuantity(purchase.getQuantity());
            data.setOrderState(orderEnum.getValue());
            billingDao.insert(data);
        } catch (Exception e) {
            Log.d("DGIAP-saveBillingData", "异常失败 : " + e.getMessage());
        }


    }


    /**
     * Upsert keyed by transId: it loads the existing row or starts a new one, overwrites its
     * fields and saves it with replace.
     */
    public void updateBillingData(OrderState orderEnum, String transId, String skuDetail, Purchase purchase,
                                  SkuDetails skuDetails
    ) {
        if (billingDatabase == null) {
            return;
        }
        BillingDao billingDao = billingDatabase.getBillingDao();
        if (billingDao == null) {
            return;
        }

        BillingData data = null;

        try {
            data = queryByTransId(transId);
            if (null == data)
                data = new BillingData();
            data.setTransId(transId);
            // purchase must be non-null here. A null purchase throws, the empty catch swallows it,
            // and nothing is written.
            data.setOrderId(purchase.getOrderId());
            if (null != skuDetails)
                data.setSku(skuDetails.getSku());
            data.setSkuDetails(skuDetail);
            AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
            if (accountIdentifiers != null) {
                data.setObfuscatedAccountId(accountIdentifiers.getObfuscatedAccountId());
                data.setObfuscatedProfileId(accountIdentifiers.getObfuscatedProfileId());
            }
            data.setQuantity(purchase.getQuantity());
            data.setOrderState(orderEnum.getValue());
            billingDao.replace(data);
        } catch (Exception e) {

        }


    }

    /**
     * 修改数据
     *
     * @param orderEnum 订单枚举值
     * @param transId
     */
    public void replaceOrderState(OrderState orderEnum, String transId) {
        if (billingDatabase == null) {
            return;
        }
        BillingDao billingDao = billingDatabase.getBillingDao();
        if (billingDao == null) {
            return;
        }
        BillingData data = queryByTransId(transId);
        if (data == null) {
            return;
        }

        try {
            data.setOrderState(orderEnum.getValue());
            billingDao.replace(data);
        } catch (Exception e) {

        }

    }

    /**
     * 删除数据
     *
     * @param id
     */
    public void deleteById(int id) {
        if (billingDatabase == null) {
            return;
        }
        BillingDao billingDao = billingDatabase.getBillingDao();
        if (billingDao == null) {
            return;
        }

        try {
            // Looks the row up first so that a missing id is a no-op rather than a delete of
            // nothing.
            BillingData billingData = billingDao.queryById(id);
            if (billingData == null) return;
            billingDao.delete(billingData);
        } catch (Exception e) {

        }


    }

    /**
     * 查询本地所有数据
     */
    public List<BillingData> queryAll() {
        if (billingDatabase == null) {
            return null;
        }
        BillingDao billingDao = billingDatabase.getBillingDao();
        if (billingDao == null) {
            return null;
        }
        List<BillingData> billingData = null;
        try {
            billingData = billingDao.queryAll();
        } catch (Exception e) {

        }


        return billingData;
    }

    /**
     * 根据本地订单ID查询本地数据
     *
     * @param transId 本地订单ID
     */
    public BillingData queryByTransId(String transId) {
        if (transId == null) {
            return null;
        }
        if (billingDatabase == null) {
            return null;
        }
        BillingDao billingDao = billingDatabase.getBillingDao();
        if (billingDao == null) {
            return null;
        }
        BillingData billingData = null;
        try {
            billingData = billingDao.queryByTransId(transId);
        } catch (Exception e) {

        }


        return billingData;
    }


    /**
     * 根据订单ID修改确认状态
     *
     * @param orderId 订单ID
     * @param isAck   是否确认
     */
    public void updateIsAck(String orderId, boolean isAck) {
        if (orderId == null) {
            return;
        }
        if (billingDatabase == null) {
            return;
        }
        BillingDao billingDao = billingDatabase.getBillingDao();
        if (billingDao == null) {
            return;
        }
        try {
            // Looks the row up by store order id, not by transId. If no row matches, the following
            // calls throw and the flag is left unchanged without any signal to the caller.
            BillingData billingData = billingDao.queryByOrderId(orderId);

            //设置未确认还是已确认信息
            billingData.setAppAck(isAck);

            //修改数据
            billingDao.replace(billingData);
        } catch (Exception e) {

        }

    }


    /**
     * Holder idiom: INSTANCE is built only when getInstance first loads this class, and JVM class
     * initialisation runs that construction exactly once, even across threads.
     */
    private static class BillingDatabaseManagerHelper {
        private static final BillingDatabaseManager INSTANCE = new BillingDatabaseManager();
    }

    public static BillingDatabaseManager getInstance() {
        return BillingDatabaseManagerHelper.INSTANCE;
    }


    /**
     * Brings a version 1 file up to version 2 by adding the five columns that version 1 lacked.
     * The names and types must match the schema that onValidateSchema expects, or opening the
     * database fails after the upgrade.
     */
    private static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // 添加额外的字段
            database.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN orderId TEXT");
            // The TEXT columns are nullable, so existing rows get NULL for them.
            database.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN sku TEXT");
            database.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN obfuscated_account_id TEXT");
            database.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN obfuscated_profile_id TEXT");
            // The version-2 schema has quantity NOT NULL, so existing rows need a default.
            database.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN quantity INTEGER NOT NULL DEFAULT 0");
        }
    };

}
