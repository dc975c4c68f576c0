// Stand-in for firebase-iid's FirebaseInstanceId: the device's instance token, made once on first use and kept in preferences.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;

public class FirebaseInstanceId {

    private final Context context;

    private FirebaseInstanceId(Context context) {
        this.context = context;
    }

    public static FirebaseInstanceId getInstance() {
        return new FirebaseInstanceId(FirebaseApp.getInstance().getApplicationContext());
    }

    /**
     * Returns the token kept on this device, making it (an instance id and a secret, both random) on the first call.
     */
    public String getToken() {
        synchronized (FirebaseInstanceId.class) {
            SharedPreferences prefs = context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE);
            String token = prefs.getString("token", null);
            // The library may give null while it fetches a token from its servers; this stub makes
            // one itself at once.
            if (token == null) {
                SecureRandom random = new SecureRandom();
                byte[] instanceId = new byte[8];
                byte[] secret = new byte[96];
                random.nextBytes(instanceId);
                random.nextBytes(secret);
                int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
                token = Base64.encodeToString(instanceId, flags) + ":" + Base64.encodeToString(secret, flags);
                prefs.edit().putString("token", token).commit();
            }
            return token;
        }
    }
}
