/*
 * Drives the app under Robolectric the way the system would. launch and start resolve an intent to
 * one of the app's activities and build it, and follow works through the activities the app asked
 * to start. serve turns queued start and stop service intents into a static map of live service
 * controllers, keyed by class name. That map belongs to one Application, and serve empties it when
 * Robolectric hands out a new one, so each test begins with no services. Tests use await to let
 * the looper, the services and background threads run until a condition holds, and texts, listIn
 * and savePng to inspect the screens.
 */
package net.melvono.fusiontel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.SipAddress;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import com.android.providers.contacts.ContactsStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host's part of Android under Robolectric: starts the launcher activity found through the
 * manifest and brings up each activity that the app starts, runs the services the app starts and
 * hands their binders to bindService, as the system would.
 */
public final class Host {
    /**
     * Live controllers keyed by the service's class name, one per service, so a second start
     * command reaches the same instance. The entries are valid only for the Application held in
     * served.
     */
    private static final Map<String, ServiceController<? extends Service>> SERVICES = new HashMap<>();
    /**
     * The Application that SERVICES belongs to. When app() returns a different one, serve drops
     * every controller.
     */
    private static Application served;
    /**
     * Start ids for onStartCommand. The count rises across all services and tests, so each
     * delivery gets a new id.
     */
    private static int startId;

    private Host() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the activity behind the manifest's launcher intent and follows the activities it starts. */
    public static Activity launch() throws Exception {
        // Settings from -Dsettings.* are written before the first activity exists, so its onCreate
        // already reads them.
        presetFromSystemProperties();
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return follow(start(intent));
    }

    /**
     * Starts the app's activity the intent names or, by its action, resolves to through the
     * manifest; null when it is another app's (the phone's dialer, a browser).
     */
    public static Activity start(Intent intent) throws Exception {
        // The contacts provider is registered before the activity is built, so screens that query
        // contacts while they are created find a provider.
        addressBook();
        // An explicit component wins. Otherwise the package manager matches the intent's action
        // against the manifest's filters, and null means no activity matched.
        ComponentName name = intent.getComponent() != null ? intent.getComponent() : intent.resolveActivity(app().getPackageManager());
        if (name == null || !name.getPackageName().equals(app().getPackageName())) {
            return null;
        }
        Class<? extends Activity> type = Class.forName(name.getClassName()).asSubclass(Activity.class);
        // setup runs create, start, postCreate, resume and visible, so the returned activity is
        // fully shown.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Brings up the activities the app started, in turn, and answers the last one of the app's. */
    public static Activity follow(Activity activity) throws Exception {
        // Idling first lets work the current activity posted to the main looper run and make its
        // startActivity and startService calls.
        ShadowLooper.idleMainLooper();
        serve();
        Intent next;
        // Each queued intent is consumed once. An intent for another app yields null and keeps the
        // previous answer. For example, if activity A starts the app's B and B then opens a
        // browser, the result is B.
        while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
            Activity started = start(next);
            activity = started != null ? started : activity;
            // Idling after each start puts the new activity's own starts in the queue before the
            // next poll.
            ShadowLooper.idleMainLooper();
        }
        return activity;
    }

    /** The app's process starts again: its services are gone, the application starts anew. */
    public static void restart() throws Exception {
        // Pending starts and stops go to the old instances first. Then every controller is
        // forgotten without being destroyed, and onCreate runs again on the same Application. The
        // second serve builds fresh instances for the services the new onCreate starts.
        serve();
        SERVICES.clear();
        app().onCreate();
        serve();
    }

    /**
     * The device's address book: the contacts provider stand-in, registered under
     * ContactsContract's authority when the host has none yet.
     */
    public static ContentResolver addressBook() {
        ContentResolver resolver = app().getContentResolver();
        // A null client means no provider answers the authority, so the contacts provider class is
        // registered only then. An existing client is only probed and closed.
        ContentProviderClient client = resolver.acquireContentProviderClient(ContactsContract.AUTHORITY);
        if (client == null) {
            Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
        } else {
            client.close();
        }
        return resolver;
    }

    /**
     * Puts a contact into the address book as the device's contacts app does: its name, a photo
     * (image bytes, or null) and its numbers, each "type:number" (a Phone type) or "sip:address".
     * Answers the contact's id.
     */
    public static long addContact(String name, byte[] photo, String... numbers) {
        ContentResolver book = addressBook();
        // The empty raw contact supplies the id that every data row below points to through
        // RAW_CONTACT_ID.
        long id = ContentUris.parseId(book.insert(RawContacts.CONTENT_URI, new ContentValues()));
        ContentValues values = data(id, StructuredName.CONTENT_ITEM_TYPE);
        values.put(StructuredName.DISPLAY_NAME, name);
        book.insert(Data.CONTENT_URI, values);
        if (photo != null) {
            values = data(id, Photo.CONTENT_ITEM_TYPE);
            values.put(Photo.PHOTO, photo);
            book.insert(Data.CONTENT_URI, values);
        }
        for (String number : numbers) {
            // The text before the first colon is the phone type or the sip prefix, and the rest is
            // the address. "2:5550100" gives Phone.TYPE 2 and NUMBER 5550100, and "sip:1002" gives
            // SIP address 1002. An entry with no colon makes substring throw.
            int colon = number.indexOf(':');
            if (number.startsWith("sip:")) {
                values = data(id, SipAddress.CONTENT_ITEM_TYPE);
                values.put(SipAddress.SIP_ADDRESS, number.substring(colon + 1));
            } else {
                values = data(id, Phone.CONTENT_ITEM_TYPE);
                values.put(Phone.TYPE, Integer.parseInt(number.substring(0, colon)));
                values.put(Phone.NUMBER, number.substring(colon + 1));
            }
            book.insert(Data.CONTENT_URI, values);
        }
        return id;
    }

