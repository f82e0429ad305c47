package zenvito.vo2max;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import zenvito.vo2max.utils.Utils;

/**
 * Tests' helper: seeds and reads objects on the local Parse Server through its REST API with the
 * master key (backend/parse.env), waits for the app's Parse callbacks on the main looper, and
 * starts the app as a user does: stored credentials, PpiActivity, a page, a tap on a row.
 */
public class Servidor {

    /**
     * Loaded once, on first use, from parse.env under the folder set by the vo2max.backend
     * property ("backend" by default).
     */
    private static Properties config;

    /**
     * Answers null for a key the file lacks; a missing file makes the first call throw.
     */
    private static String config(String clau) throws Exception {
        if (config == null) {
            config = new Properties();
            try (InputStream in = new FileInputStream(System.getProperty("vo2max.backend", "backend") + "/parse.env")) {
                config.load(in);
            }
        }
        return config.getProperty(clau);
    }

    public static JSONObject peticio(String metode, String cami, Object cos) throws Exception {
        URL url = new URL("http://127.0.0.1:" + config("PARSE_PORT") + "/parse/" + cami);
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        con.setRequestMethod(metode);
        con.setRequestProperty("X-Parse-Application-Id", config("PARSE_SERVER_APPLICATION_ID"));
        // The master key lets the tests read and write regardless of class permissions and ACLs.
        con.setRequestProperty("X-Parse-Master-Key", config("PARSE_SERVER_MASTER_KEY"));
        con.setRequestProperty("Content-Type", "application/json");
        // A null body sends no request body, as for GET and DELETE.
        if (cos != null) {
            con.setDoOutput(true);
            try (OutputStream out = con.getOutputStream()) {
                out.write(cos.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        // For status 400 or above, getInputStream throws, so the body is read from the error
        // stream instead.
        InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        in.transferTo(buf);
        String text = buf.toString(StandardCharsets.UTF_8);
        // Every error status becomes an IllegalStateException carrying the server's body, which
        // callers catch for "already exists" or "nothing to purge".
        if (con.getResponseCode() >= 400) {
            throw new IllegalStateException(metode + " " + cami + ": " + text);
        }
        return new JSONObject(text);
    }

    /** Creates an object from alternating field names and values; answers its objectId. */
    public static String crear(String classe, Object... camps) throws Exception {
        return peticio("POST", "classes/" + classe, objecte(camps)).getString("objectId");
    }

    public static String crearUsuari(String username, String password, Object... camps) throws Exception {
        JSONObject usuari = objecte(camps);
        usuari.put("username", username);
        usuari.put("password", password);
        return peticio("POST", "users", usuari).getString("objectId");
    }

    public static JSONArray buscar(String classe, Object... where) throws Exception {
        // The where constraint is JSON and must be URL-encoded to go in the query string.
        String w = URLEncoder.encode(objecte(where).toString(), "UTF-8");
        return peticio("GET", "classes/" + classe + "?where=" + w, null).getJSONArray("results");
    }

    public static JSONObject llegir(String classe, String id) throws Exception {
        return peticio("GET", "classes/" + classe + "/" + id, null);
    }

    /** Empties the classes that the pages list whole, so each test sees only its own data. */
    public static void buidar(String... classes) throws Exception {
        for (String classe : classes) {
            try {
                peticio("DELETE", "purge/" + classe, null);
            } catch (IllegalStateException e) {
                // a class that was never created has nothing to purge
            }
        }
    }

    /** Opens or closes the class to objects made by the app: its class-level permission create. */
    public static void permetreCrear(String classe, boolean permes) throws Exception {
        JSONObject tothom = objecte("*", true);
        JSONObject permisos = objecte("find", tothom, "count", tothom, "get", tothom, "update", tothom, "delete", tothom,
                "addField", tothom, "create", permes ? tothom : new JSONObject(), "protectedFields", objecte("*", new JSONArray()));
        // POST creates the schema; if that fails, the class is taken to exist and its permissions
        // are updated with PUT.
        try {
            peticio("POST", "schemas/" + classe, objecte("className", classe, "classLevelPermissions", permisos));
        } catch (IllegalStateException jaHiEs) {
            peticio("PUT", "schemas/" + classe, objecte("classLevelPermissions", permisos));
        }
    }

    public static JSONObject objecte(Object... camps) throws Exception {
        JSONObject o = new JSONObject();
        // Names sit at even indexes and values right after them: an odd count throws
        // ArrayIndexOutOfBoundsException, and a name that is not a String throws
        // ClassCastException.
        for (int i = 0; i < camps.length; i += 2) {
            o.put((String) camps[i], camps[i + 1]);
        }
        return o;
    }

    public static JSONObject punter(String classe, String id) throws Exception {
        return objecte("__type", "Pointer", "className", classe, "objectId", id);
    }

    public static JSONObject data(long millis) throws Exception {
        // Parse's date form, always in UTC; for example, 0 ms gives "1970-01-01T00:00:00.000Z".
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return objecte("__type", "Date", "iso", format.format(new java.util.Date(millis)));
    }

    /** Runs the main looper until the condition holds, for at most 20 s. */
    public static void esperar(Callable<Boolean> condicio) throws Exception {
        long fi = System.currentTimeMillis() + 20000;
        while (true) {
            // Parse callbacks land on the main looper, and only this call runs them.
            shadowOf(Looper.getMainLooper()).idle();
            Boolean ok;
            try {
                ok = condicio.call();
            } catch (RuntimeException e) {
                ok = false;
            }
            if (ok != null && ok) {
                return;
            }
            if (System.currentTimeMillis() > fi) {
                throw new AssertionError("timed out waiting");
            }
            // The sleep leaves time for Parse's background threads to answer.
            Thread.sleep(50);
        }
    }

    /** Signs out, stores the credentials and starts PpiActivity; answers it once its pages are made. */
    public static PpiActivity obrirPpi(String username, String password) throws Exception {
        // Signing out makes the app sign in with the new credentials rather than keep the previous
        // test's user.
        if (ParseUser.getCurrentUser() != null) {
            ParseUser.logOut();
        }
        Context context = RuntimeEnvironment.getApplication();
        Utils.setUsername(context, username);
        Utils.setPass(context, password);
        final PpiActivity activity = Robolectric.buildActivity(PpiActivity.class).setup().get();
        esperar(() -> activity.viewPager.getAdapter() != null);
        return activity;
    }

    /** Shows the page at the position, as its tab does, and answers its list once it has n rows. */
    public static RecyclerView pagina(PpiActivity activity, int posicio, final int n) throws Exception {
        activity.viewPager.setCurrentItem(posicio);
        shadowOf(Looper.getMainLooper()).idle();
        // The index of the fragment is taken to match its page position.
        Fragment pagina = activity.getSupportFragmentManager().getFragments().get(posicio);
        final RecyclerView llista = (RecyclerView) pagina.getView().findViewById(R.id.cardList);
        // Waits for the laid-out children as well as the adapter's count, because rows exist as
        // views only after layout.
        esperar(() -> llista.getAdapter() != null && llista.getAdapter().getItemCount() == n
                && llista.getChildCount() == n);
        return llista;
    }

    public static View fila(RecyclerView llista, int posicio) {
        return llista.findViewHolderForAdapterPosition(posicio).itemView;
    }

    /** A finger's tap on the row at the position. */
    public static void tocar(RecyclerView llista, int posicio) {
        View fila = fila(llista, posicio);
        // The middle of the row, in the list's coordinates, since the row's left and top are
        // relative to the list.
        float x = fila.getLeft() + fila.getWidth() / 2f;
        float y = fila.getTop() + fila.getHeight() / 2f;
        long ara = SystemClock.uptimeMillis();
        llista.dispatchTouchEvent(MotionEvent.obtain(ara, ara, MotionEvent.ACTION_DOWN, x, y, 0));
        // The UP comes 50 ms after the DOWN at the same point, so it reads as a tap and not a
        // drag.
        llista.dispatchTouchEvent(MotionEvent.obtain(ara, ara + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
