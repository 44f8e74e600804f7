/*
 * Room database whose single table is BillingData, at schema version 1.
 */
package com.melteno.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;

@Database(entities = {BillingData.class}, version = 1, exportSchema = false)
public abstract class BillingDatabase extends RoomDatabase {
    public abstract BillingDao getBillingDao();
}