    /**
     * Starts a data row for the raw contact with the given MIME type. Callers add the columns of
     * that kind.
     */
    private static ContentValues data(long rawContactId, String mimeType) {
        ContentValues values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, rawContactId);
        values.put(Data.MIMETYPE, mimeType);
        return values;
    }

    /** A finished activity's result goes back to the one that started it for a result. */
    public static void returnResult(Activity parent, Activity child) {
        // Pops the intent the parent started for a result, so call this once per such start. The
        // child's result code and data reach onActivityResult under that intent's request code.
        Intent started = shadowOf(parent).getNextStartedActivityForResult().intent;
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /**
     * Settings the device comes with ("vippie_settings"), as the system property settings.KEY=VALUE
     * gives them for a run, e.g. -Dsettings.settings_key_sip_server=127.0.0.1.
     */
    public static void preset(String key, String value) {
        // commit writes synchronously, so the value is in place before the next activity or
        // service reads it.
        app().getSharedPreferences("vippie_settings", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    private static void presetFromSystemProperties() {
        // For example, the property settings.settings_key_sip_port=5060 becomes
        // preset("settings_key_sip_port", "5060"). Other properties are ignored.
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("settings.")) {
                preset(name.substring("settings.".length()), System.getProperty(name));
            }
        }
    }

    /**
     * Runs the services the app started or stopped: creates each once, delivers its start
     * commands, makes its binder what bindService hands back, and destroys it when it stops.
     */
    public static void serve() {
        ShadowApplication shadow = shadowOf(app());
        // A new Application means a new test. The last test's controllers are dropped without
        // being destroyed.
        if (served != app()) {
            served = app();
            SERVICES.clear();
        }
        Intent intent;
        // The first start intent for a service creates it. Every start intent then delivers
        // onStartCommand with flags 0 and the next start id.
        while ((intent = shadow.getNextStartedService()) != null) {
            service(intent).startCommand(0, ++startId);
        }
        // stopService calls destroy by component class name, and a name not in the map is ignored.
        while ((intent = shadow.getNextStoppedService()) != null) {
            destroy(intent.getComponent().getClassName());
        }
        // Services that called stopSelf are destroyed last. The key set is copied because destroy
        // removes entries during the loop.
        for (String name : new ArrayList<>(SERVICES.keySet())) {
            if (shadowOf(SERVICES.get(name).get()).isStoppedBySelf()) {
                destroy(name);
            }
        }
    }

    private static ServiceController<? extends Service> service(Intent intent) {
        ComponentName name = intent.getComponent();
        ServiceController<? extends Service> controller = SERVICES.get(name.getClassName());
        if (controller == null) {
            try {
                // The service is built with its first start intent and created once. Later intents
                // reuse this controller.
                controller = Robolectric.buildService(Class.forName(name.getClassName()).asSubclass(Service.class), intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            SERVICES.put(name.getClassName(), controller);
            // onBind runs once, with the first start intent. Its binder is registered for an
            // intent that names only the component, so bindService with an explicit intent gets
            // this service's binder.
            shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(name), name,
                    controller.get().onBind(intent));
        }
        return controller;
    }

    private static void destroy(String name) {
        // Removing before destroying means a service stopped twice is destroyed once.
        ServiceController<? extends Service> controller = SERVICES.remove(name);
        if (controller != null) {
            controller.destroy();
        }
    }

    public static boolean isRunning(Class<? extends Service> type) {
        // Returns false once the Application has changed, even if stale entries remain, because
        // those belong to an earlier test.
        return served == app() && SERVICES.containsKey(type.getName());
    }

    /** Destroys the services still running, as at the end of the app's process. */
    public static void stopServices() {
        // The keys are copied because destroy removes from the map while this loop runs.
        for (String name : new ArrayList<>(SERVICES.keySet())) {
            destroy(name);
        }
    }

    /**
     * Lets the clock, the main looper, the services and the network run until condition holds (10 s
     * at most). The Android clock moves with real time, so delayed work comes due as on a device.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Each pass advances the looper by exactly the wall time since the last pass. A pass that
        // took 35 ms moves the clock 35 ms, so a message posted 5 s ahead fires after about 5 s of
        // real waiting.
        long last = System.currentTimeMillis();
        long end = last + 10000;
        while (true) {
            long now = System.currentTimeMillis();
            ShadowLooper.idleMainLooper(now - last, TimeUnit.MILLISECONDS);
            last = now;
            // serve runs after the looper, so services that posted work started are created before
            // the condition is checked.
            serve();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked only after the condition, so a condition that is true on the
            // final pass still passes. The 20 ms sleep gives background threads time to run.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** The texts and hints of the visible views, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // An invisible or gone view hides its whole subtree from the result.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text falls back to the hint. An empty field contributes its hint, and a view
            // with neither contributes nothing.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                out.add(shown.toString());
            }
        }
        // Children are visited depth-first in child order, which gives layout order.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** The first list in view's tree, or null. */
    public static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        // The search is depth-first and returns the first match in child order. A view that is
        // neither a list nor a group ends with null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = listIn(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /** Draws the activity's window into a PNG file. */
    public static void savePng(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A window that was never laid out has zero size. In that case 480x800 is used, so the
        // bitmap can still be created.
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        // Measuring and laying out at exactly that size gives every child its bounds before
        // drawing.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
