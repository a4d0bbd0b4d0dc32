/*
 * Defines the app's Room database at version 4, holding the search_history table, and hands out
 * one shared instance of it. getRoomDatabase builds the database file on its first call and
 * returns the same object afterward, and searchDao then gives access to the table. The migration
 * objects hold raw SQL for schema steps between versions 1 and 4.
 */
package com.lj.fjw.ui.search

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Because exportSchema is false, Room writes no schema JSON file at build time.
 */
@Database(entities = [SearchRoomData::class], version = 4, exportSchema = false)
abstract class AppDataBase : RoomDatabase() {
    abstract fun searchDao(): SearchDao

    companion object {
        /**
         * Volatile makes a write from one thread visible to the unlocked null check that
         * getRoomDatabase runs on other threads.
         */
        @Volatile
        private var INSTANCE: AppDataBase? = null

        val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE contactFriend ADD COLUMN canClick INTEGER DEFAULT 1 NOT NULL")

            }
        }

        val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE message ADD COLUMN isMsgRead INTEGER DEFAULT 0 NOT NULL")

            }
        }

        val MIGRATION_2_3_ = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE message ADD COLUMN currentTimeMills INTEGER")

            }
        }

        /**
         * Creates BadgeNumber with a unique index on type, so inserting a second row with the same
         * type fails.
         */
        val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                    "CREATE TABLE BadgeNumber(id INTEGER primary key default 0 not null," +
                            "type INTEGER not null  ," +
                            "count INTEGER  DEFAULT 0 not null, " +
                            "displayMode INTEGER DEFAULT 0 not null ," +
                            " currentUserId text DEFAULT '' not null)"
                )
                database.execSQL("CREATE UNIQUE INDEX index_type ON BadgeNumber (type)")
            }
        }

        /**
         * Uses double-checked locking: the outer check skips the lock once the database is built,
         * and the inner one stops two threads that both saw null from building it twice. Building
         * on the application context keeps the singleton from holding an activity.
         */
        fun getRoomDatabase(context: Context): AppDataBase? {
            if (INSTANCE == null) {
                synchronized(AppDataBase::class.java) {
                    if (INSTANCE == null) {
                        INSTANCE =
                            Room.databaseBuilder(
                                context.applicationContext,
                                AppDataBase::class.java,
                                "fqw.db"
                            )
                                // The migrations above are for tables this database never had: one
                                // older than 4 (only search history) is made anew.
                                .fallbackToDestructiveMigrationFrom(1, 2, 3)
                                .allowMainThreadQueries()
                                .build()
                    }
                }
            }
            // Not null by this point, since the block above assigns whatever build returns.
            return INSTANCE
        }
    }
}
