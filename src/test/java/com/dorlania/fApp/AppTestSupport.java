package com.dorlania.fApp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlania.fApp.utils.DbSqlOpen;
import com.dorlania.fApp.utils.OkHttpUtil;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;

import shopbackend.ShopBackend;

/** Starts the backend stand-in for each test and drives screens the way the app joins them. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    protected ShopBackend backend;

    @Before
    public void startBackend() throws ReflectiveOperationException {
        backend = ShopBackend.start();
        backend.reset();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Each test gets its own external storage folder; FileProvider keeps the first one it saw.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Runs main-looper work until the condition holds (network replies arrive on other threads). */
    protected void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met in time");
    }

    /** Makes new plain http requests fail to connect, until the next test's start of the stand-in. */
    protected static void offline() throws ReflectiveOperationException {
        System.setProperty("http.proxyPort", "1");
        Field client = OkHttpUtil.class.getDeclaredField("client");
        client.setAccessible(true);
        ((OkHttpClient) client.get(null)).connectionPool().evictAll();
    }

    /** Lets any request a click might have sent reach the stand-in and its reply be handled. */
    protected void settle() {
        long end = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected int requestCount(String name) {
        int n = 0;
        for (String[] request : backend.requests()) {
            if (request[0].equals(name)) {
                n++;
            }
        }
        return n;
    }

    protected JsonObject lastRequest(String name) {
        JsonObject last = null;
        for (String[] request : backend.requests()) {
            if (request[0].equals(name)) {
                last = com.google.gson.JsonParser.parseString(request[1]).getAsJsonObject();
            }
        }
        return last;
    }

    /** Registers a company in the stand-in; returns its member number. */
    protected String company(String register, String name, String password) {
        JsonObject body = new JsonObject();
        body.addProperty("company_name", name);
        body.addProperty("company_type", "贸易");
        body.addProperty("legal_name", "张三");
        body.addProperty("register", register);
        body.addProperty("password", password);
        return backend.call("login400010.json", body).get("member").getAsString();
    }

    /** Adds a listed product to a company in the stand-in; returns its product_id. */
    protected String product(String register, String name, String count) {
        JsonObject body = new JsonObject();
        body.addProperty("company_register", register);
        body.addProperty("product_name", name);
        body.addProperty("count", count);
        body.addProperty("price", "12.5");
        body.addProperty("freight", "3");
        backend.call("product200010.json", body);
        return backend.products(register).get(backend.products(register).size() - 1)
                .get("product_id").getAsString();
    }

    /** What a successful login leaves behind: the account in COMPANYDATA and in "login". */
    protected void loggedInAs(String register) {
        SQLiteDatabase db = new DbSqlOpen(RuntimeEnvironment.getApplication(), "CompanyData.db", null, 1)
                .getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("register", register);
        db.insert("COMPANYDATA", null, values);
        RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit()
                .putString("register", register).commit();
    }

    protected <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** Starts the activity that the given one asked for, as the system would. */
    protected Activity next(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no activity started");
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Detaches and attaches the fragment in that container, so its view is made again. */
    protected static void viewMadeAgain(Activity activity, int container) {
        Fragment fragment = activity.getFragmentManager().findFragmentById(container);
        activity.getFragmentManager().beginTransaction().detach(fragment).commitNow();
        activity.getFragmentManager().beginTransaction().attach(fragment).commitNow();
    }

    protected static void click(View view) {
        view.performClick();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of the view with that id, or null while it is not shown. */
    protected static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /** Lays the list out tall enough for every row, so getChildAt(position) is that row. */
    protected static ListView laidOut(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
        return list;
    }

    /** Rows the list with that id shows now (0 while it is missing or has no adapter). */
    protected static int rows(Activity activity, int id) {
        ListView list = activity.findViewById(id);
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /** Taps the row at position, as a user would. */
    protected static void tap(ListView list, int position) {
        list.performItemClick(laidOut(list).getChildAt(position), position, position);
    }

    /** Tells the list's OnScrollListener what the ListView would: the rows shown, then rest (idle). */
    protected static void scroll(ListView list, boolean lastRowShown) throws Exception {
        Field field = AbsListView.class.getDeclaredField("mOnScrollListener");
        field.setAccessible(true);
        AbsListView.OnScrollListener listener = (AbsListView.OnScrollListener) field.get(list);
        int total = list.getAdapter().getCount();
        listener.onScroll(list, 0, lastRowShown ? total : total - 1, total);
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }
}
