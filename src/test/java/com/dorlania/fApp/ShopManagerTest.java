/*
 * Tests the owner's shop screen. Its introduction tab shows the company details. Its products tab
 * pages the products five at a time and offers a list/unlist toggle on each row. The screen must
 * also cope with being offline, with its list view being rebuilt, and with being stopped while a
 * download is in flight. seed, myShop, productTab and row are static and take any AppTestSupport,
 * so other test classes can reach the same screen with the same data.
 */
package com.dorlania.fApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.dorlania.fApp.activity.ShopManagerActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;


import shopbackend.ShopBackend;


public class ShopManagerTest extends AppTestSupport {

    /** Logs in as R100 (甲公司) with introduction, address, phone and six products, the 2nd unlisted. */
    static void seed(AppTestSupport test) {
        test.company("R100", "甲公司", "secret1");
        JsonObject body = new JsonObject();
        body.addProperty("register", "R100");
        body.addProperty("introduction", "老字号");
        body.addProperty("address", "北京路1号");
        body.addProperty("telephone", "010-1234");
        test.backend.call("bus100010.json", body);
        // The second argument, "1" + i, gives "11" for the first product, and the first row later
        // shows it as its stock.
        for (int i = 1; i <= 6; i++) {
            test.product("R100", "商品" + i, "1" + i);
        }
        body = new JsonObject();
        body.addProperty("company_register", "R100");
        // Index 1 is the second product. Status "0" unlists it, so its row offers the listing
        // label while the other rows offer the unlisting one.
        body.addProperty("product_id", test.backend.products("R100").get(1).get("product_id").getAsString());
        body.addProperty("product_status", "0");
        test.backend.call("product200030.json", body);
        test.loggedInAs("R100");
    }

    /** My shop from the shop home, once its introduction tab is shown. */
    static Activity myShop(AppTestSupport test) throws Exception {
        Activity shop = ShoppingManagerTest.fromShopHome(test, R.id.rl_shopping_manager_manager);
        // The company-name view exists only once the introduction tab's layout is in place, so
        // finding it marks the tab as shown.
        test.await(() -> shop.findViewById(R.id.tv_company_name) != null);
        return shop;
    }

    /** Switches my shop to its products tab and waits for the first page. */
    static ListView productTab(AppTestSupport test, Activity shop) {
        test.click(shop, R.id.tv_shop_manager_product);
        // The list is looked up again on every poll because the tab's view may not exist yet when
        // the click returns.
        test.await(() -> {
            ListView list = shop.findViewById(R.id.lv_manager_list_id);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
        });
        return shop.findViewById(R.id.lv_manager_list_id);
    }

    static View row(ListView list, int position) {
        // getView with a null convertView builds a fresh row, so this works for positions that are
        // not laid out on screen.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void showsOwnIntroductionAndPagesAllProducts() throws Exception {
        seed(this);
        Activity shop = myShop(this);
        View root = shop.getWindow().getDecorView();
        assertEquals("R100", lastRequest("bus100050.json").get("register").getAsString());
        assertEquals("甲公司", text(root, R.id.tv_company_name));
        // The backend numbers members from 10000000 plus its counter, so the first company gets
        // 10000001.
        assertEquals("会员号：10000001", text(root, R.id.tv_member));
        assertEquals("企业简介：老字号", text(root, R.id.tv_introduction));
        assertEquals("企业地址：北京路1号", text(root, R.id.tv_company_address));
        assertEquals("企业电话：010-1234", text(root, R.id.tv_company_telephone));

        ListView list = productTab(this, shop);
        // The backend's default page size is 5. With six products, page 1 holds products 1 to 5
        // and the reply's num is (6 + 5 - 1) / 5 = 2 pages.
        assertEquals(5, list.getAdapter().getCount());
        JsonObject sent = lastRequest("search300010.json");
        assertEquals("R100", sent.get("company_register").getAsString());
        assertEquals("1", sent.get("page").getAsString());
        View first = row(list, 0);
        assertEquals("商品1", text(first, R.id.tv_item_goods_name));
        assertEquals("库存 11", text(first, R.id.tv_item_goods_stock));
        assertEquals("月售 0", text(first, R.id.tv_item_goods_month_sales));
        assertEquals("￥ 12.5", text(first, R.id.tv_item_goods_price));
        assertEquals("下架", text(first, R.id.tv_item_goods_grounding));
        assertEquals("上架", text(row(list, 1), R.id.tv_item_goods_grounding));

        scroll(list, true);
        scroll(list, true);
        await(() -> list.getAdapter().getCount() == 6);
        // Scrolling to the end asks for the next page, which holds only the sixth product.
        assertEquals("2", lastRequest("search300010.json").get("page").getAsString());
        assertEquals("商品6", text(row(list, 5), R.id.tv_item_goods_name));
        // A further scroll, past page 2 of 2, must only show the no-more-data toast. The request
        // count stays at two.
        scroll(list, true);
        assertEquals("没有更多数据啦...", toast());
        settle();
        assertEquals(2, requestCount("search300010.json"));

        // The list's view is made again (as when it comes back from the back stack): page one only.
        viewMadeAgain(shop, R.id.rl_shop_manager_fragment);
        // Rebuilding the view must request page one again as a third call and show its five rows,
        // not the six held before.
        await(() -> requestCount("search300010.json") == 3);
        settle();
        assertEquals(5, rows(shop, R.id.lv_manager_list_id));
    }

