package net.melvono.fusiontel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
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
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.android.providers.contacts.ContactsStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host's part of Android under Robolectric: starts the launcher activity found through the
 * manifest and brings up each activity that the app starts, as the system would.
 */
public final class Host {
    private Host() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the activity behind the manifest's launcher intent and follows the activities it starts. */
    public static Activity launch() throws Exception {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return follow(start(intent));
    }

    public static Activity start(Intent intent) throws Exception {
        addressBook();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Brings up the activities that activity started, in turn, and answers the last one. */
    public static Activity follow(Activity activity) throws Exception {
        services();
        ShadowLooper.idleMainLooper();
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            activity = start(next);
            ShadowLooper.idleMainLooper();
        }
        return activity;
    }

    private static final Map<String, ServiceController<? extends Service>> services =
            new HashMap<String, ServiceController<? extends Service>>();
    private static Application servicesOf;

    /**
     * Runs the services the app has started (created once, then each start delivered) and destroys
     * those it has stopped, as the system does.
     */
    public static void services() throws Exception {
        if (servicesOf != app()) {
            services.clear();
            servicesOf = app();
        }
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            if (!services.containsKey(name)) {
                services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
            }
            services.get(name).startCommand(0, 1);
        }
        while ((intent = shadowOf(app()).getNextStoppedService()) != null) {
            ServiceController<? extends Service> running = services.remove(intent.getComponent().getClassName());
            if (running != null) {
                running.destroy();
            }
        }
    }

    /** The app's process starts again: its services are gone, the application starts anew. */
    public static void restart() throws Exception {
        services();
        services.clear();
        app().onCreate();
        services();
    }

    /**
     * The device's address book: the contacts provider stand-in, registered under
     * ContactsContract's authority when the host has none yet.
     */
    public static ContentResolver addressBook() {
        ContentResolver resolver = app().getContentResolver();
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

    private static ContentValues data(long rawContactId, String mimeType) {
        ContentValues values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, rawContactId);
        values.put(Data.MIMETYPE, mimeType);
        return values;
    }

    /** The texts and hints of the visible views, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                out.add(shown.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void savePng(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
