/*
 * Stores one Serializable model per class in a named preference store, keyed by class name, as
 * Java serialization in Base64. load returns the stored object or a new one, save overwrites the
 * entry and clear removes it. A class therefore has at most one stored instance.
 */
package cn.m4399.operate;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/** Keeps one model of each class on the device. */
public class ModelStore {

    private static final String STORE = "models";

    /** The stored model, or a new one when none is stored or it can't be read. */
    public static <T extends Serializable> T load(Class<T> type) {
        String stored = Prefs.of(STORE).getString(type.getName(), null);
        if (stored != null) {
            // A stored value that no longer deserializes, or that is of another class, is logged
            // and replaced by a new instance; nothing is thrown.
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(stored, Base64.DEFAULT)))) {
                return type.cast(in.readObject());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // newInstance needs an accessible no-argument constructor.
            return type.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException(type + " has no public constructor", e);
        }
    }

    public static void save(Serializable model) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Serializing happens before the edit, so a model that can't be written leaves the stored
        // value as it was.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(model);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Keyed by the runtime class, so load only finds it when asked for that exact class.
        Prefs.of(STORE).edit().putString(model.getClass().getName(), Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)).apply();
    }

    public static void clear(Class<?> type) {
        Prefs.of(STORE).edit().remove(type.getName()).apply();
    }
}
