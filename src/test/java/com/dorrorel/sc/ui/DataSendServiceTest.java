/*
 * Robolectric test that order ids stored in the local database are reported to the server once
 * connectivity comes back. MainActivity starts DataSendService; the test creates that service from
 * the started intent, inserts up to two unhandled orders of the signed-in seller into the orders
 * table, broadcasts a connected Wi-Fi state, then waits for the table to empty and the served
 * orders to be marked handled.
 */
package com.dorrorel.sc.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dorrorel.sc.AppTest;
import com.dorrorel.sc.db.DbHelper;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

public class DataSendServiceTest extends AppTest {

    @Test
    public void storedOrdersAreReportedWhenTheNetworkReturns() {
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent started = shadowOf(main).getNextStartedService();
        assertEquals(DataSendService.class.getName(), started.getComponent().getClassName());
        // Only create() is run and no start command is delivered; the connectivity broadcast below
        // is what makes the service send.
        Robolectric.buildService(DataSendService.class, started).create();
        List<JsonObject> orders = new ArrayList<>();
        SQLiteDatabase db = new DbHelper(main).getWritableDatabase();
        for (JsonElement e : server.data().getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject();
            // At most two matching orders are stored; the same served JSON objects are kept in
            // orders, so their handled field can be read after the service reports.
            if (o.get("uid").getAsString().equals(UID) && o.get("handled").getAsInt() == 0 && orders.size() < 2) {
                orders.add(o);
                ContentValues values = new ContentValues();
                values.put("order_id", o.get("id").getAsString());
                db.insert("orders", null, values);
            }
        }
        // The connected Wi-Fi info travels as the EXTRA_NETWORK_INFO extra of the connectivity
        // broadcast.
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED)));
        // An empty table means every stored id was sent and its row deleted.
        waitUntil(() -> DatabaseUtils.queryNumEntries(db, "orders") == 0);
        for (JsonObject o : orders) assertEquals(1, o.get("handled").getAsInt());
    }
}