    @Test
    public void listUnlistFlipsLabelAndSendsStatus() throws Exception {
        seed(this);
        ListView list = productTab(this, myShop(this));
        String[] ids = {backend.products("R100").get(0).get("product_id").getAsString(),
                backend.products("R100").get(1).get("product_id").getAsString()};
        // In each pass, a click flips the row's label at once, before the reply. Row 0, which is
        // listed, sends status 0. Row 1, which is unlisted, sends status 1. Each pass expects the
        // matching reply toast.
        String[] labels = {"上架", "下架"}, statuses = {"0", "1"}, replies = {"商品已下架", "商品已上架"};
        for (int i = 0; i < 2; i++) {
            click(row(list, i).findViewById(R.id.tv_item_goods_grounding));
            assertEquals(labels[i], text(row(list, i), R.id.tv_item_goods_grounding));
            String reply = replies[i];
            await(() -> reply.equals(toast()));
            JsonObject sent = lastRequest("product200030.json");
            assertEquals("R100", sent.get("company_register").getAsString());
            assertEquals(ids[i], sent.get("product_id").getAsString());
            assertEquals(statuses[i], sent.get("product_status").getAsString());
            // Reading the stored product shows the backend applied the status, not only that the
            // request was sent.
            assertEquals(statuses[i], backend.products("R100").get(i).get("product_status").getAsString());
        }

        // Leaving the list before the reply arrives.
        click(row(list, 0).findViewById(R.id.tv_item_goods_grounding));
        // The third status call is still in flight when the tab switches. Waiting for it and
        // settling means the late reply is handled with the list already gone.
        click(list.getRootView().findViewById(R.id.tv_shop_manager_introduction));
        await(() -> requestCount("product200030.json") == 3);
        settle();

        // A change that cannot be sent says so, and the row keeps its old label.
        ListView again = productTab(this, (Activity) list.getContext());
        String label = text(row(again, 0), R.id.tv_item_goods_grounding);
        offline();
        // With no connection, the failure toast appears and the row keeps the label it had before
        // the click.
        click(row(again, 0).findViewById(R.id.tv_item_goods_grounding));
        await(() -> "网络连接失败！".equals(toast()));
        assertEquals(label, text(row(again, 0), R.id.tv_item_goods_grounding));
    }

    @Test
    public void tabsAndLeavingWaitForTheDownload() throws Exception {
        seed(this);
        offline();
        // This start's download fails. Tapping the introduction tab afterwards must show no
        // company details, because none were loaded.
        Activity failed = start(ShopManagerActivity.class);
        await(() -> "网络连接失败！".equals(toast()));
        click(failed, R.id.tv_shop_manager_introduction);
        assertNull(failed.findViewById(R.id.tv_company_name));
        // start() sets the JVM's http and https proxy host and port properties to the backend's
        // local servers again, so later calls reach it.
        ShopBackend.start();

        // Left (stopped, state saved) while the download runs; shown on return. The stand-in's
        // lock holds its reply back.
        ActivityController<ShopManagerActivity> shop;
        // serve logs a request and call computes the reply under this same monitor. Neither can
        // run until this block ends, by which point the activity is already paused, saved and
        // stopped.
        synchronized (backend) {
            shop = Robolectric.buildActivity(ShopManagerActivity.class).setup();
            shop.pause().saveInstanceState(new Bundle()).stop();
        }
        // The count reaches 1 only after the lock is released and the held request is served.
        await(() -> requestCount("bus100050.json") == 1);
        settle();
        // Coming back to the foreground must show the company name that arrived while the screen
        // was stopped.
        shop.start().resume();
        assertEquals("甲公司", text(shop.get(), R.id.tv_company_name));
    }
}
