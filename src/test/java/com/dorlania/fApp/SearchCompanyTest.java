/*
 * Covers company search from the company-service screen. A query is sent as company_name, the
 * matching companies fill the list, and tapping a row opens the detail screen with that company's
 * register code. Editing the text alone refreshes the results. A second test checks that a blank
 * query only shows a prompt and hides the list.
 */
package com.dorlania.fApp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlania.fApp.activity.CompanyDetailActivity;
import com.dorlania.fApp.activity.LoginActivity;

import org.junit.Test;

public class SearchCompanyTest extends AppTestSupport {

    private Activity openSearch() throws Exception {
        loggedInAs("R1");
        Activity main = next(start(LoginActivity.class));
        click(main, R.id.tv_company_service_search_company);
        return next(main);
    }

    /**
     * Children exist only after measure and layout, so a 480x1600 layout is forced before reading.
     * Position is a child index, which equals the adapter position only while the list is
     * unscrolled.
     */
    private static String row(ListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return ((TextView) list.getChildAt(position).findViewById(R.id.tv_search_company_name)).getText().toString();
    }

    @Test
    public void findsCompaniesByNameAndOpensOne() throws Exception {
        company("R1", "华东建材有限公司", "secret1");
        company("R2", "华东机械有限公司", "secret1");
        company("R3", "西部物流公司", "secret1");
        Activity search = openSearch();
        ((EditText) search.findViewById(R.id.et_search_company_edit_seacher)).setText("华东");
        click(search, R.id.tv_search_company_search_btn);
        ListView list = search.findViewById(R.id.lv_search_company_search_list);
        // Two of the three seeded names contain the query, so the adapter holds exactly two rows
        // once the reply is applied.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("华东", lastRequest("bus100030.json").get("company_name").getAsString());
        assertEquals("华东建材有限公司", row(list, 0));
        assertEquals("华东机械有限公司", row(list, 1));
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(CompanyDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("R2", detail.getStringExtra("register"));
        // a newer reply reaches the shown list only on the main thread
        ((EditText) search.findViewById(R.id.et_search_company_edit_seacher)).setText("华东建材");
        // No search click follows the text change. For half a second the list must still hold the
        // old two rows, and only then may the narrower reply replace them.
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end && list.getAdapter().getCount() == 2) {
            Thread.sleep(10);
        }
        assertEquals(2, list.getAdapter().getCount());
        await(() -> list.getAdapter().getCount() == 1);
        assertEquals("华东建材有限公司", row(list, 0));
    }

    @Test
    public void blankQuerySendsNothing() throws Exception {
        Activity search = openSearch();
        EditText query = search.findViewById(R.id.et_search_company_edit_seacher);
        click(search, R.id.tv_search_company_search_btn);
        assertEquals("请输入您要搜索的内容", toast());
        query.setText("华");
        query.setText("");
        assertEquals(View.GONE, search.findViewById(R.id.lv_search_company_search_list).getVisibility());
        click(search, R.id.tv_search_company_search_btn);
        settle();
        // Exactly one search request is sent across the whole test. Neither click on a blank box
        // may add one.
        assertEquals(1, requestCount("bus100030.json"));
    }
}
