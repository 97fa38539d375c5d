/*
 * Tests the company detail screen reached from company search. It covers the introduction tab's
 * fields and the products tab's paging, quantity buttons and product detail. It checks that a
 * products view made again does not duplicate rows. It also covers tabs switched, or the screen
 * closed, while replies are still pending. detail() searches by part of a name, taps the single
 * hit and waits for the company name view before returning.
 */
package com.dorlania.fApp;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dorlania.fApp.activity.CompanyDetailActivity;
import com.dorlania.fApp.activity.SearchCompanyActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class CompanyDetailTest extends AppTestSupport {

    /** Searches by name and opens the one hit, as a user reaches the detail. */
    private Activity detail(String name) throws Exception {
        Activity search = start(SearchCompanyActivity.class);
        ((EditText) search.findViewById(R.id.et_search_company_edit_seacher)).setText(name);
        click(search, R.id.tv_search_company_search_btn);
        // The search must return exactly one row, so the name fragment has to match a single
        // company.
        await(() -> rows(search, R.id.lv_search_company_search_list) == 1);
        tap(search.findViewById(R.id.lv_search_company_search_list), 0);
        Activity detail = next(search);
        // The company name view exists only once the company reply has been handled, so this waits
        // for the data to load.
        await(() -> detail.findViewById(R.id.tv_company_name) != null);
        return detail;
    }

    @Test
    public void introductionTabShowsCompanyAndHidesEmptyFields() throws Exception {
        // R1 is registered too, so the search for the second company has to tell the two apart.
        company("R1", "甲公司", "secret1");
        // member is kept to compare with the detail's member line.
        String member = company("R2", "乙公司", "secret1");
        JsonObject more = new JsonObject();
        more.addProperty("register", "R2");
        more.addProperty("introduction", "茶叶批发");
        more.addProperty("telephone", "0571-1234");
        // Adds an introduction and telephone for R2 only; the address is left unset.
        backend.call("bus100010.json", more);
        View detail = detail("乙").getWindow().getDecorView();
        // The detail asked for the tapped company by its register value.
        assertEquals("R2", lastRequest("bus100050.json").get("register").getAsString());
        assertEquals("乙公司", text(detail, R.id.tv_company_name));
        // Each field is shown after its own label prefix.
        assertEquals("企业类型：贸易", text(detail, R.id.tv_company_class));
        assertEquals("法人：张三", text(detail, R.id.tv_legal_name));
        assertEquals("会员号：" + member, text(detail, R.id.tv_member));
        assertEquals("企业简介：茶叶批发", text(detail, R.id.tv_introduction));
        assertEquals("企业电话：0571-1234", text(detail, R.id.tv_company_telephone));
        // An unset field hides its row (GONE) instead of showing a label with no value.
        assertEquals(View.GONE, detail.findViewById(R.id.tv_company_address).getVisibility());
    }

    @Test
    public void productsTabPagesListedProductsCountsAndOpensOne() throws Exception {
        company("R1", "甲公司", "secret1");
        // Seven products whose ids run from 1 to 7 in order, so hiding id 3 leaves six listed:
        // five on page 1 and one on page 2.
        for (int i = 1; i <= 7; i++) {
            product("R1", "P" + i, "10");
        }
        JsonObject unlist = new JsonObject();
        unlist.addProperty("company_register", "R1");
        unlist.addProperty("product_id", "3");
        unlist.addProperty("product_status", "0");
        // Setting status 0 for product 3 keeps it out of the list that the detail shows.
        backend.call("product200030.json", unlist);
        Activity detail = detail("甲");
        click(detail, R.id.tv_company_detail_product);
        await(() -> rows(detail, R.id.lv_company_product_list_id) == 5);
        ListView list = detail.findViewById(R.id.lv_company_product_list_id);
        // The products request names the company by its register value.
        assertEquals("R1", lastRequest("search300020.json").get("company_register").getAsString());
        // Row 2 shows P4 because P3 is skipped.
        View row = laidOut(list).getChildAt(2);
        assertEquals("P4", text(row, R.id.tv_item_company_product_name));
        // Stock and price are shown after their prefixes, with the price as sent.
        assertEquals("库存 10", text(row, R.id.tv_item_company_product_stock));
        assertEquals("￥ 12.5", text(row, R.id.tv_item_company_product_price));
        // next page only on an idle scroll with the last row shown, none after the last page
        scroll(list, false);
        settle();
        // A scroll that stops short of the last row sends no further request.
        assertEquals(1, requestCount("search300020.json"));
        // resting at the bottom again while page 2 is on its way asks for nothing more
        scroll(list, true);
        scroll(list, true);
        await(() -> list.getAdapter().getCount() == 6);
        // The second request asks for page 2, sent as a string.
        assertEquals("2", lastRequest("search300020.json").get("page").getAsString());
        assertEquals("P7", text(laidOut(list).getChildAt(5), R.id.tv_item_company_product_name));
        // Past the last page, a bottom scroll sends no request and only shows the no-more-data
        // toast.
        scroll(list, true);
        settle();
        assertEquals(2, requestCount("search300020.json"));
        assertEquals("没有更多数据啦...", toast());
        // +/-: minus and count shown only above 0, and minus never goes below 0
        click(laidOut(list).getChildAt(0).findViewById(R.id.tv_company_product_list_plus));
        // Rows are read again after each click because the adapter redraws them.
        row = laidOut(list).getChildAt(0);
        assertEquals("1", text(row, R.id.tv_company_product_list_nums));
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_company_product_list_minus).getVisibility());
        click(row.findViewById(R.id.tv_company_product_list_minus));
        row = laidOut(list).getChildAt(0);
        // Back at 0, the minus is hidden but keeps its space (INVISIBLE, not GONE).
        assertEquals(View.INVISIBLE, row.findViewById(R.id.tv_company_product_list_minus).getVisibility());
        // A further minus at 0 leaves the count at 0.
        click(row.findViewById(R.id.tv_company_product_list_minus));
        assertEquals("0", text(laidOut(list).getChildAt(0), R.id.tv_company_product_list_nums));
        // Row 5 is P7, and the product detail request must carry its product_id 7.
        tap(list, 5);
        Activity product = next(detail);
        // The product detail fills its name only after its own reply, so this waits for it.
        await(() -> "P7".equals(text(product.getWindow().getDecorView(), R.id.tv_company_product_detail_name)));
        assertEquals("7", lastRequest("search300030.json").get("product_id").getAsString());
    }

    @Test
    public void productsTabShownAgainKeepsOnePageOne() throws Exception {
        company("R1", "甲公司", "secret1");
        for (int i = 1; i <= 7; i++) {
            product("R1", "P" + i, "10");
        }
        Activity detail = detail("甲");
        click(detail, R.id.tv_company_detail_product);
        // Waits for page 1 before the view is rebuilt, so the request count below is exact.
        await(() -> rows(detail, R.id.lv_company_product_list_id) == 5);
        // its view made again, as on coming back from the back stack
        viewMadeAgain(detail, R.id.rl_company_detail_fragment);
        // Making the view again requests page 1 a second time.
        await(() -> requestCount("search300020.json") == 2);
        // Settling lets the second page-1 reply reach the list.
        settle();
        // Still five rows, so the reloaded page 1 replaced the old rows instead of being appended
        // to them.
        assertEquals(5, rows(detail, R.id.lv_company_product_list_id));
    }

    @Test
    public void tabsTappedOrScreensLeftBeforeRepliesCome() throws Exception {
        company("R1", "甲公司", "secret1");
        Activity detail;
        // tapped before the company has come back: the stand-in's lock holds its reply back
        synchronized (backend) {
            // The activity is set up inside the lock, so its company request is sent but not yet
            // answered.
            detail = Robolectric.buildActivity(CompanyDetailActivity.class,
                    new Intent().putExtra("register", "R1")).setup().get();
            // Both tabs are clicked while the company request is still pending, which the screen
            // must handle without failing.
            click(detail, R.id.tv_company_detail_product);
            click(detail, R.id.tv_company_detail_introduction);
        }
        // Once the lock is released, the company reply arrives and fills the introduction tab.
        await(() -> detail.findViewById(R.id.tv_company_name) != null);
        // the products tab left before its empty page comes back
        click(detail, R.id.tv_company_detail_product);
        // Runs the tab switch now, so the products fragment has really left before its reply
        // arrives.
        detail.getFragmentManager().executePendingTransactions();
        click(detail, R.id.tv_company_detail_introduction);
        detail.getFragmentManager().executePendingTransactions();
        // The products request was still sent; its empty reply arrives after that fragment has
        // gone.
        await(() -> requestCount("search300020.json") == 1);
        settle();
        // The late products reply leaves the introduction tab's company name in place.
        assertEquals("甲公司", text(detail, R.id.tv_company_name));
        // the detail closed before the company comes back
        ActivityController<CompanyDetailActivity> closed;
        synchronized (backend) {
            closed = Robolectric.buildActivity(CompanyDetailActivity.class,
                    new Intent().putExtra("register", "R1")).setup();
            // Destroyed inside the lock, so the company reply can arrive only after the activity
            // is gone.
            closed.pause().stop().destroy();
        }
        // The second company request belongs to the closed screen; settling lets its late reply
        // run against the destroyed activity.
        await(() -> requestCount("bus100050.json") == 2);
        settle();
    }
}
