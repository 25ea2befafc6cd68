/*
 * Stand-in for the maker's social and sign-in library's device profile (a sign-in service, not
 * rebuilt): the device's ids, and tokens for them. refreshToken tells the listener the user was
 * updated, as the real profile does once it has new tokens.
 */
package com.dalsavia.games.social.impl.bsbprofile;

import android.content.Context;
import android.provider.Settings;

import com.dalsavia.games.social.DeviceNetworks;
import com.dalsavia.games.social.SocialNetwork;
import com.dalsavia.games.social.SocialNetworkListener;
import com.dalsavia.games.social.exceptions.IncompleteConfigException;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

public class BSB extends SocialNetwork {

    private final Context context;
    private final SocialNetworkListener listener;

    public BSB(Context context, SocialNetworkListener listener) throws IncompleteConfigException {
        this.context = context;
        this.listener = listener;
    }

    public Boolean refreshToken() {
        listener.onUpdateUser(this);
        return true;
    }

    public Map<DeviceNetworks, String> getAvilableDeviceIds() {
        Map<DeviceNetworks, String> ids = new EnumMap<DeviceNetworks, String>(DeviceNetworks.class);
        String android = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (android != null)
            ids.put(DeviceNetworks.ANDROID, android);
        return ids;
    }

    public String generateToken(String networkId) {
        return networkId + "-" + UUID.randomUUID();
    }
}
