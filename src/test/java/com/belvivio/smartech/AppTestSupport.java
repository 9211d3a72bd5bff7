package com.belvivio.smartech;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.core.content.FileProvider;

import com.belvivio.smartech.database.DBHelper;
import com.belvivio.smartech.database.MDataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/**
 * Test support. Each Robolectric test is a new app start, so the app's process-wide singletons are
 * cleared first; the model is then loaded as MainActivity.initModel loads it.
 */
public final class AppTestSupport {

    public static void newProcess() throws Exception {
        setStatic(DBHelper.class, "instance", null);
        setStatic(DBHelper.class, "myDataBase", null);
        setStatic(MDataSource.class, "instance", null);
        Field paths = FileProvider.class.getDeclaredField("sCache"); // roots of the last test's files
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
    }

    /** The database copied from the asset and opened, the model loaded: what initModel does. */
    public static DBHelper loadModel(Context context) throws IOException {
        DBHelper helper = DBHelper.getInstance(context, context.getPackageName());
        helper.createDataBase(context);
        helper.openDataBase(context);
        helper.loadSmarTechData(MDataSource.getInstance());
        return helper;
    }

    /** Waits until MainActivity's background initModel has opened the database, then loads it. */
    public static void awaitModel(MainActivity main) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (database() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        main.initModel();
    }

    /** The database DBHelper keeps open, or null before openDataBase. */
    public static SQLiteDatabase database() throws Exception {
        Field db = DBHelper.class.getDeclaredField("myDataBase");
        db.setAccessible(true);
        return (SQLiteDatabase) db.get(null);
    }

    /** Where RefrigerantSelectActivity's list holds the refrigerant, as "refIndex" stores it. */
    public static int refIndex(List<DBHelper.RefList> refs, String refrigerant) {
        for (int i = 0; i < refs.size(); i++) {
            if (refs.get(i).refrigerant.equals(refrigerant)) {
                return i;
            }
        }
        throw new AssertionError(refrigerant);
    }

    /** Writes a picture of the activity's screen (needs @GraphicsMode(NATIVE)). */
    public static File snap(Activity activity, String name) throws IOException {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsoluteFile();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
