package com.br.pl.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.br.pl.base.storage.StorageHelper;

import java.util.UUID;

public class DeviceUtils {

    /**
     * The device's ANDROID_ID, or else a random id kept in the "common" prefs, so it stays the same.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        id = StorageHelper.INSTANCE.getString("common", "device_id");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            StorageHelper.INSTANCE.putString("common", "device_id", id);
        }
        return id;
    }
}
