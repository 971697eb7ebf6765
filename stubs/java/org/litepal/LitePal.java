// Stand-in for LitePal: a small working ORM over Android's SQLite ("litepal.db"). One table per
// model class (simple name in lower case) with a TEXT column per non-static String field.
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Unlike LitePal, which maps the classes listed in litepal.xml including their numeric and boolean
 * fields, this stub stores only non-static String fields other than id. It uses a database whose
 * name and version are fixed in code and ignores any litepal.xml. It also creates each table on
 * first use rather than when the database is created, and never upgrades a table that already
 * exists.
 */
public final class LitePal {
    private static SQLiteOpenHelper helper;

    private LitePal() {
    }

    public static synchronized void initialize(Context context) {
        helper = new SQLiteOpenHelper(context.getApplicationContext(), "litepal.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Tables are created on first use of each model class.
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized <T> List<T> findAll(Class<T> modelClass) {
        List<Field> fields = stringFields(modelClass);
        SQLiteDatabase db = table(modelClass, fields);
        String[] columns = new String[fields.size() + 1];
        columns[0] = "\"id\"";
        for (int i = 0; i < fields.size(); i++) {
            columns[i + 1] = quote(fields.get(i).getName());
        }
        List<T> result = new ArrayList<>();
        try (Cursor cursor = db.query(quote(tableName(modelClass)), columns,
                null, null, null, null, "\"id\" ASC")) {
            while (cursor.moveToNext()) {
                T model = modelClass.getDeclaredConstructor().newInstance();
                for (int i = 0; i < fields.size(); i++) {
                    // Read by position: columns were asked for in field order after "id".
                    String value = cursor.isNull(i + 1) ? null : cursor.getString(i + 1);
                    fields.get(i).set(model, value);
                }
                result.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("cannot build " + modelClass.getName(), e);
        }
        return result;
    }

    public static synchronized int deleteAll(Class<?> modelClass, String... conditions) {
        SQLiteDatabase db = table(modelClass, stringFields(modelClass));
        // As in LitePal, calling this with no condition deletes every row and returns the count.
        if (conditions == null || conditions.length == 0 || conditions[0] == null) {
            // "1" makes SQLite report the number of rows removed.
            return db.delete(quote(tableName(modelClass)), "1", null);
        }
        return db.delete(quote(tableName(modelClass)), conditions[0], whereArgs(conditions));
    }

    public static synchronized boolean isExist(Class<?> modelClass, String... conditions) {
        SQLiteDatabase db = table(modelClass, stringFields(modelClass));
        String where = conditions == null || conditions.length == 0 ? null : conditions[0];
        String[] args = where == null ? null : whereArgs(conditions);
        try (Cursor cursor = db.query(quote(tableName(modelClass)), new String[] {"\"id\""},
                where, args, null, null, null, "1")) {
            return cursor.moveToFirst();
        }
    }

    // Used by org.litepal.crud.LitePalSupport.save(); not part of the app's API.
    // Returns the new row id, or -1 if the insert failed.
    public static synchronized long insert(Object model) {
        Class<?> modelClass = model.getClass();
        List<Field> fields = stringFields(modelClass);
        SQLiteDatabase db = table(modelClass, fields);
        ContentValues values = new ContentValues();
        try {
            for (Field field : fields) {
                Object value = field.get(model);
                if (value == null) {
                    values.putNull(quote(field.getName()));
                } else {
                    values.put(quote(field.getName()), (String) value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException("cannot read " + modelClass.getName(), e);
        }
        return db.insert(quote(tableName(modelClass)), "\"id\"", values);
    }

    private static SQLiteDatabase table(Class<?> modelClass, List<Field> fields) {
        if (helper == null) {
            throw new IllegalStateException("LitePal.initialize(context) has not been called");
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                .append(quote(tableName(modelClass)))
                .append(" (\"id\" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : fields) {
            sql.append(", ").append(quote(field.getName())).append(" TEXT");
        }
        db.execSQL(sql.append(')').toString());
        return db;
    }

    private static List<Field> stringFields(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Field field : modelClass.getDeclaredFields()) {
            if (field.getType() != String.class || Modifier.isStatic(field.getModifiers())
                    || field.isSynthetic() || field.getName().equalsIgnoreCase("id")) {
                continue;
            }
            field.setAccessible(true);
            fields.add(field);
        }
        return fields;
    }

    private static String tableName(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase(Locale.ROOT);
    }

    private static String quote(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

    private static String[] whereArgs(String[] conditions) {
        return conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
    }
}
