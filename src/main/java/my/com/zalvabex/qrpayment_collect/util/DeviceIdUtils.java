package my.com.zalvabex.qrpayment_collect.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceIdUtils {

    /**
     * Result is "a" + "id" + uuid. If reading preferences throws, a random UUID is used that is
     * never saved, so the id differs on each such call.
     */
    public static String getDeviceId(Context context) {

        StringBuilder sbr = new StringBuilder();
        sbr.append("a");

        try {
            String uuid = getOrCreateUuid(context);
            if (!TextUtils.isEmpty(uuid)) {
                sbr.append("id").append(uuid);
            }
        } catch (Exception e) {
            e.printStackTrace();
            sbr.append("id").append(UUID.randomUUID().toString());
        }

        return sbr.toString();
    }

    /**
     * Get the user's saved UUID, or generate a random one and save it
     *
     * @return a UUID string
     */
    public static String getOrCreateUuid(Context context) {
        final String prefUuid = "uuid";
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        String uuid = null;
        if (prefs != null) {
            uuid = prefs.getString(prefUuid, "");
        }

        // If there is no saved uuid, generate a new one and save it
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();

            if (prefs != null) {
                // commit() writes synchronously, so the UUID is on disk before this method
                // returns.
                prefs.edit()
                        .putString(prefUuid, uuid)
                        .commit();
            }
        }

        return uuid;
    }
}
