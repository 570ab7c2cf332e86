/*
 * Keeps the app's local SQLite data: seeded restaurants, received newsletters, published menus and
 * reservation requests, each in its own table keyed by an autoincrement _id. One shared helper
 * comes from getInstance; onCreate builds the tables and seeds them in one transaction, and
 * onUpgrade discards everything and rebuilds. Per-table methods insert model objects with compiled
 * statements, return cursors for lists, map a single row back to a model by id, mark rows read and
 * delete by id, while the cursor getters read one column from whatever row a cursor is on.
 */
package it.dorronix.foody;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FoodyDatabase extends SQLiteOpenHelper {
    /**
     * Table names used by the drop, delete and query code; the CREATE statements spell the same
     * names out.
     */
    public static final String TABLE_RESTAURANTS  = "restaurants";
    public static final String TABLE_NEWSLETTERS  = "newsletters";
    public static final String TABLE_RESERVATIONS = "reservations";
    public static final String TABLE_MENUS        = "menus";

    /**
     * Seed data only: onCreate copies these entries into the restaurants table, and queries read
     * the table, not this list.
     */
    private static final List<Restaurant> restaurants = new ArrayList<Restaurant>(5) {{
        add(new Restaurant("Osteria del Ponte", "Via dei Tigli, 3, Firenze",                 new LatLng(43.7869336, 11.240309700000012)));
        add(new Restaurant("Trattoria del Borgo", "Via delle Rose, 12, 50100 Firenze", new LatLng(43.77275059999999, 11.269152599999984)));
        add(new Restaurant("Il Giardino Nascosto", "Via dei Pini, 5R, Firenze",      new LatLng(43.7638007, 11.262174200000004)));
        add(new Restaurant("Il Cortile", "Via dei Mulini, 7, Firenze",                 new LatLng(43.7673188, 11.272558000000004)));
        add(new Restaurant("Locanda dei Fiori", "Viale dei Colli, 40, 50100 Firenze", new LatLng(43.75682700000001, 11.268303599999967)));
    }};

    // Newsletters inserted when the database is first created.
    private static final List<TimestampedName> defaultNewsletters = new ArrayList<TimestampedName>(2) {{
        add(new TimestampedName("Locanda dei Fiori: mer 7 settembre pizza e birra a 2EUR."));
    }};

    /**
     * Set once by getInstance and reused for the life of the process.
     */
    private static FoodyDatabase instance = null;

    private FoodyDatabase(Context context) {
        // Schema version 1; raising it makes SQLiteOpenHelper run onUpgrade on existing installs.
        super(context, "foody.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Names and addresses compare case-insensitively through COLLATE NOCASE; latitude and
        // longitude are optional REAL columns.
        String tableRestaurants  = "CREATE TABLE IF NOT EXISTS restaurants (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL COLLATE NOCASE, address TEXT NOT NULL COLLATE NOCASE, latitude REAL, longitude REAL);";

        // is_readed holds 0 or 1, enforced by a CHECK constraint, and delivery_date holds a long
        // timestamp.
        String tableNewsletters  = "CREATE TABLE IF NOT EXISTS newsletters (_id INTEGER PRIMARY KEY AUTOINCREMENT, delivery_date INTEGER NOT NULL, message_content TEXT NOT NULL COLLATE NOCASE, is_readed INT NOT NULL CHECK(is_readed = 0 OR is_readed = 1));";

        // owner_name : è il nome della trattoria (possiede e pubblica il menu)
        // owner_email: è la sua email
        String tableMenus = "CREATE TABLE IF NOT EXISTS menus (_id INTEGER PRIMARY KEY AUTOINCREMENT, owner_name TEXT NOT NULL COLLATE NOCASE, owner_email TEXT NOT NULL COLLATE NOCASE, delivery_date INTEGER NOT NULL, publication_date INTEGER NOT NULL, url_params TEXT NOT NULL COLLATE NOCASE, is_readed INT NOT NULL CHECK(is_readed = 0 OR is_readed = 1));";

        // reservation_place must be positive, so a reservation with zero or a negative place count
        // is rejected by the CHECK constraint.
        String tableReservations = "CREATE TABLE IF NOT EXISTS reservations (_id INTEGER PRIMARY KEY AUTOINCREMENT, sender_name TEXT NOT NULL COLLATE NOCASE, sender_email TEXT NOT NULL COLLATE NOCASE, delivery_date INTEGER NOT NULL, published_menu TEXT NOT NULL COLLATE NOCASE, reservation_time TEXT NOT NULL COLLATE NOCASE, reservation_place INT NOT NULL CHECK(reservation_place > 0), is_readed INT NOT NULL CHECK(is_readed = 0 OR is_readed = 1));";

        // Restaurants and newsletters must exist before seedDatabase inserts into them.
        db.execSQL(tableRestaurants);
        db.execSQL(tableNewsletters);
        db.execSQL(tableMenus);
        db.execSQL(tableReservations);

        // populate the restaurants and newsletters tables
        seedDatabase(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every table is dropped with all stored newsletters, menus and reservations; onCreate
        // then rebuilds the schema and re-seeds the defaults.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_RESTAURANTS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NEWSLETTERS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_RESERVATIONS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MENUS);

        onCreate(db);
    }

    //-------NEWSLETTERS

    public long getDeliveryDate(@NonNull Cursor newsletterCur) {
        // Like the other cursor getters, this reads the named column of the row the cursor is
        // currently on, so the caller must have moved it to a row first; it works for any table
        // with a delivery_date column.
        return newsletterCur.getLong(newsletterCur.getColumnIndex("delivery_date"));
    }

    /**
     * Shared by newsletter, menu and reservation cursors, since all three tables have an is_readed
     * column.
     */
    public boolean isReaded(@NonNull Cursor cur) {
        return ValueUtils.isNonZero(cur.getInt(cur.getColumnIndex("is_readed")));
    }

    public String getMessageContent(@NonNull Cursor newsletterCur) {
        return newsletterCur.getString(newsletterCur.getColumnIndex("message_content"));
    }

    public boolean markNewsletterRead(long id) {
        // Passes a ready SQL assignment to updateRow, which applies it to the row with this _id.
        return updateRow(TABLE_NEWSLETTERS, "is_readed = 1", id);
    }

    /**
     * Returns how many rows were removed; ids are matched with an IN list built by deleteRows.
     */
    public int deleteNewsletters(long... ids) {
        return deleteRows(TABLE_NEWSLETTERS, ids);
    }

    public int deleteAllNewsletters() {
        final SQLiteDatabase db = getWritableDatabase();
        // The where clause "1" matches every row, and delete then reports how many rows it
        // removed.
        return db.delete(TABLE_NEWSLETTERS, "1", null);
    }

    public Cursor queryNewsletters() {
        final SQLiteDatabase db = getReadableDatabase();
        // No ordering is given, so rows come in whatever order SQLite returns; the caller owns the
        // cursor and must close it.
        return db.rawQuery("SELECT * FROM " + TABLE_NEWSLETTERS, null);
    }

    public boolean insertNewsletter(@NonNull Newsletter newsletter) {
        SQLiteStatement statement = null;
        long id;

        try {
            // The statement is closed in finally even when binding or inserting throws; the
            // exception still reaches the caller.
            statement = getWritableDatabase().compileStatement("INSERT INTO newsletters(message_content, delivery_date, is_readed) VALUES(?, ?, ?)");
            statement.bindString(1, newsletter.getMessageContent());
            statement.bindLong  (2, newsletter.getDeliveryDate());
            // A newly received newsletter is unread.
            statement.bindLong  (3, ValueUtils.toInt(false));
            id = statement.executeInsert();
        } finally {
            if (statement != null) {
                statement.close();
            }
        }

        // executeInsert returns the new row id, or -1 when nothing was inserted.
        return id != -1;
    }

    //-------MENUS

    /**
     * @return The owner (a Trattoria) name
     */
    public String getOwnerName(@NonNull Cursor menuCur) {
        return menuCur.getString(menuCur.getColumnIndex("owner_name"));
    }

    /**
     * @return The owner's email
     */
    public String getOwnerEmail(@NonNull Cursor menuCur) {
        return menuCur.getString(menuCur.getColumnIndex("owner_email"));
    }

    /**
     * @return The timestamp date this menu was published
     */
    public long getPublicationDate(@NonNull Cursor menuCur) {
        return menuCur.getLong(menuCur.getColumnIndex("publication_date"));
    }

    public String getUrlParams(@NonNull Cursor menuCur) {
        return menuCur.getString(menuCur.getColumnIndex("url_params"));
    }

    public boolean markMenuRead(long id) {
        return updateRow(TABLE_MENUS, "is_readed = 1", id);
    }

    /**
     * ids is varargs, so deleteMenus(4) and deleteMenus(4, 6) both work.
     */
    public int deleteMenus(long... ids) {
        return deleteRows(TABLE_MENUS, ids);
    }

    public int deleteAllMenus() {
        final SQLiteDatabase db = getWritableDatabase();
        return db.delete(TABLE_MENUS, "1", null);
    }

    public Cursor queryMenus() {
        final SQLiteDatabase db = getReadableDatabase();
        // Newest first: AUTOINCREMENT gives later rows higher _id values.
        return db.rawQuery("SELECT * FROM " + TABLE_MENUS + " order by _id DESC", null);
    }

    @Nullable
    public Menu getMenu(long id) {
        Cursor cursor = null;

        try {
            final SQLiteDatabase db = getReadableDatabase();
            // The id is passed as a bound argument rather than concatenated into the SQL.
            cursor = db.rawQuery("SELECT * FROM " + TABLE_MENUS + " WHERE _id = ?", new String[] { String.valueOf(id) });

            // moveToFirst is false when no row has this id, so the method returns null instead of
            // a menu.
            if (cursor.moveToFirst()) {
                final String ownerName        = getOwnerName(cursor);
                final String ownerEmail       = getOwnerEmail(cursor);
                final String urlParams        = getUrlParams(cursor);
                final long publicationDate    = getPublicationDate(cursor);
                final long deliveryDate       = getDeliveryDate(cursor);
                final boolean read            = isReaded(cursor);

                // Built from the row's columns; the database _id is not passed into the Menu.
                return new Menu(ownerName, ownerEmail, urlParams, publicationDate, deliveryDate, read);
            } else {
                return null;
            }
        } finally {
            // The cursor is closed on every path, including the return of the built Menu.
            if (cursor != null)
                cursor.close();
        }
    }

    public boolean insertMenu(@NonNull Menu menu) {
        SQLiteStatement statement = null;
        long id;

        try {
            statement = getWritableDatabase().compileStatement("INSERT INTO menus(owner_name, owner_email, delivery_date, publication_date, url_params, is_readed) VALUES(?, ?, ?, ?, ?, ?)");
            statement.bindString(1, menu.getOwnerName());
            statement.bindString(2, menu.getOwnerEmail());
            statement.bindLong  (3, menu.getDeliveryDate());
            statement.bindLong  (4, menu.getPublicationDate());
            statement.bindString(5, menu.getUrlParams());
            // Unlike insertNewsletter, the read flag is taken from the menu rather than forced to
            // unread.
            statement.bindLong  (6, ValueUtils.toInt(menu.isRead()));
            id = statement.executeInsert();
        } finally {
            if (statement != null) {
                statement.close();
            }
        }

        return id != -1;
    }

    //-------RESERVATIONS

    /**
     * @return The published menu that generated this reservation
     */
    public String getPublishedMenu(@NonNull Cursor reservation) {
        return reservation.getString(reservation.getColumnIndex("published_menu"));
    }

    public String getSenderName(@NonNull Cursor reservationCur) {
        return reservationCur.getString(reservationCur.getColumnIndex("sender_name"));
    }

    public String getSenderEmail(@NonNull Cursor reservationCur) {
        return reservationCur.getString(reservationCur.getColumnIndex("sender_email"));
    }

    public String getReservationTime(@NonNull Cursor reservationCur) {
        return reservationCur.getString(reservationCur.getColumnIndex("reservation_time"));
    }

    public int getReservationPlace(@NonNull Cursor reservationCur) {
        return reservationCur.getInt(reservationCur.getColumnIndex("reservation_place"));
    }

    public boolean markReservationRead(long id) {
        return updateRow(TABLE_RESERVATIONS, "is_readed = 1", id);
    }

    @Nullable
    public ReservationRequest getReservation(long id) {
        Cursor cursor = null;

        try {
            final SQLiteDatabase db = getReadableDatabase();
            // As in getMenu, a missing id yields null and the cursor is closed in finally.
            cursor = db.rawQuery("SELECT * FROM " + TABLE_RESERVATIONS + " WHERE _id = ?", new String[] { String.valueOf(id) });

            if (cursor.moveToFirst()) {
                final String publishedMenu     = getPublishedMenu(cursor);
                final String reservationTime   = getReservationTime(cursor);
                final int reservationPlace     = getReservationPlace(cursor);
                final String senderEmail       = getSenderEmail(cursor);
                final String senderName        = getSenderName(cursor);
                // The reservation's timestamp lives in the delivery_date column, matching how
                // insertReservation binds it.
                final long timestamp           = getDeliveryDate(cursor);
                final boolean read             = isReaded(cursor);

                return new ReservationRequest(publishedMenu, reservationTime, reservationPlace, senderName, senderEmail, timestamp, read);
            } else {
                return null;
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    public boolean insertReservation(@NonNull ReservationRequest reservation) {
        SQLiteStatement statement = null;
        long id;

        try {
            statement = getWritableDatabase().compileStatement("INSERT INTO reservations(sender_name, sender_email, delivery_date, published_menu, reservation_time, reservation_place, is_readed) VALUES(?, ?, ?, ?, ?, ?, ?)");
            statement.bindString(1, reservation.getSenderName());
            statement.bindString(2, reservation.getSenderEmail());
            statement.bindLong  (3, reservation.getTimestamp());
            statement.bindString(4, reservation.getPublishedMenu());
            statement.bindString(5, reservation.getReservationTime());
            statement.bindLong  (6, reservation.getPlace());
            statement.bindLong  (7, ValueUtils.toInt(reservation.isRead()));
            id = statement.executeInsert();
        } finally {
            if (statement != null) {
                statement.close();
            }
        }

        return id != -1;
    }

    public int deleteReservations(long... ids) {
        return deleteRows(TABLE_RESERVATIONS, ids);
    }

    public int deleteAllReservations() {
        final SQLiteDatabase db = getWritableDatabase();
        return db.delete(TABLE_RESERVATIONS, "1", null);
    }

    public Cursor queryReservations() {
        final SQLiteDatabase db = getReadableDatabase();
        // Like queryMenus, newest rows come first by descending _id.
        return db.rawQuery("SELECT * FROM " + TABLE_RESERVATIONS + " order by _id DESC", null);
    }

    //-------------------------------------------------------------------------------

    /**
     * @param location Ignorable location, used to compute each distance and sort the returned list by distance-ASC.
     *
     * @return The list of Trattorias.
     */
    @NonNull
    public List<Restaurant> getRestaurantsNear(@Nullable Location location) {
        Cursor cursor = null;
        List<Restaurant> restaurants;

        restaurants = new ArrayList<>();

        try {
            // it's safe to grab every single restaurant!
            final SQLiteDatabase db = getReadableDatabase();
            // No other method here inserts restaurants, so this returns the rows seedDatabase
            // stored.
            cursor = db.rawQuery("SELECT * FROM " + TABLE_RESTAURANTS, null);

            String  name,
                    address;
            double  latitude,
                    longitude;
            int meters;
            Route   route;

            while (cursor.moveToNext()) {
                name      = cursor.getString(cursor.getColumnIndex("name"));
                address   = cursor.getString(cursor.getColumnIndex("address"));
                latitude  = cursor.getDouble(cursor.getColumnIndex("latitude"));
                longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));

                // With a location, each restaurant gets a Route holding the GeoUtils distance from
                // that point cast to whole meters, so 1234.9 becomes 1234; without one, no Route
                // is attached.
                if (location != null) {
                    meters = (int)GeoUtils.distanceInMeters(location.getLatitude(), location.getLongitude(), latitude, longitude);
                    route  = new Route(meters);

                    restaurants.add(new Restaurant(name, address, new LatLng(latitude, longitude), route));
                } else {
                    restaurants.add(new Restaurant(name, address, new LatLng(latitude, longitude)));
                }
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        if (location != null) {
            // Sorting runs only when distances exist; without a location the list keeps the order
            // the query returned.
            Collections.sort(restaurants, new Comparator<Restaurant>() {
                @Override
                public int compare(Restaurant lhs, Restaurant rhs) {
                    return compareByDistance(lhs, rhs);
                }

                // Orders by ascending meters; the same object compared with itself ties at once.
                public int compareByDistance(Restaurant lhs, Restaurant rhs) {
                    if (lhs == rhs)
                        return 0;

                    final Route llhs = lhs.getRoute();
                    final Route rrhs = rhs.getRoute();
                    
                    // Reached when at least one route is null: two nulls tie, otherwise the
                    // restaurant lacking a route goes after the one that has it (-1 when only rhs
                    // lacks it, 1 when only lhs does).
                    if ((llhs == null || rrhs == null)) {
                        // at least one of arguments is null if this body block is reached.
                        //
                        // so, if they are both null 'that' means they has the same distance,
                        // otherwise, it depends
                        if (llhs != null || rrhs != null)
                            return rrhs == null ? -1 : 1;
                        
                        return 0;
                    }
                    
                    final int ldistance = llhs.getMeters();
                    final int rdistance = rrhs.getMeters();

                    if (ldistance == rdistance)
                        return 0; // erano alla stesa distanza

                    // Distances 250 and 900 give -1, putting the nearer restaurant first.
                    return ldistance < rdistance ? -1 : 1;
                }
            });
        }

        return restaurants;
    }

    @NonNull
    public List<Restaurant> getRestaurants() {
        // Same rows with no distances and no sorting.
        return getRestaurantsNear(null);
    }

    /**
     * Runs inside one transaction so both tables are seeded all or nothing.
     */
    private void seedDatabase(SQLiteDatabase db) {
        String insertSQL;
        SQLiteStatement sth = null;

        try {
            db.beginTransaction();
            // Only name, address and coordinates are stored; _id is assigned by AUTOINCREMENT.
            insertSQL = "INSERT INTO restaurants(name, address, latitude, longitude) VALUES(?, ?, ?, ?)";
            sth = db.compileStatement(insertSQL);

            for (Restaurant restaurant : restaurants) {
                bindValue(sth, 1, restaurant.getName());
                bindValue(sth, 2, restaurant.getAddress());
                bindValue(sth, 3, restaurant.getLocation().latitude);
                bindValue(sth, 4, restaurant.getLocation().longitude);

                // A failed insert throws, which skips setTransactionSuccessful, so endTransaction
                // in finally rolls back every seeded row and onCreate fails.
                if (sth.executeInsert() != -1) {
                    sth.clearBindings();
                } else {
                    final String error = "Errore di inserimento dei dati. " + sth.toString();
                    throw new SQLException(error);
                }
            }

            sth.close();

            insertSQL = "INSERT INTO newsletters(message_content, delivery_date, is_readed) VALUES(?, ?, ?)";
            sth       = db.compileStatement(insertSQL); // riciclo lo sth che ho gia' usato

            for (TimestampedName newsletter : defaultNewsletters) {
                bindValue(sth, 1, newsletter.getName());
                bindValue(sth, 2, newsletter.getTimestamp());
                // The boolean flag goes through bindValue, which stores true as 1 and false as 0
                // to satisfy the is_readed CHECK.
                bindValue(sth, 3, newsletter.isFlagged());

                if (sth.executeInsert() != -1) {
                    sth.clearBindings();
                } else {
                    final String error = "Errore di inserimento dei dati. " + sth.toString();
                    throw new SQLException(error);
                }
            }

            sth.close();

            // Marks the work for commit only after both loops succeeded.
            db.setTransactionSuccessful();
        } finally {
            if (sth != null) {
                // could be null if compileStatement throws an exception
                sth.close();
            }

            // Ends the transaction begun above; it commits only if setTransactionSuccessful was
            // reached and otherwise rolls back.
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }
    }

    // TODO deve essere parte di un Utils
    private void bindValue(SQLiteStatement statement, int i, Object arg) {
        // Picks the SQLite binding from the runtime type: Integer and Long both become INTEGER,
        // Boolean becomes 1 or 0, Double becomes REAL and null becomes NULL.
        if (arg == null) {
            statement.bindNull(i);
        } else if (arg instanceof String) {
            statement.bindString(i, (String) arg);
        } else if (arg instanceof Double) {
            statement.bindDouble(i, (double) arg);
        } else if (arg instanceof Long) {
            statement.bindLong(i, (long) arg);
        } else if (arg instanceof Integer) {
            statement.bindLong(i, (int) arg);
        } else if (arg instanceof Boolean) {
            statement.bindLong(i, (boolean) arg ? 1 : 0);
        }
    }

    /**
     * synchronized so that two threads calling at once cannot create two helpers; the Context
     * passed by the first call is the one kept.
     */
    public static synchronized FoodyDatabase getInstance(@NonNull Context context) {
        if (instance == null)
            instance = new FoodyDatabase(context);

        return instance;
    }

    /**
     * newData is spliced into the SQL as the SET clause, so it must be a valid assignment such as
     * "is_readed = 1"; only the id is bound. The result is true unless the statement reports -1.
     */
    private boolean updateRow(@NonNull String table, @NonNull String newData, long where) {
        SQLiteStatement statement = null;
        long rows;

        try {
            statement = getWritableDatabase().compileStatement("UPDATE " + table + " SET " + newData + " WHERE _id = ?");
            statement.bindLong(1, where);

            rows = statement.executeInsert();
        } finally {
            if (statement != null) {
                statement.close();
            }
        }

        return rows != -1;
    }

    /**
     * Builds an IN clause from the ids, so ids 3, 7 and 9 delete rows matching "_id IN (3,7,9)";
     * ids with no matching row are ignored.
     */
    public int deleteRows(@NonNull String table, long... ids) {
        final SQLiteDatabase db = getWritableDatabase();

        // delete() reports the number of removed rows
        return db.delete(table, "_id IN (" + joinIds(ids) + ")", null);
    }

    @NonNull
    private static String joinIds(long... ids) {
        StringBuilder builder;
        boolean first;

        builder = new StringBuilder();
        first   = true;

        for (long id : ids) {
            // The flag puts a comma before every id except the first, so [5, 8] becomes "5,8".
            if (first) {
                first = false;
            } else builder.append(",");

            builder.append(id);
        }

        return builder.toString();
    }
}
